package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class SessionContext {
    private final Uuid settings;
    private final ApplicationContext source;
    private final Hashtable properties;
    private final long startTime;

    public SessionContext(Uuid settings, ApplicationContext source, Hashtable properties) {
        this.settings = settings;
        this.source = source;
        this.properties = properties;
        startTime = System.currentTimeMillis();
    }

    public Uuid getSettings() {
        return settings;
    }

    public ApplicationContext getSource() {
        return source;
    }

    public Hashtable getProperties() {
        return properties;
    }

    public long getStartTime() {
        return startTime;
    }
}
