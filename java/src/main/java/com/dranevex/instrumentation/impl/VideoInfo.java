package com.dranevex.instrumentation.impl;

/**
 * The display adapter: its name, number of colours and memory in bytes.
 */
public final class VideoInfo {
  public final String name;
  public final long colors;
  public final long memory;

  public VideoInfo(final String name, final long colors, final long memory) {
    this.name = name;
    this.colors = colors;
    this.memory = memory;
  }
}
