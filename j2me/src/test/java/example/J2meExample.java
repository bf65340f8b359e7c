/*
 * Drives one reporting session end to end. The run method fills in the device system properties
 * that are missing and takes the platform SupportKitLoader picks. It then builds a connection
 * factory and a report session, attaches one report of each kind between start and stop, and
 * returns the platform for its caller to inspect. The main method reports to its first argument or
 * a local default address, and FixedInterval is the flow controller that both the example and the
 * tests use.
 */
package example;

import com.dranevex.instrumentation.FlowController;
import com.dranevex.instrumentation.impl.AppStopEvent;
import com.dranevex.instrumentation.impl.ApplicationInfo;
import com.dranevex.instrumentation.impl.CompanyInfo;
import com.dranevex.instrumentation.impl.ConnectionFactory;
import com.dranevex.instrumentation.impl.FaultEvent;
import com.dranevex.instrumentation.impl.FeatureEvent;
import com.dranevex.instrumentation.impl.MessageContext;
import com.dranevex.instrumentation.impl.PerformanceProbeEvent;
import com.dranevex.instrumentation.impl.Platform;
import com.dranevex.instrumentation.impl.ReportSession;
import com.dranevex.instrumentation.impl.SessionStartMessage;
import com.dranevex.instrumentation.impl.SessionStopMessage;
import com.dranevex.instrumentation.impl.SupportKitLoader;
import com.dranevex.instrumentation.impl.SystemProfile;
import com.dranevex.instrumentation.impl.TamperReport;
import com.dranevex.instrumentation.impl.Uuid;

import java.util.Date;
import java.util.Hashtable;

/**
 * An application's part on a J2ME device: reports one session with every kind of event to the
 * collection server given as "host:port/path". With the BlackBerry API on the class path the
 * BlackBerry platform serves, without it the plain J2ME one.
 */
public final class J2meExample {
    public static final String COMPANY_ID = "0f2a7c38-5d41-4e6b-9a10-3c7e8d2b4f61";
    public static final String APPLICATION_ID = "8b1d6e02-94c3-4a7f-b5e8-21d0c9f3a744";

    public static void main(String[] args) throws Exception {
        Platform platform = run(args.length > 0 ? args[0] : "127.0.0.1:8080/collect");
        System.out.println("reported through " + platform.getAgentName() + "/" + platform.getAgentVersion());
    }

    public static Platform run(String server) throws Exception {
        // What a device's runtime would set.
        setIfAbsent("microedition.configuration", "CLDC-1.1");
        setIfAbsent("microedition.profiles", "MIDP-2.0");
        setIfAbsent("microedition.locale", "en-US");
        setIfAbsent("microedition.platform", "j2me");

        Platform platform = SupportKitLoader.getPlatform();
        platform.setInForeground(true);
        // The BlackBerry platform turns this address into a path ending in ";deviceside=false",
        // while the plain one leaves it as given.
        ConnectionFactory connection = platform.createConnectionFactory(false, server);
        ReportSession session = platform.createReportSession(new CompanyInfo("Example Company", COMPANY_ID),
                new ApplicationInfo(APPLICATION_ID, "Example", "1.0", "MIDlet", "1"), new FixedInterval(), connection);
        Uuid id = session.getSessionId();
        // One properties table is shared by the context and every report, which yields the
        // screen=main property element the test expects.
        Hashtable properties = new Hashtable();
        properties.put("screen", "main");

        // start must come before any attachReport, since reports attached outside a start/stop
        // pair are dropped, as messagesOutsideTheSessionAreDropped checks.
        session.start(new MessageContext(id, null, properties));
        session.attachReport(new SessionStartMessage(id, properties));
        session.attachReport(new FeatureEvent(id, "open", properties, FeatureEvent.TICK));
        session.attachReport(new FeatureEvent(id, "edit", properties, FeatureEvent.START));
        session.attachReport(new FeatureEvent(id, "edit", properties, FeatureEvent.STOP));
        session.attachReport(new FaultEvent(id, FaultEvent.CAUGHT, new IllegalStateException("example fault"), properties));
        session.attachReport(new PerformanceProbeEvent(id, "after-edit", properties));
        session.attachReport(new SystemProfile(id, properties));
        session.attachReport(new TamperReport(id, properties));
        session.attachReport(new SessionStopMessage(id, properties));
        session.attachReport(new AppStopEvent(id, properties));
        // Anything attached after this stop would be dropped, so every report must be attached
        // above.
        session.stop();
        return platform;
    }

    /**
     * Only a missing property is set; an empty string counts as present.
     */
    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    /** Sends every second, drops nothing, always transmits; stored batches never expire. */
    public static final class FixedInterval implements FlowController {
        /**
         * Always a 1000 wait whatever the queue size or time taken; FlowController documents the
         * value as milliseconds, so one send per second.
         */
        public int control(int messageCount, long fullnessTime) {
            return 1000;
        }

        public int messagesToDrop(int messageCount) {
            return 0;
        }

        public boolean okToTransmit() {
            return true;
        }

        public void onSend(boolean ok) {
        }

        /**
         * Returning false means no stored batch is discarded, whatever its age or number of
         * failures.
         */
        public boolean hasBatchExpired(Date timestamp, int sequentialFailures) {
            return false;
        }
    }
}
