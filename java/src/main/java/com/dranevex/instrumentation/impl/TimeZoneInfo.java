/*
 * An immutable pair, fixed at construction: a time-zone offset in minutes and whether daylight
 * saving applies.
 */
package com.dranevex.instrumentation.impl;

public class TimeZoneInfo {
    public final int offsetMinutes;
    public final boolean daylightSaving;

    public TimeZoneInfo(int offsetMinutes, boolean daylightSaving) {
        this.offsetMinutes = offsetMinutes;
        this.daylightSaving = daylightSaving;
    }
}
