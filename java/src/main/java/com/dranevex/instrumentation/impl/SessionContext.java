/*
 * Holds one session's uuid, source application context and properties, and records the clock time
 * when the context was constructed.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class SessionContext {
    private final Uuid session;
    private final ApplicationContext source;
    private final Hashtable properties;
    private final long startTime;

    public SessionContext(Uuid session, ApplicationContext source, Hashtable properties) {
        this.session = session;
        this.source = source;
        this.properties = properties;
        // The start time is taken at construction, so it marks when the context was created, not
        // when any sender was started.
        startTime = System.currentTimeMillis();
    }

    public Uuid getSession() {
        return session;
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
