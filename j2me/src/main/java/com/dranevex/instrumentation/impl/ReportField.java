/*
 * Holds a field's fixed name and content, plus a mutable label, value and sent flag that callers
 * set later.
 */
package com.dranevex.instrumentation.impl;

public final class ReportField {

    public String label;
    public String value;

    public final String name;
    public final String content;

    public boolean sent;

    public ReportField(final String name, final String content) {
        this.name = name;
        this.content = content;
    }
}
