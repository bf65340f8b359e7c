package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * One cpu element per cell. The constructor is private, so instances come only from collect().
 */
final class CpuInfo extends XmlElement {
	private static final String ELEMENT = "cpu";
	private static final String NAME_ATTR = "name";
	private static final String MANUFACTURER_ATTR = "manufacturer";
	private static final String MODEL_ATTR = "model";
	private static final String ADDRESS_WIDTH_ATTR = "address-width";
	private static final String SPEED_ATTR = "speed";
	private static final String MAX_SPEED_ATTR = "maxSpeed";
	private final CellInfo cell;
	private CpuInfo(CellInfo cell) {
		this.cell = cell;
	}
	/**
	 * An empty cell array gives an empty vector.
	 */
	static Vector collect() {
		Vector result = new Vector();
		CellInfo[] cells = supportKit.getCells();
		for (int idx=0; idx<cells.length; idx++) {
			result.addElement(new CpuInfo(cells[idx]));
		}
		return result;
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	/**
	 * Every attribute is optional, so a cell with all fields null yields a cpu element with no
	 * attributes.
	 */
	protected void writeContent(StringBuffer buffer) {
		writeOptionalAttribute(buffer, NAME_ATTR, cell.name);
		writeOptionalAttribute(buffer, MANUFACTURER_ATTR, cell.manufacturer);
		writeOptionalAttribute(buffer, MODEL_ATTR, cell.model);
		writeOptionalAttribute(buffer, ADDRESS_WIDTH_ATTR, cell.addressWidth);
		writeOptionalAttribute(buffer, SPEED_ATTR, cell.speed);
		writeOptionalAttribute(buffer, MAX_SPEED_ATTR, cell.maxSpeed);
	}
}
