package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * This represents package information for a package, using a default
 * name when the given package name is not accepted.
 */
public final class FinalPackageEntry extends NamedNode {

    // Label values...

    private static final String defaultName;
    private static final String title;
    
    // Class initialisation...

    static {

        // Label values...

        defaultName = Base64Codec.valueOf("", 79);
        title = Base64Codec.valueOf("", 64);

    }

    // Constructors (more or less)...
    
    public FinalPackageEntry(Uuid classNameParameterMap, String unmappedPackageName, Hashtable callMap) {

        // Use the parent constructor to do the actual work, falling
        // back to the default name if the package name isn't accepted...
        
        super(classNameParameterMap, Uuid.isValid(unmappedPackageName)? unmappedPackageName : defaultName, null,
              callMap);
    }

    public FinalPackageEntry(Uuid classNameParameterMap, String unmappedPackageName,
                             ApplicationContext methodParent, Hashtable callMap) {

        // Use the parent constructor to do the actual work, falling
        // back to the default name if the package name isn't accepted...

        super(classNameParameterMap, Uuid.isValid(unmappedPackageName)? unmappedPackageName : defaultName,
              methodParent, callMap);
    }

    // Section title return method...
    
    @Override
    public void writeTag(StringBuffer buffer) {

        // Write the section title...
        
        writeElement(buffer, title);
    }
}
