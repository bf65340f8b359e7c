/*
 * Holds a company's name and id and renders them as a company element; MessageSender sends getId
 * in a request header and uses the rendered string as the company XML.
 */
package com.dranevex.instrumentation.impl;

/**
 * The constructor takes (name, id), which is the reverse of ApplicationInfo's id-first order.
 */
public final class CompanyInfo extends XmlElement {
	private static final String ELEMENT = "company";
	private static final String ID_ATTR = "id";
	private static final String NAME_ATTR = "name";
	private final String name;
	private final String id;
	public CompanyInfo(String name, String id) {
		this.name = name; 
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	protected void writeContent(StringBuffer buffer) {
		writeAttribute(buffer, ID_ATTR, id);
		writeOptionalAttribute(buffer, NAME_ATTR, name);
	}
}
