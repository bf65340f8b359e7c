package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * This represents information for one of the components
 * known to the report collector.
 */

final class ModifierListEntry extends ReportElement {

    // Label values...
    
    private static final String title;
    private static final String labelA;
    private static final String labelB;
    private static final String labelC;
    private static final String labelD;
    private static final String labelE;
    private static final String labelF;

    // The entry we've been created for...
    
    private final ComponentInfo component;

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

    private ModifierListEntry(ComponentInfo component) {

        // Remember the details we were given...
        
        this.component = component;
    }

    // Creation method...

    static Vector collect() {

        // Declare the vector used to hold the collected entries...
        
        Vector list = new Vector();

        // Collect information on all components used within
        // this collector instance...
        
        ComponentInfo [] components = ReportElement.collector.getComponents();
        for (int i = 0; i < components.length; i++) {

            // Add the entry to the list of entries...
            
            list.addElement(new ModifierListEntry(components[i]));
        }

        // Return the list of entries to the caller...
        
        return list;
    }

    // Return the title for the entry...

    @Override
    public void writeTitle(StringBuffer buffer) {

        // Write the title...
        
        appendTitle(buffer, title);
    }
    
    // Property writing method...

    @Override
    protected void writeProperties(StringBuffer buffer) {

        // Write out the component information...
     
        appendOptionalProperty(buffer, labelA, component.name);
        appendOptionalProperty(buffer, labelB, component.type);
        appendOptionalProperty(buffer, labelC, component.category);
        appendOptionalProperty(buffer, labelD, component.group);
        appendOptionalProperty(buffer, labelE, component.status);
        appendOptionalProperty(buffer, labelF, component.description);
    }
}
