package com.dranevex.instrumentation.impl;

/**
 * The MemoryReport class reports the current memory usage.
 */
final class MemoryReport extends ReportElement
{
    private static final String titleKey = Base64Codec.valueOf("", 88);
    private static final String usedKey = Base64Codec.valueOf("", 16);
    private static final String maxKey = Base64Codec.valueOf("", 50);

    private final MemoryUsage memory = ReportElement.env.memoryUsage();

    /**
     * Appends the title containing the memory report.
     */
    @Override
    public void appendTitle(StringBuffer sb)
    {
        appendHeading(sb, titleKey);
    }

    /**
     * Appends the internal fields of this MemoryReport to the specified
     * string buffer.
     */
    @Override
    protected void appendFields(StringBuffer sb)
    {
        appendLabeled(sb, usedKey, formatAmount(this.memory.used));
        appendLabeled(sb, maxKey, formatAmount(this.memory.max));
    }
}
