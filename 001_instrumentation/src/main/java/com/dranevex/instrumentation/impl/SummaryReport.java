package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

/**
 * Report whose description is a fixed text.
 */
public class SummaryReport extends AbstractReport {
    private static final String DESCRIPTION = Base64Codec.valueOf("",107);

    public SummaryReport(ParamMap scope, Hashtable children) {
        super(scope, null, children);
    }

    public SummaryReport(ParamMap scope, FieldEntry key, Hashtable childMap) {
        super(scope, key, childMap);
    }

    public SummaryReport(StartInfo info) {
        super(info.getScope(), info.getKey(), info.getChildMap(), info.getOptions());
    }


    @Override
    public void appendDescription(StringBuffer sb) {
        appendText(sb, DESCRIPTION);
    }
}
