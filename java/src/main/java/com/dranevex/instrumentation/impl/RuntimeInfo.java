/*
 * Runtime facts a provider supplies: VM, vendor and OS names, versions, CPU count, start time and
 * CpuInfo entries.
 */
package com.dranevex.instrumentation.impl;

import java.util.Calendar;
import java.util.Collection;

interface RuntimeInfo {
    String getVmName();
    String getVendor();
    int getMajorVersion();
    int getMinorVersion();
    String getOsName();
    int getCpuCount();
    Calendar getStartTime();
    Collection<CpuInfo> getEntries();
}
