package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * The HashReport class is used to report the digests of classes.
 */
final class HashReport extends ReportElement
{
    private static final String titleKey = Base64Codec.valueOf("", 19);
    private static final String nameKey = Base64Codec.valueOf("", 38);
    private static final String fingerprintKey = Base64Codec.valueOf("7/", 94);
    private static final String hashKey = Base64Codec.valueOf("+&+", 70);

    private final ClassDigest entry;

    /**
     * Constructs a new HashReport for the given digest entry.
     */
    private HashReport(ClassDigest entry)
    {
        this.entry = entry;
    }

    /**
     * Appends the title containing the purpose of this element.
     */
    @Override
    public void appendTitle(StringBuffer sb)
    {
        appendHeading(sb, titleKey);
    }

    /**
     * Appends the internal fields of this item to the specified buffer.
     */
    @Override
    protected void appendFields(StringBuffer sb)
    {
        // Write info about this class
        //
        appendField(sb, nameKey, this.entry.name);
        appendLabeled(sb, fingerprintKey, this.entry.fingerprint);
        appendField(sb, hashKey, toHex(this.entry.hash));
    }

    /**
     * Returns a HashReport for each class digest that has a fingerprint.
     */
    static Vector createAll()
    {
        Vector reports = new Vector();
        ClassDigest entries[] = ReportElement.env.classDigests();

        for (int ii = 0; ii < entries.length; ++ii) {
            ClassDigest entry = entries[ii];
            if (entry.fingerprint != null) {
                HashReport report = new HashReport(entry);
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
