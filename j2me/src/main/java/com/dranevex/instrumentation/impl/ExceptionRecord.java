/*
 * Represents one exception of a fault report as an exception element with type, message and
 * sequence number, followed by its stack frames as child elements in the order they were added.
 */
package com.dranevex.instrumentation.impl;

import java.util.Vector;

public class ExceptionRecord extends XmlElement {
	private static final String ELEMENT = "exception";
	private static final String SEQ_ATTR = "seq";
	private static final String MESSAGE_ATTR = "message";
	private static final String EXCEPTION_TYPE_ATTR = "exceptionType";
	private int seq;
	private final String exceptionType;
	private final String message;
	private final Vector frames = new Vector();
	public ExceptionRecord(String exceptionType, String message) {
		this.exceptionType = exceptionType;
		this.message = message;
	}
	void setSeq(int seq) {
		this.seq = seq;
	}
	public void addFrame(StackFrameElement frame) {
		// Each frame gets its position as its sequence number, so frames added in order are
		// numbered 0, 1, 2 and so on.
		frame.setSeq(frames.size());
		frames.addElement(frame);
	}
	protected void writeBody(StringBuffer buffer) {
		writeElement(buffer, ELEMENT);
	}
	protected boolean hasChildren() {
		// Frames alone are enough to give the element children, even when the base class reports
		// none.
		return super.hasChildren() || !frames.isEmpty();
	}	
	protected void writeContent(StringBuffer buffer) {
		super.writeContent(buffer);
		writeAttribute(buffer, SEQ_ATTR, seq);
		writeAttribute(buffer, EXCEPTION_TYPE_ATTR, exceptionType);
		writeOptionalAttribute(buffer, MESSAGE_ATTR, message);
	}
	protected void writeChildren(StringBuffer buffer) {
		super.writeChildren(buffer);
		int numFrames = frames.size();
		for (int i=0; i<numFrames; i++) {
			((StackFrameElement)frames.elementAt(i)).writeBody(buffer);
		}
	}
}
