/*
 * Holds a response's status code, headers and body, replacing null headers with an empty table and
 * a null body with an empty string.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;

public class HttpResponse {
	public final int statusCode;
	public final Hashtable headers;
	public final String body;
	public HttpResponse(int statusCode, Hashtable headers, String body) {
		this.statusCode = statusCode;
		this.headers = headers != null ? headers : new Hashtable();
		this.body = body != null ? body : "";
	}
}
