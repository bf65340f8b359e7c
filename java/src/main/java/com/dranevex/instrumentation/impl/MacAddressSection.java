package com.dranevex.instrumentation.impl;

import java.util.Vector;

final class MacAddressSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 50);
    private static final String interfaceKey = StringTable.toString("", 26);
    private static final String indexKey = StringTable.toString("", 54);
    private static final String addressKey = StringTable.toString("", 90);

    private final EntryInfo iface;

    private MacAddressSection(EntryInfo iface) {
        this.iface = iface;
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        writeStringAttrIfSet(sb, interfaceKey, iface.index);
        appendStringAttr(sb, indexKey, iface.name);
        writeStringAttrIfSet(sb, addressKey, toColonHex(iface.address));
    }

    static Vector create() {
        Vector v = new Vector();
        EntryInfo[] interfaces = XmlElement.platform.getEntries();
        for (int i = 0; i < interfaces.length; i++) {
            // Skip entries without a name.
            if (interfaces[i].name != null)
                v.addElement(new MacAddressSection(interfaces[i]));
        }
        return v;
    }

    private static String toColonHex(byte[] rawData) {
        if (rawData == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rawData.length; i++) {
            if (i > 0)
                sb.append(':');
            final int b = rawData[i] & 0xff;
            if (b < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }

}
