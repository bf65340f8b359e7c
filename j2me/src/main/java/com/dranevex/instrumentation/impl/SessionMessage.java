/*
 * Base for session messages: it writes the generated time, message id and session id as
 * attributes, and as children an optional binary info section and a list of property elements. The
 * properties are turned into escaped XML text once, in the constructor, so later changes to the
 * Hashtable are not seen. Subclasses supply the tag name through writeBody and extend the hooks by
 * calling super first.
 */
package com.dranevex.instrumentation.impl;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class SessionMessage extends XmlElement {
    private static final String generatedKey;
    private static final String idKey;
    private static final String sessionKey;
    private static final String propertyOpen;
    private static final String valueAttrOpen;
    private static final String propertyClose;
    private static final String decimalTypeAttr;

    static {
        generatedKey = "generated";
        idKey = "id";
        sessionKey = "session";
        propertyOpen = "<property name=\"";
        valueAttrOpen = "\" value=\"";
        propertyClose = "/>\n";
        decimalTypeAttr = " type=\"decimal\"";
    }

    /**
     * A fresh id for every message instance.
     */
    protected final Uuid messageId = new Uuid();

    private final Uuid sessionId;
    private final long timestamp;
    private final BinaryInfo binaryInfo;
    private final StringBuffer properties = new StringBuffer();

    protected SessionMessage(
        Uuid sessionId,
        BinaryInfo binaryInfo,
        Hashtable properties
    ) {
        // Stamps the message with the current time at construction.
        this(sessionId, binaryInfo, properties, System.currentTimeMillis());
    }

    protected SessionMessage(
        Uuid sessionId,
        BinaryInfo binaryInfo,
        Hashtable properties,
        long timestamp
    ) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.binaryInfo = binaryInfo;
        // Entries whose key or value is the table itself are skipped; Hashtable enumeration order
        // is not fixed, so the order of the properties can vary.
        if ((properties != null) && (properties.size() > 0)) {
            Enumeration keys = properties.keys();
            while (keys.hasMoreElements()) {
                Object name = keys.nextElement();
                if (name != properties) {
                    Object value = properties.get(name);
                    if (value != properties) {
                        appendProperty(name, value);
                    }
                }
            }
        }
    }

    protected void writeContent(StringBuffer buffer) {
        writeAttribute(buffer, generatedKey, new UtcTimestamp(timestamp).toString());
        writeAttribute(buffer, idKey, messageId.toString());
        writeAttribute(buffer, sessionKey, sessionId.toString());
    }

    protected boolean hasChildren() {
        return
            ((binaryInfo != null) && binaryInfo.hasData()) ||
            (properties.length() > 0);
    }

    protected void writeChildren(StringBuffer buffer) {
        if ((binaryInfo != null) && (binaryInfo.hasData())) {
            binaryInfo.writeBody(buffer);
        }
        if (properties.length() > 0) {
            buffer.append((Object) properties);
        }
    }

    /**
     * Names are passed through truncate with limit 2000 and values with 4000, and an empty name
     * drops the entry. Key count with Integer 5 gives <property name="count" value="5"
     * type="decimal"/> and a newline; a null value gives an empty value attribute with no type.
     */
    private void appendProperty(Object name, Object value) {
        String nameString = truncate(name.toString(), 2000);
        if (nameString.length() > 0) {
            properties.append(propertyOpen);
            escapeXml(properties, nameString).append(valueAttrOpen);
            if (value != null) {
                escapeXml(properties, truncate(value.toString(), 4000));
            }
            properties.append('"');
            if (
                (value instanceof Byte) ||
                (value instanceof Double) ||
                (value instanceof Float) ||
                (value instanceof Integer) ||
                (value instanceof Long) ||
                (value instanceof Short)
            ) {
                properties.append(decimalTypeAttr);
            }
            properties.append(propertyClose);
        }
    }
}
