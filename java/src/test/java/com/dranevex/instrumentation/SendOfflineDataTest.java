package com.dranevex.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SendOfflineDataTest {

    @Test
    public void sendingStopsAtTheOfflineStore() throws Exception {
        SendOfflineData sender = new SendOfflineData("8B1D6E02-94C3-4A7F-B5E8-21D0C9F3A744", false, "127.0.0.1:9/collect");
        try {
            sender.run();
            fail("the offline store opened");
        } catch (ExceptionInInitializerError stopped) {
            // The store's directory comes from a system property whose hidden key is empty.
            assertTrue(stopped.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void processRuntimeInfoPrintsTheCount() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            com.dranevex.instrumentation.impl.ProcessRuntimeInfo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The tool it asks is a hidden string: nothing answers, the count stays 0.
        assertEquals("0", printed.toString().trim());
    }
}
