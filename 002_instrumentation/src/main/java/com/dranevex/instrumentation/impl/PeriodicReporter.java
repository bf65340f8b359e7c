package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class PeriodicReporter
        extends AbstractSender
        implements Uploader.ResultListener {
    private boolean stopped;
    protected Uploader uploader;
    protected SenderThread senderThread;
    protected PersistedSession pendingReport;

    public PeriodicReporter(Application source, ApplicationDescriptor settings, FlowController app, Connector descriptor, boolean contextListener) {
        super(source, settings, app, descriptor, true);
        startupFlag = contextListener;
    }

    @Override
    public void setEnabled(boolean contextListener) {
        synchronized (lock) {
            if (contextListener != senderEnabled) {
                senderEnabled = contextListener;
                if (started) {
                    if (senderEnabled) startSenderThread();
                    else stopSenderThread();
                }
            }
        }
    }

    @Override
    public void setUploadEnabled(boolean contextListener) {
        synchronized (lock) {
            if (contextListener != uploadEnabled) {
                uploadEnabled = contextListener;
                if (started) {
                    if (uploadEnabled) prepareUpload();
                    else clearUpload();
                }
            }
        }
    }

    @Override
    public void start(SessionContext applicationListener) {
        context = applicationListener;

        synchronized (lock) {
            if (!started) {
                try {
                    // Shutdown hook that stops reporting when the JVM exits
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            synchronized (PeriodicReporter.this) {
                                if (!stopped) {
                                    PeriodicReporter.this.markStopped();
                                    Thread.yield();
                                    PeriodicReporter.this.stop();
                                }
                            }
                        }
                    });

                    try {
                        thread.setPriority(Thread.MIN_PRIORITY);
                    } catch (SecurityException e) {
                    }

                    thread.setName(AbstractSender.logPrefix + StringDecoder.toString("", 8) + thread.hashCode());
                    Runtime.getRuntime().addShutdownHook(thread);
                } catch (Throwable t) {
                    logger.error(t.toString());
                }

                if (uploadEnabled) this.prepareUpload();
                else this.clearUpload();

                started = true;
                workerThread.start();

                if (senderEnabled) {
                    this.startSenderThread();
                } else {
                    this.stopSenderThread();
                }
            }
        }
    }

    @Override
    public synchronized void markStopped() {
        stopped = true;
    }

    @Override
    public void stop() {
        boolean runState = false;
        synchronized (lock) {
            if (started) {
                runState = true;
                started = false;
            }
        }
        if (runState) {
            stopSenderThread();
            joinThread();
            cleanup();
        }
    }

    @Override
    protected void sendReports(Vector otherContextListener) {
        if (uploadEnabled && uploader != null) {
            try {
                long ts = System.currentTimeMillis();
                pendingReport.setExtraInfo(otherContextListener);
                pendingReport.setTimestamp(ts);
                if (!uploader.upload(productId.toString(), ts, pendingReport.toInputStream())) {
                    if (uploader.isDueAt(pendingReport.getSerializedSize())) {
                        uploader.upload(productId.toString(), ts, pendingReport.toInputStream());
                    }
                }
            } catch (IOException e) {
                logger.error(e.toString());
            }
        }
    }

    @Override
    protected void configureThread() {
        workerThread.setName(AbstractSender.logPrefix + "" + workerThread.hashCode());
        workerThread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() - 1));
        workerThread.setDaemon(true);
    }

    @Override
    protected void joinThread() {
        synchronized (workerThread) {
            workerThread.notify();
        }
        try {
            workerThread.join(3000);
            if (workerThread.isAlive()) {
                workerThread.interrupt();
                workerThread.join(1000);
            }
        } catch (SecurityException e) {
            logger.debug(e.toString());
            logger.info(e.toString());
        } catch (InterruptedException e) {
            logger.debug(e.toString());
            logger.info(e.toString());
        }
    }

    protected void startSenderThread() {
        if (senderThread == null) {
            senderThread = new SenderThread(sessionId, this, flowController);
            senderThread.start();
        }
    }

    protected void stopSenderThread() {
        if (senderThread != null) {
            try {
                senderThread.requestStop();
                senderThread.join(3000);
                if (senderThread.isAlive()) {
                    senderThread.interrupt();
                    senderThread.join(1000);
                }
            } catch (SecurityException e) {
                logger.debug(e.toString());
                logger.info(e.toString());
            } catch (InterruptedException e) {
                logger.debug(e.toString());
                logger.info(e.toString());
            } finally {
                senderThread = null;
            }
        }
    }

    protected void prepareUpload() {
        if (uploader == null) {
            uploader = platform.createUploader(sessionId, flowController);
        }
        if (pendingReport == null) {
            pendingReport = new PersistedSession();
            pendingReport.setSessionId(sessionId);
            pendingReport.setProductId(productId);
            pendingReport.setDeviceName(deviceName);
            pendingReport.setBuildNumber(buildNumber);
        }
    }

    protected void clearUpload() {
        uploader = null;
        pendingReport = null;
    }

    public boolean onResult(Object obj) {
        if (obj instanceof PersistedSession) {
            PersistedSession client = (PersistedSession) obj;
            StringBuffer body = new StringBuffer(AbstractSender.logSuffix);
            Envelope envelope = new Envelope(client.getProductId(), client.getDeviceName(), client.getBuildNumber(), client.getExtraInfo());
            envelope.writeTag(body);
            return send(body.toString(), false, client.getSessionId(), client.getProductId());
        }
        return false;
    }

    @Override
    protected void writeToTempFile(String xml) {
        OutputStreamWriter writer = null;
        try {
            File file = File.createTempFile(StringDecoder.toString("", 16), StringDecoder.toString("", 112));
            writer = new OutputStreamWriter(new FileOutputStream(file));
            writer.write(xml);
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
