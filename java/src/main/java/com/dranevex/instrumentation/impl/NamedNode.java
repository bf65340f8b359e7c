package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * The NamedNode class is the base class for reports that are
 * associated with a name.
 */
abstract class NamedNode extends ReportBase
{
    private static final String nameKey = Base64Codec.valueOf("", 20);

    private final String name;

    /**
     * Constructs a new NamedNode with the given parameters.
     */
    protected NamedNode(Uuid params, String name, ApplicationContext unused,
            Hashtable ctags)
    {
        super(params, unused, ctags);
        this.name = name;
    }

    /**
     * Appends the internal fields of this item to the specified buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        super.writeAttributes(sb);
        appendStringAttr(sb, nameKey, this.name);
    }
}
