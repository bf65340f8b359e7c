/*
 * joinMessages renders a Vector of session messages into one text body, and an instance wraps such
 * text, with a prefix and a suffix, in the root element. The attributes name the schema, the
 * agent, protocol 3, a per-document id, the group id and the send time.
 */
package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * Represents the container XML for batches, i.e. the <code>messages</code>
 * root element with its schema attributes.
 * 
 * <p>
 * The messages are not built as a DOM; the given prefix, body and suffix
 * text is appended as is inside the root element.
 */
public final class MessagesDocument extends XmlElement {
    private static final String rootKey;
    private static final String protocolKey;
    private static final String idKey;
    private static final String messageGroupKey;
    private static final String sentKey;
    private static final String agentNameKey;
    private static final String agentVersionKey;
    private static final String xsiNamespaceKey;
    private static final String xsiNamespaceValue;
    private static final String schemaLocationKey;
    private static final String schemaLocationValue;
    
    static {
        rootKey = "messages";
        protocolKey = "protocol";
        idKey = "id";
        messageGroupKey = "message-group";
        sentKey = "sent";
        agentNameKey = "agent-name";
        agentVersionKey = "agent-version";
        xsiNamespaceKey = "xmlns:xsi";
        xsiNamespaceValue = "http://www.w3.org/2001/XMLSchema-instance";
        schemaLocationKey = "xsi:noNamespaceSchemaLocation";
        schemaLocationValue = "http://schemas.dranevex.com/services/messaging";
    }
    
    /**
     * Made once per document, so writing the same document twice repeats this id.
     */
    private final Uuid messageId = new Uuid();
    private final Uuid group;
    private final String prefix;
    private final String body;
    private final String suffix;
    
    public MessagesDocument(
        Uuid group,
        String prefix,
        String body,
        String suffix
    ) {
        this.group = group;
        this.prefix = prefix;
        this.body = body;
        this.suffix = suffix;
    }
    
    /**
     * Each element must be a SessionMessage or the cast throws ClassCastException; messages are
     * appended in Vector order, and an empty Vector gives an empty string.
     */
    public static String joinMessages(Vector messages) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < messages.size(); i++) {
            ((SessionMessage) messages.elementAt(i)).writeBody(buffer);
        }
        return buffer.toString();
    }
    
    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, rootKey);
    }
    
    protected void writeContent(StringBuffer buffer) {
        writeAttribute(buffer, xsiNamespaceKey, xsiNamespaceValue);
        writeAttribute(buffer, schemaLocationKey, schemaLocationValue);
        writeAttribute(buffer, agentNameKey, supportKit.getAgentName());
        writeAttribute(buffer, agentVersionKey, supportKit.getAgentVersion());
        writeAttribute(buffer, protocolKey, 3);
        writeAttribute(buffer, idKey, messageId.toString());
        writeAttribute(buffer, messageGroupKey, group.toString());
        // A new timestamp is taken at each call, so it records the time of writing rather than of
        // construction.
        writeAttribute(buffer, sentKey, new UtcTimestamp().toString());
    }
    
    protected boolean hasChildren() {
        // None of prefix, body or suffix may be null, since length() is called on each; the
        // element has children when at least one of them is non-empty.
        return prefix.length() + body.length() + suffix.length() > 0;
    }
    
    protected void writeChildren(StringBuffer buffer) {
        super.writeChildren(buffer);
        // The text is appended without escaping, so it must already be well-formed XML.
        buffer.append(prefix).append(body).append(suffix);
    }
}
