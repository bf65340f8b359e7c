/*
 * Writes a screen element with name, width, height and refresh rate from a DisplayInfo fetched
 * from supportKit when the section is built.
 */
package com.dranevex.instrumentation.impl;

final class ScreenSection extends XmlElement {
    private static final String sectionName;
    private static final String nameKey;
    private static final String widthKey;
    private static final String heightKey;
    private static final String refreshKey;
    
    static {
        sectionName = "screen";
        nameKey = "name";
        widthKey = "width";
        heightKey = "height";
        refreshKey = "refresh";
    }

    private final DisplayInfo screenInfo = supportKit.getDisplayInfo();
    
    boolean hasData() {
        // False when there is no display info, or when every numeric field is zero or less and the
        // name is null.
        return (screenInfo != null) && (
            (screenInfo.width > 0) ||
            (screenInfo.height > 0) ||
            (screenInfo.refreshRate > 0) ||
            (screenInfo.name != null)
        );
    }
    
    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, sectionName);
    }
    
    /**
     * screenInfo is read without a null check, so this needs a non-null screenInfo, which a true
     * hasData guarantees.
     */
    protected void writeContent(StringBuffer buffer) {
        writeOptionalAttribute(buffer, nameKey, screenInfo.name);
        writeOptionalAttribute(buffer, widthKey, screenInfo.width);
        writeOptionalAttribute(buffer, heightKey, screenInfo.height);
        writeOptionalAttribute(buffer, refreshKey, screenInfo.refreshRate);
    }
}
