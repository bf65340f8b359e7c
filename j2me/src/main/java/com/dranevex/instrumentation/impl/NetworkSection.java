/*
 * Builds one network element per interface reported by supportKit, with its connection id, IP
 * address and a colon-separated hex MAC. The constructor is private, so instances come only from
 * collectInterfaces, which filters the native list and returns the sections in a Vector for the
 * caller to write.
 */
package com.dranevex.instrumentation.impl;

import java.util.Vector;

final class NetworkSection extends XmlElement {
    private static final String sectionName;
    private static final String connIdKey;
    private static final String ipKey;
    private static final String macKey;
    
    static {
        sectionName = "network";
        connIdKey = "conn-id";
        ipKey = "ip";
        macKey = "mac";
    }
    
    private final NetworkInterfaceInfo interfaceInfo;
    
    private NetworkSection(NetworkInterfaceInfo interfaceInfo) {
        this.interfaceInfo = interfaceInfo;
    }
    
    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, sectionName);
    }
    
    protected void writeContent(StringBuffer buffer) {
        writeOptionalAttribute(buffer, connIdKey, interfaceInfo.connectionId);
        writeAttribute(buffer, ipKey, interfaceInfo.ipAddress);
        writeOptionalAttribute(buffer, macKey, formatMacAddress(interfaceInfo.macAddress));
    }
    
    /**
     * The result holds NetworkSection objects in native order and may be empty.
     */
    static Vector collectInterfaces() {
        Vector interfaces = new Vector();
        NetworkInterfaceInfo[] nativeInterfaces = supportKit.getNetworkInterfaces();
        for (int i = 0; i < nativeInterfaces.length; i++) {
            NetworkInterfaceInfo nativeInterface = nativeInterfaces[i];
            // interfaces without an IP address are skipped
            if (nativeInterface.ipAddress != null) {
                interfaces.addElement(
                    new NetworkSection(nativeInterface)
                );
            }
        }
        return interfaces;
    }
    
    /**
     * Each byte is masked to 0–255, written as lowercase hex padded to two digits, and joined with
     * colons: bytes 0x0A and 0xFF give 0a:ff. A null array gives null, and an empty array gives an
     * empty string.
     */
    private static String formatMacAddress(byte[] value) {
        String formatted;
        
        if (value == null) {
            formatted = null;
        } else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < value.length; i++) {
                if (i > 0) {
                    buffer.append(':');
                }
                int b = value[i] & 0xFF;
                if (b < 16) {
                    buffer.append('0');
                }
                buffer.append(Integer.toHexString(b));
            }
            formatted = buffer.toString();
        }
        return formatted;
    }
}
