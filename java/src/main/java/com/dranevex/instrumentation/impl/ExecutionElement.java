package com.dranevex.instrumentation.impl;

public class ExecutionElement extends XmlElement {
    private static final String tagName = StringDecoder.toString("", 124);
    private static final String attrName1 = StringDecoder.toString("", 122);
    private static final String attrName2 = StringDecoder.toString("", 9);
    private static final String attrName3 = StringDecoder.toString("", 17);
    private static final String attrName4 = StringDecoder.toString("", 124);
    private static final String attrName5 = StringDecoder.toString("", 77);
    
    private final String id;
    private final String name;
    private final String value;
    private final long timestamp;
    
    private int count;

    public ExecutionElement(String otherContextListener, String url, String otherApplicationListener, long someLong) {
        id = otherContextListener;
        name = url;
        value = otherApplicationListener;
        timestamp = someLong;
    }

    void setCount(int otherContextListener) {
        count = otherContextListener;
    }

    @Override
    protected void writeTag(StringBuffer buf) {
        writeElement(buf, tagName);
    }

    @Override
    protected void writeAttributes(StringBuffer buf) {
        super.writeAttributes(buf);
        appendIntAttr(buf, attrName1, count);
        appendStringAttr(buf, attrName2, id);
        appendStringAttr(buf, attrName3, name);
        writeStringAttrIfSet(buf, attrName4, value);
        writeLongAttrIfPositive(buf, attrName5, timestamp);
    }
}
