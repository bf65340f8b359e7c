package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * Report whose description is a fixed text.
 */
public class SummaryReport extends RuntimeElement {
    private static final String DESCRIPTION = Base64Codec.valueOf("",107);

    public SummaryReport(Uuid scope, Hashtable children) {
        super(scope, null, children);
    }

    public SummaryReport(Uuid scope, ApplicationContext key, Hashtable childMap) {
        super(scope, key, childMap);
    }

    public SummaryReport(SessionContext info) {
        super(info.getSession(), info.getSource(), info.getProperties(), info.getStartTime());
    }


    @Override
    public void writeTag(StringBuffer sb) {
        writeElement(sb, DESCRIPTION);
    }
}
