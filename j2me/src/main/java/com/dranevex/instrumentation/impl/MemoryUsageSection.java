/*
 * Writes one memory element from a memory sample fetched when the section is built: writeBody
 * passes the element name to writeElement, and writeContent supplies the two attributes.
 */
package com.dranevex.instrumentation.impl;

/**
 * Shares the element name "memory" with MemoryCapacitySection. Both attributes are always written,
 * converted by toMegabytes.
 */
final class MemoryUsageSection extends XmlElement {
    private static final String sectionName;
    private static final String availableKey;
    private static final String usedKey;
    
    static {
        sectionName = "memory";
        availableKey = "available";
        usedKey = "used";
    }
    
    /**
     * Fetched once per section object, so every write reads the same sample.
     */
    private final MemorySample memorySample = supportKit.getMemorySample();
    
    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, sectionName);
    }
    
    protected void writeContent(StringBuffer buffer) {
        // The available attribute comes from the allocated field, not a free-memory figure.
        writeAttribute(buffer, availableKey, toMegabytes(memorySample.allocated));
        writeAttribute(buffer, usedKey, toMegabytes(memorySample.used));
    }
}
