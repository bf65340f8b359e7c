package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * This represents a container entry with a key, a value and
 * a list of child entries.
 */
public class ContainerEntry extends ReportElement {

    // Label values...
    
    private static final String title;
    private static final String indexLabel;
    private static final String valueLabel;
    private static final String keyLabel;

    // Container-specific data that is not held by the parent entry...

    private int index;
    private final String key;
    private final String value;
    private final Vector children;

    // Class initialisation...

    static {

        // Label values...

        title = Base64Codec.valueOf("", 73);
        indexLabel = Base64Codec.valueOf("", 74);
        valueLabel = Base64Codec.valueOf("", 117);
        keyLabel = Base64Codec.valueOf("", 105);

    }

    // Constructor (more or less), simply remember
    // the key and value and create an empty Vector
    // to hold any child items...
    
    public ContainerEntry(String key, String value) {

        // Remember what we were given...
        
        this.key = key;
        this.value = value;

        // Create an empty Vector to hold the items that
        // are children of this container...
        
        this.children = new Vector();
    }

    void setIndex(int index) {
        this.index = index;
    }
    
    // Method used to add children to the container...

    public void addChild(IndexedEntry child) {

        // Tell the child its index within the container...

        child.setIndex(children.size());

        // Add the child to the container...
        
        children.addElement(child);
    }

    // Section title return method...
    
    @Override
    protected void writeTitle(StringBuffer buffer) {

        // Write the title...
        
        appendTitle(buffer, title);
    }

    // Content check, also taking child items into account...
    
    @Override
    protected boolean hasContent() {

        // Return an updated flag to the caller...
        
        return super.hasContent() || !children.isEmpty();
    }

    // Property writing method...

    @Override
    protected void writeProperties(StringBuffer buffer) {

        // Write the container (key/value) data...

        super.writeProperties(buffer);
        appendProperty(buffer, indexLabel, index);
        appendProperty(buffer, keyLabel, key);
        appendOptionalProperty(buffer, valueLabel, value);
    }

    // Items writing method (children)...

    @Override
    protected void writeChildren(StringBuffer buffer) {

        // Write out the parent items...
        
        super.writeChildren(buffer);

        // ...and write out any enclosed
        // items (children of this container)...

        for (int i = 0, j = children.size(); i < j; i++) {

            // Get the next child...

            IndexedEntry child = (IndexedEntry) children.elementAt(i);

            // ...and write it out...

            child.writeTo(buffer);
        }
    }
}
