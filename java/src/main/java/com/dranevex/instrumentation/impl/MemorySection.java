/*
 * Writes allocated and used memory in megabytes, taken from a sample the platform gives when the
 * section is constructed. Later writes repeat the same figures.
 */
package com.dranevex.instrumentation.impl;

final class MemorySection extends XmlElement {

    private static final String titleText = StringTable.toString("", 9);
    private static final String allocatedKey = StringTable.toString("", 39);
    private static final String usedKey = StringTable.toString("", 119);

    private final MemorySample sample = XmlElement.platform.getMemorySample();

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        appendLongAttr(sb, allocatedKey, toMegabytes(sample.allocated));
        appendLongAttr(sb, usedKey, toMegabytes(sample.used));
    }

}
