/*
 * Each instance formats its text once, in the constructor, and toString returns the stored string.
 * The other constructors only choose the calendar: the current one from the platform, or one set
 * to a given millisecond time.
 */
package com.dranevex.instrumentation.impl;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats a calendar value as a timestamp of the form
 * <code>yyyy-MM-ddTHH:mm:ss.SSSZ</code>.
 * 
 * <p> The no-argument constructor uses the calendar supplied by the platform.
 */
public final class UtcTimestamp {
    /**
     * Obtained once, when the class loads, and shared by all instances.
     */
    private static final Platform calendarSource = SupportKitLoader.getPlatform();
    private final String value;
    
    UtcTimestamp() {
        this(calendarSource.getCalendar());
    }
    
    public UtcTimestamp(long timestamp) {
        this(calendarAt(timestamp));
    }
    
    protected UtcTimestamp(Calendar calendar) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(calendar.get(Calendar.YEAR)).append('-');
        // Calendar.MONTH counts from zero, so month 0 is written as 01 and month 11 as 12; the
        // year is not padded.
        appendTwoDigits(buffer, calendar.get(Calendar.MONTH) + 1).append('-');
        appendTwoDigits(buffer, calendar.get(Calendar.DAY_OF_MONTH)).append('T');
        appendTwoDigits(buffer, calendar.get(Calendar.HOUR_OF_DAY)).append(':');
        appendTwoDigits(buffer, calendar.get(Calendar.MINUTE)).append(':');
        appendTwoDigits(buffer, calendar.get(Calendar.SECOND)).append('.');
        appendMillis(buffer, calendar.get(Calendar.MILLISECOND)).append('Z');
        value = buffer.toString();
    }
    
    public String toString() {
        return value;
    }
    
    private static StringBuffer appendMillis(
        StringBuffer buffer,
        int millis
    ) {
        // Pads to three digits: 42 gives 0 then 42, that is 042, and 5 gives 0 then 05, that is
        // 005; 123 is written as is.
        if (millis < 100) {
            buffer.append('0');
        }
        return appendTwoDigits(buffer, millis);
    }
    
    private static StringBuffer appendTwoDigits(
        StringBuffer buffer,
        int value
    ) {
        if (value < 10) {
            buffer.append('0');
        }
        buffer.append(value);
        return buffer;
    }
    
    private static Calendar calendarAt(long millis) {
        Calendar calendar = calendarSource.getCalendar();
        calendar.setTime(new Date(millis));
        return calendar;
    }
}
