package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * This represents information for one of the components
 * known to the report collector.
 */

final class EnvironmentSection extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String labelA;
    private static final String labelB;
    private static final String labelC;
    private static final String labelD;
    private static final String labelE;
    private static final String labelF;

    // The entry we've been created for...
    
    private final CpuInfo component;

    // Class initialisation...
    
    static {

        // Label values...
        
        title = Base64Codec.valueOf("", 17);
        labelA = Base64Codec.valueOf("", 69);
        labelB = Base64Codec.valueOf("", 22);
        labelC = Base64Codec.valueOf("", 77);
        labelD = Base64Codec.valueOf("", 2);
        labelE = Base64Codec.valueOf("", 120);
        labelF = Base64Codec.valueOf("", 107);

    }
    
    // Constructor (more or less), remembering the component information...

    private EnvironmentSection(CpuInfo component) {

        // Remember the details we were given...
        
        this.component = component;
    }

    // Creation method...

    static Vector create() {

        // Declare the vector used to hold the collected entries...
        
        Vector list = new Vector();

        // Collect information on all components used within
        // this collector instance...
        
        CpuInfo [] components = XmlElement.platform.getProcessors();
        for (int i = 0; i < components.length; i++) {

            // Add the entry to the list of entries...
            
            list.addElement(new EnvironmentSection(components[i]));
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

        // Write out the component information...
     
        writeStringAttrIfSet(buffer, labelA, component.name);
        writeStringAttrIfSet(buffer, labelB, component.type);
        writeStringAttrIfSet(buffer, labelC, component.category);
        writeIntAttrIfPositive(buffer, labelD, component.group);
        writeLongAttrIfPositive(buffer, labelE, component.status);
        writeLongAttrIfPositive(buffer, labelF, component.description);
    }
}
