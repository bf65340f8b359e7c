package com.dranevex.instrumentation.impl;

/**
 * A processor: its id, vendor, model, cache size, clock and second-level cache size.
 */
public final class CpuInfo {
  public final String name;
  public final String type;
  public final String category;
  public final int group;
  public final long status;
  public final long description;

  public CpuInfo(final String name, final String type, final String category, final int group, final long status, final long description) {
    this.name = name;
    this.type = type;
    this.category = category;
    this.group = group;
    this.status = status;
    this.description = description;
  }
}
