package com.dranevex.instrumentation.impl;

/**
 * A keyed, labeled value with an enabled flag.
 */
public final class NamedPair {
  /**
   * The descriptive label.
   */
  public final String label;

  /**
   * The key.
   */
  public final String key;

  /**
   * The value to store with the pairing.
   */
  public String value;

  /**
   * The name of the value to store with the pairing.
   */
  public String name;

  /**
   * <code>true</code> if the pairing is enabled; <code>false</code> if it is disabled.
   */
  public boolean enabled;

  /**
   * Creates and returns a new pairing instance.
   *
   * @param keyText   The key.
   * @param labelText The descriptive label.
   */
  public NamedPair(final String keyText, final String labelText) {
    key = keyText;
    label = labelText;
  }
}
