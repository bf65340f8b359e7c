/*
 * Builds the URL from the HTTP or HTTPS prefix, the server text and a fixed ";deviceside=false"
 * suffix.
 */
package com.dranevex.instrumentation.impl;

public final class TransportUrl extends HttpTransport {

    public TransportUrl(final boolean secure, final String server) {
        super(new StringBuffer().append(secure ? HTTPS_PREFIX : HTTP_PREFIX).append(server).append(";deviceside=false").toString());
    }

}
