/*
 * Writes an exception's type, message and numeric id as one element, followed by its stack frames
 * as child elements. Frames are numbered in the order they are added, and the id stays 0 until
 * setId is called.
 */
package com.dranevex.instrumentation.impl;

import java.util.Vector;

public class ExceptionRecord extends XmlElement {

    private static final String titleText = StringTable.toString("", 91);
    private static final String idKey = StringTable.toString("", 85);
    private static final String messageKey = StringTable.toString("", 20);
    private static final String typeKey = StringTable.toString("", 40);

    private int id;
    private final String type;
    private final String message;
    private final Vector children = new Vector();

    public ExceptionRecord(String type, String message) {
        this.type = type;
        this.message = message;
    }

    void setId(int id) {
        this.id = id;
    }

    /**
     * The index is taken before the add, so the first frame gets 0, the second 1, and so on.
     */
    public void addChild(StackFrameElement child) {
        child.setIndex(children.size());
        children.addElement(child);
    }

    protected void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    /**
     * Reports content when the base class does or when at least one frame has been added.
     */
    protected boolean hasChildren() {
        return super.hasChildren() || !children.isEmpty();
    }

    protected void writeAttributes(StringBuffer sb) {
        super.writeAttributes(sb);
        appendIntAttr(sb, idKey, id);
        appendStringAttr(sb, typeKey, type);
        writeStringAttrIfSet(sb, messageKey, message);
    }

    /**
     * The base class's children come first, then the frames in the order they were added.
     */
    protected void writeChildren(StringBuffer sb) {
        super.writeChildren(sb);
        for (int i = 0, n = children.size(); i < n; i++) {
            StackFrameElement child = (StackFrameElement)children.elementAt(i);
            child.writeTag(sb);
        }
    }

}
