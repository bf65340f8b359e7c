/*
 * Writes the platform's user name. A boolean attribute always says whether one was returned, and
 * the name itself appears only when set.
 */
package com.dranevex.instrumentation.impl;

final class OptionalValueSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 86);
    private static final String valueKey = StringTable.toString("", 10);
    private static final String presenceKey = StringTable.toString("", 97);

    private final String value ;

    OptionalValueSection() {
        // Read once here; a null result is kept and reported through the boolean as absent.
        value = XmlElement.platform.getUserName();
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        writeBoolAttr(sb, presenceKey, value != null);
        writeStringAttrIfSet(sb, valueKey, value);
    }
}
