/*
 * An Event whose XML form is one element, under a tag name decoded once at class load. Both
 * constructors pass the identity, the source (null in the first) and the properties to Event.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public final class TamperEvent extends Event {
    private static final String tagName = StringDecoder.toString("", 126);
    
    public TamperEvent(Uuid uuid, Hashtable properties) {
        super(uuid, null, properties);
    }

    public TamperEvent(Uuid uuid, ApplicationContext source, Hashtable properties) {
        super(uuid, source, properties);
    }
    
    @Override
    protected void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }
}
