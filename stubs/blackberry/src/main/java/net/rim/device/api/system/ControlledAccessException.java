/*
 * Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves:
 * only the members that the SDK calls, answering from the desktop JVM it runs on. Not part of the SDK.
 */
package net.rim.device.api.system;

/** Thrown when the device refuses access to a protected value. */
public class ControlledAccessException extends RuntimeException {
}
