package com.dranevex.instrumentation.impl;

/**
 * A range described by a start and an end value.
 */
public final class TimeRange {
  /**
   * The start of the range.
   */
  public final long start;

  /**
   * The end of the range.
   */
  public final long end;

  /**
   * Creates and returns a range.
   *
   * @param first The start of the range.
   * @param last  The end of the range.
   */
  public TimeRange(final long first, final long last) {
    start = first;
    end = last;
  }
}
