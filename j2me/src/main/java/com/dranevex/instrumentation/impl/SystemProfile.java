/*
 * Builds the "system-profile" report by collecting every child section in the constructor.
 * Children are written in insertion order after the parent's children. Memory capacity, screens
 * and video are added only when they report data, and domain info only when personal information
 * is not omitted. Manufacturer and model become attributes of the root element.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

public final class SystemProfile extends SessionMessage {

    private static final String PROFILE_TAG;
    private static final String MANUFACTURER_KEY;
    private static final String MODEL_KEY;

    static {
        PROFILE_TAG      = "system-profile";
        MANUFACTURER_KEY = "manufacturer";
        MODEL_KEY        = "model";
    }

    private final StringPair deviceInfo;
    private final Vector children;

    public SystemProfile(final Uuid session, final Hashtable properties) {
        // No binary info is attached on this path.
        this(session, null, properties);
    }

    public SystemProfile(final Uuid session, final BinaryInfo binaryInfo, final Hashtable properties) {
        super(session, binaryInfo, properties);
        children = new Vector();
        // Read once here, so later writes show the values as they were at construction.
        deviceInfo = XmlElement.supportKit.getManufacturerModel();
        addChildren(CpuInfo.collect());

        final MemoryCapacitySection capacity = new MemoryCapacitySection();
        if (capacity.hasData()) {
            children.addElement(capacity);
        }

        addChildren(DiskInfo.collect());
        addChildren(NetworkSection.collectInterfaces());
        // Domain info is left out when personal information is omitted.
        if (!supportKit.isOmitPersonalInfo()) {
            children.addElement(new DomainInfo());
        }

        // Added unconditionally, which keeps the children list non-empty and makes hasChildren
        // true.
        children.addElement(new TimeZoneElement());

        final ScreenSection screens = new ScreenSection();
        if (screens.hasData()) {
            children.addElement(screens);
        }

        final VideoElement video = new VideoElement();
        if (video.hasVideoInfo()) {
            children.addElement(video);
        }
    }

    public void writeBody(final StringBuffer buffer) {
        writeElement(buffer, PROFILE_TAG);
    }

    protected boolean hasChildren() {
        return super.hasChildren() || children.size() > 0;
    }

    protected void writeChildren(final StringBuffer buffer) {
        super.writeChildren(buffer);
        for (int i = 0; i < children.size(); ++i) {
            // Children are stored as plain objects, and each must be an XmlElement for this cast
            // to succeed.
            final XmlElement child = (XmlElement)children.elementAt(i);
            child.writeBody(buffer);
        }
    }

    protected void writeContent(final StringBuffer buffer) {
        super.writeContent(buffer);
        // Each attribute is skipped when its value is null or empty.
        writeOptionalAttribute(buffer, MANUFACTURER_KEY, deviceInfo.first);
        writeOptionalAttribute(buffer, MODEL_KEY,        deviceInfo.second);
    }

    private void addChildren(final Vector kids) {
        for (int i = 0; i < kids.size(); ++i) {
            children.addElement(kids.elementAt(i));
        }
    }

}
