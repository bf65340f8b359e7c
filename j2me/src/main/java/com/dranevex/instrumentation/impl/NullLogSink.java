/*
 * Discards every message; all four log methods have empty bodies.
 */
package com.dranevex.instrumentation.impl;

final class NullLogSink implements EventSink
{
  public void logInfo(String message)
  {
  }

  public void logWarning(String message)
  {
  }

  public void logDebug(String message)
  {
  }

  public void logError(String message)
  {
  }
}
