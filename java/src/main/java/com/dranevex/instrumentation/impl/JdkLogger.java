/*
 * Logging contract with one plain-string method per severity level; no exception is passed.
 */
package com.dranevex.instrumentation.impl;

/**
 * Minimal logging interface.
 */
public interface JdkLogger {
	void warning(String message);
	void info(String message);
	void severe(String message);
	void fine(String message);
}
