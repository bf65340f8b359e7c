package com.dranevex.instrumentation.impl;

/**
 * A network interface address: the interface, its host address and its hardware address (may be null).
 */
public final class NetworkInterfaceInfo {
  public final String connectionId;
  public final String ipAddress;
  public final byte[] macAddress;

  public NetworkInterfaceInfo(final String connectionId, final String ipAddress, final byte[] macAddress) {
    this.connectionId = connectionId;
    this.ipAddress = ipAddress;
    this.macAddress = macAddress;
  }
}
