package com.dranevex.instrumentation.impl;

/**
 * This represents field information for a field.
 */
public final class FieldEntry extends ReportElement {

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
    
    public FieldEntry(String name, long timestamp, String signature, String modifiers, String type, String source) {

        // Remember what we were told...
        
        this.name = name;
        this.timestamp = timestamp;
        this.signature = signature;
        this.modifiers = modifiers;
        this.type = type;
        this.source = source;
    }

    boolean hasValues() {

        // Return a flag to the caller indicating whether or
        // not we have any information...

        return name != null || timestamp != 0 || signature != null || modifiers != null || type != null ||
               source != null;
    }

    // Section title return method...
    
    @Override
    protected void writeTitle(StringBuffer buffer) {

        // Write the section title...
        
        appendTitle(buffer, title);
    }

    // Property writing method...
    
    @Override
    protected void writeProperties(StringBuffer buffer) {

        // Write the field properties...
        
        appendOptionalProperty(buffer, nameLabel, name);
        if (timestamp != 0) {
            appendProperty(buffer, timestampLabel, new TimestampFormatter(timestamp).toString());
        }
        appendOptionalProperty(buffer, signatureLabel, signature);
        appendOptionalProperty(buffer, modifiersLabel, modifiers);
        appendOptionalProperty(buffer, typeLabel, type);
        appendOptionalProperty(buffer, sourceLabel, source);
    }
}
