package com.dranevex.instrumentation.impl;

/**
 * The SystemReport class contains the runtime information of the
 * environment, followed by the current metrics.
 */
final class SystemReport extends ReportElement
{
    private static final String titleKey = Base64Codec.valueOf("", 87);
    private static final String pidKey = Base64Codec.valueOf("", 99);
    private static final String userKey = Base64Codec.valueOf("", 70);
    private static final String argsKey = Base64Codec.valueOf("", 37);
    private static final String hostKey = Base64Codec.valueOf("", 68);
    private static final String versionKey = Base64Codec.valueOf("", 26);

    private final RuntimeInfo runtime = ReportElement.env.runtimeInfo();
    private final MetricsReport threads = new MetricsReport();

    /**
     * Appends the title containing the system report.
     */
    @Override
    public void appendTitle(StringBuffer sb)
    {
        appendHeading(sb, titleKey);
    }

    /**
     * Appends the internal fields of this SystemReport to the specified
     * string buffer.
     */
    @Override
    protected void appendFields(StringBuffer sb)
    {
        appendLabeled(sb, pidKey, this.runtime.pid);
        appendLabeled(sb, userKey, this.runtime.user);
        appendLabeled(sb, hostKey, this.runtime.host);
        appendLabeled(sb, versionKey, this.runtime.version);
        appendField(sb, argsKey, formatValue(this.runtime.args));
    }

    /**
     * Returns true, since the body always contains the metrics report.
     */
    @Override
    protected boolean hasContent()
    {
        return true;
    }

    /**
     * Appends the body of this SystemReport to the specified string buffer.
     */
    @Override
    protected void appendBody(StringBuffer sb)
    {
        this.threads.appendTitle(sb);
    }
}
