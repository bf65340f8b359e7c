/*
 * Opens an HTTP exchange that carries a body plus identifying ids, and reports the target URL.
 */
package com.dranevex.instrumentation.impl;

import java.io.IOException;

public interface ConnectionFactory {
    HttpResponse openConnection(String body, String agentId, String companyId, String appId, String sessionId) throws IOException;
    String getUrl();
}
