package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * The NetworkReport class reports one network interface address.
 */
final class NetworkReport extends XmlElement
{
    private static final String titleKey = Base64Codec.valueOf("", 19);
    private static final String nameKey = Base64Codec.valueOf("", 38);
    private static final String fingerprintKey = Base64Codec.valueOf("7/", 94);
    private static final String hashKey = Base64Codec.valueOf("+&+", 70);

    private final NetworkInterfaceInfo entry;

    /**
     * Constructs a new NetworkReport for the given interface address.
     */
    private NetworkReport(NetworkInterfaceInfo entry)
    {
        this.entry = entry;
    }

    /**
     * Appends the title containing the purpose of this element.
     */
    @Override
    public void writeTag(StringBuffer sb)
    {
        writeElement(sb, titleKey);
    }

    /**
     * Appends the internal fields of this item to the specified buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        // Write info about this interface address
        //
        writeStringAttrIfSet(sb, nameKey, this.entry.connectionId);
        appendStringAttr(sb, fingerprintKey, this.entry.ipAddress);
        writeStringAttrIfSet(sb, hashKey, toHex(this.entry.macAddress));
    }

    /**
     * Returns a NetworkReport for each interface address that is known.
     */
    static Vector createAll()
    {
        Vector reports = new Vector();
        NetworkInterfaceInfo entries[] = XmlElement.platform.getNetworkInterfaces();

        for (int ii = 0; ii < entries.length; ++ii) {
            NetworkInterfaceInfo entry = entries[ii];
            if (entry.ipAddress != null) {
                NetworkReport report = new NetworkReport(entry);
                reports.addElement(report);
            }
        }

        return reports;
    }

    /**
     * Returns the specified byte array converted to hex, with a colon
     * between bytes, or null if the array is null.
     */
    private static String toHex(byte buf[])
    {
        if (buf == null) return null;

        StringBuffer sb = new StringBuffer();
        for (int ii = 0; ii < buf.length; ++ii) {
            if (ii > 0) sb.append(':');
            int b = buf[ii] & 0xFF;
            if (b < 0x10) sb.append('0');
            sb.append(Integer.toHexString(b));
        }

        return sb.toString();
    }
}
