/*
 * Writes the platform's time zone as one XML element with its offset in minutes and a
 * daylight-saving flag. The time zone is fetched once, in the constructor, so every later write
 * repeats that snapshot.
 */
package com.dranevex.instrumentation.impl;

final class TimeZoneElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 33);
    private static final String offsetKey = StringDecoder.toString("", 106);
    private static final String daylightSavingKey = StringDecoder.toString("", 121);

    private final TimeZoneInfo timeZone;

    TimeZoneElement() {
        super();
        timeZone = XmlElement.platform.getTimeZoneInfo();
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    @Override
    protected void writeAttributes(StringBuffer buf) {
        appendIntAttr(buf, offsetKey, timeZone.offsetMinutes);
        // Neither attribute is conditional: a zero or negative offset and a false flag are still
        // written.
        writeBoolAttr(buf, daylightSavingKey, timeZone.daylightSaving);
    }
}
