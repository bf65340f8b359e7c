package com.dranevex.instrumentation.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.dranevex.instrumentation.RuntimeIntelligence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The Android platform under Robolectric, with an Activity that Robolectric builds. The platform's
 * hidden names are the stand-in's opaque names ("s035"), so each test shows where one stops a job.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {
    private Activity activity;
    private DeviceInfoProvider platform;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = (DeviceInfoProvider) PlatformFactory.getInstance();
    }

    @Test
    public void sessionStartStoresTheInstanceIdThenStopsAtTheHiddenBaseUrl() {
        // The hasher found its digest: the text comes back hashed, not as its plain bytes.
        assertFalse(new String(platform.hash("device")).equals("device"));
        QueuedSession.configure();
        RuntimeIntelligence.setSendDisabled(false);
        assertFalse(RuntimeIntelligence.isApplicationStarted());

        RuntimeIntelligence.startApplication(activity, null);
        // openConnection puts the hidden base URL before the endpoint; the facade logs the
        // MalformedURLException through the platform's logger and starts no session.
        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("s023");
        assertEquals(1, errors.size());
        assertEquals(android.util.Log.ERROR, errors.get(0).type);
        assertEquals("java.net.MalformedURLException: unknown protocol: s125127.0.0.1", errors.get(0).msg);
        assertFalse(RuntimeIntelligence.isApplicationStarted());

        // Before that, the start asked for the instance: a new id is stored in "s001" under "s118" ...
        String stored = activity.getSharedPreferences("s001", Context.MODE_PRIVATE).getString("s118", null);
        assertTrue(Uuid.isValid(stored));
        assertEquals(stored, platform.getIdentity());
        // ... and loadId reads "s035" under "s026", where nothing is: the instance stays unknown.
        assertEquals(Collections.emptyMap(), activity.getSharedPreferences("s035", Context.MODE_PRIVATE).getAll());
        assertNull(platform.getPersistedId());

        RuntimeIntelligence.featureTick("feature");
        RuntimeIntelligence.systemProfile();
        RuntimeIntelligence.stopApplication();
        assertFalse(RuntimeIntelligence.isApplicationStarted());
        assertEquals(1, ShadowLog.getLogsForTag("s023").size());
    }

    @Test
    public void systemProfileStopsAtTheHiddenWindowServiceName() {
        platform.setContext(activity);
        try {
            new SystemProfileEvent(null, null);
            fail("profiled");
        } catch (NullPointerException stopped) {
            // getSystemService with the hidden service name answers null.
            assertEquals("getDisplayInfo", stopped.getStackTrace()[0].getMethodName());
        }
        // The parts that answer.
        // A volume over 2 GB: 8 GB, 3.2 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 800000, 800000);
        StorageVolume data = platform.getStorageVolumes()[0];
        assertEquals("/data", data.name);
        assertEquals(2000000L * 4096, data.size);
        assertEquals(800000L * 4096, data.free);
        assertEquals(4, platform.getStorageVolumes().length);
        assertEquals("robolectric", platform.getManufacturerModel().name);
        assertEquals(Runtime.getRuntime().availableProcessors(), platform.getProcessors().length);
        assertEquals(android.os.Build.CPU_ABI, platform.getProcessors()[0].model);
        assertEquals("GMT", platform.getCalendar().getTimeZone().getID());
        assertEquals("", platform.getOsInfo().hostName);
    }

    @Test
    public void offlineStoreIsMadeInTheFilesFolderAndStopsAtHiddenNames() throws Exception {
        platform.setContext(activity);
        Uploader store = platform.createUploader("app", new QueuedSession.HoldingFlowController());
        File directory = new File(new File(activity.getFilesDir(), "s053"), "APP");
        assertEquals(directory, store.getSnapshot());
        assertTrue(directory.isDirectory());
        try {
            // A message's file name pads its time with a hidden text that is too short for it.
            store.upload("dest", System.currentTimeMillis(), new ByteArrayInputStream("<m/>".getBytes()));
            fail("stored");
        } catch (StringIndexOutOfBoundsException stopped) {
            boolean padding = false;
            for (StackTraceElement frame : stopped.getStackTrace()) {
                padding |= frame.getMethodName().equals("encodeTimestamp");
            }
            assertTrue(padding);
        }
        assertArrayEquals(new String[0], directory.list());
        try {
            store.processQueue(null);
            fail("locked");
        } catch (IllegalArgumentException stopped) {
            // The lock file's access mode is hidden.
            assertTrue(stopped.getMessage().contains("\"s084\""));
        }
    }

    @Test
    public void dialogsOnTheActivity() {
        platform.recordStart(activity, null);
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("s046", shadowOf(start).getMessage().toString());
        assertEquals("s010", start.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(start.isShowing());
        assertTrue(activity.isFinishing());

        Date end = new Date(0);
        platform.recordEnd(activity, end);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("s087" + DateFormat.getDateInstance(DateFormat.LONG).format(end), shadowOf(expired).getMessage().toString());
        assertEquals("s027", expired.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        NamedPair payload = new NamedPair(null, null);
        assertTrue(platform.handleFailure(activity, new IllegalStateException("broken"), payload));
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        // Shown in the activity's window: the application context has none.
        assertSame(activity, ((ContextWrapper) failure.getContext()).getBaseContext());
        assertEquals("s086s065s068broken\ns060s031s041", shadowOf(failure).getMessage().toString());
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payload.enabled);

        platform.handleFailure(activity, new Error(), payload);
        failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(failure).getMessage().toString().startsWith("s086s065s086s068java.lang.Error\n"));
        assertEquals("s077", failure.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        failure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(payload.enabled);
    }
}
