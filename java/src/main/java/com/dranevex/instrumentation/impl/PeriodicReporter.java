/*
 * Runs a sender whose threads follow three flags: running, transmitting and warnOnly. The queue
 * lock guards all three. start() registers a JVM shutdown hook, sets up or clears the upload
 * state, starts the worker and, if transmitting, a SenderThread. The setters apply a flag change
 * at once only while running; before start() the flag is only recorded, and start() applies it.
 * When warnOnly is set, events that could not be sent are persisted through the Uploader. The
 * SenderThread later hands them back to onResult, which rebuilds the XML and transmits it again.
 */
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

    public PeriodicReporter(CompanyInfo company, ApplicationDescriptor application, FlowController controller, Connector connector, boolean verbose) {
        super(company, application, controller, connector, true);
        this.verbose = verbose;
    }

    @Override
    public void setTransmitting(boolean flag) {
        // The flag change and the thread start or stop happen under the same lock as start() and
        // stop(). This means a sender thread can never be started while a stop is half done.
        synchronized (queue) {
            if (flag != transmitting) {
                transmitting = flag;
                if (running) {
                    if (transmitting) startSenderThread();
                    else stopSenderThread();
                }
            }
        }
    }

    @Override
    public void setWarnOnly(boolean flag) {
        synchronized (queue) {
            if (flag != warnOnly) {
                warnOnly = flag;
                if (running) {
                    // Turning warnOnly on creates the uploader and the pending report. Turning it
                    // off drops both, and onUnsent then does nothing.
                    if (warnOnly) prepareUpload();
                    else clearUpload();
                }
            }
        }
    }

    @Override
    public void start(SessionContext session) {
        // The context is replaced on every call, even when the sender is already running and the
        // rest of start() is skipped.
        context = session;

        synchronized (queue) {
            if (!running) {
                try {
                    // Shutdown hook that stops reporting when the JVM exits
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            synchronized (PeriodicReporter.this) {
                                if (!stopped) {
                                    PeriodicReporter.this.onIdle();
                                    Thread.yield();
                                    PeriodicReporter.this.stop();
                                }
                            }
                        }
                    });

                    try {
                        // A security manager may refuse the priority change. The refusal is
                        // ignored so the hook still gets registered.
                        thread.setPriority(Thread.MIN_PRIORITY);
                    } catch (SecurityException e) {
                    }

                    thread.setName(AbstractSender.prefix + StringDecoder.toString("", 8) + thread.hashCode());
                    Runtime.getRuntime().addShutdownHook(thread);
                } catch (Throwable t) {
                    // If the hook cannot be created or registered, the error is logged and
                    // start-up continues without a hook.
                    logger.error(t.toString());
                }

                if (warnOnly) this.prepareUpload();
                else this.clearUpload();

                running = true;
                startWorker();

                if (transmitting) {
                    this.startSenderThread();
                } else {
                    // This has an effect only if a sender thread object is still held; with none
                    // it returns at once.
                    this.stopSenderThread();
                }
            }
        }
    }

    @Override
    public synchronized void onIdle() {
        // This only sets the flag, and the shutdown hook reads it to decide whether to call
        // stop(). It does not stop any thread itself.
        stopped = true;
    }

    @Override
    public void stop() {
        // Only the caller that finds running true does the teardown, so two concurrent stop()
        // calls tear down once. The thread joins happen after the queue lock is released.
        boolean runState = false;
        synchronized (queue) {
            if (running) {
                runState = true;
                running = false;
            }
        }
        if (runState) {
            stopSenderThread();
            wakeWorker();
            drain();
        }
    }

    @Override
    protected void onUnsent(Vector body) {
        // Without warnOnly or an uploader, the unsent events are simply not kept.
        if (warnOnly && uploader != null) {
            try {
                long ts = System.currentTimeMillis();
                pendingReport.setEvents(body);
                pendingReport.setTimestamp(ts);
                // If the first upload is refused, the uploader is asked to free room for the
                // report's serialized size. Only then is one retry made, with a fresh stream, and
                // the retry's result is ignored.
                if (!uploader.upload(uuid.toString(), ts, pendingReport.toInputStream())) {
                    if (uploader.freeSpace(pendingReport.getSerializedSize())) {
                        uploader.upload(uuid.toString(), ts, pendingReport.toInputStream());
                    }
                }
            } catch (IOException e) {
                logger.error(e.toString());
            }
        }
    }

    @Override
    protected void adjustPriority() {
        worker.setName(AbstractSender.prefix + "" + worker.hashCode());
        // Sets the worker one priority step below the calling thread, but never below
        // MIN_PRIORITY: a caller at 5 gives 4, a caller at 1 gives 1. Daemon status keeps the
        // worker from holding the JVM open.
        worker.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() - 1));
        worker.setDaemon(true);
    }

    @Override
    protected void wakeWorker() {
        // notify() needs the worker's monitor. After the wake-up the worker gets 3 s to finish,
        // then an interrupt, then 1 more second.
        synchronized (worker) {
            worker.notify();
        }
        try {
            worker.join(3000);
            if (worker.isAlive()) {
                worker.interrupt();
                worker.join(1000);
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
        // At most one sender thread is kept; repeated calls reuse the existing one.
        if (senderThread == null) {
            senderThread = new SenderThread(descId, this, controller);
            senderThread.start();
        }
    }

    protected void stopSenderThread() {
        if (senderThread != null) {
            try {
                // requestStop() clears the thread's running flag and wakes it from its wait. The
                // thread gets 3 s to end, then an interrupt and 1 more second.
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
                // The reference is cleared even when the join fails, so the next
                // startSenderThread() builds a new thread.
                senderThread = null;
            }
        }
    }

    protected void prepareUpload() {
        if (uploader == null) {
            uploader = platform.createUploader(descId, controller);
        }
        // The pending report is created once and filled with the sender's descriptor, session and
        // labels. onUnsent then only swaps its events and timestamp.
        if (pendingReport == null) {
            pendingReport = new PersistedSession();
            pendingReport.setDescriptorId(descId);
            pendingReport.setSessionUuid(uuid);
            pendingReport.setCompanyLabel(companyLabel);
            pendingReport.setDescriptorLabel(descLabel);
        }
    }

    protected void clearUpload() {
        uploader = null;
        pendingReport = null;
    }

    /**
     * Callback for the uploader's queue. A PersistedSession is wrapped in an Envelope, written
     * after initialText and sent with its own descriptor and session ids. The result is whatever
     * transmit returns; any other object gives false.
     */
    public boolean onResult(Object obj) {
        if (obj instanceof PersistedSession) {
            PersistedSession session = (PersistedSession) obj;
            StringBuffer body = new StringBuffer(AbstractSender.initialText);
            Envelope envelope = new Envelope(session.getSessionUuid(), session.getCompanyLabel(), session.getDescriptorLabel(), session.getEvents());
            envelope.writeTag(body);
            return transmit(body.toString(), false, session.getDescriptorId(), session.getSessionUuid());
        }
        return false;
    }

    @Override
    protected void logPayload(String xml) {
        OutputStreamWriter writer = null;
        try {
            // Each call writes the payload to a new temporary file. Write errors and close errors
            // are swallowed.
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
