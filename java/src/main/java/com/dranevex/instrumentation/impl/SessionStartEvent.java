/*
 * Event element for a session start that adds only its own tag to what Event writes. The
 * two-argument constructor passes a null application context.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public final class SessionStartEvent extends Event {
    private static final String tagName = StringDecoder.toString("", 57);

    public SessionStartEvent(Uuid uuid, Hashtable properties) {
        super(uuid, null, properties);
    }

    public SessionStartEvent(Uuid uuid, ApplicationContext source, Hashtable properties) {
        super(uuid, source, properties);
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }
}
