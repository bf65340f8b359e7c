/*
 * Writes the platform's time zone as an empty "time-zone" element; the zone info is read once, at
 * construction.
 */
package com.dranevex.instrumentation.impl;

final class TimeZoneElement extends XmlElement {

    private static final String TIME_ZONE_TAG;
    private static final String ZONE_KEY;
    private static final String DST_KEY;
    private final TimeZoneInfo zoneInfo;

    static {
        TIME_ZONE_TAG      = "time-zone";
        ZONE_KEY           = "zone";
        DST_KEY            = "dst";
    }

    TimeZoneElement() {
        zoneInfo = supportKit.getTimeZoneInfo();
    }

    public void writeBody(final StringBuffer buffer) {
        writeElement(buffer, TIME_ZONE_TAG);
    }

    /**
     * Both attributes are always written, for example zone="60" dst="false".
     */
    protected void writeContent(final StringBuffer buffer) {
        writeAttribute(buffer, ZONE_KEY, zoneInfo.offsetMinutes);
        writeAttribute(buffer, DST_KEY,  zoneInfo.daylightSaving);
    }

}
