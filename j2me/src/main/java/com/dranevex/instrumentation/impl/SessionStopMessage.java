/*
 * Writes a session-stop element that holds only what SessionMessage provides; it differs from the
 * start message only in its tag name.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public final class SessionStopMessage extends SessionMessage {
    private static final String sectionName;

    static {
        sectionName = "session-stop";
    }

    /**
     * No binary info; only the session attributes and properties are written.
     */
    public SessionStopMessage(Uuid sessionId, Hashtable properties) {
        super(sessionId, null, properties);
    }

    /**
     * The binary info section, when it has data, comes before the properties.
     */
    public SessionStopMessage(
        Uuid sessionId,
        BinaryInfo binaryInfo,
        Hashtable properties
    ) {
        super(sessionId, binaryInfo, properties);
    }
    
    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, sectionName);
    }
}
