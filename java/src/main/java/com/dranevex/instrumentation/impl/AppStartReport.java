/*
 * Models the application-start report as a RuntimeElement whose tag name is decoded once into
 * DESCRIPTION at class load; the constructors differ only in where session, context, properties
 * and start time come from.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * The application-start report, sent first in a transmission.
 */
public class AppStartReport extends RuntimeElement {
    private static final String DESCRIPTION = Base64Codec.valueOf("",107);

    public AppStartReport(Uuid scope, Hashtable children) {
        super(scope, null, children);
    }

    public AppStartReport(Uuid scope, ApplicationContext key, Hashtable childMap) {
        super(scope, key, childMap);
    }

    public AppStartReport(SessionContext info) {
        super(info.getSession(), info.getSource(), info.getProperties(), info.getStartTime());
    }


    @Override
    public void writeTag(StringBuffer sb) {
        writeElement(sb, DESCRIPTION);
    }
}
