package com.dranevex.instrumentation.impl;

/**
 * The MetricsReport class reports the current metric values.
 */
final class MetricsReport extends ReportElement
{
    private static final String titleKey = Base64Codec.valueOf("", 35);
    private static final String startKey = Base64Codec.valueOf("", 104);
    private static final String endKey = Base64Codec.valueOf("", 63);
    private static final String durationKey = Base64Codec.valueOf("", 1);
    private static final String countKey = Base64Codec.valueOf("", 58);
    private static final String elapsedKey = Base64Codec.valueOf("", 123);

    private final MetricValues stats = ReportElement.env.metricValues();

    /**
     * Appends the title containing the purpose of this element.
     */
    @Override
    public void appendTitle(StringBuffer sb)
    {
        appendHeading(sb, titleKey);
    }

    /**
     * Appends the internal fields of this MetricsReport to the specified
     * string buffer.
     */
    @Override
    protected void appendFields(StringBuffer sb)
    {
        appendLabeled(sb, startKey, this.stats.start);
        appendLabeled(sb, endKey, this.stats.end);
        appendLabeled(sb, durationKey, this.stats.duration);
        appendField(sb, countKey, formatValue(this.stats.count));

        if (this.stats.elapsed != 0) {
            TimestampFormatter tsf = new TimestampFormatter(this.stats.elapsed);
            appendLabeled(sb, elapsedKey, tsf.toString());
        }
    }
}
