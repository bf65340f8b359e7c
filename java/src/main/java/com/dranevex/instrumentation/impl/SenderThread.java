/*
 * Daemon thread that repeatedly asks its Uploader to process the queue, passing results to a
 * listener, and waits between passes. The wait grows after failures and shrinks after successes.
 * requestStop() clears running and wakes the wait so the loop can exit.
 */
package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

public class SenderThread extends Thread {
    private static final String threadNamePrefix = StringDecoder.toString("", 121);

    private final Platform platform;
    private final Logger logger;
    private final Uploader uploader;
    final Uploader.ResultListener handler;

    private int retryDelayStep;
    private int defaultBackoff;
    private int maxBackoff;
    private int currentDelay;
    protected boolean running;

    public SenderThread(String storage, Uploader.ResultListener listener, FlowController controller) {
        platform = PlatformFactory.getInstance();
        logger = platform.getLogger();
        // Defaults, in milliseconds: step 500, default backoff 2000, maximum 300000, starting
        // delay 30000.
        retryDelayStep = 500;
        defaultBackoff = 2000;
        maxBackoff = 300000;
        currentDelay = 30000;

        uploader = platform.createUploader(storage, controller);
        handler = listener;

        setName(threadNamePrefix + hashCode());
        setPriority(2);
        setDaemon(true);
    }

    public synchronized void requestStop() {
        running = false;
        notify();
    }

    public void setRetryStep(int value) {
        retryDelayStep = Math.max(1, value);
    }

    public void setDefaultBackoff(int value) {
        // The default is clamped between 100 and the current maximum; for example, 50 becomes 100.
        defaultBackoff = Math.max(100, Math.min(
                value,
                maxBackoff
        ));
    }

    public void setMaxBackoff(int value) {
        // The maximum is at least 1 and never below the current default backoff.
        maxBackoff = Math.max(Math.max(1, value), defaultBackoff);
    }

    @Override
    public synchronized void start() {
        // Without an uploader the thread is never started and running stays false.
        if (uploader != null) {
            running = true;
            super.start();
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                if (!running) break;
            }
            int result = uploader.processQueue(handler);
            handleUploadResult(result);
        }
    }

    protected void handleUploadResult(int result) {
        switch (result) {
            default:
                waitMillis(currentDelay);
                break;
            case -1:
            case -2:
                // Codes -1 and -2 lengthen the delay by one step, capped at the maximum; for
                // example, 30000 becomes 30500, and the thread waits that long.
                currentDelay = Math.min(currentDelay + retryDelayStep, maxBackoff);
                waitMillis(currentDelay);
                break;
            case 1:
                // Code 1 shortens the delay by one step, but never below the default: 30000
                // becomes 29500. The wait this time is only the default, 2000.
                currentDelay = Math.max(defaultBackoff, currentDelay - retryDelayStep);
                waitMillis(defaultBackoff);
                break;
        }
    }

    private synchronized void waitMillis(int millis) {
        // No wait once stopped, and the wait is on this object's monitor, so requestStop's notify
        // ends it early.
        if (running) {
            try {
                wait(millis);
            } catch (InterruptedException e) {
                logger.debug(e.toString());
            }
        }
    }
}
