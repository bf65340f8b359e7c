package com.dranevex.instrumentation.impl;

/**
 * The display: its name, size in pixels and refresh rate.
 */
public final class DisplayInfo {
  public final String name;
  public final int width;
  public final int height;
  public final int depth;

  public DisplayInfo(final String name, final int width, final int height, final int depth) {
    this.name = name;
    this.width = width;
    this.height = height;
    this.depth = depth;
  }
}
