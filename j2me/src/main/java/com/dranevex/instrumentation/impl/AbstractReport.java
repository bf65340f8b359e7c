/*
 * Every report of this kind gets a host section and a user element, written after the parent's
 * children. Both are built once in the constructor, so they reflect the state at construction
 * time.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

abstract class AbstractReport extends SessionMessage {

    private final HostSection hostSection;
    private final UserElement userInfo;

    /**
     * Stamps the report with the current time in milliseconds.
     */
    protected AbstractReport(final Uuid session, final BinaryInfo binaryInfo, final Hashtable properties) {
        this(session, binaryInfo, properties, System.currentTimeMillis());
    }

    protected AbstractReport(final Uuid session, final BinaryInfo binaryInfo, final Hashtable properties, final long postTime) {
        super(session, binaryInfo, properties, postTime);
        hostSection       = new HostSection();
        userInfo          = new UserElement();
    }

    protected final void writeChildren(final StringBuffer buffer) {
        super.writeChildren(buffer);
        hostSection.writeBody(buffer);
        userInfo.writeBody(buffer);
    }

    /**
     * Returns true because the host and user sections are written unconditionally.
     */
    protected boolean hasChildren() {
        return true;
    }

}
