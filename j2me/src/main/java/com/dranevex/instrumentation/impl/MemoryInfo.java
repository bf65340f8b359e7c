/*
 * Immutable holder for the installed-memory figures returned by Platform.getMemoryInfo; all three
 * values are stored as given, with no checks.
 */
package com.dranevex.instrumentation.impl;

/**
 * Installed memory: total, capacity and speed.
 */
public final class MemoryInfo {
    public final long total;
    public final long capacity;
    public final long speed;

    public MemoryInfo(final long total, final long capacity, final long speed) {
        this.total = total;
        this.capacity = capacity;
        this.speed = speed;
    }
}
