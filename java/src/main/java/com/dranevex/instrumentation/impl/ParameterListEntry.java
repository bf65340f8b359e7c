package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * This represents information for one of the parameters
 * known to the report collector.
 */

final class ParameterListEntry extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String labelA;
    private static final String labelB;
    private static final String labelC;

    // The entry we've been created for...
    
    private final StorageVolume parameter;

    // Class initialisation...

    static {

        // Label values...
        
        title = Base64Codec.valueOf("", 101);
        labelA = Base64Codec.valueOf("", 23);
        labelB = Base64Codec.valueOf("", 116);
        labelC = Base64Codec.valueOf("", 106);

    }

    // Constructor (more or less), remembering the parameter information...
    
    private ParameterListEntry(StorageVolume parameter) {

        // Remember the details we were given...
        
        this.parameter = parameter;
    }

    // Creation method...
    
    static Vector collect() {

        // Declare the vector used to hold the collected entries...
        
        Vector list = new Vector();

        // Collect information on all parameters used within
        // this collector instance...
        
        StorageVolume [] parameters = XmlElement.platform.getStorageVolumes();
        for (int i = 0; i < parameters.length; i++) {

            // Add the entry to the list of entries...
            
            list.addElement(new ParameterListEntry(parameters[i]));
        }

        // Return the list of entries to the caller...
        
        return list;
    }

    // Return the title for the entry...

    @Override
    public void writeTag(StringBuffer buffer) {

        // Write the title...
        
        writeElement(buffer, title);
    }

    // Property writing method...

    @Override
    protected void writeAttributes(StringBuffer buffer) {

        // Write out the property (parameter) data...

        appendStringAttr(buffer, labelA, parameter.name);
        appendLongAttr(buffer, labelB, toMegabytes(parameter.size));
        appendLongAttr(buffer, labelC, toMegabytes(parameter.free));
    }
}
