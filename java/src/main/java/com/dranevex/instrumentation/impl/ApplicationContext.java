package com.dranevex.instrumentation.impl;

/**
 * This represents field information for a field.
 */
public final class ApplicationContext extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String nameLabel;
    private static final String timestampLabel;
    private static final String signatureLabel;
    private static final String modifiersLabel;
    private static final String typeLabel;
    private static final String sourceLabel;

    // Field specific data that is not held by the parent entry...

    private final String name;
    private final String signature;
    private final long timestamp;
    private final String modifiers;
    private final String type;
    private final String source;
    
    // Class initialisation...

    static {

        // Label values...
     
        title = Base64Codec.valueOf("", 55);
        nameLabel = Base64Codec.valueOf("", 60);
        timestampLabel = Base64Codec.valueOf("", 81);
        signatureLabel = Base64Codec.valueOf("", 15);
        modifiersLabel = Base64Codec.valueOf("", 73);
        typeLabel = Base64Codec.valueOf("", 33);
        sourceLabel = Base64Codec.valueOf("", 30);

    }
    
    // Constructor (more or less), just remember what
    // we were told about the field...
    
    public ApplicationContext(String name, long timestamp, String signature, String modifiers, String type, String source) {

        // Remember what we were told...
        
        this.name = name;
        this.timestamp = timestamp;
        this.signature = signature;
        this.modifiers = modifiers;
        this.type = type;
        this.source = source;
    }

    boolean hasContent() {

        // Return a flag to the caller indicating whether or
        // not we have any information...

        return name != null || timestamp != 0 || signature != null || modifiers != null || type != null ||
               source != null;
    }

    // Section title return method...
    
    @Override
    protected void writeTag(StringBuffer buffer) {

        // Write the section title...
        
        writeElement(buffer, title);
    }

    // Property writing method...
    
    @Override
    protected void writeAttributes(StringBuffer buffer) {

        // Write the field properties...
        
        writeStringAttrIfSet(buffer, nameLabel, name);
        if (timestamp != 0) {
            appendStringAttr(buffer, timestampLabel, new Timestamp(timestamp).toString());
        }
        writeStringAttrIfSet(buffer, signatureLabel, signature);
        writeStringAttrIfSet(buffer, modifiersLabel, modifiers);
        writeStringAttrIfSet(buffer, typeLabel, type);
        writeStringAttrIfSet(buffer, sourceLabel, source);
    }
}
