package com.dranevex.instrumentation.impl;

/**
 * The MemoryReport class reports the current memory usage.
 */
final class MemoryReport extends XmlElement
{
    private static final String titleKey = Base64Codec.valueOf("", 88);
    private static final String usedKey = Base64Codec.valueOf("", 16);
    private static final String maxKey = Base64Codec.valueOf("", 50);

    private final MemorySample memory = XmlElement.platform.getMemorySample();

    /**
     * Appends the title containing the memory report.
     */
    @Override
    public void writeTag(StringBuffer sb)
    {
        writeElement(sb, titleKey);
    }

    /**
     * Appends the internal fields of this MemoryReport to the specified
     * string buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        appendLongAttr(sb, usedKey, toMegabytes(this.memory.allocated));
        appendLongAttr(sb, maxKey, toMegabytes(this.memory.used));
    }
}
