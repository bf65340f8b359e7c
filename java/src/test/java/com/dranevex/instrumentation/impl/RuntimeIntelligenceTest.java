/*
 * Drives the static RuntimeIntelligence facade from start to queued event on this JVM.
 * QueuedSession.configure sets valid IDs, turns off sending and the offline store, and installs a
 * flow controller that never transmits. Then startApplication runs, and awaitStarted empties the
 * sender's queue, so awaitQueued reads only what each test's own calls queued. The facade's state
 * is static and shared by every test in the JVM, so each test configures before it starts, and
 * @After tears the session down.
 */
package com.dranevex.instrumentation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranevex.instrumentation.RuntimeIntelligence;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/** The facade's chain on a plain JVM: RuntimeIntelligence, the Java SE platform, the sender. */
public class RuntimeIntelligenceTest {

    /**
     * This runs after every test, even a failing one. Opt-in is restored because one test turns it
     * off; without these calls the next test would find that session still running.
     */
    @After
    public void stop() {
        RuntimeIntelligence.stopApplication();
        RuntimeIntelligence.setOptIn(true);
        RuntimeIntelligence.reset();
    }

    @Test
    public void aSessionQueuesEveryEventKindAsXml() throws Exception {
        QueuedSession.configure();
        Properties properties = new Properties();
        properties.setProperty("screen", "main");
        RuntimeIntelligence.startApplication(properties);
        assertTrue(RuntimeIntelligence.isApplicationStarted());
        // This drops the events of the session start, so the featureStart below is at index 0.
        QueuedSession.awaitStarted();

        RuntimeIntelligence.featureStart("edit", properties);
        RuntimeIntelligence.featureStop("edit");
        RuntimeIntelligence.reportException(new IllegalStateException("example fault"), RuntimeIntelligence.EXCEPTION_CAUGHT);
        RuntimeIntelligence.sendTamperMessage();
        RuntimeIntelligence.sendExpiredMessage(null);
        RuntimeIntelligence.systemProfile();
        RuntimeIntelligence.performanceProbe("after-edit");

        // This polls up to 500 × 10 ms = 5 s. If fewer than seven events are queued by then, it
        // returns them anyway, and the subList calls fail.
        List<Event> events = QueuedSession.awaitQueued(7);
        List<String> kinds = QueuedSession.kinds(events);
        assertEquals(Arrays.asList("FeatureEvent", "FeatureEvent", "ExceptionEvent", "TamperEvent", "ExpiredEvent"),
                kinds.subList(0, 5));
        // The system profile and the performance probe are queued in either order, so their names
        // are compared sorted; the first five keep call order.
        List<String> asynchronous = kinds.subList(5, 7);
        Collections.sort(asynchronous);
        assertEquals(Arrays.asList("PerformanceProbeEvent", "SystemProfileEvent"), asynchronous);

        Event start = events.get(0);
        Event stop = events.get(1);
        String startXml = start.toString();
        // The start event's XML carries the feature name and the property's key and value.
        assertTrue(startXml, startXml.startsWith("<") && startXml.contains("edit") && startXml.contains("screen") && startXml.contains("main"));
        // The stop names the start it closes.
        assertTrue(stop.toString().contains(start.uuid.toString()));
        String fault = events.get(2).toString();
        // The exception event carries the class name, the message and this test class from the
        // stack trace.
        assertTrue(fault, fault.contains("java.lang.IllegalStateException") && fault.contains("example fault")
                && fault.contains(getClass().getName()));
        for (Event event : events) {
            if (event instanceof PerformanceProbeEvent) {
                assertTrue(event.toString().contains("after-edit"));
            }
        }
    }

    @Test
    public void callsOutsideTheRulesQueueNothing() throws Exception {
        // The application has not started yet, so this tick must not be queued.
        RuntimeIntelligence.featureTick("before-start");
        QueuedSession.configure();
        RuntimeIntelligence.setCompanyName("Example Company");
        RuntimeIntelligence.startApplication();
        QueuedSession.awaitStarted();

        // Settings are fixed while the application runs.
        RuntimeIntelligence.setCompanyName("Other Company");
        // The restart shows that the name set while running did not replace the one fixed at
        // start.
        RuntimeIntelligence.stopApplication();
        RuntimeIntelligence.startApplication();
        QueuedSession.awaitStarted();
        assertTrue(QueuedSession.sender().companyLabel.contains("Example Company"));
        // From here, only the stop of an unstarted feature and the first report of the throwable
        // may queue anything: an empty tick, a repeated throwable and calls after opting out add
        // nothing.
        RuntimeIntelligence.featureTick("");
        RuntimeIntelligence.featureStop("never-started");
        Throwable fault = new IllegalArgumentException("once");
        RuntimeIntelligence.reportException(fault, RuntimeIntelligence.EXCEPTION_THROWN);
        RuntimeIntelligence.reportException(fault, RuntimeIntelligence.EXCEPTION_THROWN);
        RuntimeIntelligence.setOptIn(false);
        RuntimeIntelligence.featureTick("opted-out");
        RuntimeIntelligence.systemProfile();
        // This gives an asynchronous system profile time to be queued, if one were going to be,
        // before the exact count is checked.
        Thread.sleep(200);

        List<Event> events = QueuedSession.awaitQueued(2);
        assertEquals(Arrays.asList("FeatureEvent", "ExceptionEvent"), QueuedSession.kinds(events));
        assertTrue(events.get(0).toString().contains("never-started"));
    }

    @Test
    public void theDefaultFlowControllerSendsAtTheSendInterval() throws Exception {
        QueuedSession.configure();
        // With null, the sender uses its default controller, as the check below confirms.
        RuntimeIntelligence.setFlowController(null);
        RuntimeIntelligence.setSendInterval(50);
        RuntimeIntelligence.startApplication();
        AbstractSender sender = QueuedSession.sender();
        RuntimeIntelligence.featureTick("paced");
        // This polls up to 100 × 10 ms = 1 s for the worker to take the tick.
        for (int i = 0; i < 100 && !sender.queue.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The worker took the tick within a few intervals (sending is disabled, so it is dropped).
        assertTrue(sender.queue.isEmpty());
        assertEquals("DefaultFlowController", sender.controller.getClass().getSimpleName());

        // Stopped and started again, the sender takes a new worker that goes on sending.
        sender.stop();
        sender.start(null);
        RuntimeIntelligence.featureTick("restarted");
        for (int i = 0; i < 100 && !sender.queue.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(sender.queue.isEmpty());

        // An envelope without events keeps the header and body it wraps.
        StringBuffer envelope = new StringBuffer();
        // The events argument is empty here.
        new Envelope(new Uuid(), "<a/>", "<b/>", "").writeTag(envelope);
        assertTrue(envelope.toString(), envelope.toString().contains("<a/><b/>"));
    }

    @Test
    public void invalidIdsStartNoSession() {
        QueuedSession.configure();
        RuntimeIntelligence.setCompanyId("not-a-uuid");
        RuntimeIntelligence.startApplication();
        // A company ID that is not a UUID leaves the session unstarted.
        assertFalse(RuntimeIntelligence.isApplicationStarted());
    }
}
