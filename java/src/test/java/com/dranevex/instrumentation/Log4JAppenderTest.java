/*
 * Runs the library as a log4j appender: the example properties, with three appender settings
 * overridden, configure log4j, and configuring alone starts the application. An info line and an
 * error line each become a FeatureEvent naming the logger and message, and the error's throwable
 * adds an ExceptionEvent. Shutting log4j down stops the application.
 */
package com.dranevex.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranevex.instrumentation.impl.Event;
import com.dranevex.instrumentation.impl.QueuedSession;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

public class Log4JAppenderTest {

    @Test
    public void log4jDrivesASession() throws Exception {
        Properties config = new Properties();
        config.load(getClass().getResourceAsStream("/log4j-example.properties"));
        // The overrides turn sending and offline mode off and name the flow controller by its full
        // class name, since log4j properties carry only text.
        config.setProperty("log4j.appender.ri.sendDisabled", "true");
        config.setProperty("log4j.appender.ri.supportOfflineMode", "false");
        config.setProperty("log4j.appender.ri.flowController", QueuedSession.HoldingFlowController.class.getName());
        PropertyConfigurator.configure(config);
        assertTrue(RuntimeIntelligence.isApplicationStarted());
        QueuedSession.awaitStarted();

        Logger.getLogger("example.Editor").info("opened");
        Logger.getLogger("example.Editor").error("save failed", new IOException("disk full"));
        List<Event> events = QueuedSession.awaitQueued(3);
        assertEquals(Arrays.asList("FeatureEvent", "FeatureEvent", "ExceptionEvent"), QueuedSession.kinds(events));
        String tick = events.get(0).toString();
        // The tick holds "logger: message" and also this test class's name.
        assertTrue(tick, tick.contains("example.Editor: opened") && tick.contains(getClass().getName()));
        assertTrue(events.get(1).toString().contains("example.Editor: save failed"));
        String fault = events.get(2).toString();
        // The throwable's class and message both appear in the exception event.
        assertTrue(fault, fault.contains("java.io.IOException") && fault.contains("disk full"));

        // Shutting log4j down closes the appender, which stops the application.
        LogManager.shutdown();
        assertFalse(RuntimeIntelligence.isApplicationStarted());
    }
}
