/*
 * Runs the example web application in an embedded Tomcat, in the same JVM as the test, against a
 * local collection server on a free port. It fetches pages over HTTP, so the JSP tags and the test
 * share RuntimeIntelligence's static state. First, index.jsp for each visitor starts and ends a
 * session within one request. Then, with a session the test has started, feature.jsp is fetched
 * twice to show that each queued event carries only its own request's property.
 */
package com.dranevex.instrumentation.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import collector.CollectionServer;
import com.dranevex.instrumentation.RuntimeIntelligence;
import com.dranevex.instrumentation.impl.Event;
import com.dranevex.instrumentation.impl.QueuedSession;
import example.JspExample;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/** The tags in a servlet container, as the example page uses them. */
public class TaglibTest {

    /**
     * This asserts status 200, then reads the whole body: the delimiter \A matches only at the
     * start of input, so next() returns everything.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void theExamplePageReportsEachRequestWithItsOwnProperties() throws Exception {
        CollectionServer server = CollectionServer.start(0, null);
        // Port 0 makes Tomcat pick a free port, read back below with getLocalPort. start also
        // disables sending and the offline store.
        Tomcat tomcat = JspExample.start(0, server.getAddress() + "/collect", new File("src/test/webapp"), new File("target/tomcat"));
        try {
            RuntimeIntelligence.setFlowController(new QueuedSession.HoldingFlowController());
            String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/";
            for (String visitor : new String[] {"ann", "bob"}) {
                String page = get(base + "index.jsp?visitor=" + visitor);
                assertTrue(page, page.contains("Session running: true"));
                assertTrue(page, page.contains("Reported to " + server.getAddress() + "/collect for visitor " + visitor));
                // The page has already stopped its session, so none is left running between
                // requests.
                assertFalse(RuntimeIntelligence.isApplicationStarted());
            }

            // A running session: each request's feature tick carries only its own property,
            // though the container reuses the tag handler.
            QueuedSession.configure();
            RuntimeIntelligence.startApplication();
            QueuedSession.awaitStarted();
            get(base + "feature.jsp?k=first");
            get(base + "feature.jsp?k=second");
            List<Event> events = QueuedSession.awaitQueued(2);
            assertEquals(Arrays.asList("FeatureEvent", "FeatureEvent"), QueuedSession.kinds(events));
            assertTrue(events.get(0).toString().contains("first"));
            String second = events.get(1).toString();
            // The second event must not contain the first request's property.
            assertTrue(second, second.contains("second") && !second.contains("first"));
            RuntimeIntelligence.stopApplication();
            // Sending is disabled, so the server has received nothing.
            assertEquals(0, server.getRequests().size());
        } finally {
            // This runs even on failure; Tomcat is stopped and destroyed before the server it
            // reports to.
            tomcat.stop();
            tomcat.destroy();
            server.stop();
        }
    }
}
