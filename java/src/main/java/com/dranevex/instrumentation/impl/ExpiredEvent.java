/*
 * Event whose name falls back to a fixed default whenever the given one is not accepted; otherwise
 * it behaves like NamedEvent.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public final class ExpiredEvent extends NamedEvent {

    private static final String defaultName = StringTable.toString("", 57);
    private static final String titleText = StringTable.toString("", 63);

    public ExpiredEvent(Uuid parentId, String name, Hashtable properties) {
        // When Uuid.isValid rejects the name, the fixed defaultName replaces it.
        super(parentId, Uuid.isValid(name) ? name : defaultName, null, properties);
    }

    public ExpiredEvent(Uuid parentId, String name, ApplicationContext application, Hashtable properties) {
        super(parentId, Uuid.isValid(name) ? name : defaultName, application, properties);
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

}
