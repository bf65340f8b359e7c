/*
 * Reuses BlackBerryPlatformTest.report with DefaultEnvironment as the expected platform, then
 * checks what the plain J2ME environment adds: no suffix on the collect path, a user element
 * holding the hex-encoded device key, an "unknown" OS with zero service-pack numbers, and "J2ME"
 * as the source language.
 */
package com.dranevex.instrumentation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import collector.CollectionServer;

import java.util.List;

import org.junit.Test;

/** Runs without the BlackBerry API on the class path (its own surefire execution). */
public class PlainJ2mePlatformTest {

    @Test
    public void reportsEveryEventKindThroughThePlainJ2mePlatform() throws Exception {
        List<CollectionServer.Request> requests = BlackBerryPlatformTest.report(DefaultEnvironment.class);
        assertTrue(requests.get(0).path.endsWith("/collect"));
        DefaultEnvironment env = (DefaultEnvironment) SupportKitLoader.getPlatform();
        String user = XmlElementAccess.hex(env.getDeviceKey());
        String all = BlackBerryPlatformTest.bodies(requests);
        assertTrue(all, all.contains("<user name=\"" + user + "\"/>"));
        assertTrue(all, all.contains("<os name=\"unknown\" sp-major=\"0\" sp-minor=\"0\"/>"));
        assertTrue(all, all.contains("src-lang=\"J2ME\""));
        // Here the device key is just the environment's hashCode in hex, so it holds no device
        // data.
        assertEquals(Integer.toHexString(env.hashCode()), env.getDeviceKey());
    }

    /** Reaches XmlElement's own hex encoding. */
    static final class XmlElementAccess extends XmlElement {
        /**
         * Subclassing XmlElement is what lets this static helper call toHex; the class is never
         * instantiated, so its empty writeBody never runs.
         */
        static String hex(String text) {
            return toHex(text);
        }

        protected void writeBody(StringBuffer buffer) {
        }
    }
}
