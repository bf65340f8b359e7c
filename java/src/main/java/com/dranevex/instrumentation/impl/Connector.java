/*
 * Declares the transport that sends content tagged with vendor, company, descriptor and session
 * identifiers and returns a Response.
 */
package com.dranevex.instrumentation.impl;

import java.io.IOException;

public interface Connector {
    Response connect(
            String content,
            String vendor,
            String companyId,
            String descriptor,
            String sessionId
    ) throws IOException;

    String getEndpoint();
}
