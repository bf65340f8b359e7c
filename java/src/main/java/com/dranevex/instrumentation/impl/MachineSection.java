/*
 * Writes an element for the operating system details the platform reports: name, version,
 * architecture, CPU count, and an optional hash in hex. It always contains one SystemSection
 * child.
 */
package com.dranevex.instrumentation.impl;

final class MachineSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 126);
    private static final String nameKey = StringTable.toString("", 93);
    private static final String versionKey = StringTable.toString("", 68);
    private static final String hashKey = StringTable.toString("", 68);
    private static final String archKey = StringTable.toString("", 107);
    private static final String cpuCountKey = StringTable.toString("", 7);

    private final LocationInfo osInfo = XmlElement.platform.getLocation();
    /**
     * Created together with this section, so the system details are read from the platform at
     * construction rather than when written.
     */
    private final SystemSection systemSection = new SystemSection();

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        appendStringAttr(sb, nameKey, osInfo.name);
        appendStringAttr(sb, versionKey, osInfo.version);
        appendStringAttr(sb, archKey, osInfo.arch);
        appendStringAttr(sb, cpuCountKey, osInfo.cpuCount);
        writeStringAttrIfSet(sb, hashKey, toHex(osInfo.hash));
    }

    protected boolean hasChildren() {
        // Always true because the SystemSection child is written unconditionally.
        return true;
    }

    protected void writeChildren(StringBuffer sb) {
        systemSection.writeTag(sb);
    }

}
