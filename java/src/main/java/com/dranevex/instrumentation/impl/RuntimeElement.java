/*
 * Base for events that always write two extra children after the Event's own children: a
 * MachineSection and a DigestElement. Both are built when the event is constructed.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

abstract class RuntimeElement extends Event {
    private final MachineSection runtimeInfo;
    private final DigestElement hostInfo;

    protected RuntimeElement(Uuid uuid, ApplicationContext source, Hashtable properties) {
        // Without an explicit time, the event is stamped with the current clock.
        this(uuid, source, properties, System.currentTimeMillis());
    }

    protected RuntimeElement(Uuid uuid, ApplicationContext source, Hashtable properties, long time) {
        super(uuid, source, properties, time);
        runtimeInfo = new MachineSection();
        hostInfo = new DigestElement();
    }

    @Override
    protected final void writeChildren(StringBuffer buf) {
        // Order matters in the XML output: the Event's children come first, then the machine
        // section, then the identity digest.
        super.writeChildren(buf);
        runtimeInfo.writeTag(buf);
        hostInfo.writeTag(buf);
    }

    @Override
    protected boolean hasChildren() {
        // Returns true because the two extra children are always present, so the element always
        // has child content.
        return true;
    }
}
