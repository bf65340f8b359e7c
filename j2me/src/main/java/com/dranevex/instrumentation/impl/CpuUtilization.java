/*
 * Samples CPU utilization once, at construction, and renders it as a cpu element with a single
 * utilization attribute.
 */
package com.dranevex.instrumentation.impl;

final class CpuUtilization extends XmlElement {
	private static final String ELEMENT = "cpu";
	private static final String UTILIZATION_ATTR = "utilization";
	private final int utilization;
	CpuUtilization() {
		utilization = supportKit.getCpuUtilization();
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	protected void writeContent(StringBuffer buffer) {
		writeAttribute(buffer, UTILIZATION_ATTR, utilization);
	}
	boolean hasData() {
		// Any negative reading, such as -1, gives false here, while 0 still counts as data.
		return utilization > -1;
	}
}
