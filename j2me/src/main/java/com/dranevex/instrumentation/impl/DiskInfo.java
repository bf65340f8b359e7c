/*
 * Turns each memory region reported by supportKit into a disk element with name, size and free
 * space.
 */
package com.dranevex.instrumentation.impl;

import java.util.Vector;

final class DiskInfo extends XmlElement {
	private static final String ELEMENT = "disk";
	private static final String NAME_ATTR = "name";
	private static final String SIZE_ATTR = "size";
	private static final String FREE_ATTR = "free";

	private final MemoryRegion region;

	private DiskInfo(MemoryRegion region) {
		this.region = region;
	}
	
	/**
	 * Builds one DiskInfo per region in the order given; each element keeps its region object and
	 * reads its values only when written.
	 */
	static Vector collect() {
		Vector disks = new Vector();
		MemoryRegion[] regions = supportKit.getMemoryRegions();
		for (int idx=0; idx<regions.length; ++idx) {
			disks.addElement(new DiskInfo(regions[idx]));
		}
		return disks;
	}

	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	
	protected void writeContent(StringBuffer buffer) {
		writeAttribute(buffer, NAME_ATTR, region.name);
		// Size and free are converted by toMegabytes before writing, and all three attributes use
		// writeAttribute rather than the optional form.
		writeAttribute(buffer, SIZE_ATTR, toMegabytes(region.size));
		writeAttribute(buffer, FREE_ATTR, toMegabytes(region.free));
	}
}
