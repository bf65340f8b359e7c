package com.dranevex.instrumentation.impl;

/**
 * A storage volume: its name (path), size and free space in bytes.
 */
public final class StorageVolume {
  public final String name;
  public final long size;
  public final long free;

  public StorageVolume(final String name, final long size, final long free) {
    this.name = name;
    this.size = size;
    this.free = free;
  }
}
