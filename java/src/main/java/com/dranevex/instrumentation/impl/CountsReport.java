package com.dranevex.instrumentation.impl;

/**
 * The CountsReport class reports the current thread counts.
 */
final class CountsReport extends XmlElement
{
    private static final String titleKey = Base64Codec.valueOf("", 50);
    private static final String loadedKey = Base64Codec.valueOf("", 47);
    private static final String liveKey = Base64Codec.valueOf("", 123);
    private static final String totalKey = Base64Codec.valueOf("", 126);

    private final CounterInfo counts = XmlElement.platform.getScope();

    /**
     * Returns true if this element should be appended to the buffer.
     */
    boolean hasCounts()
    {
        return this.counts.countA > 0 ||
                this.counts.countC > 0 || this.counts.countB > 0;
    }

    /**
     * Appends the title containing the purpose of this element.
     */
    @Override
    public void writeTag(StringBuffer sb)
    {
        writeElement(sb, titleKey);
    }

    /**
     * Appends the internal fields of this element to the specified buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        writeIntAttrIfPositive(sb, loadedKey, this.counts.countA);
        writeIntAttrIfPositive(sb, liveKey, this.counts.countB);
        writeIntAttrIfPositive(sb, totalKey, this.counts.countC);
    }
}
