package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

final class BufferedFlusher extends PeriodicReporter implements Sender, Runnable, Uploader.ResultListener {
    BufferedFlusher(Application application, ApplicationDescriptor endpoint,
                    FlowController flowController, Connector transport) {
        super(application, endpoint, flowController, transport, false);
    }

    @Override
    protected void drain() {
        Runnable flushTask = new Runnable() {
            public void run() {
                synchronized (queue) {
                    BufferedFlusher.this.send(queue);
                    queue.removeAllElements();
                }
            }
        };
        Thread flushThread = new Thread(flushTask);
        flushThread.start();
    }
}
