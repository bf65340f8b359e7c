/*
 * Represents one stack frame as a report element: declaring type, method, source file and line,
 * plus a position index that the caller sets separately.
 */
package com.dranevex.instrumentation.impl;

public class StackFrameElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 124);
    private static final String attrName1 = StringDecoder.toString("", 122);
    private static final String attrName2 = StringDecoder.toString("", 9);
    private static final String attrName3 = StringDecoder.toString("", 17);
    private static final String attrName4 = StringDecoder.toString("", 124);
    private static final String attrName5 = StringDecoder.toString("", 77);
    
    private final String type;
    private final String method;
    private final String file;
    private final long line;
    
    /**
     * Stays 0 until setIndex is called, and is written either way.
     */
    private int index;

    public StackFrameElement(String type, String method, String file, long line) {
        this.type = type;
        this.method = method;
        this.file = file;
        this.line = line;
    }

    void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    /**
     * Base attributes come first. Index, type and method are always written, file only when set,
     * and line only when above zero, so a line of 0 or -1 is dropped.
     */
    @Override
    protected void writeAttributes(StringBuffer buf) {
        super.writeAttributes(buf);
        appendIntAttr(buf, attrName1, index);
        appendStringAttr(buf, attrName2, type);
        appendStringAttr(buf, attrName3, method);
        writeStringAttrIfSet(buf, attrName4, file);
        writeLongAttrIfPositive(buf, attrName5, line);
    }
}
