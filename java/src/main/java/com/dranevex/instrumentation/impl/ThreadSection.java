package com.dranevex.instrumentation.impl;

import java.util.Vector;

public class ThreadSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 91);
    private static final String idKey = StringTable.toString("", 85);
    private static final String pathKey = StringTable.toString("", 20);
    private static final String nameKey = StringTable.toString("", 40);

    private int id;
    private final String name;
    private final String path;
    private final Vector children = new Vector();

    public ThreadSection(String name, String path) {
        this.name = name;
        this.path = path;
    }

    void setId(int id) {
        this.id = id;
    }

    public void addChild(ExecutionElement child) {
        child.setCount(children.size());
        children.addElement(child);
    }

    protected void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected boolean hasChildren() {
        return super.hasChildren() || !children.isEmpty();
    }

    protected void writeAttributes(StringBuffer sb) {
        super.writeAttributes(sb);
        appendIntAttr(sb, idKey, id);
        appendStringAttr(sb, nameKey, name);
        writeStringAttrIfSet(sb, pathKey, path);
    }

    protected void writeChildren(StringBuffer sb) {
        super.writeChildren(sb);
        for (int i = 0, n = children.size(); i < n; i++) {
            ExecutionElement child = (ExecutionElement)children.elementAt(i);
            child.writeTag(sb);
        }
    }

}
