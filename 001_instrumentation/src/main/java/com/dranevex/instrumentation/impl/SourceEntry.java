package com.dranevex.instrumentation.impl;

/**
 * This represents source information for a source file.
 */
public final class SourceEntry extends ReportElement {

    // Label values...
    
    private static final String title;
    private static final String pathLabel;
    private static final String nameLabel;

    // Source entry-specific items not held by the parent entry...
    
    private final String name;
    private final String path;

    // Class initialisation...

    static {

        // Label values...
        
        title = Base64Codec.valueOf("", 98);
        pathLabel = Base64Codec.valueOf("* ", 99);
        nameLabel = Base64Codec.valueOf("cobu", 45);
    }

    // Constructor (more or less), just remember what
    // we were told about the source file...

    public SourceEntry(String name, String path) {

        // Remember what we were told...
        
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    // Section title return method...
    
    @Override
    public void writeTitle(StringBuffer buffer) {

        // Write the section title...
        
        appendTitle(buffer, title);
    }

    // Property writing method...

    @Override
    protected void writeProperties(StringBuffer buffer) {

        // Write the source file properties...
        
        appendProperty(buffer, pathLabel, path);
        appendOptionalProperty(buffer, nameLabel, name);
    }
}
