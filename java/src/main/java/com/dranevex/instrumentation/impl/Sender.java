package com.dranevex.instrumentation.impl;

/**
 * Sender of messages to the server.
 */
public interface Sender {
  /**
   * Sets whether queued data is transmitted.
   *
   * @param value <code>true</code> if the SDK is allowed to transmit data; <code>false</code> if not.
   */
  void setTransmitting(boolean value);

  /**
   * Sets the warn-only flag for the sender, if permitted.
   *
   * @param value The new flag value.
   */
  void setWarnOnly(boolean value);

  /**
   * Returns the UUID for the sender.
   *
   * @return The UUID.
   */
  Uuid getUuid();

  /**
   * Starts transmission of data to the server.
   *
   * @param session The session data for a new transmission ID.
   */
  void start(SessionContext session);

  /**
   * Notifies the sender of an idle period.
   */
  void onIdle();

  /**
   * Stops transmission to the server.
   */
  void stop();

  /**
   * Adds data to the queue already started.
   *
   * @param data The data to add.
   */
  void enqueue(Event data);
}
