/*
 * An event that adds a name attribute after the inherited time, id and parent attributes. The name
 * is stored exactly as given.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

abstract class NamedEvent extends Event {

    private static final String nameKey = StringTable.toString("ukam", 38);

    private final String name;

    protected NamedEvent(Uuid parentId, String name, ApplicationContext application, Hashtable properties) {
        super(parentId, application, properties);
        this.name = name;
    }

    protected void writeAttributes(StringBuffer sb) {
        super.writeAttributes(sb);
        appendStringAttr(sb, nameKey, name);
    }
}
