/*
 * Renders one stack frame as an empty "stack" element with seq, type and method attributes, plus
 * optional file and line attributes.
 */
package com.dranevex.instrumentation.impl;

public class StackFrameElement extends XmlElement {

    private static final String STACK_KEY;
    private static final String SEQ_KEY;
    private static final String TYPE_KEY;
    private static final String METHOD_KEY;
    private static final String FILE_KEY;
    private static final String LINE_KEY;
    /**
     * Stays 0 unless setSeq is called before writing.
     */
    private int seq;
    private final String type;
    private final String method;
    private final String file;
    private final long line;

    static {
        STACK_KEY      = "stack";
        SEQ_KEY        = "seq";
        TYPE_KEY       = "type";
        METHOD_KEY     = "method";
        FILE_KEY       = "file";
        LINE_KEY       = "line";
    }

    public StackFrameElement(final String type, final String method, final String file, final long line) {
        this.type       = type;
        this.method     = method;
        this.file       = file;
        this.line       = line;
    }

    void setSeq(final int seq) {
        this.seq = seq;
    }

    protected void writeBody(final StringBuffer buffer) {
        writeElement(buffer, STACK_KEY);
    }

    protected void writeContent(final StringBuffer buffer) {
        super.writeContent(buffer);
        writeAttribute(buffer, SEQ_KEY,        seq);
        writeAttribute(buffer, TYPE_KEY,       type);
        writeAttribute(buffer, METHOD_KEY,     method);
        writeOptionalAttribute(buffer,   FILE_KEY,       file);
        writeOptionalAttribute(buffer,   LINE_KEY,       line);
    }
}
