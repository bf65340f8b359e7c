/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves:
 * only the members that the SDK calls, answering from the desktop JVM it runs on. Not part of the SDK.
 */
package net.rim.device.api.system;

import java.io.File;

/** RAM is the JVM heap; persistent and flash storage are the file systems of the home and temp folders. */
public final class Memory {
    private Memory() {
    }

    public static MemoryStats getRAMStats() {
        Runtime rt = Runtime.getRuntime();
        return new MemoryStats(rt.totalMemory(), rt.freeMemory());
    }

    public static MemoryStats getPersistentStats() {
        return storage(System.getProperty("user.home"));
    }

    public static MemoryStats getFlashStats() {
        return storage(System.getProperty("java.io.tmpdir"));
    }

    private static MemoryStats storage(String dir) {
        File f = new File(dir);
        return new MemoryStats(f.getTotalSpace(), f.getUsableSpace());
    }
}
