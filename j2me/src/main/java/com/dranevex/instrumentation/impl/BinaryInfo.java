/*
 * Describes an application binary as a binary element whose attributes come from six final fields
 * set once in the constructor.
 */
package com.dranevex.instrumentation.impl;

public final class BinaryInfo extends XmlElement {
	private static final String ELEMENT = "binary";
	private static final String ID_ATTR = "id";
	private static final String MODIFIED_ATTR = "modified";
	private static final String NAME_ATTR = "name";
	private static final String VERSION_ATTR = "version";
	private static final String TYPE_ATTR = "type";
	private static final String METHOD_ATTR = "method";
	private final String id;
	private final long modified;
	private final String name;
	private final String version;
	private final String type;
	private final String method;
	public BinaryInfo(String id, long modified, String name, String version, String type, String method) {
		this.id = id;
		this.modified = modified;
		this.name = name;
		this.version = version;
		this.type = type;
		this.method = method;
	}
	/**
	 * True when at least one field is set; a modified value of 0 counts as absent, so a BinaryInfo
	 * built from nulls and 0 reports no data.
	 */
	boolean hasData() {
		return id != null || modified != 0 || name != null || version != null || type != null || method != null;
	}
	protected void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	protected void writeContent(StringBuffer buffer) {
		writeOptionalAttribute(buffer, ID_ATTR, id);
		// Zero stands for no modification time, so the attribute is left out rather than written
		// as a timestamp for 0; any other value is formatted through UtcTimestamp.
		if (modified != 0) {
			writeAttribute(buffer, MODIFIED_ATTR, new UtcTimestamp(modified).toString());
		}
		writeOptionalAttribute(buffer, NAME_ATTR, name);
		writeOptionalAttribute(buffer, VERSION_ATTR, version);
		writeOptionalAttribute(buffer, TYPE_ATTR, type);
		writeOptionalAttribute(buffer, METHOD_ATTR, method);
	}
}
