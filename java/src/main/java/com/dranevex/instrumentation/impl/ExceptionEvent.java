/*
 * An event describing one throwable. The throw type (thrown, caught or uncaught) selects the cause
 * attribute. The optional message and detail are trimmed and capped. ExceptionRecord children are
 * numbered in the order added and written after the inherited context and property entries. The
 * constructor passes the throwable and the new event to the platform's reportError.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

public class ExceptionEvent extends Event {

    public static final int THROWN = 0;
    public static final int CAUGHT = 1;
    public static final int UNCAUGHT = 2;

    private static final String titleText = StringTable.toString("", 32);
    private static final String causeKey = StringTable.toString("", 13);
    private static final String messageKey = StringTable.toString("", 24);
    private static final String detailKey = StringTable.toString("", 66);

    /**
     * Indexed by the THROWN, CAUGHT and UNCAUGHT constants. Their values, 0 to 2, are the only
     * ones the constructor accepts.
     */
    private static final String[] throwTypeNames = new String[3];
    static {
        throwTypeNames[THROWN] = StringTable.toString("", 71);
        throwTypeNames[CAUGHT] = StringTable.toString("", 96);
        throwTypeNames[UNCAUGHT] = StringTable.toString("", 113);
    }

    private final int throwType;
    private final Vector exceptions = new Vector();
    private String message;
    private String detail;

    public ExceptionEvent(Uuid parentId, int throwType, Throwable source, Hashtable properties) {
        this(parentId, throwType, source, null, properties);
    }

    public ExceptionEvent(Uuid parentId, int throwType, Throwable source, ApplicationContext application, Hashtable properties) {
        super(parentId, application, properties);
        // The superclass has already copied the properties before this check runs. A null source
        // or a type outside 0 to 2 then throws IllegalArgumentException.
        if (source == null || throwType < 0 || throwType >= throwTypeNames.length)
            throw new IllegalArgumentException();
        this.throwType = throwType;
        // Called after throwType is set, while message and detail are still null.
        XmlElement.platform.reportError(source, this);
    }

    public void addException(ExceptionRecord exceptionRecord) {
        // Ids follow the list size, so records added in turn get 0, 1, 2 and so on.
        exceptionRecord.setId(exceptions.size());
        exceptions.addElement(exceptionRecord);
    }

    public void setMessage(String value) {
        // Trimmed first, then capped at 500 characters, so surrounding whitespace does not count
        // against the limit.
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
        appendStringAttr(sb, causeKey, throwTypeNames[throwType]);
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
