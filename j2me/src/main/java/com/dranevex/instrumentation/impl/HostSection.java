/*
 * Writes the host element, with attributes from a HostInfo that is fetched from supportKit when
 * the section is built, and an operating-system section as its only child. writeBody hands the tag
 * name to the inherited writeElement, and the hooks overridden here supply the attributes and the
 * children.
 */
package com.dranevex.instrumentation.impl;

final class HostSection extends XmlElement {
    private final static String hostKey;
    private final static String ipKey;
    private final static String localeKey;
    private final static String nameKey;
    private final static String srcLangKey;
    private final static String srcLangVersionKey;

    static {
        hostKey = "host";
        ipKey = "ip";
        localeKey = "locale";
        nameKey = "name";
        srcLangKey = "src-lang";
        srcLangVersionKey = "src-lang-ver";
    }

    /**
     * Fetched once per section instance, when the section is constructed.
     */
    private final HostInfo hostInfo = supportKit.getHostInfo();
    private final OperatingSystemSection osSection = new OperatingSystemSection();

    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, hostKey);
    }

    protected void writeContent(StringBuffer buffer) {
        writeAttribute(buffer, ipKey, hostInfo.ipAddress);
        writeAttribute(buffer, localeKey, hostInfo.locale);
        writeAttribute(buffer, srcLangKey, hostInfo.sourceLanguage);
        writeAttribute(buffer, srcLangVersionKey, hostInfo.sourceLanguageVersion);
        writeOptionalAttribute(buffer, nameKey, toHex(hostInfo.name));
    }

    /**
     * Always true, because the os child is written unconditionally.
     */
    protected boolean hasChildren() {
        return true;
    }

    protected void writeChildren(StringBuffer buffer) {
        osSection.writeBody(buffer);
    }
}
