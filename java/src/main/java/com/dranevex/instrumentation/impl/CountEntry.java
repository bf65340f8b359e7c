package com.dranevex.instrumentation.impl;

/**
 * This represents the count information held by the report collector.
 */

final class CountEntry extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String countLabel;

    // Count-specific data that is not held by
    // the parent entry...
    
    private final int count;

    // Class initialisation...

    static {

        // Label values...
        
        title = Base64Codec.valueOf("", 26);
        countLabel = Base64Codec.valueOf("", 8);

    }

    // Constructor (more or less)...
    
    CountEntry() {

        // Collect the count information from
        // the collector...
        
        count = XmlElement.platform.getProcessId();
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

        // Write out the count information...
        
        writeIntAttrIfPositive(buffer, countLabel, count);
    }

    boolean hasCount() {

        // Return whether or not we have a valid count to the
        // caller. We have a count if it's greater than or
        // equal to zero...
        
        return count > -1;
    }
}
