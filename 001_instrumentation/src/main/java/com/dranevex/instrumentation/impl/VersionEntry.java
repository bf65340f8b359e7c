package com.dranevex.instrumentation.impl;

/**
 * This represents the version information held by the report collector.
 */

final class VersionEntry extends ReportElement {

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
        
        version = ReportElement.collector.getVersion();
    }

    // Return the title for this entry...

    @Override
    public void writeTitle(StringBuffer buffer) {

        // Write the title...
        
        appendTitle(buffer, title);
    }

    // Property writing method...
    
    @Override
    protected void writeProperties(StringBuffer buffer) {

        // Write out the version information...
        
        appendOptionalProperty(buffer, presentLabel, version != null);
        appendOptionalProperty(buffer, versionLabel, version);
    }
}
