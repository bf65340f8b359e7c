package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * The application-stop report; the stop twin of TextReport.
 */
public class ApplicationStopNotifyTask extends RuntimeElement {
    private static final String title = "app-stop";

    public ApplicationStopNotifyTask(Uuid msgId, ApplicationContext parentInfo, Hashtable params) {
        super(msgId, parentInfo, params);
    }

    @Override
    public void writeTag(StringBuffer buff) {
        writeElement(buff, title);
    }
}
