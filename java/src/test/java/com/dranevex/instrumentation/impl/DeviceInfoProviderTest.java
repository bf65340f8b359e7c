package com.dranevex.instrumentation.impl;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.dranevex.instrumentation.RuntimeIntelligence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Android platform under Robolectric, as the facade reaches it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {

    @Test
    public void theAndroidPlatformStopsAtItsHiddenDigestName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            RuntimeIntelligence.startApplication(activity, null);
            fail("the facade loaded");
        } catch (StackOverflowError stopped) {
            // DeviceInfoProvider's MessageHasher asks for a digest by a hidden name; on the
            // failure it logs through PlatformFactory.getInstance(), which builds the platform
            // again: the platform never finishes building.
            boolean hasher = false;
            for (StackTraceElement frame : stopped.getStackTrace()) {
                hasher |= frame.getClassName().equals(MessageHasher.class.getName());
            }
            if (!hasher) {
                throw stopped;
            }
        }
    }
}
