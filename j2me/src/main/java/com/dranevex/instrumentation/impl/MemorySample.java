/*
 * Immutable pair of allocated and used memory amounts, as filled in by getMemorySample.
 */
package com.dranevex.instrumentation.impl;

public final class MemorySample {

    public final long allocated;
    public final long used;

    public MemorySample(final long allocated, final long used) {
        this.allocated = allocated;
        this.used = used;
    }
}
