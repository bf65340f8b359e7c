package com.dranevex.instrumentation.impl;

/**
 * Receives log messages.
 */
public interface Logger {
  /**
   * Write an informational message.
   *
   * @param message The message to write.
   */
  void info(String message);

  /**
   * Write a debug message.
   *
   * @param message The message to write.
   */
  void debug(String message);

  /**
   * Write an error message.
   *
   * @param message The message to write.
   */
  void error(String message);

  /**
   * Write a warning message.
   *
   * @param message The message to write.
   */
  void warn(String message);
}
