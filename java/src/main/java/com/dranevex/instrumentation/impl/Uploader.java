/*
 * Defines storage-backed uploading: pending checks, snapshots, storing content, queue processing
 * through a listener callback, and freeing space.
 */
package com.dranevex.instrumentation.impl;

import java.io.InputStream;

public interface Uploader {
    interface ResultListener {
        boolean onResult(Object obj);
    }

    boolean hasPending();

    Object getSnapshot();

    boolean upload(String destination, long timestamp, InputStream content);

    int processQueue(ResultListener listener);

    boolean freeSpace(long size);
}
