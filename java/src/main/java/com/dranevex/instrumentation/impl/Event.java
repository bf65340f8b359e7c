/*
 * Base for recorded events. Each event carries its own Uuid, a parent Uuid, a millisecond
 * timestamp, an optional application context and extra key/value entries. Those entries are built
 * once from a Hashtable at construction. writeAttributes emits time, id and parent, and subclasses
 * call it before adding their own. writeChildren emits the context first and then the prebuilt
 * entries.
 */
package com.dranevex.instrumentation.impl;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class Event extends XmlElement {

    private static final String timeKey = StringTable.toString("", 33);
    private static final String idKey = StringTable.toString("", 23);
    private static final String parentKey = StringTable.toString("", 63);
    private static final String entryPrefix = StringTable.toString("", 44);
    private static final String keySuffix = StringTable.toString("", 34);
    private static final String entryEnd = StringTable.toString("", 1);
    private static final String numericMarker = StringTable.toString("", 54);

    protected final Uuid uuid = new Uuid();

    private final Uuid parentId;
    private final long timestamp;
    private final ApplicationContext application;
    /**
     * Holds the serialized property entries. It is filled only in the constructor, so later
     * changes to the Hashtable do not show up in the output.
     */
    private final StringBuffer extras = new StringBuffer();

    protected Event(Uuid parentId, ApplicationContext application, Hashtable properties) {
        this(parentId, application, properties, System.currentTimeMillis());
    }

    protected Event(Uuid parentId, ApplicationContext application, Hashtable properties, long stamp) {
        this.parentId = parentId;
        this.timestamp = stamp;
        this.application = application;

        if (properties != null && properties.size() > 0) {
            Enumeration keys = properties.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                if (key == properties)
                    continue; // skip the table itself used as a key
                Object value = properties.get(key);
                if (value == properties)
                    continue; // skip the table itself used as a value
                addProperty(key, value);
            }
        }

    }

    protected void writeAttributes(StringBuffer sb) {
        appendStringAttr(sb, timeKey, new Timestamp(timestamp).toString());
        appendStringAttr(sb, idKey, uuid.toString());
        appendStringAttr(sb, parentKey, parentId.toString());
    }

    protected boolean hasChildren() {
        // && binds tighter than ||. So this is true either when the context exists and has
        // content, or when at least one property entry was written.
        return application != null && application.hasContent() || extras.length() > 0;
    }

    protected void writeChildren(StringBuffer sb) {
        if (application != null && application.hasContent())
            application.writeTag(sb);
        if (extras.length() > 0)
            sb.append(extras);
    }

    private void addProperty(Object name, Object value) {
        // Names are cut to 2000 characters and values to 4000. A name whose text is empty is
        // dropped entirely; for example, a key whose toString returns an empty string adds no
        // entry.
        final String nameText = truncate(name.toString(), 2000);
        if (nameText.length() <= 0)
            return;
        extras.append(entryPrefix);
        escapeInto(extras, nameText).append(keySuffix);
        if (value != null) {
            final String valueText = truncate(value.toString(), 4000);
            escapeInto(extras, valueText);
        }
        extras.append('"');
        // Boxed Byte, Short, Integer, Long, Float and Double values get an extra marker after the
        // closing quote. Values of any other type do not.
        if (value instanceof Byte || value instanceof Double || value instanceof Float
            || value instanceof Integer || value instanceof Long || value instanceof Short)
            extras.append(numericMarker);
        extras.append(entryEnd);
    }

}
