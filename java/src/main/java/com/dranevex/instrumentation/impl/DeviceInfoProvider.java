/*
 * Supplies the Android side of Platform. It reads device facts (display, storage, processors, VM
 * version, network location and identity) from Android and Java APIs, and builds the report
 * sender, HTTP connection and file uploader. It also shows alert dialogs for start, end and
 * failure prompts. Most queries need the Context passed to setContext, so that call must come
 * first; until then they return empty or default values. The inherited omitPersonalInfo flag and
 * the fullDataMode switch limit what personal and storage data is gathered.
 */
package com.dranevex.instrumentation.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.dranevex.instrumentation.FlowController;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfoProvider extends AbstractIdProvider implements Platform {
    /**
     * Logger returned by getLogger; each message goes to Logcat through LogcatLogger.
     */
    private final Logger logger = new LogcatLogger(StringTable.toString("", 23));
    /**
     * Zone used by getCalendar; each call builds a new Calendar in this zone with US locale rules.
     */
    private final TimeZone timeZone = TimeZone.getTimeZone(StringTable.toString("", 42));

    /**
     * openConnection picks this base when secure is true, and baseUrl otherwise.
     */
    private final String secureBaseUrl = StringTable.toString("", 125);
    private final String baseUrl = StringTable.toString("", 70);
    /**
     * defaultHost fills the first location slot when no local address is found. defaultAddress
     * fills the second slot in that case and also when personal info is omitted.
     */
    private final String defaultHost = StringTable.toString("", 15);
    private final String defaultAddress = StringTable.toString("", 84);
    private final String platformName;
    private final String separator = " ";
    /**
     * System property keys that getOsInfo reads for the VM version and vendor.
     */
    private final String versionPropertyKey = StringTable.toString("", 2);
    private final String vendorPropertyKey = StringTable.toString("", 107);
    /**
     * cpuNamePrefix plus the core index forms each processor id, and cpuType is the vendor given
     * for every core.
     */
    private final String cpuNamePrefix = StringTable.toString("", 6);
    private final String cpuType = StringTable.toString("", 54);
    private final String appKey;
    private final StringHasher digester;

    /**
     * Starts true; when false, getStorageVolumes reports no volumes.
     */
    private boolean fullDataMode = true;
    /**
     * Application-level Context given through setContext. setContext, getDisplayInfo, getVideoInfo
     * and getIdentity access it under this object's lock.
     */
    private Context context;
    /**
     * Filled by the first getLocation call and returned unchanged afterwards, so later changes to
     * the network or to omitPersonalInfo are not reflected.
     */
    private LocationInfo systemInfo = null;

    /**
     * productId is kept as appKey and returned by getVendorName, while the product name is a fixed
     * string-table entry.
     */
    public DeviceInfoProvider(String productId) {
        super();

        platformName = StringTable.toString("", 105);
        appKey = productId;
        digester = new StringHasher();
    }

    public Logger getLogger() {
        return logger;
    }

    public String getProductName() {
        return platformName;
    }

    public String getVendorName() {
        return appKey;
    }

    public Calendar getCalendar() {
        return Calendar.getInstance(timeZone, Locale.US);
    }

    public void setFullDataMode(boolean flag) {
        this.fullDataMode = flag;
    }

    /**
     * An Activity is swapped for its application context, so the Activity itself is not retained.
     * null clears the context, and any other non-Context object leaves the current one unchanged.
     */
    public void setContext(Object hint) {
        synchronized (this) {
            if (hint == null) {
                context = null;
            } else if (hint instanceof Activity) {
                context = ((Activity) hint).getApplicationContext();
            } else if (hint instanceof Context) {
                context = (Context) hint;
            }
        }
    }

    public Sender createReportSource(CompanyInfo company, ApplicationDescriptor application,
                                     FlowController flowController, Connector connector) {
        return new BufferedFlusher(company, application, flowController, connector);
    }

    /**
     * The request URL is appended to the chosen base with no separator added, so any separator
     * must already be in one of the two parts. A result that is not a valid URL throws
     * MalformedURLException.
     */
    public Connector openConnection(boolean secure, String requestUrl) throws MalformedURLException {
        String baseUrl = secure ? secureBaseUrl : this.baseUrl;
        return new HttpTransport(new URL(baseUrl + requestUrl));
    }

    /**
     * Passes the context current at this call; if none is set, the store gets no files directory.
     */
    public Uploader createUploader(String rootContext, FlowController flowControl) {
        return new InternalFileStore(rootContext, this.context, flowControl);
    }


    /**
     * Without a context every value stays at its default: a null name and zero sizes and rate. The
     * refresh rate is truncated to an int, e.g. 59.94 Hz becomes 59. The name is the display id in
     * decimal, e.g. id 0 gives "0".
     */
    public DisplayInfo getDisplayInfo() {
        int id = 0;
        int screenWidth = 0;
        int screenHeight = 0;
        int refreshRate = 0;
        String name = null;
        synchronized (this) {
            if (this.context != null) {
                WindowManager wm = (WindowManager) this.context.getSystemService(StringTable.toString("", 99));
                Display display = wm.getDefaultDisplay();
                id = display.getDisplayId();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
                refreshRate = (int) display.getRefreshRate();
                name = Integer.toString(id);
            }
        }
        return new DisplayInfo(name, screenWidth, screenHeight, refreshRate);
    }

    /**
     * Only the display id is looked up, and it is used as the name; both numeric fields are always
     * 0.
     */
    public VideoInfo getVideoInfo() {
        int id = 0;
        String name = null;
        synchronized (this) {
            if (this.context != null) {
                WindowManager wm = (WindowManager) this.context.getSystemService(StringTable.toString("", 75));
                Display display = wm.getDefaultDisplay();
                id = display.getDisplayId();
                name = Integer.toString(id);
            }
        }
        return new VideoInfo(name, 0L, 0L);
    }


    /**
     * Probes the data, system root, download cache and external storage directories in that order.
     * Any directory that is null or fails to stat is left out, so the array may hold fewer than
     * four entries.
     */
    public StorageVolume[] getStorageVolumes() {
        ArrayList<StorageVolume> list = new ArrayList<StorageVolume>();
        if (fullDataMode) {
            addStorageInfo(list, Environment.getDataDirectory());
            addStorageInfo(list, Environment.getRootDirectory());
            addStorageInfo(list, Environment.getDownloadCacheDirectory());
            addStorageInfo(list, Environment.getExternalStorageDirectory());
        }
        return list.toArray(new StorageVolume[list.size()]);
    }

    /**
     * With personal info omitted, idPrefix and defaultAddress are used without touching the
     * network. Otherwise the local address supplies its host name and its textual IP, with the
     * defaults as fallback when no address is found. The default locale string (e.g. en_US) and
     * Build.VERSION.RELEASE complete the record.
     */
    public LocationInfo getLocation() {
        if (systemInfo == null) {
            String address = null;
            String host = null;
            if (omitPersonalInfo) {
                address = idPrefix;
                host = defaultAddress;
            } else {
                InetAddress addr = getLocalAddress();
                if (addr == null) {
                    address = defaultHost;
                    host = defaultAddress;
                } else {
                    address = addr.getHostName();
                    host = addr.getHostAddress();
                }
            }
            systemInfo = new LocationInfo(address, host, Locale.getDefault().toString(), platformName, Build.VERSION.RELEASE);
        }
        return systemInfo;
    }

    /**
     * When personal info is allowed and a context is set, the system settings value comes first.
     * If that is null, or personal info is omitted, the inherited resolveId is used, and then
     * idPrefix when that also returns null.
     */
    public String getIdentity() {
        if (!omitPersonalInfo) {
            synchronized (this) {
                if (context != null) {
                    String androidId = Settings.System.getString(context.getContentResolver(),
                            StringTable.toString("", 48));
                    if (androidId != null) {
                        return androidId;
                    }
                }
            }
        }
        String platformId = resolveId();
        return platformId != null ? platformId : idPrefix;
    }

    /**
     * Delegates to the StringHasher created in the constructor.
     */
    public byte[] hash(String text) {
        return digester.hash(text);
    }


    /**
     * Builds one entry per processor the runtime reports, e.g. 4 cores give ids prefix+0 to
     * prefix+3. Every entry uses Build.CPU_ABI as model, and cache sizes and clock are 0 because
     * they are not read.
     */
    public CpuInfo[] getProcessors() {
        Runtime rt = Runtime.getRuntime();
        int cores = rt.availableProcessors();
        CpuInfo[] infoTable = new CpuInfo[cores];
        for (int index = 0; index < infoTable.length; index++) {
            String id = cpuNamePrefix + index;
            String vendor = cpuType;
            String model = Build.CPU_ABI;
            int cacheSize = 0;
            long clock = 0;
            long l2CacheSize = 0;
            infoTable[index] = new CpuInfo(id, vendor, model, cacheSize, clock, l2CacheSize);
        }
        return infoTable;
    }

    /**
     * Always -1, since utilization is not measured here.
     */
    public int getCpuUtilization() {
        return -1;
    }

    /**
     * The first run of digits in the VM version becomes the generation. If a '.' directly follows
     * it, the next digit run becomes the revision. Example "1.6.0": the digits start at 0 and end
     * at 1, so generation is 1; the '.' at 1 moves start to 2 and end to 3, so revision is 6. A
     * version with no digits leaves both at 0.
     */
    public OsInfo getOsInfo() {
        String vmVersion = System.getProperty(versionPropertyKey);
        String vmVendor = System.getProperty(vendorPropertyKey);
        String className = combineInfo(vmVendor, vmVersion);
        long vmGeneration = 0;
        long vmRevision = 0;

        if (vmVersion != null) {
            int start = findDigitStart(vmVersion, 0);
            if (start >= 0) {
                int end = findDigitsEnd(vmVersion, start);
                vmGeneration = Long.parseLong(vmVersion.substring(start, end));
                if (end < vmVersion.length()) {
                    if (vmVersion.charAt(end) == '.') {
                        start = end + 1;
                        end = findDigitsEnd(vmVersion, start);
                        // Skips a '.' followed by no digit, such as "2.x", where Long.parseLong
                        // would otherwise get an empty string and throw.
                        if (end > start) {
                            vmRevision = Long.parseLong(vmVersion.substring(start, end));
                        }
                    }
                }
            }
        }

        return new OsInfo(className, vmGeneration, vmRevision, 0L, null);
    }


    /**
     * No trace lookup is done; always null.
     */
    public KeyValuePair lookupTrace(int index) {
        return null;
    }

    public CounterInfo getScope() {
        return new CounterInfo(0, 0, 0);
    }

    public NameValuePair getManufacturerModel() {
        return new NameValuePair(Build.MANUFACTURER, Build.MODEL);
    }


    public String getUserName() {
        return null;
    }

    /**
     * A null time selects a message with no date. Without an Activity the message is printed and a
     * RuntimeException is thrown, so the caller's flow stops. With an Activity, a non-cancelable
     * dialog is shown whose only button dismisses it and finishes the Activity.
     */
    public void recordStart(Object session, Date time) {
        String message = time == null ? StringTable.toString("", 46)
                : StringTable.toString("", 90) + DateFormat.getDateInstance(DateFormat.LONG).format(time);
        final Activity activity = session instanceof Activity ? (Activity) session : null;
        if (activity == null) {
            System.out.println(message);
            throw new RuntimeException(message);
        }
        new AlertDialog.Builder(activity).setTitle(StringTable.toString("", 71))
                .setMessage(message).setCancelable(false)
                .setPositiveButton(StringTable.toString("", 10), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
    }

    /**
     * Formats time with no null check, unlike recordStart. Without an Activity it only prints;
     * otherwise it shows a non-cancelable dialog whose button just dismisses it.
     */
    public void recordEnd(Object session, Date time) {
        String message = StringTable.toString("", 87) + DateFormat.getDateInstance(DateFormat.LONG).format(time);
        final Activity activity = session instanceof Activity ? (Activity) session : null;
        if (activity == null) {
            System.out.println(message);
        } else {
            new AlertDialog.Builder(activity).setTitle(StringTable.toString("", 75))
                    .setMessage(message).setCancelable(false)
                    .setPositiveButton(StringTable.toString("", 27), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Uses owner when it is an Activity, or else the stored context, and returns false when
     * neither exists. The message joins the label (or a default), a marker for Error instances,
     * the exception text (or its class name when that is null) and the key (or a default). Returns
     * true once the dialog shows. The user's choice arrives later by setting payload.enabled, so
     * it is unknown on return. payload and problem must be non-null.
     */
    public boolean handleFailure(Object owner, Throwable problem, final NamedPair payload) {
        Context appContext = null;
        if (owner instanceof Activity) {
            appContext = (Activity) owner;
        } else {
            appContext = this.context;
        }
        if (appContext == null) {
            return false;
        }
        String question = payload.label == null ? StringTable.toString("", 86) : payload.label;
        String message = question + StringTable.toString("", 65)
                + (problem instanceof Error ? StringTable.toString("", 86) : "") + StringTable.toString("", 68)
                + (problem.getLocalizedMessage() == null ? problem.getClass().getName() : problem.getLocalizedMessage()) + "\n"
                + StringTable.toString("", 60)
                + (payload.key == null ? StringTable.toString("", 31) : payload.key);
        message += StringTable.toString("", 41);
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(StringTable.toString("", 101), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        payload.enabled = true;
                        dialog.dismiss();
                    }
                }).setNegativeButton(StringTable.toString("", 77), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                payload.enabled = false;
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // No activity window to show it in: the user can't be asked.
            return false;
        }
        return true;
    }

    // helpers

    private void addStorageInfo(ArrayList list, File directory) {
        // A null directory adds nothing, and any exception from StatFs is swallowed, so that
        // volume is just left out. Casting to long before multiplying avoids int overflow:
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is above Integer.MAX_VALUE.
        try {
            if (directory != null) {
                String path = directory.getPath();
                StatFs stats = new StatFs(path);
                list.add(new StorageVolume(path, (long) stats.getBlockCount() * stats.getBlockSize(),
                        (long) stats.getAvailableBlocks() * stats.getBlockSize()));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Joins vendor and version with a space, e.g. "X" and "1.2" give "X 1.2". If one is null or
     * empty the other is used alone, and if both are missing the result is the empty string. The
     * result is trimmed.
     */
    private String combineInfo(String vmVendor, String vmVersion) {
        String result;
        if (vmVendor == null || vmVendor.length() == 0) {
            result = vmVersion;
        } else {
            result = vmVendor;
            if (vmVersion != null && vmVersion.length() > 0) {
                result += separator + vmVersion;
            }
        }
        if (result == null) {
            result = "";
        }
        return result.trim();
    }

    /**
     * Returns the index of the first digit at or after start, or -1 when there is none; the
     * pre-increment loop begins exactly at start.
     */
    private static int findDigitStart(final String text, int start) {
        int index = start - 1;
        int limit = text.length();
        while (++index < limit) {
            if (Character.isDigit(text.charAt(index))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first non-digit at or after start, or the string length when digits
     * run to the end. It gives start itself when the char there is not a digit.
     */
    private static int findDigitsEnd(String text, int start) {
        int index = start - 1;
        int limit = text.length();
        while (++index < limit) {
            if (!Character.isDigit(text.charAt(index))) {
                return index;
            }
        }
        return limit;
    }

    /**
     * Reads the saved id from app-private shared preferences; null without a context or when
     * nothing is stored.
     */
    @Override
    protected String loadId() {
        if (this.context != null) {
            SharedPreferences prefs = this.context.getSharedPreferences(StringTable.toString("", 35), Context.MODE_PRIVATE);
            return prefs.getString(StringTable.toString("", 26), null);
        }
        return null;
    }

    /**
     * Writes the id with commit(), which saves synchronously. It returns false only when no
     * context is set, and true otherwise without checking commit's result.
     */
    @Override
    protected boolean storeId(String value) {
        if (this.context != null) {
            SharedPreferences prefs = this.context.getSharedPreferences(StringTable.toString("", 1), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(StringTable.toString("", 118), value);
            editor.commit();
            return true;
        }
        return false;
    }
}
