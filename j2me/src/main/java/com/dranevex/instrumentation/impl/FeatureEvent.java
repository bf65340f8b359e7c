/*
 * Records feature usage as feature elements of three kinds: tick, start and stop. A start pushes
 * its own message id onto a static list shared by all instances, and a later stop of the same
 * feature name takes that id as its group, so a start/stop pair carries the same group attribute.
 * Ticks, starts and unmatched stops use their own message id as the group.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

public final class FeatureEvent extends SessionMessage {
	private static final String ELEMENT = "feature";
	private static final String GROUP_ATTR = "group";
	private static final String NAME_ATTR = "name";
	private static final String EVENT_ATTR = "event";
	private static final String TICK_VALUE = "tick";
	private static final String START_VALUE = "start";
	private static final String STOP_VALUE = "stop";
	/**
	 * Pending starts, newest first; every access synchronizes on this vector because events can be
	 * created on several threads.
	 */
	private static final Vector pendingEntries = new Vector();
	public static final int TICK = 0;
	public static final int START = 1;
	public static final int STOP = 2;
	private final String featureName;
	private final String eventValue;
	private final Uuid group;
	public FeatureEvent(Uuid session, String featureName, Hashtable properties, int eventType) {
		this(session, featureName, null, properties, eventType);
	}
	public FeatureEvent(Uuid session, String featureName, BinaryInfo binaryInfo, Hashtable properties, int eventType) {
		super(session, binaryInfo, properties);
		this.featureName = featureName;
		switch (eventType) {
		case TICK:
			this.eventValue = TICK_VALUE;
			this.group = null;
			break;
		case START:
			synchronized (pendingEntries) {
				this.eventValue = START_VALUE;
				this.group = null;
				// Inserting at index 0 keeps the newest start first, so takeGroup pairs a stop
				// with the most recent open start of that name.
				pendingEntries.insertElementAt(new FeatureGroupEntry(featureName, super.messageId), 0);
			}
			break;
		case STOP:
			synchronized (pendingEntries) {
				this.eventValue = STOP_VALUE;
				this.group = takeGroup(featureName);
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	public void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	protected void writeContent(StringBuffer buffer) {
		super.writeContent(buffer);
		// Example: a start of Save has id A and the later stop of Save finds A, so both write
		// group A; a stop with no pending start writes its own id.
		writeAttribute(buffer, GROUP_ATTR, (group != null ? group : super.messageId).toString());
		writeAttribute(buffer, NAME_ATTR, featureName);
		writeAttribute(buffer, EVENT_ATTR, eventValue);
	}
	// Prefers a pending start of the same feature on the current thread, then any thread.
	private static Uuid takeGroup(String name) {
		// The thread is identified by its identity hash, the same value FeatureGroupEntry records
		// when a start is made.
		int threadId = System.identityHashCode(Thread.currentThread());
		for (int idx=0; idx<pendingEntries.size(); idx++) {
			FeatureGroupEntry entry = (FeatureGroupEntry)pendingEntries.elementAt(idx);
			if (entry.matches(name, threadId)) {
				// Removing the matched entry means each start pairs with at most one stop.
				pendingEntries.removeElementAt(idx);
				return entry.group;
			}
		}
		for (int idx=0; idx<pendingEntries.size(); idx++) {
			FeatureGroupEntry entry = (FeatureGroupEntry)pendingEntries.elementAt(idx);
			if (entry.matches(name)) {
				pendingEntries.removeElementAt(idx);
				return entry.group;
			}
		}
		// No pending start matched; group stays null, which makes writeContent fall back to this
		// event's own id.
		XmlElement.sink.logDebug("Unable to determine feature group for " + name);
		return null;
	}
	private static final class FeatureGroupEntry {
		final String featureName;
		final int threadId;
		final Uuid group;
		FeatureGroupEntry(String name, Uuid group) {
			this.featureName = name;
			this.threadId = System.identityHashCode(Thread.currentThread());
			this.group = group;
		}
		public boolean matches(String name) {
			return featureName.equals(name);
		}
		public boolean matches(String name, int threadId) {
			return threadId == this.threadId && matches(name);
		}
	}
}
