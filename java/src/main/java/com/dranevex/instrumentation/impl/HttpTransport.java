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
 * An HTTP connector.
 */
public final class HttpTransport implements com.dranevex.instrumentation.impl.Connector {
  /**
   * The name of the first fixed request header.
   */
  private static final String headerName1 = StringDecoder.toString("", 38);

  /**
   * The value of the first fixed request header.
   */
  private static final String headerValue1 = StringDecoder.toString("", 123);

  /**
   * The header name for the content type.
   */
  private static final String headerName2 = StringDecoder.toString("", 52);

  /**
   * The header name for the character set.
   */
  private static final String headerName3 = StringDecoder.toString("", 41);

  /**
   * The HTTP request method name to use for posting data.
   */
  private static final String requestMethodName = StringDecoder.toString("", 92);

  /**
   * The character encoding to use.
   */
  private static final String charsetName = StringDecoder.toString("", 121);

  /**
   * The lower-case character encoding name.
   */
  private static final String charsetNameLower = charsetName.toLowerCase();

  /**
   * The value for the content type header.
   */
  private static final String headerValue2 = StringDecoder.toString("", 6);

  /**
   * The header name for the application ID.
   */
  private static final String headerName4 = StringDecoder.toString("", 34);

  /**
   * The header name for the descriptor ID.
   */
  private static final String headerName5 = StringDecoder.toString("", 20);

  /**
   * The header name for the session ID.
   */
  private static final String headerName6 = StringDecoder.toString("", 47);

  /**
   * The header name for the vendor.
   */
  private static final String headerName7 = StringDecoder.toString("", 107);

  /**
   * The name of the last fixed request header.
   */
  private static final String headerName8 = StringDecoder.toString("", 46);

  /**
   * The value of the last fixed request header.
   */
  private static final String headerValue8 = StringDecoder.toString("", 30);

  /**
   * The server endpoint URL.
   */
  private final URL url;

  /**
   * Creates and initializes and HTTP connector.
   *
   * @param endpoint The server endpoint URL.
   */
  public HttpTransport(final URL endpoint) {
    url = endpoint;
  }

  /**
   * Returns the URL.
   *
   * @return The URL.
   */
  public String getEndpoint() {
    return url.toExternalForm();
  }

  /**
   * Sends the specified text document to the server over HTTP.
   *
   * @param content     The content to send.
   * @param vendor      The product and vendor name from which the instrumentation is being sent.
   * @param appId       The application ID from which the instrumentation is being sent.
   * @param descriptor  The descriptor ID.
   * @param sessionId   The session ID.
   *
   * @return The HTTP response information.
   *
   * @throws IOException The connection could not be created for some reason.
   */
  public Response connect(final String content, final String vendor, final String appId,
                          final String descriptor, final String sessionId) throws IOException {
    final HttpURLConnection connector = (HttpURLConnection)url.openConnection();

    //
    // Configure the connector.
    //
    connector.setDoInput(true);
    connector.setDoOutput(true);
    connector.setInstanceFollowRedirects(true);

    //
    // Disable caching.
    //
    connector.setUseCaches(false);

    connector.setConnectTimeout(2000);
    connector.setReadTimeout(2000);

    connector.setRequestProperty(headerName1, headerValue1);

    //
    // Set the content type header.
    //
    connector.setRequestProperty(headerName2, headerValue2);

    //
    // Add the character set header.
    //
    connector.setRequestProperty(headerName3, charsetNameLower);

    //
    // Set optional header for vendor.
    //
    addOptionalHeader(connector, headerName7, vendor);

    //
    // Set optional header for app ID.
    //
    addOptionalHeader(connector, headerName4, appId);

    //
    // Set optional header for descriptor ID.
    //
    addOptionalHeader(connector, headerName5, descriptor);

    //
    // Set optional header for session ID.
    //
    addOptionalHeader(connector, headerName6, sessionId);

    addOptionalHeader(connector, headerName8, headerValue8);

    try {
      connector.setRequestMethod(requestMethodName);
    }
    catch (final ProtocolException e) {
      throw (IllegalStateException)new IllegalStateException().initCause(e);
    }

    //
    // Write out the content for the request.
    //
    try {
      final OutputStream out = connector.getOutputStream();
      out.write(content.getBytes(charsetName));
      out.flush();
      out.close();
    }
    catch (final UnsupportedEncodingException e) {
      throw (IllegalStateException)new IllegalStateException().initCause(e);
    }

    //
    // Read the response body.
    //
    final StringBuilder sw = new StringBuilder();
    if (connector.getContentLength() > 0) {
      final String encoding = connector.getContentEncoding();
      final InputStreamReader buffer =
          new InputStreamReader(connector.getInputStream(), encoding == null ? charsetName : encoding);
      try {
        final char[] reply = new char[4098];
        for (int count = buffer.read(reply); count >= 0; count = buffer.read(reply)) {
          sw.append(reply, 0, count);
        }
      }
      finally {
        buffer.close();
      }
    }

    //
    // Return the response.
    //
    return new Response(connector.getResponseCode(), toHashtable(connector.getHeaderFields()), sw.toString());
  }

  /**
   * Adds an optional header to be sent over the wire.
   *
   * @param headerName The name of the header to set.
   * @param headerValue The value of the header.
   */
  private static void addOptionalHeader(final HttpURLConnection connector, final String headerName, final String headerValue) {
    if (headerValue != null) {
      connector.addRequestProperty(headerName, headerValue);
    }
  }

  /**
   * Converts a map to a hashtable, skipping entries with a <code>null</code> key.
   *
   * @param map The map to convert.
   *
   * @return The new hashtable.
   */
  private static Hashtable toHashtable(final Map map) {
    final Hashtable t = new Hashtable();
    if (map != null) {
      for (final Iterator i = map.entrySet().iterator(); i.hasNext();) {
        final Map.Entry e = (Map.Entry)i.next();
        final Object k = e.getKey();
        if (k != null) {
          t.put(k, e.getValue());
        }
      }
    }

    return t;
  }
}
