/*
 * Defines a report that is written as a "tamper" element, adding nothing beyond what the inherited
 * session message writes.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * Tamper notification carrying only what the session message writes.
 */
public final class TamperReport extends SessionMessage {

    private static final String TAMPER_TAG;

    static {
        // Element name that writeBody passes to writeElement when serializing this report.
        TAMPER_TAG = "tamper";
    }

    /**
     * Sends no binary information.
     */
    public TamperReport(final Uuid session, final Hashtable properties) {
        super(session, null, properties);
    }

    public TamperReport(final Uuid session, final BinaryInfo binaryInfo, final Hashtable properties) {
        super(session, binaryInfo, properties);
    }

    protected void writeBody(final StringBuffer buffer) {
        writeElement(buffer, TAMPER_TAG);
    }

}
