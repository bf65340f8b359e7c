/*
 * Writes one element per storage volume reported by the shared platform, giving its name, size and
 * free space. Sizes are converted with toMegabytes before they are written.
 */
package com.dranevex.instrumentation.impl;

import java.util.Vector;

final class DiskSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 36);
    private static final String nameKey = StringTable.toString("", 40);
    private static final String sizeKey = StringTable.toString("", 95);
    private static final String freeKey = StringTable.toString("", 4);

    private final StorageVolume volume;

    private DiskSection(StorageVolume volume) {
        this.volume = volume;
    }

    /**
     * Builds one section per volume, in the platform's order; an empty volume array gives an empty
     * Vector.
     */
    static Vector create() {
        Vector v = new Vector();
        StorageVolume[] volumes = XmlElement.platform.getStorageVolumes();
        for (int i = 0; i < volumes.length; i++)
            v.addElement(new DiskSection(volumes[i]));
        return v;
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    /**
     * The name is written unconditionally, and both sizes are always written even when zero.
     */
    protected void writeAttributes(StringBuffer sb) {
        appendStringAttr(sb, nameKey, volume.name);
        appendLongAttr(sb, sizeKey, toMegabytes(volume.size));
        appendLongAttr(sb, freeKey, toMegabytes(volume.free));
    }

}
