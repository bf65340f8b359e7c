package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class AppStartEvent extends RuntimeElement {
    private static final String title = StringTable.toString("", 115);

    /**
     * The AppStartEvent constructor.
     *
     * @param msgId  ID of the new message.
     * @param params The parameters.
     */
    public AppStartEvent(Uuid msgId, Hashtable params) {
        super(msgId, null, params);
    }

    /**
     * The AppStartEvent constructor.
     *
     * @param msgId      ID of the new report element.
     * @param parentInfo Information about the parent of the new report element.
     * @param params     Parameters for the new report element.
     */
    public AppStartEvent(Uuid msgId, ApplicationContext parentInfo, Hashtable params) {
        super(msgId, parentInfo, params);
    }

    /**
     * The AppStartEvent constructor.
     *
     * @param ctx The context.
     */
    public AppStartEvent(SessionContext ctx) {
        super(ctx.getSession(), ctx.getSource(), ctx.getProperties(), ctx.getStartTime());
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
