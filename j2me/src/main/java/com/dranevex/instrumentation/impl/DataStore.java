/*
 * Declares a store that accepts content streams with a type and length, counts entries that a
 * Filter accepts and deletes entries by a long key.
 */
package com.dranevex.instrumentation.impl;

import java.io.InputStream;

public interface DataStore {
	public boolean isOpen();
	public interface Filter {
		public boolean accept(Object entry);
	}
	public Object getData();
	public int count(Filter filter);
	public boolean store(String contentType, long contentLength, InputStream contentStream);
	public boolean delete(long key);
}
