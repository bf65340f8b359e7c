/*
 * Wraps serialized events in one outer element. renderAll joins the events' tags into a single
 * string. An Envelope built with header, body and footer texts writes identity, platform and time
 * attributes, then those texts as its content. Each Envelope gets a fresh Uuid and refers to a
 * root Uuid the caller supplies.
 */
package com.dranevex.instrumentation.impl;

import java.util.Vector;

public final class Envelope extends XmlElement {

    private static final String titleText = StringTable.toString("", 68);
    private static final String versionKey = StringTable.toString("", 15);
    private static final String uuidKey = StringTable.toString("", 4);
    private static final String parentKey = StringTable.toString("", 27);
    private static final String timeKey = StringTable.toString("", 18);
    private static final String nameKey = StringTable.toString("", 10);
    private static final String nameValue = StringTable.toString("", 23);
    private static final String hostKey = StringTable.toString("", 21);
    private static final String hostValue = StringTable.toString("", 107);
    private static final String vmNameKey = StringTable.toString("", 42);
    private static final String vmVersionKey = StringTable.toString("", 47);

    private final Uuid uuid = new Uuid();
    private final Uuid rootUuid;
    private final String headerText;
    private final String bodyText;
    private final String footerText;

    public Envelope(Uuid rootUuid, String headerText, String bodyText, String footerText) {
        this.rootUuid = rootUuid;
        this.headerText = headerText;
        this.bodyText = bodyText;
        this.footerText = footerText;
    }

    /**
     * Joins each event's tag in vector order. Every element must be an Event, or the cast throws.
     * An empty vector gives an empty string.
     */
    public static String renderAll(Vector events) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < events.size(); i++) {
            Event event = (Event)events.elementAt(i);
            event.writeTag(sb);
        }
        return sb.toString();
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        appendStringAttr(sb, nameKey, nameValue);
        appendStringAttr(sb, hostKey, hostValue);
        appendStringAttr(sb, vmNameKey, XmlElement.platform.getProductName());
        appendStringAttr(sb, vmVersionKey, XmlElement.platform.getVendorName());
        appendIntAttr(sb, versionKey, 3);
        appendStringAttr(sb, uuidKey, uuid.toString());
        appendStringAttr(sb, parentKey, rootUuid.toString());
        // The time is taken again on each write, so rendering the same envelope twice can give
        // different times.
        appendStringAttr(sb, timeKey, new Timestamp().toString());
    }

    protected boolean hasChildren() {
        // All three texts must be non-null. If any one of them is non-empty, there is content to
        // write.
        return headerText.length() + bodyText.length() + footerText.length() > 0;
    }

    protected void writeChildren(StringBuffer sb) {
        super.writeChildren(sb);
        // The texts are appended as given, with no escaping, after whatever the superclass writes.
        sb.append(headerText).append(bodyText).append(footerText);
    }

}
