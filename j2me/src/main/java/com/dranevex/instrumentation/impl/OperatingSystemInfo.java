package com.dranevex.instrumentation.impl;

/**
 * The operating system: its name, service pack, install date and product code.
 */
public final class OperatingSystemInfo {
    public final String name;
    public final long spMajor;
    public final long spMinor;
    public final long installedDate;
    public final String productCode;

    public OperatingSystemInfo(final String name, final long spMajor, final long spMinor, final long installedDate, final String productCode) {
        this.name = name;
        this.spMajor = spMajor;
        this.spMinor = spMinor;
        this.installedDate = installedDate;
        this.productCode = productCode;
    }
}
