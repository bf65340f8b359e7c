package com.dranevex.instrumentation.impl;

/**
 * A storage region: its name, size and free space in bytes.
 */
public final class MemoryRegion {
    public final String name;
    public final long size;
    public final long free;

    public MemoryRegion(final String name, final long size, final long free) {
        this.name = name;
        this.size = size;
        this.free = free;
    }
}
