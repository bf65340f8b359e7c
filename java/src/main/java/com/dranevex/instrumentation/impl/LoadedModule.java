package com.dranevex.instrumentation.impl;

/**
 * A storage volume or module: its name (path), size and free space in bytes.
 */
public final class LoadedModule {
  public final String name;
  public final long baseAddress;
  public final long size;

  public LoadedModule(final String name, final long baseAddress, final long size) {
    this.name = name;
    this.baseAddress = baseAddress;
    this.size = size;
  }
}
