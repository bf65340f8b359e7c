package com.dranevex.instrumentation.impl;

final class DisplaySection extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 21);
    private static final String attrName1 = StringDecoder.toString("", 49);
    private static final String attrName2 = StringDecoder.toString("tmaro", 35);
    private static final String attrName3 = StringDecoder.toString(" ,#,$9", 104);
    private static final String attrName4 = StringDecoder.toString("", 21);

    private final DisplayInfo info;

    DisplaySection() {
        super();
        info = XmlElement.platform.getDisplayInfo();
    }

    boolean hasInfo() {
        if (info == null) return false;
        else return (info.width > 0 || info.height > 0 || info.depth > 0 || info.name != null);
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    @Override
    protected void writeAttributes(StringBuffer buf) {
        writeStringAttrIfSet(buf, attrName1, info.name);
        writeIntAttrIfPositive(buf, attrName2, info.width);
        writeIntAttrIfPositive(buf, attrName3, info.height);
        writeIntAttrIfPositive(buf, attrName4, info.depth);
    }
}
