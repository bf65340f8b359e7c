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
    
    public FinalClassEntry(ParamMap classNameParameterMap, String unmappedClassName, Hashtable callMap) {

        // Use the parent constructor to do the actual work...
        
        super(classNameParameterMap, unmappedClassName, null, callMap);
    }

    public FinalClassEntry(ParamMap classNameParameterMap, String unmappedClassName, FieldEntry methodParent,
                           Hashtable callMap) {

        // Use the parent constructor to do the actual work...

        super(classNameParameterMap, unmappedClassName, methodParent, callMap);
    }

    // Section title return method...
    
    @Override
    public void writeTitle(StringBuffer buffer) {

        // Write the section title...
        
        appendTitle(buffer, title);
    }
}
