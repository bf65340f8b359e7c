package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

public class SenderThread extends Thread {
    private static final String threadNamePrefix = StringDecoder.toString("", 121);

    private final Platform platform;
    private final Logger transport;
    private final Uploader uploader;
    final Uploader.ResultListener handler;

    private int retryDelayStep;
    private int defaultBackoff;
    private int maxBackoff;
    private int currentDelay;
    protected boolean running;

    public SenderThread(String contextListener, Uploader.ResultListener applicationListener, FlowController url) {
        platform = PlatformFactory.getInstance();
        transport = platform.getWriterFactory();
        retryDelayStep = 500;
        defaultBackoff = 2000;
        maxBackoff = 300000;
        currentDelay = 30000;

        uploader = platform.createUploader(contextListener, url);
        handler = applicationListener;

        setName(threadNamePrefix + hashCode());
        setPriority(2);
        setDaemon(true);
    }

    public synchronized void requestStop() {
        running = false;
        notify();
    }

    public void setRetryStep(int otherApplicationListener) {
        retryDelayStep = Math.max(1, otherApplicationListener);
    }

    public void setDefaultBackoff(int otherApplicationListener) {
        defaultBackoff = Math.max(100, Math.min(
                otherApplicationListener,
                maxBackoff
        ));
    }

    public void setMaxBackoff(int otherApplicationListener) {
        maxBackoff = Math.max(Math.max(1, otherApplicationListener), defaultBackoff);
    }

    @Override
    public synchronized void start() {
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

    protected void handleUploadResult(int i) {
        switch (i) {
            default:
                waitMillis(currentDelay);
                break;
            case -1:
            case -2:
                currentDelay = Math.min(currentDelay + retryDelayStep, maxBackoff);
                waitMillis(currentDelay);
                break;
            case 1:
                currentDelay = Math.max(defaultBackoff, currentDelay - retryDelayStep);
                waitMillis(defaultBackoff);
                break;
        }
    }

    private synchronized void waitMillis(int i) {
        if (running) {
            try {
                wait(i);
            } catch (InterruptedException e) {
                transport.debug(e.toString());
            }
        }
    }
}
