package com.dranevex.instrumentation.impl;

import java.util.Vector;

final class ModuleListSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 36);
    private static final String nameKey = StringTable.toString("", 40);
    private static final String baseKey = StringTable.toString("", 95);
    private static final String sizeKey = StringTable.toString("", 4);

    private final LoadedModule library;

    private ModuleListSection(LoadedModule library) {
        this.library = library;
    }

    static Vector create() {
        Vector v = new Vector();
        LoadedModule[] libraries = XmlElement.platform.getSections();
        for (int i = 0; i < libraries.length; i++)
            v.addElement(new ModuleListSection(libraries[i]));
        return v;
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        appendStringAttr(sb, nameKey, library.name);
        appendLongAttr(sb, baseKey, toMegabytes(library.baseAddress));
        appendLongAttr(sb, sizeKey, toMegabytes(library.size));
    }

}
