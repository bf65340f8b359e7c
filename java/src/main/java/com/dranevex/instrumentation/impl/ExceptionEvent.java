package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

public class ExceptionEvent extends Event {

    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_MEDIUM = 1;
    public static final int LEVEL_HIGH = 2;

    private static final String titleText = StringTable.toString("", 32);
    private static final String causeKey = StringTable.toString("", 13);
    private static final String messageKey = StringTable.toString("", 24);
    private static final String detailKey = StringTable.toString("", 66);

    private static final String[] levelNames = new String[3];
    static {
        levelNames[LEVEL_LOW] = StringTable.toString("", 71);
        levelNames[LEVEL_MEDIUM] = StringTable.toString("", 96);
        levelNames[LEVEL_HIGH] = StringTable.toString("", 113);
    }

    private final int level;
    private final Vector exceptions = new Vector();
    private String message;
    private String detail;

    public ExceptionEvent(Uuid parentId, int level, Throwable source, Hashtable properties) {
        this(parentId, level, source, null, properties);
    }

    public ExceptionEvent(Uuid parentId, int level, Throwable source, ApplicationContext tracer, Hashtable properties) {
        super(parentId, tracer, properties);
        if (source == null || level < 0 || level >= levelNames.length)
            throw new IllegalArgumentException();
        this.level = level;
        XmlElement.platform.reportError(source, this);
    }

    public void addException(ExceptionRecord exceptionRecord) {
        exceptionRecord.setId(exceptions.size());
        exceptions.addElement(exceptionRecord);
    }

    public void setMessage(String value) {
        message = truncate(trimmed(value), 500);
    }

    public void setDetail(String value) {
        detail = truncate(trimmed(value), 500);
    }

    protected void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected boolean hasChildren() {
        return super.hasChildren() || exceptions.size() > 0;
    }
    
    protected void writeAttributes(StringBuffer sb) {
        super.writeAttributes(sb);
        appendStringAttr(sb, causeKey, levelNames[level]);
        writeStringAttrIfSet(sb, messageKey, message);
        writeStringAttrIfSet(sb, detailKey, detail);
    }

    protected void writeChildren(StringBuffer sb) {
        super.writeChildren(sb);
        for (int i = 0, n = exceptions.size(); i < n; i++) {
            ExceptionRecord exceptionRecord = (ExceptionRecord)exceptions.elementAt(i);
            exceptionRecord.writeTag(sb);
        }
    }

}
