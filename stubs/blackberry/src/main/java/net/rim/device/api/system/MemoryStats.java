/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves:
 * only the members that the SDK calls, answering from the desktop JVM it runs on. Not part of the SDK.
 */
package net.rim.device.api.system;

/** Allocated and free bytes of one memory pool. */
public final class MemoryStats {
    private final int allocated;
    private final int free;

    MemoryStats(long allocated, long free) {
        this.allocated = (int) Math.min(Integer.MAX_VALUE, allocated);
        this.free = (int) Math.min(Integer.MAX_VALUE, free);
    }

    public int getAllocated() {
        return allocated;
    }

    public int getFree() {
        return free;
    }
}
