package com.dranevex.instrumentation.impl;

import java.util.Vector;

/**
 * One cpu element per processor. The constructor is private, so instances come only from collect().
 */
final class CpuInfo extends XmlElement {
	private static final String ELEMENT = "cpu";
	private static final String NAME_ATTR = "name";
	private static final String MANUFACTURER_ATTR = "manufacturer";
	private static final String MODEL_ATTR = "model";
	private static final String ADDRESS_WIDTH_ATTR = "address-width";
	private static final String SPEED_ATTR = "speed";
	private static final String MAX_SPEED_ATTR = "maxSpeed";
	private final ProcessorInfo processor;
	private CpuInfo(ProcessorInfo processor) {
		this.processor = processor;
	}
	/**
	 * An empty processor array gives an empty vector.
	 */
	static Vector collect() {
		Vector result = new Vector();
		ProcessorInfo[] processors = supportKit.getProcessors();
		for (int idx=0; idx<processors.length; idx++) {
			result.addElement(new CpuInfo(processors[idx]));
		}
		return result;
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	/**
	 * Every attribute is optional, so a processor with all fields null yields a cpu element with no
	 * attributes.
	 */
	protected void writeContent(StringBuffer buffer) {
		writeOptionalAttribute(buffer, NAME_ATTR, processor.name);
		writeOptionalAttribute(buffer, MANUFACTURER_ATTR, processor.manufacturer);
		writeOptionalAttribute(buffer, MODEL_ATTR, processor.model);
		writeOptionalAttribute(buffer, ADDRESS_WIDTH_ATTR, processor.addressWidth);
		writeOptionalAttribute(buffer, SPEED_ATTR, processor.speed);
		writeOptionalAttribute(buffer, MAX_SPEED_ATTR, processor.maxSpeed);
	}
}
