package com.dranevex.instrumentation.impl;

/**
 * Platform implementation supporting the persistent identifier behavior.
 */
public abstract class AbstractIdProvider implements Platform {
  /**
   * The cached ID.
   */
  private String cachedId = null;

  /**
   * The flag set by {@link #setSecure}.
   */
  protected boolean secure = false;

  /**
   * A string constant available to subclasses.
   */
  protected final String idPrefix = StringDecoder.toString("", 55);

  /**
   * Creates the provider.
   */
  protected AbstractIdProvider() {
  }

  /**
   * Sets the secure flag.
   *
   * @param flag The new flag value.
   */
  public void setSecure(final boolean flag) {
    secure = flag;
  }

  /**
   * Returns the secure flag.
   *
   * @return The flag value.
   */
  public boolean isReady() {
    return secure;
  }

  /**
   * Generates and returns a new UUID.
   *
   * @return The UUID.
   */
  private String generateUuid() {
    return new Uuid().toString();
  }

  /**
   * Ensures that the ID has been resolved, then returns the persisted ID.
   *
   * @return The persisted ID, or <code>null</code>.
   */
  public String getDescription() {
    resolveId();
    return loadId();
  }

  /**
   * Returns the ID for the local system. If no ID has yet been loaded, this method loads it, or creates a new ID and attempts
   * to store it.
   *
   * @return The ID, or <code>null</code> if an error occurred.
   */
  public String resolveId() {
    if (cachedId == null) {
      try {
        //
        // Try loading the ID.
        //
        cachedId = loadId();

        //
        // If there is no ID, then need to create and store a new ID.
        //
        if (cachedId == null) {
          //
          // Generate a new ID.
          //
          cachedId = generateUuid();

          //
          // Attempt to store the ID for future use.
          //
          storeId(cachedId);
        }
      }
      catch (final Exception e) {
        cachedId = null;
      }
    }

    return cachedId;
  }

  /**
   * Returns the persisted ID.
   *
   * @return The persisted ID. If load fails, returns <code>null</code>.
   */
  protected String loadId() {
    return null;
  }

  /**
   * Persists the given ID.
   *
   * @param id The ID.
   *
   * @return <code>true</code> if successfully stored; <code>false</code> if not.
   */
  protected boolean storeId(final String id) {
    return false;
  }
}
