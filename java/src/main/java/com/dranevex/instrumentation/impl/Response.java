/*
 * Holds a status code, headers and body from a Connector call. Null headers become an empty
 * Hashtable and a null body becomes "", so readers need no null checks.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class Response {
    public final int code;
    public final Hashtable headers;
    public final String body;

    public Response(int code, Hashtable headers, String body) {
        this.code = code;
        this.headers = (headers == null ? new Hashtable() : headers);
        this.body = (body == null ? "" : body);
    }
}
