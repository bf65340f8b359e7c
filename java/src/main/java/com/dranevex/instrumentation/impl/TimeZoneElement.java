package com.dranevex.instrumentation.impl;

final class TimeZoneElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 33);
    private static final String attrName1 = StringDecoder.toString("", 106);
    private static final String attrName2 = StringDecoder.toString("", 121);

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
        appendIntAttr(buf, attrName1, timeZone.offsetMinutes);
        writeBoolAttr(buf, attrName2, timeZone.daylightSaving);
    }
}
