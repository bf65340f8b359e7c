/*
 * Holds two final strings, the type returned by Platform.getManufacturerModel.
 */
package com.dranevex.instrumentation.impl;

public final class StringPair {
	public final String first;
	public final String second;
	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
