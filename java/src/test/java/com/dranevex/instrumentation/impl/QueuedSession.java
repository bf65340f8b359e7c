package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;
import com.dranevex.instrumentation.RuntimeIntelligence;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs RuntimeIntelligence on the platform of this JVM with sending disabled, no offline store and
 * a flow controller that holds batches back, so that a test reads the events that the facade
 * queued in its sender.
 */
public final class QueuedSession {
    public static final String COMPANY_ID = "0f2a7c38-5d41-4e6b-9a10-3c7e8d2b4f61";
    public static final String APPLICATION_ID = "8b1d6e02-94c3-4a7f-b5e8-21d0c9f3a744";

    /** Never transmits and waits a minute between batches. */
    public static final class HoldingFlowController implements FlowController {
        public int control(int messageCount, long fullnessTime) {
            return 60000;
        }

        public int messagesToDrop(int messageCount) {
            return 0;
        }

        public boolean okToTransmit() {
            return false;
        }

        public void onSend(boolean ok) {
        }

        public boolean hasBatchExpired(Date timestamp, int sequentialFailures) {
            return false;
        }
    }

    public static void configure() {
        RuntimeIntelligence.setCompanyId(COMPANY_ID);
        RuntimeIntelligence.setApplicationId(APPLICATION_ID);
        RuntimeIntelligence.setServiceEndpoint("127.0.0.1:9/collect");
        RuntimeIntelligence.setSendDisabled(true);
        RuntimeIntelligence.setSupportOfflineMode(false);
        RuntimeIntelligence.setFlowController(new HoldingFlowController());
    }

    /** The running sender's queue. */
    static AbstractSender sender() throws Exception {
        Field field = RuntimeIntelligence.class.getDeclaredField("dispatcher");
        field.setAccessible(true);
        return (AbstractSender) field.get(null);
    }

    /**
     * Waits until the worker has sent its first batch and waits for the next, so that later events
     * stay queued; drops what of the session start came too late for that batch.
     */
    public static void awaitStarted() throws Exception {
        AbstractSender sender = sender();
        for (int i = 0; i < 500 && sender.worker.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        sender.queue.removeAllElements();
    }

    /** Waits until at least count events are queued, then returns them. */
    public static List<Event> awaitQueued(int count) throws Exception {
        AbstractSender sender = sender();
        for (int i = 0; i < 500 && sender.queue.size() < count; i++) {
            Thread.sleep(10);
        }
        synchronized (sender.queue) {
            List<Event> events = new ArrayList<Event>();
            for (Object event : sender.queue) {
                events.add((Event) event);
            }
            return events;
        }
    }

    /** The class names of the events, in order. */
    public static List<String> kinds(List<Event> events) {
        List<String> kinds = new ArrayList<String>();
        for (Event event : events) {
            kinds.add(event.getClass().getSimpleName());
        }
        return kinds;
    }
}
