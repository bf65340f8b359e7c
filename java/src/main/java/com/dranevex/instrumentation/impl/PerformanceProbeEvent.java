package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * The PerformanceProbeEvent class reports a labelled entry together with the
 * current memory usage.
 */
public final class PerformanceProbeEvent extends Event
{
    private static final String titleKey = Base64Codec.valueOf("", 72);
    private static final String labelKey = Base64Codec.valueOf("", 39);

    private final String label;
    private final MemorySection children;
    private final CpuUtilization state;

    /**
     * Creates a PerformanceProbeEvent with the specified label. The entries of the
     * ctags hashtable are added to the report as properties.
     */
    public PerformanceProbeEvent(Uuid params, String label, Hashtable ctags)
    {
        this(params, label, null, ctags);
    }

    /**
     * Creates a PerformanceProbeEvent with the specified label. The entries of the
     * ctags hashtable are added to the report as properties.
     */
    public PerformanceProbeEvent(Uuid params, String label,
            ApplicationContext date, Hashtable ctags)
    {
        super(params, date, ctags);
        this.label = label;
        this.children = new MemorySection();
        this.state = new CpuUtilization();
    }

    /**
     * Appends the title containing the purpose of this item.
     */
    @Override
    public void writeTag(StringBuffer sb)
    {
        writeElement(sb, titleKey);
    }

    /**
     * Appends the internal fields of this item to the specified string buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        super.writeAttributes(sb);
        writeStringAttrIfSet(sb, labelKey, this.label);
    }

    /**
     * Returns true, since the body always contains the memory report.
     */
    @Override
    protected boolean hasChildren()
    {
        return true;
    }

    /**
     * Appends the body of this PerformanceProbeEvent to the specified string
     * buffer.
     */
    @Override
    protected void writeChildren(StringBuffer sb)
    {
        super.writeChildren(sb);

        // Append the memory info
        //
        this.children.writeTag(sb);

        if (this.state.hasUtilization()) {
            this.state.writeTag(sb);
        }
    }
}
