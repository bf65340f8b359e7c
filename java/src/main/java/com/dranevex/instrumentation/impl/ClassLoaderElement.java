package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public final class ClassLoaderElement extends Event {
    private static final String tagName = StringDecoder.toString("", 126);
    
    public ClassLoaderElement(Uuid uuid, Hashtable properties) {
        super(uuid, null, properties);
    }

    public ClassLoaderElement(Uuid uuid, ApplicationContext source, Hashtable properties) {
        super(uuid, source, properties);
    }
    
    @Override
    protected void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }
}
