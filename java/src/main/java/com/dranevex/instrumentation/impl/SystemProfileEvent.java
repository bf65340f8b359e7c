/*
 * Builds a snapshot of the machine as one event. The constructor queries XmlElement.platform once
 * and stores the child sections, so the platform must be set before construction, and later
 * changes are not seen. Writing emits the manufacturer and model as attributes, then the children
 * in the order they were added.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

public final class SystemProfileEvent extends Event {
    private static final String tagName = StringDecoder.toString("", 89);
    private static final String attrName1 = StringDecoder.toString("", 11);
    private static final String attrName2 = StringDecoder.toString("", 90);

    private final NameValuePair versionInfo;
    private final Vector children;

    public SystemProfileEvent(Uuid uuid, Hashtable properties) {
        this(uuid, null, properties);
    }

    public SystemProfileEvent(Uuid uuid, ApplicationContext source, Hashtable properties) {
        super(uuid, source, properties);
        this.children = new Vector();
        // In JavaSePlatform, this pair holds the runtime's getVendor and getVmName values.
        versionInfo = XmlElement.platform.getManufacturerModel();

        this.addChildren(ProcessorSection.create());

        // Counter, display and video sections are kept only when they report something, while the
        // time zone element is always added.
        CountersSection counters = new CountersSection();
        if (counters.hasCounts()) {
            this.children.addElement(counters);
        }

        this.addChildren(DiskSection.create());

        this.addChildren(NetworkSection.create());

        if (!XmlElement.platform.isOmitPersonalInfo()) {
            this.children.addElement(new OptionalValueSection());
        }

        this.children.addElement(new TimeZoneElement());

        DisplaySection info = new DisplaySection();
        if (info.hasInfo()) {
            this.children.addElement(info);
        }

        VideoElement video = new VideoElement();
        if (video.hasVideo()) {
            this.children.addElement(video);
        }
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    @Override
    protected boolean hasChildren() {
        // Always true here, because the constructor always adds the time zone element.
        return super.hasChildren() || children.size() > 0;
    }

    @Override
    protected void writeChildren(StringBuffer buf) {
        // Event's own children are written before the profile sections.
        super.writeChildren(buf);
        for (int i = 0; i < children.size(); i++) {
            ((XmlElement) children.elementAt(i)).writeTag(buf);
        }
    }

    @Override
    protected void writeAttributes(StringBuffer buf) {
        super.writeAttributes(buf);
        writeStringAttrIfSet(buf, attrName1, versionInfo.name);
        writeStringAttrIfSet(buf, attrName2, versionInfo.value);
    }

    private void addChildren(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            children.addElement(v.elementAt(i));
        }
    }
}
