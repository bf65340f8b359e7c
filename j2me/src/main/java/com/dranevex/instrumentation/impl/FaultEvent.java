/*
 * Builds a fault element for a session. The constructor validates the event kind, then passes the
 * throwable and this event to supportKit.reportFault, which can attach ExceptionRecords through
 * addException. Comment and contact are optional text set afterwards, and the exceptions are
 * written as children after the base class's children.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

public class FaultEvent extends SessionMessage {
	public static final int THROWN = 0;
	public static final int CAUGHT = 1;
	public static final int UNCAUGHT = 2;
	private static final String ELEMENT = "fault";
	private static final String EVENT_ATTR = "event";
	private static final String COMMENT_ATTR = "comment";
	private static final String CONTACT_ATTR = "contact";
	private static final String[] EVENT_NAMES = new String[] { "thrown", "caught", "uncaught" };
	private final int eventType;
	private final Vector exceptions = new Vector();
	private String comment;
	private String contact;
	public FaultEvent(Uuid session, int eventType, Throwable exc, Hashtable properties) {
		this(session, eventType, exc, null, properties);
	}
	public FaultEvent(Uuid session, int eventType, Throwable exc, BinaryInfo binaryInfo, Hashtable properties) {
		super(session, binaryInfo, properties);
		// Rejects a null throwable or an event type outside 0 to 2; such a type would otherwise
		// index past EVENT_NAMES when writing.
		if (exc == null || eventType < 0 || eventType >= EVENT_NAMES.length) throw new IllegalArgumentException();
		this.eventType = eventType;
		// Field initialisers have already run, so the exceptions vector exists and addException
		// can be called during reportFault.
		supportKit.reportFault(exc, this);
	}
	public void addException(ExceptionRecord exceptionRecord) {
		// Sequence numbers follow insertion order: the first exception gets 0, the second 1.
		exceptionRecord.setSeq(exceptions.size());
		exceptions.addElement(exceptionRecord);
	}
	public void setComment(String comment) {
		this.comment = truncate(trimOrNull(comment), 500);
	}
	public void setContact(String contact) {
		this.contact = truncate(trimOrNull(contact), 500);
	}
	protected void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	protected boolean hasChildren() {
		return super.hasChildren() || exceptions.size() > 0;
	}
	protected void writeContent(StringBuffer buffer) {
		super.writeContent(buffer);
		writeAttribute(buffer, EVENT_ATTR, EVENT_NAMES[eventType]);
		writeOptionalAttribute(buffer, COMMENT_ATTR, comment);
		writeOptionalAttribute(buffer, CONTACT_ATTR, contact);
	}
	protected void writeChildren(StringBuffer buffer) {
		super.writeChildren(buffer);
		int numExceptions = exceptions.size();
		for (int idx=0; idx<numExceptions; idx++) {
			((ExceptionRecord)exceptions.elementAt(idx)).writeBody(buffer);
		}
	}
}
