/*
 * Formats a Calendar from the shared platform as year-month-day, 'T', hours:minutes:seconds, '.',
 * milliseconds and 'Z'. The text is fixed once in the constructor. The no-argument form uses the
 * platform's current calendar, and the long form takes epoch milliseconds.
 */
package com.dranevex.instrumentation.impl;

import java.util.Calendar;
import java.util.Date;

public final class Timestamp {

    private static final Platform clock = PlatformFactory.getInstance();

    private final String text;

    Timestamp() {
        this(clock.getCalendar());
    }

    public Timestamp(long stamp) {
        this(toCalendar(stamp));
    }

    private static Calendar toCalendar(long stamp) {
        Calendar gc = clock.getCalendar();
        gc.setTime(new Date(stamp));
        return gc;
    }

    protected Timestamp(Calendar gc) {
        // Calendar months count from zero, so January (0) is written as 01.
        int month = gc.get(Calendar.MONTH) + 1;
        StringBuffer sb = new StringBuffer();
        sb.append(gc.get(Calendar.YEAR)).append('-');
        appendTwoDigits(sb, month).append('-');
        appendTwoDigits(sb, gc.get(Calendar.DAY_OF_MONTH)).append('T');
        appendTwoDigits(sb, gc.get(Calendar.HOUR_OF_DAY)).append(':');
        appendTwoDigits(sb, gc.get(Calendar.MINUTE)).append(':');
        appendTwoDigits(sb, gc.get(Calendar.SECOND)).append('.');
        appendMillis(sb, gc.get(Calendar.MILLISECOND)).append('Z');
        text = sb.toString();
    }

    private static StringBuffer appendMillis(StringBuffer sb, int value) {
        // Together with appendTwoDigits this pads to three digits: 5 becomes 005, 42 becomes 042,
        // and 123 stays 123.
        if (value < 100)
            sb.append('0');
        return appendTwoDigits(sb, value);
    }

    private static StringBuffer appendTwoDigits(StringBuffer sb, int value) {
        if (value < 10)
            sb.append('0');
        return sb.append(value);
    }

    public String toString() {
        return text;
    }

}
