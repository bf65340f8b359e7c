/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves:
 * only the members that the SDK calls, answering from the desktop JVM it runs on. Not part of the SDK.
 */
package net.rim.device.api.system;

/** A desktop JVM sees no WLAN access point. */
public final class WLANInfo {
    private WLANInfo() {
    }

    /** The access point the device is connected to. */
    public static final class WLANAPInfo {
        private final String ssid;

        WLANAPInfo(String ssid) {
            this.ssid = ssid;
        }

        public String getSSID() {
            return ssid;
        }
    }

    public static WLANAPInfo getAPInfo() {
        return null;
    }
}
