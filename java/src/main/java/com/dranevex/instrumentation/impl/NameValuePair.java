package com.dranevex.instrumentation.impl;

/**
 * A pairing of a name and a value.
 */
public final class NameValuePair {
  /**
   * The name.
   */
  public final String name;

  /**
   * The value.
   */
  public final String value;

  /**
   * Creates and returns a new pairing instance.
   *
   * @param n The pair's name.
   * @param v The pair's value.
   */
  public NameValuePair(final String n, final String v) {
    name = n;
    value = v;
  }
}
