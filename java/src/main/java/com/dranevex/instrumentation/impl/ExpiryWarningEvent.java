/*
 * Named event that passes its name through unchanged and differs from NamedEvent only in the tag
 * it writes.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public final class ExpiryWarningEvent extends NamedEvent {

    private static final String titleText = StringTable.toString("", 62);

    public ExpiryWarningEvent(Uuid parentId, String name, Hashtable properties) {
        super(parentId, name, null, properties);
    }

    public ExpiryWarningEvent(Uuid parentId, String name, ApplicationContext application, Hashtable properties) {
        super(parentId, name, application, properties);
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

}
