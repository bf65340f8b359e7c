/*
 * Reports an application stop as an app-stop element with a session, optional binary info and
 * properties; unlike the start event it has no MessageContext constructor.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class AppStopEvent extends AbstractReport {
	private static final String ELEMENT = "app-stop";
	public AppStopEvent(Uuid session, Hashtable properties) {
		super(session, null, properties);
	}
	public AppStopEvent(Uuid session, BinaryInfo binaryInfo, Hashtable properties) {
		super(session, binaryInfo, properties);
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
}
