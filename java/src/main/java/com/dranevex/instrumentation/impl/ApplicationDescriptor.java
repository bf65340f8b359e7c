package com.dranevex.instrumentation.impl;

/**
 * This represents information about a method.
 */
public final class ApplicationDescriptor extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String nameLabel;
    private static final String descriptorLabel;
    private static final String returnTypeLabel;
    private static final String parametersLabel;
    private static final String exceptionsLabel;

    // Method specific data that is not held by the parent entry...

    private final String name;
    private final String descriptor;
    private final String returnType;
    private final String parameters;
    private final String exceptions;

    // Class initialisation...

    static {

        // Label values...

        title = Base64Codec.valueOf("", 79);
        nameLabel = Base64Codec.valueOf("", 108);
        descriptorLabel = Base64Codec.valueOf("", 35);
        returnTypeLabel = Base64Codec.valueOf("", 122);
        parametersLabel = Base64Codec.valueOf("", 56);
        exceptionsLabel = Base64Codec.valueOf("", 121);
    }

    // Constructor (more or less), just remember what
    // we were told about the method...

    public ApplicationDescriptor(String name, String descriptor, String returnType, String parameters, String exceptions) {

        // Remember what we were told...

        this.name = name;
        this.descriptor = descriptor;
        this.returnType = returnType;
        this.parameters = parameters;
        this.exceptions = exceptions;
    }

    public String getId() {
        return name;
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

        // Write the method properties...

        appendStringAttr(buffer, nameLabel, name);
        writeStringAttrIfSet(buffer, descriptorLabel, descriptor);
        writeStringAttrIfSet(buffer, returnTypeLabel, returnType);
        writeStringAttrIfSet(buffer, parametersLabel, parameters);
        writeStringAttrIfSet(buffer, exceptionsLabel, exceptions);
    }
}
