package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * This represents information for one of the storage volumes
 * known to the report collector.
 */

final class DiskEntry extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String labelA;
    private static final String labelB;
    private static final String labelC;

    // The entry we've been created for...
    
    private final StorageVolume volume;

    // Class initialisation...

    static {

        // Label values...
        
        title = Base64Codec.valueOf("", 101);
        labelA = Base64Codec.valueOf("", 23);
        labelB = Base64Codec.valueOf("", 116);
        labelC = Base64Codec.valueOf("", 106);

    }

    // Constructor (more or less), remembering the volume information...
    
    private DiskEntry(StorageVolume volume) {

        // Remember the details we were given...
        
        this.volume = volume;
    }

    // Creation method...
    
    static Vector collect() {

        // Declare the vector used to hold the collected entries...
        
        Vector list = new Vector();

        // Collect information on all volumes used within
        // this collector instance...
        
        StorageVolume [] volumes = XmlElement.platform.getStorageVolumes();
        for (int i = 0; i < volumes.length; i++) {

            // Add the entry to the list of entries...
            
            list.addElement(new DiskEntry(volumes[i]));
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

        // Write out the property (volume) data...

        appendStringAttr(buffer, labelA, volume.name);
        appendLongAttr(buffer, labelB, toMegabytes(volume.size));
        appendLongAttr(buffer, labelC, toMegabytes(volume.free));
    }
}
