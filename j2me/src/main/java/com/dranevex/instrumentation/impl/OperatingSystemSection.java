/*
 * Writes the os element, used as the host section's child, from an OperatingSystemInfo fetched
 * from supportKit when the section is built.
 */
package com.dranevex.instrumentation.impl;

final class OperatingSystemSection extends XmlElement {
    private static final String sectionName;
    private static final String nameKey;
    private static final String spMajorKey;
    private static final String spMinorKey;
    private static final String productCodeKey;
    private static final String installedDateKey;
    
    static {
        sectionName = "os";
        nameKey = "name";
        spMajorKey = "sp-major";
        spMinorKey = "sp-minor";
        productCodeKey = "product-code";
        installedDateKey = "installed-date";
    }

    private final OperatingSystemInfo osInfo =
        supportKit.getOperatingSystemInfo();

    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, sectionName);
    }

    /**
     * Name and both service-pack values are always written; the product code goes through toHex
     * and the optional writer.
     */
    protected void writeContent(StringBuffer buffer) {
        writeAttribute(buffer, nameKey, osInfo.name);
        writeAttribute(buffer, spMajorKey, osInfo.spMajor);
        writeAttribute(buffer, spMinorKey, osInfo.spMinor);
        writeOptionalAttribute(buffer, productCodeKey, toHex(osInfo.productCode));
        // A known install time is formatted with UtcTimestamp, the same timestamp text the
        // messages use.
        if (osInfo.installedDate != 0) {
            // 0 means the install date is unknown
            writeAttribute(buffer, installedDateKey, new UtcTimestamp(osInfo.installedDate).toString());
        }
    }
}
