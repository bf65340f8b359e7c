package com.dranevex.instrumentation.impl;

/**
 * The display adapter: its name, number of colours and memory in bytes.
 */
public final class DisplayIdentity {
  public final String name;
  public final long count;
  public final long bytes;

  public DisplayIdentity(final String name, final long count, final long bytes) {
    this.name = name;
    this.count = count;
    this.bytes = bytes;
  }
}
