/*
 * Reads the domain name once at construction and renders a domain element that says whether the
 * device belongs to a domain.
 */
package com.dranevex.instrumentation.impl;

final class DomainInfo extends XmlElement {
	private static final String ELEMENT = "domain";
	private static final String NAME_ATTR = "name";
	private static final String MEMBER_ATTR = "member";
	private final String domainName;
	DomainInfo() {
		domainName = supportKit.getDomainName();
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	protected void writeContent(StringBuffer buffer) {
		// Membership is derived from the name: a null name gives member false and no name
		// attribute.
		writeAttribute(buffer, MEMBER_ATTR, domainName != null);
		writeOptionalAttribute(buffer, NAME_ATTR, domainName);
	}
}
