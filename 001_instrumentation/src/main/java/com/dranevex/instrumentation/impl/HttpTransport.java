package com.dranevex.instrumentation.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple, ordinary, boring HTTP transport.
 */
public final class HttpTransport implements SendClient {
	
	private static final String firstHeaderName    = BitLevel.valueOf("", 3);
	private static final String firstHeaderValue   = BitLevel.valueOf("", 87);
	private static final String secondHeaderName     = BitLevel.valueOf("", 51);
	private static final String thirdHeaderName     = BitLevel.valueOf("", 117);

	private static final String requestMethod = BitLevel.valueOf("", 10);
	private static final String charsetName   = BitLevel.valueOf("", 11);
	private static final String lowerCharsetName = charsetName.toLowerCase();

	private static final String secondHeaderValue      = BitLevel.valueOf("", 49);
	private static final String extraHeaderName2      = BitLevel.valueOf("", 3);
	private static final String extraHeaderName3      = BitLevel.valueOf("", 103);
	private static final String extraHeaderName4      = BitLevel.valueOf("", 81);
	private static final String extraHeaderName1      = BitLevel.valueOf("", 114);
	private static final String extraHeaderName5    = BitLevel.valueOf("", 2);
	private static final String extraHeaderValue5  = BitLevel.valueOf("", 19);
	
	private final URL url;

	/**
	 * Constructor.
	 * @param url The URL of the remote server.
	 */
	public HttpTransport(URL url) { this.url = url; }
	
	/**
	 * Returns the target URL as a String. This is intended for debugging purposes.
	 * @return The URL.
	 */
	public String getUrl() { return url.toExternalForm(); }

	/**
	 * Posts a payload to the remote server. Optional headers are only sent if
	 * their values are non-null.
	 * @return The server's response.
	 */
	public HttpResponse post(String payload, String instanceId, String appId,
		String targetId, String diagData) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoInput(true);
		c.setDoOutput(true);
		c.setInstanceFollowRedirects(true);
		c.setUseCaches(false);
		c.setConnectTimeout(2000);
		c.setReadTimeout(2000);
		
		c.setRequestProperty(firstHeaderName, firstHeaderValue);
		c.setRequestProperty(secondHeaderName, secondHeaderValue);
		c.setRequestProperty(thirdHeaderName, lowerCharsetName);
		
		addHeader(c, extraHeaderName1, instanceId);
		addHeader(c, extraHeaderName2, appId);
		addHeader(c, extraHeaderName3, targetId);
		addHeader(c, extraHeaderName4, diagData);
		addHeader(c, extraHeaderName5, extraHeaderValue5);

		try {
			c.setRequestMethod(requestMethod);
		} catch (ProtocolException e) {
			throw (IllegalStateException) new IllegalStateException().initCause(e);
		}

		try {
			OutputStream os = c.getOutputStream();
			os.write(payload.getBytes(charsetName));
			os.flush();
			os.close();
		} catch (UnsupportedEncodingException e) {
			throw (IllegalStateException) new IllegalStateException().initCause(e);
		}
		
		StringBuilder bucket = new StringBuilder();
		if (c.getContentLength() > 0) {
			String encoding = c.getContentEncoding();
			InputStreamReader reader = new InputStreamReader(
				c.getInputStream(),
				(encoding == null) ? charsetName : encoding);
			try {
				char[] buf = new char[4098];
				int n = reader.read(buf);
				while (n >= 0) {
					bucket.append(buf, 0, n);
					n = reader.read(buf);
				}
			} finally {
				reader.close();
			}
		}
		
		return new HttpResponse(c.getResponseCode(), copyHeaders(c.getHeaderFields()), bucket.toString());
	}
	
	/**
	 * Adds a request property to an <code>HttpURLConnection</code> if it is non-null.
	 * @param c The <code>HttpURLConnection</code> to modify.
	 * @param name The header name.
	 * @param value The header value (may be <code>null</code>).
	 */
	private static void addHeader(HttpURLConnection c, String name, String value) {
		if (value != null) c.addRequestProperty(name, value);
	}
	
	/**
	 * Copies the contents of a given Map to a Hashtable.
	 * @param m The Map to copy. Null keys are omitted.
	 * @return The Hashtable containing the copy.
	 */
	private static Hashtable copyHeaders(Map m) {
		Hashtable result = new Hashtable();
		if (m != null) {
			for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				Object v = me.getKey();
				if (v != null) result.put(v, me.getValue());
			}
		}
		return result;
	}
}
