package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * This represents information for one of the processors
 * known to the report collector.
 */

final class ProcessorSection extends XmlElement {

    // Label values...
    
    private static final String title;
    private static final String labelA;
    private static final String labelB;
    private static final String labelC;
    private static final String labelD;
    private static final String labelE;
    private static final String labelF;

    // The entry we've been created for...
    
    private final CpuInfo processor;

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
    
    // Constructor (more or less), remembering the processor information...

    private ProcessorSection(CpuInfo processor) {

        // Remember the details we were given...
        
        this.processor = processor;
    }

    // Creation method...

    static Vector create() {

        // Declare the vector used to hold the collected entries...
        
        Vector list = new Vector();

        // Collect information on all processors used within
        // this collector instance...
        
        CpuInfo [] processors = XmlElement.platform.getProcessors();
        for (int i = 0; i < processors.length; i++) {

            // Add the entry to the list of entries...
            
            list.addElement(new ProcessorSection(processors[i]));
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

        // Write out the processor information...
     
        writeStringAttrIfSet(buffer, labelA, processor.name);
        writeStringAttrIfSet(buffer, labelB, processor.vendor);
        writeStringAttrIfSet(buffer, labelC, processor.model);
        writeIntAttrIfPositive(buffer, labelD, processor.cacheSize);
        writeLongAttrIfPositive(buffer, labelE, processor.clock);
        writeLongAttrIfPositive(buffer, labelF, processor.l2CacheSize);
    }
}
