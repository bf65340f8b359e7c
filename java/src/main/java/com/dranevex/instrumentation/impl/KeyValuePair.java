package com.dranevex.instrumentation.impl;

/**
 * A pairing of a key and a value.
 */
public final class KeyValuePair {
  /**
   * The key.
   */
  public final String key;

  /**
   * The value.
   */
  public final String value;

  /**
   * Creates and returns a new pairing instance.
   *
   * @param keyText   The pair's key.
   * @param valueText The pair's value.
   */
  public KeyValuePair(final String keyText, final String valueText) {
    key = keyText;
    value = valueText;
  }
}
