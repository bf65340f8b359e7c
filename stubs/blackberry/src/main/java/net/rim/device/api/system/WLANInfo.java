/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves:
 * only the members that the SDK calls, answering from the desktop JVM it runs on. Not part of the SDK.
 */
package net.rim.device.api.system;

/** A desktop JVM sees no WLAN access point. */
public final class WLANInfo {
    private WLANInfo() {
    }

    /** The access point the device is connected to; there is none here, so none is made. */
    public static final class WLANAPInfo {
        private WLANAPInfo() {
        }

        public String getSSID() {
            return null;
        }
    }

    public static WLANAPInfo getAPInfo() {
        return null;
    }
}
