package com.dranevex.instrumentation.impl;

final class StatsElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 108);
    private static final String attrName1 = StringDecoder.toString("", 54);
    private static final String attrName2 = StringDecoder.toString("", 7);
    private static final String attrName3 = StringDecoder.toString("", 39);

    private final DisplayIdentity stats;

    StatsElement() {
        super();
        stats = XmlElement.platform.getTimingStats();
    }

    boolean hasStats() {
        if (stats == null) return false;
        else return (stats.count > 0L || stats.bytes > 0L);
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    @Override
    protected void writeAttributes(StringBuffer buf) {
        writeStringAttrIfSet(buf, attrName1, stats.name);
        writeLongAttrIfPositive(buf, attrName2, stats.count);
        writeLongAttrIfPositive(buf, attrName3, toMegabytes(stats.bytes));
    }
}
