package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * This represents class information for a named class.
 */
public final class FinalClassEntry extends NamedNode {

    // Label values...
    
    private static final String title;

    // Class initialisation...

    static {

        // Label values...
        
        title = Base64Codec.valueOf("", 55);

    }

    // Constructors (more or less)...
    
    public FinalClassEntry(Uuid classNameParameterMap, String unmappedClassName, Hashtable callMap) {

        // Use the parent constructor to do the actual work...
        
        super(classNameParameterMap, unmappedClassName, null, callMap);
    }

    public FinalClassEntry(Uuid classNameParameterMap, String unmappedClassName, ApplicationContext methodParent,
                           Hashtable callMap) {

        // Use the parent constructor to do the actual work...

        super(classNameParameterMap, unmappedClassName, methodParent, callMap);
    }

    // Section title return method...
    
    @Override
    public void writeTag(StringBuffer buffer) {

        // Write the section title...
        
        writeElement(buffer, title);
    }
}
