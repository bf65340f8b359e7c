package com.dranevex.instrumentation.impl;

/**
 * This represents the company: its name and id.
 */
public final class CompanyInfo extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String idLabel;
    private static final String nameLabel;

    // Company-specific items not held by the parent entry...
    
    private final String name;
    private final String id;

    // Class initialisation...

    static {

        // Label values...
        
        title = Base64Codec.valueOf("", 98);
        idLabel = Base64Codec.valueOf("* ", 99);
        nameLabel = Base64Codec.valueOf("cobu", 45);
    }

    // Constructor (more or less), just remember what
    // we were told about the company...

    public CompanyInfo(String name, String id) {

        // Remember what we were told...
        
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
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

        // Write the company properties...
        
        appendStringAttr(buffer, idLabel, id);
        writeStringAttrIfSet(buffer, nameLabel, name);
    }
}
