/*
 * Tests, through JUnit, that the example session reaches a local CollectionServer through
 * whichever Platform SupportKitLoader picks. The helper report starts a server, then runs
 * J2meExample.run against it. It waits until the gathered POST bodies hold both the app start and
 * the app stop, checks each request's method and headers, then checks that the joined bodies
 * contain every expected fragment. The BlackBerry tests also check the path suffix, the three
 * event-sink log levels written to System.err, the device key and id bytes, and that reports
 * attached outside a start/stop pair are dropped. Each test stops its server in a finally block.
 */
package com.dranevex.instrumentation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import collector.CollectionServer;
import example.J2meExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

public class BlackBerryPlatformTest {

    /**
     * Concatenates the bodies in list order with no separator; an empty list gives the empty
     * string.
     */
    static String bodies(List<CollectionServer.Request> requests) {
        StringBuilder bodies = new StringBuilder();
        for (CollectionServer.Request r : requests) {
            bodies.append(r.body);
        }
        return bodies.toString();
    }

    /** Runs the example against a collection-server stand-in and returns what reached it. */
    static List<CollectionServer.Request> report(Class<?> expectedPlatform) throws Exception {
        // Started with port 0, the server's real address is read back through getAddress rather
        // than assumed.
        CollectionServer server = CollectionServer.start(0, null);
        try {
            Platform platform = J2meExample.run(server.getAddress() + "/collect");
            // Confirms which Platform implementation SupportKitLoader chose, so the same helper
            // tells the BlackBerry and plain J2ME runs apart.
            assertEquals(expectedPlatform, platform.getClass());
            String[] expected = {"<company id=\"" + J2meExample.COMPANY_ID + "\" name=\"Example Company\"/>",
                "<application id=\"" + J2meExample.APPLICATION_ID + "\" name=\"Example\" version=\"1.0\"",
                "<app-start ", "<session-start ", "name=\"open\" event=\"tick\"", "name=\"edit\" event=\"start\"",
                "name=\"edit\" event=\"stop\"", "<fault ", "exceptionType=\"java.lang.IllegalStateException\" message=\"example fault\"",
                "<performance-probe ", "<system-profile ", "<tamper ", "<session-stop ", "<app-stop ",
                "src-lang-ver=\"0.0 (CLDC-1.1/MIDP-2.0)\"", "<property name=\"screen\" value=\"main\"/>"};
            // The worker's batch and the one that stop flushes may come as one POST or as two.
            List<CollectionServer.Request> requests = server.await(1, 5000);
            // Polls at most 50 more times, each await asking for one more request than already
            // received, until the joined bodies hold both the app-start and the app-stop element.
            for (int i = 0; i < 50 && !(bodies(requests).contains("<app-start ") && bodies(requests).contains("<app-stop ")); i++) {
                requests = server.await(requests.size() + 1, 100);
            }
            // Every request, not only the first, must carry the company and application ids, the
            // agent header and the UTF-8 XML content type.
            for (CollectionServer.Request r : requests) {
                assertEquals("POST", r.method);
                assertEquals(J2meExample.COMPANY_ID, r.headers.get("X-RI-CID"));
                assertEquals(J2meExample.APPLICATION_ID, r.headers.get("X-RI-AID"));
                assertEquals(platform.getAgentName() + "/7.4.0.46", r.headers.get("X-RI-API"));
                assertEquals("text/xml;charset=utf-8", r.headers.get("Content-Type"));
            }
            // Fragments are matched against all bodies joined, so which POST carried each one does
            // not matter; on failure the assertion message prints the whole text.
            String all = bodies(requests);
            for (String part : expected) {
                assertTrue(part + " in " + all, all.contains(part));
            }
            return requests;
        } finally {
            server.stop();
        }
    }

    @Test
    public void reportsEveryEventKindThroughTheBlackBerryPlatform() throws Exception {
        List<CollectionServer.Request> requests = report(DefaultSupportKit.class);
        // On this platform the collect path gains ";deviceside=false", unlike the plain J2ME run,
        // whose path ends in "/collect".
        assertTrue(requests.get(0).path.endsWith("/collect;deviceside=false"));
        // The OS product code is null: it is left out instead of failing the app start and stop.
        assertTrue(bodies(requests).contains("<os name=\"BlackBerry\""));

        // System.err is swapped for a buffer so the sink's output can be matched, and restored in
        // finally so a failing call cannot leave later tests writing into the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            SupportKitLoader.getPlatform().getEventSink().logError("sink check");
            SupportKitLoader.getPlatform().getEventSink().logWarning("sink check");
            SupportKitLoader.getPlatform().getEventSink().logInfo("sink check");
        } finally {
            System.setErr(err);
        }
        // Error, warning and information levels of the device event log.
        String entry = "PA--?\\d+ \\[%d\\] sink check\\s*";
        assertTrue(log.toString(), log.toString().matches(String.format(entry + entry + entry, 2, 3, 4)));
    }

    @Test
    public void deviceKeyAndIdBytesComeFromTheDevice() {
        // The cast holds only when the BlackBerry kit was loaded, as the first test's platform
        // check confirms.
        DefaultSupportKit kit = (DefaultSupportKit) SupportKitLoader.getPlatform();
        int id = net.rim.device.api.system.DeviceInfo.getDeviceId();
        // Unmasked, the key is an empty bracket pair followed by the device id in lower-case hex,
        // e.g. id 0x1A2B gives "[][1a2b]".
        assertEquals("[][" + Integer.toHexString(id) + "]", kit.getDeviceKey());
        byte[] bytes = kit.getDeviceIdBytes();
        // The first byte is the id's top byte with its lowest bit set, the fourth its low byte;
        // e.g. id 0x12345678 gives 0x13 and 0x78.
        assertEquals((byte) ((id >> 24 | 1) & 0xFF), bytes[0]);
        assertEquals((byte) id, bytes[3]);
        // The flag is cleared again in finally so later tests see the unmasked key and host name.
        kit.setOmitPersonalInfo(true);
        try {
            // Personal data masked: the key is the resolved id instead, the host name "N/A".
            assertEquals(kit.resolveId(), kit.getDeviceKey());
            assertEquals("N/A", kit.getHostInfo().name);
        } finally {
            kit.setOmitPersonalInfo(false);
        }
    }

    @Test
    public void messagesOutsideTheSessionAreDropped() throws Exception {
        CollectionServer server = CollectionServer.start(0, null);
        try {
            Platform platform = SupportKitLoader.getPlatform();
            ReportSession session = platform.createReportSession(new CompanyInfo("c", "c1"),
                    new ApplicationInfo("a1", "a", "1", "t", "i"), new J2meExample.FixedInterval(),
                    platform.createConnectionFactory(false, server.getAddress() + "/x"));
            Uuid id = session.getSessionId();
            // Attached before start, this tamper report must not reach the server.
            session.attachReport(new TamperReport(id, null));
            session.start(new MessageContext(id, null, null));
            session.attachReport(new SessionStartMessage(id, null));
            session.stop();
            // Attached after stop, the session-stop message is dropped too, and the second stop on
            // an already stopped session must not fail.
            session.attachReport(new SessionStopMessage(id, null));
            session.stop();
            // Started again, the session takes a new thread and sends again.
            session.start(new MessageContext(id, null, null));
            session.attachReport(new FeatureEvent(id, "again", null, FeatureEvent.TICK));
            session.stop();
            // Rereads the received requests until the restarted session's "again" event shows up,
            // for at most 50 more rounds.
            String all = bodies(server.await(1, 5000));
            for (int i = 0; i < 50 && !all.contains("\"again\""); i++) {
                all = bodies(server.await(Integer.MAX_VALUE, 100));
            }
            // Only messages attached between a start and its stop are sent: the session start and
            // the restarted event, never the tamper report or the session stop.
            assertTrue(all.contains("<session-start ") && all.contains("\"again\""));
            assertTrue(!all.contains("<tamper ") && !all.contains("<session-stop "));
        } finally {
            server.stop();
        }
    }
}
