package com.dranevex.instrumentation.impl;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The ReportBase class is the superclass for reports that carry a
 * timestamp, their own and the given properties, and optional extra
 * properties.
 */
public abstract class ReportBase extends XmlElement
{
    private static final String timeKey = Base64Codec.valueOf("", 83);
    private static final String propsKey = Base64Codec.valueOf("", 14);
    private static final String infoKey = Base64Codec.valueOf("", 15);

    private static final String propKeyPrefix = Base64Codec.valueOf("", 101);
    private static final String propKeySuffix = Base64Codec.valueOf("", 96);
    private static final String propEnd = Base64Codec.valueOf("", 124);
    private static final String numericSuffix = Base64Codec.valueOf("", 55);

    protected final Uuid props = new Uuid();

    private final Uuid info;
    private final long timestamp;
    private final ApplicationContext options;
    private final StringBuffer extra = new StringBuffer();

    /**
     * Creates a ReportBase that is initialized with the specified
     * information and the current time.
     */
    protected ReportBase(Uuid info, ApplicationContext dated, Hashtable ctags)
    {
        this(info, dated, ctags, System.currentTimeMillis());
    }

    /**
     * Creates a ReportBase that is initialized with the specified
     * information and time. Entries of ctags whose key or value is the
     * table itself are skipped.
     */
    protected ReportBase(Uuid info, ApplicationContext dated, Hashtable ctags,
            long current)
    {
        this.info = info;
        this.timestamp = current;
        this.options = dated;

        if (ctags != null && ctags.size() > 0) {
            for (Enumeration en = ctags.keys(); en.hasMoreElements(); ) {
                Object key = en.nextElement();
                if (key != ctags) {
                    Object value = ctags.get(key);
                    if (value != ctags) {
                        appendProperty(key, value);
                    }
                }
            }
        }
    }

    /**
     * Appends the internal fields of this item to the specified buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        appendStringAttr(sb, timeKey, new Timestamp(this.timestamp).toString());
        appendStringAttr(sb, propsKey, this.props.toString());
        appendStringAttr(sb, infoKey, this.info.toString());
    }

    /**
     * Returns true if there is any content to add to the body.
     */
    @Override
    protected boolean hasChildren()
    {
        return (this.options != null && this.options.hasContent()) || this.extra.length() > 0;
    }

    /**
     * Appends the body of this ReportBase to the specified string buffer.
     */
    @Override
    protected void writeChildren(StringBuffer sb)
    {
        if (this.options != null && this.options.hasContent()) {
            this.options.writeTag(sb);
        }

        if (this.extra.length() > 0) {
            sb.append(this.extra);
        }
    }

    /**
     * Appends a property entry with the specified name and value pair to
     * the extra properties buffer.
     */
    private void appendProperty(Object key, Object value)
    {
        String str = truncate(key.toString(), 2000);

        if (str.length() > 0) {
            this.extra.append(propKeyPrefix);
            escapeInto(this.extra, str).append(propKeySuffix);

            if (value != null) {
                str = truncate(value.toString(), 4000);
                escapeInto(this.extra, str);
            }

            this.extra.append('"');

            if (value instanceof Byte || value instanceof Double ||
                    value instanceof Float || value instanceof Integer ||
                    value instanceof Long || value instanceof Short)
            {
                 this.extra.append(numericSuffix);
            }

            this.extra.append(propEnd);
        }
    }
}
