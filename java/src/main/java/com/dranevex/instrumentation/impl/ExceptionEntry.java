package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * This represents an exception entry with its class name, its message and
 * a list of stack frame entries.
 */
public class ExceptionEntry extends XmlElement {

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
    
    public ExceptionEntry(String key, String value) {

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

    public void addChild(StackFrameElement child) {

        // Tell the child its index within the container...

        child.setIndex(children.size());

        // Add the child to the container...
        
        children.addElement(child);
    }

    // Section title return method...
    
    @Override
    protected void writeTag(StringBuffer buffer) {

        // Write the title...
        
        writeElement(buffer, title);
    }

    // Content check, also taking child items into account...
    
    @Override
    protected boolean hasChildren() {

        // Return an updated flag to the caller...
        
        return super.hasChildren() || !children.isEmpty();
    }

    // Property writing method...

    @Override
    protected void writeAttributes(StringBuffer buffer) {

        // Write the container (key/value) data...

        super.writeAttributes(buffer);
        appendIntAttr(buffer, indexLabel, index);
        appendStringAttr(buffer, keyLabel, key);
        writeStringAttrIfSet(buffer, valueLabel, value);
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

            StackFrameElement child = (StackFrameElement) children.elementAt(i);

            // ...and write it out...

            child.writeTag(buffer);
        }
    }
}
