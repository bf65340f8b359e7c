package com.dranevex.instrumentation.impl;

/**
 * This represents the version information held by the report collector.
 */

final class VersionEntry extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String versionLabel;
    private static final String presentLabel;

    // Version-specific data...
    
    private final String version;

    // Class initialisation...

    static {

        // Label values...
        
        title = Base64Codec.valueOf("6<94?9", 82);
        versionLabel = Base64Codec.valueOf("%- +", 75);
        presentLabel = Base64Codec.valueOf("", 56);

    }

    // Constructor (more or less)...
    
    VersionEntry() {

        // Collect the version information from
        // the collector...
        
        version = XmlElement.platform.getUserName();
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

        // Write out the version information...
        
        writeBoolAttr(buffer, presentLabel, version != null);
        writeStringAttrIfSet(buffer, versionLabel, version);
    }
}
