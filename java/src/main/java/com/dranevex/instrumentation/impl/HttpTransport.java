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
  private static final String contentTypeHeader = StringDecoder.toString("", 52);

  /**
   * The header name for the character set.
   */
  private static final String charsetHeader = StringDecoder.toString("", 41);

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
  private static final String contentTypeValue = StringDecoder.toString("", 6);

  /**
   * The header name for the company ID.
   */
  private static final String companyIdHeader = StringDecoder.toString("", 34);

  /**
   * The header name for the descriptor ID.
   */
  private static final String descriptorHeader = StringDecoder.toString("", 20);

  /**
   * The header name for the session ID.
   */
  private static final String sessionIdHeader = StringDecoder.toString("", 47);

  /**
   * The header name for the vendor.
   */
  private static final String vendorHeader = StringDecoder.toString("", 107);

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
   * @param companyId   The company ID of the application from which the instrumentation is being sent.
   * @param descriptor  The descriptor ID.
   * @param sessionId   The session ID.
   *
   * @return The HTTP response information.
   *
   * @throws IOException The connection could not be created for some reason.
   */
  public Response connect(final String content, final String vendor, final String companyId,
                          final String descriptor, final String sessionId) throws IOException {
    final HttpURLConnection connection = (HttpURLConnection)url.openConnection();

    //
    // Configure the connection.
    //
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setInstanceFollowRedirects(true);

    //
    // Disable caching.
    //
    connection.setUseCaches(false);

    connection.setConnectTimeout(2000);
    connection.setReadTimeout(2000);

    connection.setRequestProperty(headerName1, headerValue1);

    //
    // Set the content type header.
    //
    connection.setRequestProperty(contentTypeHeader, contentTypeValue);

    //
    // Add the character set header.
    //
    connection.setRequestProperty(charsetHeader, charsetNameLower);

    //
    // Set optional header for vendor.
    //
    addOptionalHeader(connection, vendorHeader, vendor);

    //
    // Set optional header for company ID.
    //
    addOptionalHeader(connection, companyIdHeader, companyId);

    //
    // Set optional header for descriptor ID.
    //
    addOptionalHeader(connection, descriptorHeader, descriptor);

    //
    // Set optional header for session ID.
    //
    addOptionalHeader(connection, sessionIdHeader, sessionId);

    addOptionalHeader(connection, headerName8, headerValue8);

    try {
      connection.setRequestMethod(requestMethodName);
    }
    catch (final ProtocolException e) {
      throw (IllegalStateException)new IllegalStateException().initCause(e);
    }

    //
    // Write out the content for the request.
    //
    try {
      final OutputStream out = connection.getOutputStream();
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
    final StringBuilder responseBody = new StringBuilder();
    if (connection.getContentLength() > 0) {
      final String encoding = connection.getContentEncoding();
      final InputStreamReader reader =
          new InputStreamReader(connection.getInputStream(), encoding == null ? charsetName : encoding);
      try {
        final char[] chars = new char[4098];
        for (int count = reader.read(chars); count >= 0; count = reader.read(chars)) {
          responseBody.append(chars, 0, count);
        }
      }
      finally {
        reader.close();
      }
    }

    //
    // Return the response.
    //
    return new Response(connection.getResponseCode(), toHashtable(connection.getHeaderFields()), responseBody.toString());
  }

  /**
   * Adds an optional header to be sent over the wire.
   *
   * @param headerName The name of the header to set.
   * @param headerValue The value of the header.
   */
  private static void addOptionalHeader(final HttpURLConnection connection, final String headerName, final String headerValue) {
    if (headerValue != null) {
      connection.addRequestProperty(headerName, headerValue);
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
