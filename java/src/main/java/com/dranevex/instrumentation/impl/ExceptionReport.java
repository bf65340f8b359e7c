package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The ExceptionReport class contains information about an exception that is
 * to be reported.
 */
public class ExceptionReport extends ReportBase
{
    private static final String titleKey = Base64Codec.valueOf("", 32);
    private static final String severityKey = Base64Codec.valueOf("", 34);
    private static final String messageKey = Base64Codec.valueOf("", 48);
    private static final String detailKey = Base64Codec.valueOf("", 23);

    // Severity levels
    //
    public static final int INFO    = 0;
    public static final int WARNING = 1;
    public static final int ERROR   = 2;

    private static final String[] severityNames = new String[3];

    static {
        severityNames[INFO]    = Base64Codec.valueOf("", 85);
        severityNames[WARNING] = Base64Codec.valueOf("", 40);
        severityNames[ERROR]   = Base64Codec.valueOf("", 112);
    }

    private final int severity;
    private final Vector children = new Vector();

    private String message;
    private String detail;

    /**
     * Constructs a new ExceptionReport for the specified exception object.
     * The entries of the ctags hashtable are added to the report as
     * properties.
     */
    public ExceptionReport(Uuid params, int severity, Throwable exc,
            Hashtable ctags)
    {
        this(params, severity, exc, null, ctags);
    }

    /**
     * Constructs a new ExceptionReport for the specified exception object.
     * The entries of the ctags hashtable are added to the report as
     * properties.
     */
    public ExceptionReport(Uuid params, int severity, Throwable exc,
            ApplicationContext date, Hashtable ctags)
    {
        super(params, date, ctags);
        if (exc == null || severity < 0 || severity >= severityNames.length) {
            throw new IllegalArgumentException();
        }
        this.severity = severity;
        addChild(new ExceptionEntry(exc.getClass().getName(), exc.getMessage()));
    }

    /**
     * Adds a child entry to the ExceptionReport, assigning it the next index.
     */
    public void addChild(ExceptionEntry child)
    {
        child.setIndex(this.children.size());
        this.children.addElement(child);
    }

    /**
     * Sets the error message for this ExceptionReport.
     */
    public void setMessage(String text)
    {
        this.message = truncate(trimmed(text), 500);
    }

    /**
     * Sets the error detail for this ExceptionReport.
     */
    public void setDetail(String text)
    {
        this.detail = truncate(trimmed(text), 500);
    }

    /**
     * Appends the title containing the purpose of this element.
     */
    @Override
    protected void writeTag(StringBuffer sb)
    {
        writeElement(sb, titleKey);
    }

    /**
     * Returns true if there is any content to add to the body.
     */
    @Override
    protected boolean hasChildren()
    {
        return super.hasChildren() || this.children.size() > 0;
    }

    /**
     * Appends the internal fields of this element to the specified buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        super.writeAttributes(sb);

        // Document exception info
        //
        appendStringAttr(sb, severityKey, severityNames[this.severity]);
        writeStringAttrIfSet(sb, messageKey, this.message);
        writeStringAttrIfSet(sb, detailKey, this.detail);
    }

    /**
     * Appends the body of this element to the specified string buffer.
     */
    @Override
    protected void writeChildren(StringBuffer sb)
    {
        super.writeChildren(sb);

        // Append each child entry
        //
        int size = this.children.size();

        for (int ii = 0; ii < size; ++ii) {
            ExceptionEntry entry = (ExceptionEntry)this.children.elementAt(ii);
            entry.writeTag(sb);
        }
    }
}
