/*
 * Holds an application's id, name, version, type and instance and writes them as an application
 * XML element, where writeBody names the element and writeContent supplies its attributes.
 */
package com.dranevex.instrumentation.impl;

/**
 * MessageSender sends getId in a request header and writes toString, this element's XML, into every
 * messages document.
 */
public final class ApplicationInfo extends XmlElement {
	private static final String ELEMENT = "application";
	private static final String ID_ATTR = "id";
	private static final String NAME_ATTR = "name";
	private static final String VERSION_ATTR = "version";
	private static final String TYPE_ATTR = "type";
	private static final String INSTANCE_ATTR = "instance";
	/**
	 * The five fields are set only in the constructor and are final, so every write gives the same
	 * attributes.
	 */
	private final String id;
	private final String name;
	private final String version;
	private final String type;
	private final String instance;
	public ApplicationInfo(String id, String name, String version, String type, String instance) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.type = type;
		this.instance = instance;
	}		
	public String getId() {
		return id;
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	protected void writeContent(StringBuffer buffer) {
		// The id goes first and through writeAttribute; the other four go through
		// writeOptionalAttribute.
		writeAttribute(buffer, ID_ATTR, id);
		writeOptionalAttribute(buffer, NAME_ATTR, name);
		writeOptionalAttribute(buffer, VERSION_ATTR, version);
		writeOptionalAttribute(buffer, TYPE_ATTR, type);
		writeOptionalAttribute(buffer, INSTANCE_ATTR, instance);
	}
}
