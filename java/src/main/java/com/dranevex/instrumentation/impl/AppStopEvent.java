/*
 * Models the application-stop event as a RuntimeElement built from a session id, an application
 * context and properties; writeTag emits the literal tag "app-stop" through writeElement, the tag
 * the example tests look for.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * The application-stop event, the counterpart of AppStartEvent.
 */
public class AppStopEvent extends RuntimeElement {
    private static final String title = "app-stop";

    public AppStopEvent(Uuid session, ApplicationContext application, Hashtable properties) {
        super(session, application, properties);
    }

    @Override
    public void writeTag(StringBuffer buff) {
        writeElement(buff, title);
    }
}
