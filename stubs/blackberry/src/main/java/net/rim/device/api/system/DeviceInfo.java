/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves:
 * only the members that the SDK calls, answering from the desktop JVM it runs on. Not part of the SDK.
 */
package net.rim.device.api.system;

import java.net.InetAddress;

/** The device is the machine the JVM runs on. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static int getDeviceId() {
        try {
            return InetAddress.getLocalHost().getHostName().hashCode();
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    public static String getPlatformVersion() {
        return System.getProperty("os.version");
    }

    public static String getManufacturerName() {
        return System.getProperty("java.vm.vendor");
    }

    public static String getDeviceName() {
        return System.getProperty("os.name");
    }
}
