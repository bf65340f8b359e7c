/*
 * Sends messages to the device event log under a logger id that is registered once, at
 * construction.
 */
package com.dranevex.instrumentation.impl;

import java.util.Random;

import net.rim.device.api.system.EventLogger;

final class EventLogSink implements EventSink {

    private final long loggerId;

    /**
     * Registration returns false on failure, so new random ids are tried until one is accepted.
     * The logger name is "PA-" followed by the id in decimal.
     */
    EventLogSink() {
        final Random rnd = new Random();
        long id;
        while (!EventLogger.register(
                id = rnd.nextLong(),
                new StringBuffer()
                    .append("PA-")
                    .append(Long.toString(id))
                        .toString(),
                2)) {
            // retry with a new random ID until registration succeeds
        }
        loggerId = id;
    }

    /**
     * Each log method encodes the message with the platform default charset, so the message must
     * be non-null.
     */
    public void logDebug(final String msg) {
        EventLogger.logEvent(loggerId, msg.getBytes(), EventLogger.DEBUG_INFO);
    }

    public void logWarning(final String msg) {
        EventLogger.logEvent(loggerId, msg.getBytes(), 3);
    }

    public void logInfo(final String msg) {
        EventLogger.logEvent(loggerId, msg.getBytes(), 4);
    }

    public void logError(final String msg) {
        EventLogger.logEvent(loggerId, msg.getBytes(), 2);
    }
}
