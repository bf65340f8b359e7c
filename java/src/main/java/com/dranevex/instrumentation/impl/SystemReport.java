package com.dranevex.instrumentation.impl;

/**
 * The SystemReport class contains the runtime information of the
 * environment, followed by the current metrics.
 */
final class SystemReport extends XmlElement
{
    private static final String titleKey = Base64Codec.valueOf("", 87);
    private static final String pidKey = Base64Codec.valueOf("", 99);
    private static final String userKey = Base64Codec.valueOf("", 70);
    private static final String argsKey = Base64Codec.valueOf("", 37);
    private static final String hostKey = Base64Codec.valueOf("", 68);
    private static final String versionKey = Base64Codec.valueOf("", 26);

    private final LocationInfo runtime = XmlElement.platform.getLocation();
    private final MetricsReport threads = new MetricsReport();

    /**
     * Appends the title containing the system report.
     */
    @Override
    public void writeTag(StringBuffer sb)
    {
        writeElement(sb, titleKey);
    }

    /**
     * Appends the internal fields of this SystemReport to the specified
     * string buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        appendStringAttr(sb, pidKey, this.runtime.name);
        appendStringAttr(sb, userKey, this.runtime.cpuCount);
        appendStringAttr(sb, hostKey, this.runtime.arch);
        appendStringAttr(sb, versionKey, this.runtime.cpuCount);
        writeStringAttrIfSet(sb, argsKey, toHex(this.runtime.hash));
    }

    /**
     * Returns true, since the body always contains the metrics report.
     */
    @Override
    protected boolean hasChildren()
    {
        return true;
    }

    /**
     * Appends the body of this SystemReport to the specified string buffer.
     */
    @Override
    protected void writeChildren(StringBuffer sb)
    {
        this.threads.writeTag(sb);
    }
}
