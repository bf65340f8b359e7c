package com.dranevex.instrumentation.impl;

/**
 * Builds the HTTP endpoint URL for the plain J2ME platform.
 */
public final class PlainTransportUrl extends HttpTransport
{
  /**
   * Constructs the transport, prefixing the server with the https or http prefix.
   * 
   * @param secure  <i>true</i> to use the https prefix;
   *                <i>false</i> to use the http prefix.
   * @param server  The server (host and path).
   */
  public PlainTransportUrl(boolean secure, String server)
  {
    // The chosen prefix is placed directly before the server, with no separator added between
    // them.
    super(new StringBuffer().append(secure ? HTTPS_PREFIX : HTTP_PREFIX).append(server).toString());
  }
}
