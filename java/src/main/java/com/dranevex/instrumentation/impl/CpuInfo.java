package com.dranevex.instrumentation.impl;

/**
 * A processor: its id, vendor, model, cache size, clock and second-level cache size.
 */
public final class CpuInfo {
  public final String name;
  public final String vendor;
  public final String model;
  public final int cacheSize;
  public final long clock;
  public final long l2CacheSize;

  public CpuInfo(final String name, final String vendor, final String model, final int cacheSize, final long clock, final long l2CacheSize) {
    this.name = name;
    this.vendor = vendor;
    this.model = model;
    this.cacheSize = cacheSize;
    this.clock = clock;
    this.l2CacheSize = l2CacheSize;
  }
}
