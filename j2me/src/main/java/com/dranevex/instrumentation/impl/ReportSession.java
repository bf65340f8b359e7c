/*
 * Lifecycle of a reporting session: start, pause, activate and stop it, and attach messages to it.
 */
package com.dranevex.instrumentation.impl;

public interface ReportSession {
    void setActive(boolean active);
    void setPaused(boolean paused);
    Uuid getSessionId();
    void start(MessageContext appStart);
    void start();
    void stop();
    void attachReport(SessionMessage message);
}
