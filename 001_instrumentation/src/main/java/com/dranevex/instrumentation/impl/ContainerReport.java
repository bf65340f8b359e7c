package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * The ContainerReport class reports a labelled entry together with the
 * current memory usage.
 */
public final class ContainerReport extends ReportBase
{
    private static final String titleKey = Base64Codec.valueOf("", 72);
    private static final String labelKey = Base64Codec.valueOf("", 39);

    private final String label;
    private final MemoryReport children;
    private final CountEntry state;

    /**
     * Creates a ContainerReport with the specified label. The entries of the
     * ctags hashtable are added to the report as properties.
     */
    public ContainerReport(ParamMap params, String label, Hashtable ctags)
    {
        this(params, label, null, ctags);
    }

    /**
     * Creates a ContainerReport with the specified label. The entries of the
     * ctags hashtable are added to the report as properties.
     */
    public ContainerReport(ParamMap params, String label,
            FieldEntry date, Hashtable ctags)
    {
        super(params, date, ctags);
        this.label = label;
        this.children = new MemoryReport();
        this.state = new CountEntry();
    }

    /**
     * Appends the title containing the purpose of this item.
     */
    @Override
    public void appendTitle(StringBuffer sb)
    {
        appendHeading(sb, titleKey);
    }

    /**
     * Appends the internal fields of this item to the specified string buffer.
     */
    @Override
    protected void appendFields(StringBuffer sb)
    {
        super.appendFields(sb);
        appendField(sb, labelKey, this.label);
    }

    /**
     * Returns true, since the body always contains the memory report.
     */
    @Override
    protected boolean hasContent()
    {
        return true;
    }

    /**
     * Appends the body of this ContainerReport to the specified string
     * buffer.
     */
    @Override
    protected void appendBody(StringBuffer sb)
    {
        super.appendBody(sb);

        // Append the memory info
        //
        this.children.appendTitle(sb);

        if (this.state.hasEntries()) {
            this.state.appendTitle(sb);
        }
    }
}
