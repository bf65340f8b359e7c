/*
 * Writes a session-start element that holds only what SessionMessage provides.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public final class SessionStartMessage extends SessionMessage {
    private static final String sectionName;

    static {
        sectionName = "session-start";
    }

    /**
     * No binary info; only the session attributes and properties are written.
     */
    public SessionStartMessage(Uuid sessionId, Hashtable properties) {
        super(sessionId, null, properties);
    }

    /**
     * The binary info section is written as a child, before the properties, only when its hasData
     * returns true.
     */
    public SessionStartMessage(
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
