package com.dranevex.instrumentation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import collector.CollectionServer;
import com.dranevex.instrumentation.RuntimeIntelligence;
import example.JavaExample;

import java.net.ProtocolException;

import org.junit.Test;

/** The example on a plain JVM, through the Java SE platform, against the collection-server stand-in. */
public class JavaSePlatformTest {

    @Test
    public void theExampleStopsAtTheHiddenStrings() throws Exception {
        CollectionServer server = CollectionServer.start(0, null);
        try {
            Platform platform = PlatformFactory.getInstance();
            assertSame(JavaSePlatform.class, platform.getClass());
            try {
                JavaExample.main(new String[] {server.getAddress() + "/collect"});
                fail("the session started");
            } catch (ExceptionInInitializerError stopped) {
                // The offline store's directory comes from a system property whose hidden key is
                // empty: PropertyDirectoryLocator can't initialise, and startApplication throws.
                assertTrue(stopped.getCause() instanceof IllegalArgumentException);
                assertEquals(PropertyDirectoryLocator.class.getName(), stopped.getCause().getStackTrace()[2].getClassName());
            }
            assertFalse(RuntimeIntelligence.isApplicationStarted());

            // The connection the session would send through is the server's URL; its hidden
            // request method stops the POST before anything is sent.
            Connector connector = platform.openConnection(false, server.getAddress() + "/collect");
            assertEquals("http://" + server.getAddress() + "/collect", connector.getEndpoint());
            assertEquals("https://h/p", platform.openConnection(true, "h/p").getEndpoint());
            try {
                connector.connect("<messages/>", "vendor", JavaExample.APPLICATION_ID, "descriptor", "session");
                fail("posted");
            } catch (IllegalStateException stopped) {
                assertTrue(stopped.getCause() instanceof ProtocolException);
            }
            Thread.sleep(200);
            assertEquals(0, server.getRequests().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void callerLocationAndMaskedHost() {
        JavaSePlatform platform = (JavaSePlatform) PlatformFactory.getInstance();
        KeyValuePair caller = platform.lookupTrace(0);
        assertEquals(getClass().getName(), caller.key);
        assertEquals("callerLocationAndMaskedHost", caller.value);
        // With personal information omitted, the host is neither named nor addressed.
        JavaSePlatform masked = new JavaSePlatform("v");
        masked.setOmitPersonalInfo(true);
        assertEquals("127.0.0.1", masked.getLocation().name);
        assertEquals(masked.idPrefix, masked.getLocation().hash);
    }
}
