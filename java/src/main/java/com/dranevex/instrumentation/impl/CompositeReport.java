package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * The CompositeReport class wraps the given prefix, body and suffix strings
 * in a single report.
 */
public final class CompositeReport extends XmlElement
{
    private static final String titleKey = Base64Codec.valueOf("", 78);
    private static final String countKey = Base64Codec.valueOf("", 91);
    private static final String childrenKey = Base64Codec.valueOf("", 93);
    private static final String headerKey = Base64Codec.valueOf("", 57);
    private static final String bodyKey = Base64Codec.valueOf("", 42);
    private static final String firstKey = Base64Codec.valueOf("", 74);
    private static final String firstValue = Base64Codec.valueOf("", 25);
    private static final String secondKey = Base64Codec.valueOf("", 107);
    private static final String secondValue = Base64Codec.valueOf("", 22);
    private static final String osKey = Base64Codec.valueOf("", 37);
    private static final String jvmKey = Base64Codec.valueOf("", 31);

    private final Uuid children = new Uuid();
    private final Uuid header;
    private final String prefix;
    private final String body;
    private final String suffix;

    /**
     * Constructs a new CompositeReport with the given header and strings.
     */
    public CompositeReport(Uuid header, String prefix, String body, String suffix)
    {
        this.header = header;
        this.prefix = prefix;
        this.body = body;
        this.suffix = suffix;
    }

    /**
     * Converts a list of ReportBase elements to serialized form.
     */
    public static String joinChildren(Vector elements)
    {
        // Append all of the buffers to a single string
        //
        StringBuffer sb = new StringBuffer();

        for (int ii = 0; ii < elements.size(); ++ii) {
            ReportBase msg = (ReportBase)elements.elementAt(ii);
            msg.writeTag(sb);
        }

        return sb.toString();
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
        appendStringAttr(sb, firstKey, firstValue);
        appendStringAttr(sb, secondKey, secondValue);

        appendStringAttr(sb, osKey, XmlElement.platform.getProductName());
        appendStringAttr(sb, jvmKey, XmlElement.platform.getVendorName());

        appendIntAttr(sb, countKey, 3);
        appendStringAttr(sb, childrenKey, this.children.toString());
        appendStringAttr(sb, headerKey, this.header.toString());
        appendStringAttr(sb, bodyKey, new Timestamp().toString());
    }

    /**
     * Returns true if there is any content to add to the body: the prefix,
     * body or suffix.
     */
    @Override
    protected boolean hasChildren()
    {
        return this.prefix.length() + this.body.length() + this.suffix.length() > 0;
    }

    /**
     * Appends the body of this CompositeReport to the specified buffer.
     */
    @Override
    protected void writeChildren(StringBuffer sb)
    {
        super.writeChildren(sb);

        // Append the wrapped strings
        //
        sb.append(this.prefix).append(this.body).append(this.suffix);
    }
}
