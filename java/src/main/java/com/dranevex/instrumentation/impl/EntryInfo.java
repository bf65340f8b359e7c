package com.dranevex.instrumentation.impl;

/**
 * A network interface address: the interface, its host address and its hardware address (may be null).
 */
public final class EntryInfo {
  public final String index;
  public final String name;
  public final byte[] address;

  public EntryInfo(final String index, final String name, final byte[] address) {
    this.index = index;
    this.name = name;
    this.address = address;
  }
}
