package com.dranevex.instrumentation.impl;

/**
 * The final class <code>EnvironmentHolder</code> provides an <code>Environment</code>
 * instance for the rest of the PA SupportKit.
 */
public final class EnvironmentHolder
{
  private static Platform instance;

  public static synchronized Platform getInstance()
  {
    // Builds the instance lazily, once. Synchronization ensures concurrent first callers all get
    // the same object.
    if (instance == null)
    {
      try
      {
        instance = new DefaultEnvironment("7.4.0.46");
      }
      catch (Exception e)
      {
        // Only the message is kept, so the original exception type and stack are lost.
        throw new RuntimeException(e.getMessage());
      }

      if (instance == null)
      {
        throw new RuntimeException("Unable to load PA SupportKit: j2me");
      }
    }
    return instance;
  }
}
