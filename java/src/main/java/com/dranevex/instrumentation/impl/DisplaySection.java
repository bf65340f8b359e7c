/*
 * Reads the display details once from the shared platform at construction and writes them as one
 * element. Callers are expected to check hasInfo before writing, since writeAttributes
 * dereferences info.
 */
package com.dranevex.instrumentation.impl;

final class DisplaySection extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 21);
    private static final String nameKey = StringDecoder.toString("", 49);
    private static final String widthKey = StringDecoder.toString("tmaro", 35);
    private static final String heightKey = StringDecoder.toString(" ,#,$9", 104);
    private static final String depthKey = StringDecoder.toString("", 21);

    private final DisplayInfo info;

    DisplaySection() {
        super();
        info = XmlElement.platform.getDisplayInfo();
    }

    /**
     * For example, width 0, height 0, depth 0 and a null name gives false, while width 1024 alone
     * gives true.
     */
    boolean hasInfo() {
        if (info == null) return false;
        else return (info.width > 0 || info.height > 0 || info.depth > 0 || info.name != null);
    }

    @Override
    public void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    /**
     * Each field goes through the if-set or if-positive helpers, so a partly filled DisplayInfo
     * still writes only its usable fields.
     */
    @Override
    protected void writeAttributes(StringBuffer buf) {
        writeStringAttrIfSet(buf, nameKey, info.name);
        writeIntAttrIfPositive(buf, widthKey, info.width);
        writeIntAttrIfPositive(buf, heightKey, info.height);
        writeIntAttrIfPositive(buf, depthKey, info.depth);
    }
}
