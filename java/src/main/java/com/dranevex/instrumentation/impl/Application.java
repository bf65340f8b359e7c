package com.dranevex.instrumentation.impl;

/**
 * This represents source information for a source file.
 */
public final class Application extends XmlElement {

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

    public Application(String name, String path) {

        // Remember what we were told...
        
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return path;
    }

    // Section title return method...
    
    @Override
    public void writeTag(StringBuffer buffer) {

        // Write the section title...
        
        writeElement(buffer, title);
    }

    // Property writing method...

    @Override
    protected void writeAttributes(StringBuffer buffer) {

        // Write the source file properties...
        
        appendStringAttr(buffer, pathLabel, path);
        writeStringAttrIfSet(buffer, nameLabel, name);
    }
}
