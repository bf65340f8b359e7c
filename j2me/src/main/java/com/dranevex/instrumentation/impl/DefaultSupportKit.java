/*
 * Gathers device, memory, display, network and OS facts from BlackBerry system APIs for the report
 * elements. Fixed strings and the device key are set once in the constructor. Display,
 * memory-region and Wi-Fi reads happen only while inForeground is true. The omit flag inherited
 * from the base class swaps identifying values for the resolved id or "N/A".
 */
package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Displayable;

import net.rim.device.api.system.ControlledAccessException;
import net.rim.device.api.system.DeviceInfo;
import net.rim.device.api.system.IDENInfo;
import net.rim.device.api.system.Memory;
import net.rim.device.api.system.MemoryStats;
import net.rim.device.api.system.WLANInfo;

/**
 * BlackBerry implementation of Platform; when personal information is omitted, identifying values are replaced by
 * "N/A" or omitted.
 */
public final class DefaultSupportKit extends AbstractInfoProvider implements Platform {

    /**
     * GMT zone used by getCalendar; the device's own zone is read separately in getTimeZoneInfo.
     */
    private final TimeZone timeZone;
    private final String hostName;
    private final String loopbackAddress;
    private final String unknownValue;
    private final String configKey;
    private final String profilesKey;
    private final String hostnameKey;
    private final String localeKey;
    private final String platformName;
    private final String persistentName;
    private final String flashName;
    private final String deviceKey;
    private final String agentVersion;
    private final EventSink sink;
    /**
     * Gates the display, memory-region and network reads; set through setInForeground.
     */
    private boolean inForeground;
    /**
     * Guarded by this object's lock, both in setDisplayable and in getDisplayInfo.
     */
    private Object displayable;

    public DefaultSupportKit(final String agentVersion) {
        timeZone = TimeZone.getTimeZone("GMT");
        hostName = "localhost";
        loopbackAddress = "127.0.0.1";
        unknownValue = "unknown";
        configKey = "microedition.configuration";
        profilesKey = "microedition.profiles";
        hostnameKey = "microedition.hostname";
        localeKey = "microedition.locale";
        platformName = "BlackBerry";
        persistentName = "persistent";
        flashName = "flash";

        this.agentVersion = agentVersion;

        // Creating the sink registers a new logger with the device event log.
        sink = new EventLogSink();
        final String networkName = IDENInfo.getHomeNetworkName();
        // The format is "[network][device id in lowercase hex]". For example, no network name and
        // id 0x1A2B give "[][1a2b]".
        deviceKey = new StringBuffer().append("[").append((networkName == null) ? "" : networkName).append("][").append(Integer.toHexString(DeviceInfo.getDeviceId())).append("]").toString();
    }

    public EventSink getEventSink() {
        return sink;
    }

    public String getAgentName() {
        return platformName;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    /**
     * Returns a new calendar on every call, always set to GMT.
     */
    public Calendar getCalendar() {
        return Calendar.getInstance(timeZone);
    }

    public void setInForeground(final boolean value) {
        inForeground = value;
    }

    public void setDisplayable(final Object value) {
        synchronized (this) {
            displayable = value;
        }
    }

    public ReportSession createReportSession(CompanyInfo companyInfo, ApplicationInfo info, FlowController flowController, ConnectionFactory connectionFactory) {
        return new MessageSender(companyInfo, info, flowController, connectionFactory);
    }

    public ConnectionFactory createConnectionFactory(final boolean secure, final String server) {
        return new TransportUrl(secure, server);
    }

    public DataStore createDataStore(final String name, final FlowController flowController) {
        return null;
    }

    public DisplayInfo getDisplayInfo() {
        int width = 0;
        int height = 0;
        // Width and height stay 0 unless the app is in the foreground and the stored object is an
        // lcdui Displayable.
        if (inForeground) {
            // Uses the same lock as setDisplayable, so the type check and the size reads see one
            // object.
            synchronized (this) {
                if (displayable instanceof Displayable) {
                    final Displayable disp = (Displayable)displayable;
                    width = disp.getWidth();
                    height = disp.getHeight();
                }
            }
        }
        return new DisplayInfo(null, width, height, 0);
    }

    public VideoInfo getVideoInfo() {
        return new VideoInfo(null, 0, 0);
    }

    public MemorySample getMemorySample() {
        final MemoryStats stats = Memory.getRAMStats();
        final long allocated = stats.getAllocated();
        final long used = allocated - stats.getFree();
        // Used memory is clamped to at least 1. For example, allocated 100 and free 100 give used
        // 0, which is reported as 1.
        return new MemorySample(allocated, (used < 1) ? 1 : used);
    }

    public MemoryRegion[] getMemoryRegions() {
        // In the foreground this returns the persistent region, then the flash region, each with
        // allocated and free amounts. Otherwise it returns an empty array.
        if (inForeground) {
            final MemoryStats persistent = Memory.getPersistentStats();
            final MemoryStats flash = Memory.getFlashStats();
            return new MemoryRegion[] {
                new MemoryRegion(persistentName, persistent.getAllocated(), persistent.getFree()),
                new MemoryRegion(flashName, flash.getAllocated(), flash.getFree())
            };
        } else {
            return new MemoryRegion[0];
        }
    }

    public HostInfo getHostInfo() {
        final String hostnameProperty = System.getProperty(hostnameKey);
        final StringBuffer buf = new StringBuffer();
        // Builds version text of the form "0.0 (configuration/profiles)", with "unknown" for each
        // missing property. For example, it gives "0.0 (unknown/unknown)" when neither property is
        // set.
        buf.append("0.0 (");
        final String configuration = System.getProperty(configKey);
        if (configuration == null) {
            buf.append(unknownValue);
        } else {
            buf.append(configuration);
        }
        final String profiles = System.getProperty(profilesKey);
        if (profiles == null) {
            buf.append('/').append(unknownValue);
        } else {
            buf.append('/').append(profiles);
        }
        // With personal information omitted, the host name is "N/A"; otherwise the hostname property, or
        // "localhost" when absent.
        return new HostInfo(omitPersonalInfo ? NOT_AVAILABLE : (hostnameProperty == null) ? hostName : hostnameProperty,
                                   loopbackAddress, System.getProperty(localeKey), platformName, buf.append(')').toString());
    }

    /**
     * Returns the built device key unless personal information is omitted, in which case the resolved id is used, or
     * "N/A" when that is null.
     */
    public String getDeviceKey() {
        String key = deviceKey;
        if (omitPersonalInfo) {
            // This class does not override loadId, so the first call generates a new Uuid and
            // later calls reuse the cached one.
            key = resolveId();
            if (key == null) {
                key = NOT_AVAILABLE;
            }
        }
        return key;
    }

    public byte[] encodeBytes(final String orig) {
        // A null string becomes an empty array, and text is encoded with the platform default
        // charset. Each byte is XORed with 85, so applying this twice restores the original bytes.
        final byte b[] = (orig == null) ? new byte[0] : orig.getBytes();
        for (int i = 0; i < b.length; ++i) {
            b[i] ^= 85;
        }
        return b;
    }

    /**
     * The Wi-Fi SSID is only reported in the foreground and when personal information is not omitted.
     */
    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        if (inForeground && !omitPersonalInfo) {
            final WLANInfo.WLANAPInfo wlanInfo = WLANInfo.getAPInfo();
            if (wlanInfo != null) {
                try {
                    // Returns a single entry holding the SSID and the loopback address.
                    return new NetworkInterfaceInfo[] {
                            new NetworkInterfaceInfo(wlanInfo.getSSID(), loopbackAddress, null)
                    };
                } catch (final ControlledAccessException ex) {
                    // access to the SSID was denied
                }
            }
        }
        // Also returned when no access point info is available or access to the SSID was denied.
        return new NetworkInterfaceInfo[0];
    }

    public ProcessorInfo[] getProcessors() {
        return new ProcessorInfo[0];
    }

    public int getCpuUtilization() {
        return -1;
    }

    public OperatingSystemInfo getOperatingSystemInfo() {
        long major = 0;
        long minor = 0;
        final String platformVersion = DeviceInfo.getPlatformVersion();
        if (platformVersion != null && platformVersion.length() > 0) {
            final int majorLen = platformVersion.indexOf('.');
            if (majorLen > 0) {
                try {
                    major = Integer.parseInt(platformVersion.substring(0, majorLen));
                } catch (final NumberFormatException ex) {
                    // ignore it
                }
                final String minorAndFix = platformVersion.substring(majorLen + 1);
                final int minorLen = minorAndFix.indexOf('.');
                if (minorLen > 0) {
                    try {
                        minor = Integer.parseInt(minorAndFix.substring(0, minorLen));
                    } catch (final NumberFormatException ex) {
                        // ignore it
                    }
                }
            }
        }
        // The fix number is always reported as 0.
        return new OperatingSystemInfo(platformName, major, minor, 0, null);
    }

    public NameValuePair getNameValuePair(final int index) {
        return null;
    }

    public String getDomainName() {
        return null;
    }

    public MemoryInfo getMemoryInfo() {
        return new MemoryInfo(0, 0, 0);
    }

    public StringPair getManufacturerModel() {
        return new StringPair(DeviceInfo.getManufacturerName(), DeviceInfo.getDeviceName());
    }

    public TimeZoneInfo getTimeZoneInfo() {
        // Divides the raw offset in milliseconds by 60000, so 3600000 gives 60. The raw offset
        // excludes daylight saving, and the flag is always false.
        return new TimeZoneInfo(TimeZone.getDefault().getRawOffset() / 60000, false);
    }

    public void onAppStop(final Object o, final Date date) {
    }

    public void onAppStart(final Object o, final Date date) {
    }

    public byte[] getDeviceIdBytes() {
        final int id = DeviceInfo.getDeviceId();
        // Returns the device id as big-endian bytes, with the low bit of the first byte forced to
        // 1. For example, 0x12345678 gives 0x13, 0x34, 0x56, 0x78.
        return new byte[] {
                (byte)((id >> 24 | 1) & 0xFF),
                (byte)(id >> 16 & 0xFF),
                (byte)(id >> 8 & 0xFF),
                (byte)(id & 0xFF)
        };
    }

    public void reportFault(Throwable t, FaultEvent event) {
        // Records only the throwable's class name and message; no stack frames are added here.
        event.addException(new ExceptionRecord(t.getClass().getName(), t.getMessage()));
    }

    /**
     * Returns false for every fault.
     */
    public boolean filterFault(Object source, Throwable error, ReportField reportField) {
        return false;
    }

}
