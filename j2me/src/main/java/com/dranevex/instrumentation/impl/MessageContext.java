package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * Holds what run() needs to build the app-start event. The timestamp is taken at construction, so
 * the event carries that time and not the time it was sent.
 */
public class MessageContext {
	private final Uuid session;
	private final BinaryInfo binaryInfo;
	private final Hashtable properties;
	private final long timestamp;
	public MessageContext(Uuid session, BinaryInfo binaryInfo, Hashtable properties) {
		this.session = session;
		this.binaryInfo = binaryInfo;
		this.properties = properties;
		timestamp = System.currentTimeMillis();
	}
	public Uuid getSession() {
		return session;
	}
	public BinaryInfo getBinaryInfo() {
		return binaryInfo;
	}
	public Hashtable getProperties() {
		return properties;
	}
	public long getTimestamp() {
		return timestamp;
	}
}
