package com.dranevex.instrumentation.impl;

/**
 * This represents the utilization information held by the report collector.
 */

final class CpuUtilization extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String utilizationLabel;

    // Utilization-specific data that is not held by
    // the parent entry...
    
    private final int utilization;

    // Class initialisation...

    static {

        // Label values...
        
        title = Base64Codec.valueOf("", 26);
        utilizationLabel = Base64Codec.valueOf("", 8);

    }

    // Constructor (more or less)...
    
    CpuUtilization() {

        // Collect the utilization information from
        // the collector...
        
        utilization = XmlElement.platform.getCpuUtilization();
    }

    // Return the title for this entry...

    @Override
    public void writeTag(StringBuffer buffer) {

        // Write the title...
        
        writeElement(buffer, title);
    }

    // Property writing method...
    
    @Override
    protected void writeAttributes(StringBuffer buffer) {

        // Write out the utilization information...
        
        writeIntAttrIfPositive(buffer, utilizationLabel, utilization);
    }

    boolean hasUtilization() {

        // Return whether or not we have a valid utilization to the
        // caller. We have a utilization if it's greater than or
        // equal to zero...
        
        return utilization > -1;
    }
}
