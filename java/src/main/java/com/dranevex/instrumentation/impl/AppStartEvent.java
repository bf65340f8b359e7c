package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class AppStartEvent extends RuntimeElement {
    private static final String title = StringTable.toString("", 115);

    /**
     * The AppStartEvent constructor.
     *
     * @param session    The session the message belongs to.
     * @param properties The properties.
     */
    public AppStartEvent(Uuid session, Hashtable properties) {
        super(session, null, properties);
    }

    /**
     * The AppStartEvent constructor.
     *
     * @param session     The session the report element belongs to.
     * @param application The application context of the new report element.
     * @param properties  Properties for the new report element.
     */
    public AppStartEvent(Uuid session, ApplicationContext application, Hashtable properties) {
        super(session, application, properties);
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
