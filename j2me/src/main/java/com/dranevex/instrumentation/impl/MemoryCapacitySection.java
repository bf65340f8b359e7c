/*
 * Writes a memory element whose total, capacity and speed attributes come from a MemoryInfo
 * fetched from supportKit when the section is built.
 */
package com.dranevex.instrumentation.impl;

final class MemoryCapacitySection extends XmlElement {
    private static final String sectionName;
    private static final String totalKey;
    private static final String capacityKey;
    private static final String speedKey;
    
    static {
        sectionName = "memory";
        totalKey = "total";
        capacityKey = "capacity";
        speedKey = "speed";
    }
    
    final private MemoryInfo memoryInfo = supportKit.getMemoryInfo();
    
    /**
     * True when any one of the three values is positive: total 0, capacity 512 and speed 0 give
     * true, while all zeros or negatives give false.
     */
    boolean hasData() {
        return ((memoryInfo.total > 0) || (memoryInfo.speed > 0) || (memoryInfo.capacity > 0));
    }
    
    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, sectionName);
    }
    
    protected void writeContent(StringBuffer buffer) {
        writeOptionalAttribute(buffer, totalKey, memoryInfo.total);
        writeOptionalAttribute(buffer, capacityKey, memoryInfo.capacity);
        writeOptionalAttribute(buffer, speedKey, memoryInfo.speed);
    }
}
