/*
 * Builds the app-start element for a session, with optional binary info and properties.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class AppStartEvent extends AbstractReport {
	private static final String ELEMENT = "app-start";
	public AppStartEvent(Uuid session, Hashtable properties) {
		super(session, null, properties);
	}
	public AppStartEvent(Uuid session, BinaryInfo binaryInfo, Hashtable properties) {
		super(session, binaryInfo, properties);
	}
	/**
	 * Passes the context's stored timestamp, so the event keeps the time the context was built;
	 * MessageSender builds it this way in run.
	 */
	public AppStartEvent(MessageContext ctx) {
		super(ctx.getSession(), ctx.getBinaryInfo(), ctx.getProperties(), ctx.getTimestamp());
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
}
