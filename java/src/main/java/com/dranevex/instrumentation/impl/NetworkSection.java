/*
 * Turns the platform's network interface list into report elements. create reads
 * XmlElement.platform, so that must be set first. Each element writes its tag, then the interface
 * name if set, the IP address unconditionally, and the hardware address as colon-separated hex.
 */
package com.dranevex.instrumentation.impl;

import java.util.Vector;

final class NetworkSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 50);
    private static final String interfaceKey = StringTable.toString("", 26);
    private static final String ipKey = StringTable.toString("", 54);
    private static final String macKey = StringTable.toString("", 90);

    private final NetworkInterfaceInfo iface;

    private NetworkSection(NetworkInterfaceInfo iface) {
        this.iface = iface;
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        writeStringAttrIfSet(sb, interfaceKey, iface.connectionId);
        appendStringAttr(sb, ipKey, iface.ipAddress);
        writeStringAttrIfSet(sb, macKey, toColonHex(iface.macAddress));
    }

    static Vector create() {
        Vector v = new Vector();
        NetworkInterfaceInfo[] interfaces = XmlElement.platform.getNetworkInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            // Skip entries without an address.
            if (interfaces[i].ipAddress != null)
                v.addElement(new NetworkSection(interfaces[i]));
        }
        return v;
    }

    /**
     * Writes two lowercase hex digits per byte, joined by colons: {0x0A, 0xFF, 0x00} gives
     * "0a:ff:00". Null stays null, and an empty array gives an empty string.
     */
    private static String toColonHex(byte[] rawData) {
        if (rawData == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rawData.length; i++) {
            if (i > 0)
                sb.append(':');
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
            // and not as a sign-extended value.
            final int b = rawData[i] & 0xff;
            if (b < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }

}
