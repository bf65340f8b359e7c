/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves:
 * only the members that the SDK calls, answering from the desktop JVM it runs on. Not part of the SDK.
 */
package net.rim.device.api.system;

/** A desktop has no iDEN network: there is no home network name. */
public final class IDENInfo {
    private IDENInfo() {
    }

    public static String getHomeNetworkName() {
        return null;
    }
}
