package com.dranevex.instrumentation.impl;

final class CountersElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 33);
    private static final String attrName1 = StringDecoder.toString("", 106);
    private static final String attrName2 = StringDecoder.toString("", 121);

    private final Counters counters;

    CountersElement() {
        super();
        counters = XmlElement.platform.getCounters();
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    @Override
    protected void writeAttributes(StringBuffer buf) {
        appendIntAttr(buf, attrName1, counters.count);
        writeBoolAttr(buf, attrName2, counters.enabled);
    }
}
