/*
 * The base for elements serialised into a StringBuffer. toString calls the subclass's writeTag,
 * which calls writeElement with its tag name, and writeElement pulls in the overridable
 * writeAttributes, hasChildren and writeChildren hooks. Static helpers write attributes, each
 * beginning with a space, escape text, hash and hex-encode strings, and convert byte counts. The
 * markup pieces, the entity texts, the shared platform and its logger are all set up once, when
 * the class loads.
 */
package com.dranevex.instrumentation.impl;

public abstract class XmlElement {
    private static final String closeTagStart = StringDecoder.toString("", 90);
    private static final String tagEnd = StringDecoder.toString("", 92);
    private static final String emptyTagEnd = StringDecoder.toString("", 5);
    private static final String attrAssign = StringDecoder.toString("", 78);
    private static final String ampEntity = StringDecoder.toString("", 40);
    private static final String ltEntity = StringDecoder.toString("", 107);
    private static final String gtEntity = StringDecoder.toString("", 58);
    private static final String quoteEntity = StringDecoder.toString("", 14);
    private static final String numericEntityPrefix = StringDecoder.toString("", 68);
    private static final char[] hexDigits = new char[]{
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };
    /**
     * Every subclass shares this one platform instance, fetched during class initialisation, so
     * subclass constructors can already read it.
     */
    protected static final Platform platform = PlatformFactory.getInstance();
    protected static final Logger logger = XmlElement.platform.getLogger();

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        this.writeTag(buffer);
        return buffer.toString();
    }

    protected abstract void writeTag(StringBuffer buf);

    /**
     * Attributes follow the tag name directly. With no children the element closes itself;
     * otherwise the children sit between the open tag and a matching close tag. writeChildren is
     * called only when hasChildren answers true, so the two must agree.
     */
    protected final void writeElement(StringBuffer buf, String tagName) {
        buf.append('<').append(tagName);
        this.writeAttributes(buf);
        if (this.hasChildren()) {
            this.writeChildren(buf.append(tagEnd));
            buf.append(closeTagStart).append(tagName).append(tagEnd);
        } else {
            buf.append(emptyTagEnd);
        }
    }

    protected void writeAttributes(StringBuffer buf) {
    }

    protected boolean hasChildren() {
        return false;
    }

    protected void writeChildren(StringBuffer buf) {
    }

    /**
     * Null and empty values write nothing; a non-empty value is escaped.
     */
    protected static void writeStringAttrIfSet(StringBuffer buf, String attrName, String attrValue) {
        if ((attrValue != null) && (attrValue.length() > 0)) {
            appendStringAttr(buf, attrName, attrValue);
        }
    }

    /**
     * Zero and negative values write nothing.
     */
    protected static void writeIntAttrIfPositive(StringBuffer buf, String attrName, int attrValue) {
        if (attrValue > 0) {
            appendIntAttr(buf, attrName, attrValue);
        }
    }

    /**
     * Zero and negative values write nothing.
     */
    protected static void writeLongAttrIfPositive(StringBuffer buf, String attrName, long attrValue) {
        if (attrValue > 0L) {
            appendLongAttr(buf, attrName, attrValue);
        }
    }

    protected static void appendStringAttr(StringBuffer buf, String attrName, String attrValue) {
        buf.append(' ').append(attrName).append(attrAssign);
        escapeInto(buf, attrValue).append('"');
    }

    /**
     * Integer.toString yields only digits and a minus sign, which need no escaping, so number
     * attributes skip escapeInto.
     */
    protected static void appendIntAttr(StringBuffer buf, String attrName, int attrValue) {
        buf.append(' ')
                .append(attrName)
                .append(attrAssign)
                .append(Integer.toString(attrValue))
                .append('"');
    }

    protected static void appendLongAttr(StringBuffer buf, String attrName, long attrValue) {
        buf.append(' ')
                .append(attrName)
                .append(attrAssign)
                .append(Long.toString(attrValue))
                .append('"');
    }

    /**
     * Always written, unlike the IfSet and IfPositive helpers. The separator and the true and
     * false texts are decoded on every call rather than cached.
     */
    protected static void writeBoolAttr(StringBuffer buf, String attrName, boolean attrValue) {
        buf.append(' ')
                .append(attrName)
                .append(StringDecoder.toString("", 119))
                .append((attrValue != false ? StringDecoder.toString("", 93) : StringDecoder.toString("", 90)))
                .append('"');
    }

    /**
     * Null and empty strings come back unchanged; anything else loses leading and trailing
     * characters at or below the space.
     */
    protected static String trimmed(String contestListener) {
        if (contestListener == null || contestListener.length() == 0) {
            return contestListener;
        }

        return contestListener.trim();
    }

    /**
     * Keeps the first maxLength characters, and null or short text returns as is. A negative
     * maxLength makes substring throw StringIndexOutOfBoundsException for any non-null text.
     */
    protected static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }

        return text.substring(0, maxLength);
    }

    /**
     * Printable ASCII passes through, except that &, <, > and the double quote become their
     * entities; the apostrophe stays. Other characters that isXmlChar accepts become a numeric
     * entity in upper-case hex: a newline gives the prefix and "A;", and é gives the prefix and
     * "E9;". The rest, such as other control characters and surrogate halves, are dropped. value
     * must not be null.
     */
    protected static StringBuffer escapeInto(StringBuffer buf, String value) {
        for (int i = 0, n = value.length(); i < n; ++i) {
            char c = value.charAt(i);
            switch (c) {
                default:
                    if (c >= 32 && c < 127) {
                        buf.append(c);
                    } else if (isXmlChar(c)) {
                        buf.append(numericEntityPrefix)
                                .append(Integer.toHexString(c).toUpperCase())
                                .append(';');
                    }
                    break;
                // The labels are char codes: 38 is '&', 60 '<', 62 '>' and 34 '"'. default is
                // listed first, but Java still matches these labels before falling to it.
                case 38:
                    buf.append(ampEntity);
                    break;
                case 60:
                    buf.append(ltEntity);
                    break;
                case 62:
                    buf.append(gtEntity);
                    break;
                case 34:
                    buf.append(quoteEntity);
                    break;
            }
        }

        return buf;
    }

    private static boolean isXmlChar(char c) {
        // These are the XML 1.0 Char ranges: tab, LF, CR, 0x20–0xD7FF, 0xE000–0xFFFD and
        // 0x10000–0x10FFFF.
        return (c == 9 || c == 10 || c == 13 || (c >= 32 && c <= 55295) || (c >= 57344 && c <= 65533) || (c >= 65536 && c <= 1114111));
    }

    /**
     * Hex-encodes the platform's hash of str as two lowercase digits per byte, so the output is
     * twice the hash length. Masking with 15 after the shift handles negative bytes: -1 gives
     * "ff".
     */
    protected static String toHex(String str) {
        byte[] data = XmlElement.platform.hash(str);
        StringBuffer hex = new StringBuffer();

        for (int i = 0; i < data.length; ++i) {
            hex.append(XmlElement.hexDigits[(data[i] >> 4) & 15]);
            hex.append(XmlElement.hexDigits[data[i] & 15]);
        }

        return hex.toString();
    }

    /**
     * Floors to whole mebibytes with a 20-bit shift: 3145727 gives 2 and 1048575 gives 0, while
     * zero and negative input give 0.
     */
    protected static long toMegabytes(long n) {
        return (n > 0L) ? (n >> 20) : 0L;
    }
}
