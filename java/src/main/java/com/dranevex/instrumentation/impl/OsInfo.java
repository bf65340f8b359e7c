package com.dranevex.instrumentation.impl;

/**
 * The runtime: its name, generation, revision, install time and product code.
 */
public final class OsInfo {
  public final String hostName;
  public final long hostId;
  public final long ip;
  public final long bootTime;
  public final String mac;

  public OsInfo(final String hostName, final long hostId, final long ip, final long bootTime, final String mac) {
    this.hostName = hostName;
    this.hostId = hostId;
    this.ip = ip;
    this.bootTime = bootTime;
    this.mac = mac;
  }
}
