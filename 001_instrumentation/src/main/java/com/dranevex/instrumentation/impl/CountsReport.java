package com.dranevex.instrumentation.impl;

/**
 * The CountsReport class reports the current thread counts.
 */
final class CountsReport extends ReportElement
{
    private static final String titleKey = Base64Codec.valueOf("", 50);
    private static final String loadedKey = Base64Codec.valueOf("", 47);
    private static final String liveKey = Base64Codec.valueOf("", 123);
    private static final String totalKey = Base64Codec.valueOf("", 126);

    private final ThreadCounts counts = ReportElement.env.threadCounts();

    /**
     * Returns true if this element should be appended to the buffer.
     */
    boolean hasCounts()
    {
        return this.counts.loaded > 0 ||
                this.counts.total > 0 || this.counts.live > 0;
    }

    /**
     * Appends the title containing the purpose of this element.
     */
    @Override
    public void appendTitle(StringBuffer sb)
    {
        appendHeading(sb, titleKey);
    }

    /**
     * Appends the internal fields of this element to the specified buffer.
     */
    @Override
    protected void appendFields(StringBuffer sb)
    {
        appendField(sb, loadedKey, this.counts.loaded);
        appendField(sb, liveKey, this.counts.live);
        appendField(sb, totalKey, this.counts.total);
    }
}
