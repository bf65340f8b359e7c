package com.dranevex.instrumentation.impl;

public class Counters {
    public final int count;
    public final boolean enabled;

    public Counters(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }
}
