/*
 * A four-level logging target; DefaultSupportKit supplies an EventLogSink.
 */
package com.dranevex.instrumentation.impl;

public interface EventSink {
    void logError(String message);
    void logWarning(String message);
    void logInfo(String message);
    void logDebug(String message);
}
