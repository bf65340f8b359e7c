/*
 * Builds a performance-probe message: the session attributes from SessionMessage plus an optional
 * probe name. Its children are the binary info and properties, then a memory usage section and,
 * when it has data, a CPU section. Both sections are created in the constructor.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public final class PerformanceProbeEvent extends SessionMessage {
    private static final String sectionName;
    private static final String nameKey;

    static {
        sectionName = "performance-probe";
        nameKey = "name";
    }

    private final String probeName;
    private final MemoryUsageSection memoryUsage;
    private final CpuUtilization cpuUtilization;
    
    public PerformanceProbeEvent(
        Uuid sessionId,
        String probeName,
        Hashtable properties
    ) {
        // Delegates with a null BinaryInfo, so only properties can come before the memory section.
        this(sessionId, probeName, null, properties);
    }
    
    public PerformanceProbeEvent(
        Uuid sessionId,
        String probeName,
        BinaryInfo binaryInfo,
        Hashtable properties
    ) {
        super(sessionId, binaryInfo, properties);
        this.probeName = probeName;
        memoryUsage = new MemoryUsageSection();
        cpuUtilization = new CpuUtilization();
    }
    
    public void writeBody(StringBuffer buffer) {
        writeElement(buffer, sectionName);
    }
    
    protected void writeContent(StringBuffer buffer) {
        // Session attributes are written before the probe name.
        super.writeContent(buffer);
        writeOptionalAttribute(buffer, nameKey, probeName);
    }
    
    protected boolean hasChildren() {
        // Always true, because the memory usage section is written unconditionally.
        return true;
    }
    
    protected void writeChildren(StringBuffer buffer) {
        // The binary info and properties come before memory usage and CPU data.
        super.writeChildren(buffer);
        memoryUsage.writeBody(buffer);
        if (cpuUtilization.hasData()) {
            cpuUtilization.writeBody(buffer);
        }
    }
}
