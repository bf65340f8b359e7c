package com.dranevex.instrumentation.impl;

/**
 * <code>Context</code> implementation that prefixes its information text with
 * the primary or secondary prefix.
 */
public final class PrefixedException extends HttpTransport
{
  /**
   * Constructs a Context, prefixing it with the primary or secondary prefix.
   * 
   * @param primary <i>true</i> to use the primary prefix;
   *                <i>false</i> to use the secondary prefix.
   * @param info    The context information text.
   */
  public PrefixedException(boolean primary, String info)
  {
    // The chosen prefix is placed directly before the info text, with no separator added between
    // them.
    super(new StringBuffer().append(primary ? HttpTransport.HTTPS_PREFIX : HttpTransport.HTTP_PREFIX).append(info).toString());
  }
}
