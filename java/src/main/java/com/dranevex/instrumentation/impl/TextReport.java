package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class TextReport extends RuntimeElement {
    private static final String title = StringTable.toString("", 115);

    /**
     * The TextReport constructor.
     *
     * @param msgId  ID of the new message.
     * @param params The parameters.
     */
    public TextReport(Uuid msgId, Hashtable params) {
        super(msgId, null, params);
    }

    /**
     * The TextReport constructor.
     *
     * @param msgId      ID of the new report element.
     * @param parentInfo Information about the parent of the new report element.
     * @param params     Parameters for the new report element.
     */
    public TextReport(Uuid msgId, ApplicationContext parentInfo, Hashtable params) {
        super(msgId, parentInfo, params);
    }

    /**
     * The TextReport constructor.
     *
     * @param ctx The context.
     */
    public TextReport(SessionContext ctx) {
        super(ctx.getSettings(), ctx.getSource(), ctx.getProperties(), ctx.getStartTime());
    }

    /**
     * Writes this element's tag into buff.
     *
     * @param buff The string buffer.
     */
    @Override
    public void writeTag(StringBuffer buff) {
        writeElement(buff, title);
    }
}
