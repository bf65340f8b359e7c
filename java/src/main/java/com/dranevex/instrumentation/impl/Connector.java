package com.dranevex.instrumentation.impl;

import java.io.IOException;

public interface Connector {
    Response connect(
            String applicationContext,
            String contextListener,
            String applicationListener,
            String otherContextListener,
            String otherApplicationListener
    ) throws IOException;

    String getEndpoint();
}
