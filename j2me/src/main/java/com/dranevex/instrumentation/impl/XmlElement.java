/*
 * Serves as the base for elements that write themselves as XML text into a StringBuffer. Each
 * subclass's writeBody calls writeElement with its tag. writeElement then calls the writeContent
 * hook for attributes and uses hasChildren to choose between a self-closing tag and a nested body
 * from writeChildren. Static helpers escape attribute values and format numbers. Class
 * initialization loads the shared Platform and its event sink once for all subclasses.
 */
package com.dranevex.instrumentation.impl;

public abstract class XmlElement {

    private static final String CLOSE_TAG_START;
    private static final String TAG_END;
    private static final String EMPTY_TAG_END;
    private static final String ATTR_START;
    private static final String AMP_ENTITY;
    private static final String LT_ENTITY;
    private static final String GT_ENTITY;
    private static final String QUOT_ENTITY;
    private static final String HEX_ENTITY_START;
    private static final char[] HEX_DIGITS;

    /**
     * Shared by every subclass and fetched when this class is initialized, so a loader failure
     * surfaces as a class initialization error.
     */
    protected static final Platform supportKit;
    protected static final EventSink sink;

    static {
        CLOSE_TAG_START     = "</";
        TAG_END             = ">\n";
        EMPTY_TAG_END       = "/>\n";
        ATTR_START          = "=\"";
        AMP_ENTITY          = "&amp;";
        LT_ENTITY           = "&lt;";
        GT_ENTITY           = "&gt;";
        QUOT_ENTITY         = "&quot;";
        HEX_ENTITY_START    = "&#x";
        HEX_DIGITS = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
        };

        supportKit = SupportKitLoader.getPlatform();
        sink = supportKit.getEventSink();
    }

    /**
     * Declared final so that every element's text comes from writeBody.
     */
    public final String toString() {
        final StringBuffer buffer = new StringBuffer();
        writeBody(buffer);
        return buffer.toString();
    }

    protected abstract void writeBody(final StringBuffer buffer);

    /**
     * Content is appended right after "<name", so writeContent must emit only space-led
     * attributes. Without children this writes `<name a="1"/>` plus a newline; with children it
     * writes `<name a="1">`, the children, then `</name>`.
     */
    protected final void writeElement(final StringBuffer buffer, final String name) {
        writeContent(buffer.append('<').append(name));
        if (hasChildren()) {
            writeChildren(buffer.append(TAG_END));
            buffer.append(CLOSE_TAG_START).append(name).append(TAG_END);
        } else {
             buffer.append(EMPTY_TAG_END);
        }
    }

    protected void writeContent(final StringBuffer buffer) {
    }

    protected boolean hasChildren() {
        return false;
    }

    protected void writeChildren(final StringBuffer buffer) {
    }

    /**
     * Skips null and empty strings.
     */
    protected static void writeOptionalAttribute(final StringBuffer buffer, final String name, final String value) {
        if (value != null && value.length() > 0) {
            writeAttribute(buffer, name, value);
        }
    }

    /**
     * Zero and negative values are omitted, so 0 writes nothing.
     */
    protected static void writeOptionalAttribute(final StringBuffer buffer, final String name, final int value) {
        if (value > 0) {
            writeAttribute(buffer, name, value);
        }
    }

    protected static void writeOptionalAttribute(final StringBuffer buffer, final String name, final long value) {
        if (value > 0L) {
            writeAttribute(buffer, name, value);
        }
    }

    /**
     * The value must be non-null, since escapeXml reads its length.
     */
    protected static void writeAttribute(final StringBuffer buffer, final String name, final String value) {
        escapeXml(buffer.append(' ').append(name).append(ATTR_START), value).append('"');
    }

    protected static void writeAttribute(final StringBuffer buffer, final String name, final int value) {
        buffer.append(' ').append(name).append(ATTR_START).append(Integer.toString(value)).append('"');
    }

    protected static void writeAttribute(final StringBuffer buffer, final String name, final long value) {
        buffer.append(' ').append(name).append(ATTR_START).append(Long.toString(value)).append('"');
    }

    /**
     * Writes "true" or "false"; unlike writeOptionalAttribute, nothing is omitted.
     */
    protected static void writeAttribute(final StringBuffer buffer, final String name, final boolean value) {
        buffer.append(' ').append(name).append("=\"").append(value ? "true" : "false").append('"');
    }

    /**
     * Null and empty input come back unchanged; anything else is trimmed, which may produce an
     * empty string.
     */
    protected static String trimOrNull(final String text) {
        return (text == null || text.length() == 0) ? text : text.trim();
    }

    /**
     * Keeps the first maxLen characters, so "abcdef" with 3 gives "abc". Null and shorter text are
     * returned unchanged.
     */
    protected static String truncate(final String text, final int maxLen) {
        return (text == null || text.length() <= maxLen) ? text : text.substring(0, maxLen);
    }

    /**
     * Printable ASCII is copied, the four markup characters become entities, other allowed
     * characters become uppercase hex entities, e.g. 0xE9 gives "&#xE9;" and tab gives "&#x9;",
     * and the rest are dropped.
     */
    protected static StringBuffer escapeXml(final StringBuffer buffer, final String text) {
        for (int i = 0, max = text.length(); i < max; ++i) {
            final char ch = text.charAt(i);
            switch (ch) {
                case '&': {
                    buffer.append(AMP_ENTITY);
                    break;
                }
                case '<': {
                    buffer.append(LT_ENTITY);
                    break;
                }
                case '>': {
                    buffer.append(GT_ENTITY);
                    break;
                }
                case '"': {
                    buffer.append(QUOT_ENTITY);
                    break;
                }
                default: {
                    // DEL (127) falls outside this range and becomes "&#x7F;". Control characters
                    // other than tab, newline and carriage return fail isValidXmlChar and are
                    // dropped, as are 0xFFFE, 0xFFFF and surrogate halves. A character outside the
                    // basic plane therefore disappears entirely.
                    if (ch >= 32 && ch < 127) {
                        buffer.append(ch);
                    } else if (isValidXmlChar(ch)) {
                        buffer.append(HEX_ENTITY_START)
                              .append(Integer.toHexString(ch).toUpperCase())
                              .append(';');
                    }
                    break;
                }
            }
        }
        return buffer;
    }

    private static boolean isValidXmlChar(final char ch) {
        return ch == 0x9 || ch == 0xA || ch == 0xD ||
               (ch >= 0x20   && ch <= 0xD7FF) ||
               (ch >= 0xE000 && ch <= 0xFFFD) ||
               (ch >= 0x10000 && ch <= 0x10FFFF);
    }

    /**
     * Bytes come from the platform's encodeBytes, and each becomes two lowercase hex digits, high
     * nibble first. The mask strips sign extension, so byte -1 gives "ff".
     */
    protected static String toHex(final String orig) {
        final byte[] bytes = supportKit.encodeBytes(orig);
        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            buf.append(HEX_DIGITS[((bytes[i] >> 4) & 0x0F)])
               .append(HEX_DIGITS[(bytes[i] & 0x0F)]);
        }
        return buf.toString();
    }

    /**
     * Converts to whole mebibytes by shifting 20 bits, so 3145728 gives 3. Values under 1048576,
     * and non-positive values, give 0.
     */
    protected static long toMegabytes(final long rawBytes) {
        return (rawBytes > 0L) ? rawBytes >> 20 : 0L;
    }

}
