/*
 * Writes host-level details from the platform's OsInfo, captured when the section is created.
 * These are the host name, the numeric host id and address, the MAC in hex when set, and the boot
 * time.
 */
package com.dranevex.instrumentation.impl;

final class SystemSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 16);
    private static final String hostNameKey = StringTable.toString("", 74);
    private static final String hostIdKey = StringTable.toString("", 67);
    private static final String ipKey = StringTable.toString("", 102);
    private static final String macKey = StringTable.toString("", 113);
    private static final String bootTimeKey = StringTable.toString("", 100);

    private final OsInfo info = XmlElement.platform.getOsInfo();

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        appendStringAttr(sb, hostNameKey, info.hostName);
        appendLongAttr(sb, hostIdKey, info.hostId);
        appendLongAttr(sb, ipKey, info.ip);
        writeStringAttrIfSet(sb, macKey, toHex(info.mac));
        // When the boot time is zero, the attribute is left out. Otherwise the milliseconds are
        // formatted like other timestamps.
        if (info.bootTime != 0L)
            appendStringAttr(sb, bootTimeKey, new Timestamp(info.bootTime).toString());
    }

}
