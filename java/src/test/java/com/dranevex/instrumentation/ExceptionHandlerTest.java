/*
 * Starts an application whose session is queued in memory and installs the uncaught-exception
 * handlers in turn, letting a thread die under each. Each death must be queued as an
 * ExceptionEvent carrying its message, in the order the threads died.
 */
package com.dranevex.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranevex.instrumentation.impl.Event;
import com.dranevex.instrumentation.impl.QueuedSession;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ExceptionHandlerTest {

    @After
    public void stop() {
        // Stops the application after each test, so the next one starts from none.
        RuntimeIntelligence.stopApplication();
    }

    /**
     * The JVM runs the uncaught-exception handler on the dying thread before it ends, so by the
     * time join returns the report has been made.
     */
    private static void dieOnThread(String message) throws InterruptedException {
        Thread thread = new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException(message);
            }
        };
        thread.start();
        thread.join();
    }

    @Test
    public void uncaughtExceptionsAreReported() throws Exception {
        QueuedSession.configure();
        RuntimeIntelligence.startApplication();
        QueuedSession.awaitStarted();

        ExceptionHandler.addDefaultUncaughtExceptionHandler();
        dieOnThread("uncaught without prompt");
        // Where no dialog can be shown (a headless VM), the prompting handler reports as opted in.
        ExceptionHandler.addDefaultUncaughtExceptionDialog(null);
        dieOnThread("uncaught, no dialog");
        // showDialog sends only what the user agrees to: without a dialog, nothing.
        ExceptionHandler.showDialog(new IllegalStateException("shown"));
        // Waits before reading the queue, so that an event queued late by the calls above would
        // already be there.
        Thread.sleep(200);

        List<Event> events = QueuedSession.awaitQueued(2);
        assertEquals(Arrays.asList("ExceptionEvent", "ExceptionEvent"), QueuedSession.kinds(events));
        // Events keep the order of the thread deaths.
        assertTrue(events.get(0).toString().contains("uncaught without prompt"));
        assertTrue(events.get(1).toString().contains("uncaught, no dialog"));
    }
}
