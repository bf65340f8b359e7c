package com.dranevex.instrumentation.impl;

/**
 * Offset in whole minutes from UTC plus a daylight-saving flag.
 */
public class TimeZoneInfo {

    public final int offsetMinutes;
    public final boolean daylightSaving;

    public TimeZoneInfo(final int offsetMinutes, final boolean daylightSaving) {
        this.offsetMinutes   = offsetMinutes;
        this.daylightSaving  = daylightSaving;
    }

}
