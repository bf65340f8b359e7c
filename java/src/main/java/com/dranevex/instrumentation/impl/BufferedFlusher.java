/*
 * Each drain call starts a new thread that hands the whole queue to send and then empties it. It
 * holds the queue's lock across both steps, so the clear is paired with that send. drain itself
 * returns at once.
 */
package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

final class BufferedFlusher extends PeriodicReporter implements Sender, Runnable, Uploader.ResultListener {
    BufferedFlusher(CompanyInfo company, ApplicationDescriptor application,
                    FlowController flowController, Connector connector) {
        super(company, application, flowController, connector, false);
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
