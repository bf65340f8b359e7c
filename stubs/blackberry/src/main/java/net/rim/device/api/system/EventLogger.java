/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves:
 * only the members that the SDK calls, answering from the desktop JVM it runs on. Not part of the SDK.
 */
package net.rim.device.api.system;

import java.util.HashMap;
import java.util.Map;

/** The device event log: registered GUIDs with their names; events go to standard error. */
public final class EventLogger {
    public static final int DEBUG_INFO = 5;

    private static final Map<Long, String> REGISTERED = new HashMap<Long, String>();

    private EventLogger() {
    }

    /** Registers a GUID under a name; false when the GUID is taken. */
    public static synchronized boolean register(long guid, String name, int viewerType) {
        if (REGISTERED.containsKey(guid)) {
            return false;
        }
        REGISTERED.put(guid, name);
        return true;
    }

    /** Logs an event of a registered GUID; false when the GUID is not registered. */
    public static synchronized boolean logEvent(long guid, byte[] data, int level) {
        String name = REGISTERED.get(guid);
        if (name == null) {
            return false;
        }
        System.err.println(name + " [" + level + "] " + new String(data));
        return true;
    }
}
