package com.dranevex.instrumentation.impl;

/**
 * A memory sample: the memory allocated and the memory used, in bytes.
 */
public final class MemorySample {
  /**
   * The memory allocated.
   */
  public final long allocated;

  /**
   * The memory used.
   */
  public final long used;

  /**
   * Creates and returns a memory sample.
   *
   * @param first The memory allocated.
   * @param last  The memory used.
   */
  public MemorySample(final long first, final long last) {
    allocated = first;
    used = last;
  }
}
