package com.dranevex.instrumentation.impl;

import java.io.InputStream;

public interface Uploader {
    interface ResultListener {
        boolean onResult(Object obj);
    }

    boolean hasPending();

    Object getSnapshot();

    boolean upload(String applicationContext, long contextListener, InputStream applicationListener);

    int processQueue(ResultListener deserializer);

    boolean isDueAt(long otherTableIterator);
}
