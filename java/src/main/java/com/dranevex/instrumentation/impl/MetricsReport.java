package com.dranevex.instrumentation.impl;

/**
 * The MetricsReport class reports the current metric values.
 */
final class MetricsReport extends XmlElement
{
    private static final String titleKey = Base64Codec.valueOf("", 35);
    private static final String startKey = Base64Codec.valueOf("", 104);
    private static final String endKey = Base64Codec.valueOf("", 63);
    private static final String durationKey = Base64Codec.valueOf("", 1);
    private static final String countKey = Base64Codec.valueOf("", 58);
    private static final String elapsedKey = Base64Codec.valueOf("", 123);

    private final OsInfo stats = XmlElement.platform.getOsInfo();

    /**
     * Appends the title containing the purpose of this element.
     */
    @Override
    public void writeTag(StringBuffer sb)
    {
        writeElement(sb, titleKey);
    }

    /**
     * Appends the internal fields of this MetricsReport to the specified
     * string buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        appendStringAttr(sb, startKey, this.stats.hostName);
        appendLongAttr(sb, endKey, this.stats.hostId);
        appendLongAttr(sb, durationKey, this.stats.ip);
        writeStringAttrIfSet(sb, countKey, toHex(this.stats.mac));

        if (this.stats.bootTime != 0) {
            Timestamp tsf = new Timestamp(this.stats.bootTime);
            appendStringAttr(sb, elapsedKey, tsf.toString());
        }
    }
}
