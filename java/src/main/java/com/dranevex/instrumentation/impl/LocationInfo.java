/*
 * Five strings set once. JavaSePlatform.getLocation fills them in order with the host name or id
 * prefix, host address, default locale, platform name and os.version.
 */
package com.dranevex.instrumentation.impl;

/**
 * The host: its name, address, locale, platform and release.
 */
public final class LocationInfo {
  public final String hash;
  public final String name;
  public final String version;
  public final String arch;
  public final String cpuCount;

  public LocationInfo(final String hash, final String name, final String version, final String arch, final String cpuCount) {
    this.hash = hash;
    this.name = name;
    this.version = version;
    this.arch = arch;
    this.cpuCount = cpuCount;
  }
}
