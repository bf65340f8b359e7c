package com.dranevex.instrumentation.impl;

final class MemorySection extends XmlElement {

    private static final String titleText = StringTable.toString("", 9);
    private static final String firstKey = StringTable.toString("", 39);
    private static final String secondKey = StringTable.toString("", 119);

    private final MemorySample info = XmlElement.platform.getMemorySample();

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        appendLongAttr(sb, firstKey, toMegabytes(info.allocated));
        appendLongAttr(sb, secondKey, toMegabytes(info.used));
    }

}
