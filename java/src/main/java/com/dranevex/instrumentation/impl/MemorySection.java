package com.dranevex.instrumentation.impl;

final class MemorySection extends XmlElement {

    private static final String titleText = StringTable.toString("", 9);
    private static final String firstKey = StringTable.toString("", 39);
    private static final String secondKey = StringTable.toString("", 119);

    private final TimeRange info = XmlElement.platform.getProcessInfo();

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        appendLongAttr(sb, firstKey, toMegabytes(info.start));
        appendLongAttr(sb, secondKey, toMegabytes(info.end));
    }

}
