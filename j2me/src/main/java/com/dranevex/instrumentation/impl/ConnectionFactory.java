package com.dranevex.instrumentation.impl;

import java.io.IOException;

/**
 * Opens HTTP requests against one server; I/O failures surface as IOException.
 */
public interface ConnectionFactory {
    HttpResponse openConnection(String verb, String path, String contentType, String data, String cookie) throws IOException;
    String getUrl();
}
