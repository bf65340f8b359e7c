/*
 * Sends an XML body by HTTP POST to a fixed URL and returns the status, headers and body as an
 * HttpResponse. openConnection sets content and accept headers, adds the identity headers whose
 * values are non-null, writes the body as UTF-8, reads the response text, collects the headers,
 * and closes the connection in every case.
 */
package com.dranevex.instrumentation.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpTransport implements ConnectionFactory {

	protected static final String HTTPS_PREFIX = "https://";
	protected static final String HTTP_PREFIX = "http://";

	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	private static final String CONTENT_TYPE_XML = "text/xml;charset=utf-8";

	private static final String ACCEPT_HEADER = "Accept";
	private static final String ACCEPT_CHARSET_HEADER = "Accept-Charset";

	private static final String METHOD_POST = "POST";

	private static final String CHARSET = "UTF-8";
	private static final String CHARSET_LOWER = CHARSET.toLowerCase();

	private static final String ACCEPT_TEXT = "text/plain";

	private static final String CID_HEADER = "X-RI-CID";
	private static final String AID_HEADER = "X-RI-AID";
	private static final String GID_HEADER = "X-RI-GID";

	private static final String API_HEADER = "X-RI-API";

	private final String url;

	public HttpTransport(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public HttpResponse openConnection(String body,
									   String agentId,
									   String companyId,
									   String appId,
									   String sessionId) throws IOException {

		HttpConnection connection = (HttpConnection)Connector.open(url);

		// The connection is closed whether the request succeeds or fails.
		try {
			connection.setRequestProperty(CONTENT_TYPE_HEADER, CONTENT_TYPE_XML);
			connection.setRequestProperty(ACCEPT_HEADER, ACCEPT_TEXT);
			connection.setRequestProperty(ACCEPT_CHARSET_HEADER, CHARSET_LOWER);
			// The agent, company, application and session values travel in the X-RI-API, CID, AID
			// and GID headers; a null value leaves its header out.
			setOptionalHeader(connection, API_HEADER, agentId);
			setOptionalHeader(connection, CID_HEADER, companyId);
			setOptionalHeader(connection, AID_HEADER, appId);
			setOptionalHeader(connection, GID_HEADER, sessionId);
			connection.setRequestMethod(METHOD_POST);

			try {
				OutputStream outputStream = connection.openOutputStream();
				outputStream.write(body.getBytes(CHARSET));
				outputStream.flush();
				outputStream.close();
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e.toString());
			}

			String responseBody = "";
			long contentLength = connection.getLength();
			// A length of 0 skips reading entirely; a negative length, which marks an unknown
			// length, reads until the end of the stream.
			if (contentLength != 0) {
				StringBuffer buffer = new StringBuffer();
				String encoding = connection.getEncoding();
				// Decodes with the encoding the server reports, falling back to UTF-8 when it
				// reports none.
				InputStreamReader reader = new InputStreamReader(connection.openInputStream(), encoding != null ? encoding : CHARSET);
				try {
					char[] charBuf = new char[256];
					// With a known length, reads of up to 256 characters continue until that many
					// are collected or the stream ends; for example, a length of 600 takes at
					// least three reads.
					if (contentLength >= 0) {
						long charsRemaining = contentLength;
						while (charsRemaining > 0) {
							int charsReadThisTime = reader.read(charBuf);
							if (charsReadThisTime > 0) {
								buffer.append(charBuf, 0, charsReadThisTime);
								charsRemaining -= charsReadThisTime;
							} else if (charsReadThisTime < 0) {
								break;
							}
						}
					} else {
						int charsReadLastTime = reader.read(charBuf);
						while (charsReadLastTime >= 0) {
							buffer.append(charBuf, 0, charsReadLastTime);
							charsReadLastTime = reader.read(charBuf);
						}
					}
				} finally {
					reader.close();
				}
				responseBody = buffer.toString();
			}

			Hashtable resultHeaders = new Hashtable();
			// Header keys are read by index until the first null key; a name that repeats keeps
			// only its last value.
			for (int idx=0; ; idx++) {
				String name = connection.getHeaderFieldKey(idx);
				if (name == null) break;
				String value = connection.getHeaderField(idx);
				resultHeaders.put(name, value);
			}
			return new HttpResponse(connection.getResponseCode(), resultHeaders, responseBody);
		} finally {
			connection.close();
		}
	}
	private static void setOptionalHeader(HttpConnection connection, String name, String value) throws IOException {
		if (value != null) {
			connection.setRequestProperty(name, value);
		}
	}
}
