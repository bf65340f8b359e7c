/*
 * Supplies J2ME platform data, but most queries return fixed, empty, zero or null values, and only
 * a few read system properties, the runtime or the current displayable. The displayable is written
 * by setDisplayable and read by getDisplayInfo under the instance lock, so it can be set from one
 * thread and read from another. The factory methods return a MessageSender and a
 * PlainTransportUrl, while createDataStore gives null. The omitPersonalInfo flag switches the host
 * name and the device key to substitute values.
 */
package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Displayable;

/**
 * The <code>DefaultEnvironment</code> class is the J2ME environment; most of
 * its queries return empty or default values.
 */
public final class DefaultEnvironment
  extends AbstractInfoProvider
  implements Platform
{
  /**
   * Calendars are always built in GMT, unlike getTimeZoneInfo, which reads the device's default
   * zone.
   */
  private final TimeZone timeZone = TimeZone.getTimeZone("GMT");
  private final String hostName = "localhost";
  private final String hostAddress = "127.0.0.1";
  private final String platformName = "J2ME";
  private final String unknownValue = "unknown";
  private final String configurationKey = "microedition.configuration";
  private final String profilesKey = "microedition.profiles";
  private final String hostnameKey = "microedition.hostname";
  private final String localeKey = "microedition.locale";
  private final String platformKey = "microedition.platform";
  private final String version;
  /**
   * This is fixed at construction, so without omitPersonalInfo getDeviceKey returns the same key
   * for the life of this instance.
   */
  private final String instanceId = Integer.toHexString(hashCode());
  private final EventSink sink = new NullLogSink();
  /**
   * Typed as Object and guarded by this object's lock; a null or non-Displayable value makes
   * getDisplayInfo report a zero size.
   */
  private Object displayable;

  public DefaultEnvironment(String version)
  {
    this.version = version;
  }

  public EventSink getEventSink()
  {
    return sink;
  }

  public String getAgentName()
  {
    return platformName;
  }

  public String getAgentVersion()
  {
    return version;
  }

  public Calendar getCalendar()
  {
    // A new Calendar on each call, so a caller can change it without affecting other callers.
    return Calendar.getInstance(timeZone);
  }

  public void setInForeground(boolean inForeground)
  {
  }

  public void setDisplayable(Object displayable)
  {
    // Pairs with the lock in getDisplayInfo so a reader never sees a half-published reference.
    synchronized (this)
    {
      this.displayable = displayable;
    }
  }

  public ReportSession createReportSession(CompanyInfo company, ApplicationInfo application, FlowController controller, ConnectionFactory connectionFactory)
  {
    return new MessageSender(company, application, controller, connectionFactory);
  }

  public ConnectionFactory createConnectionFactory(boolean secure, String server)
  {
    return new PlainTransportUrl(secure, server);
  }

  public DataStore createDataStore(String name, FlowController controller)
  {
    // There is never a store here, so callers must handle null.
    return null;
  }

  public byte[] getDeviceIdBytes()
  {
    return null;
  }

  public DisplayInfo getDisplayInfo()
  {
    String activeDisplay = null;
    int width = 0;
    int height = 0;
    int depth = 0;
    // Only width and height are filled in; activeDisplay stays null and depth stays 0, so a
    // 240x320 Displayable yields DisplayInfo(null, 240, 320, 0).
    synchronized (this)
    {
      if (displayable instanceof Displayable)
      {
        Displayable displayable = (Displayable) this.displayable;
        width = displayable.getWidth();
        height = displayable.getHeight();
      }
    }
    return new DisplayInfo(activeDisplay, width, height, depth);
  }

  public VideoInfo getVideoInfo()
  {
    return new VideoInfo(null, 0L, 0L);
  }

  public MemorySample getMemorySample()
  {
    long totalMemory;
    long freeMemory;
    totalMemory = Runtime.getRuntime().totalMemory();
    freeMemory = Runtime.getRuntime().freeMemory();
    // Used memory is total minus free, floored at 1: total 2000000 and free 2000000 gives 1, not
    // 0.
    return new MemorySample(totalMemory, Math.max(1L, totalMemory - freeMemory));
  }

  public MemoryRegion[] getMemoryRegions()
  {
    return new MemoryRegion[0];
  }

  public HostInfo getHostInfo()
  {
    String hostName = System.getProperty(hostnameKey);
    String config;
    StringBuffer languageVersion = new StringBuffer();

    // The result has the form "0.0 (C/P)" from the configuration and profiles properties, and each
    // missing one becomes "unknown", e.g. "0.0 (unknown/unknown)".
    languageVersion.append("0.0 (");
    config = System.getProperty(configurationKey);
    if (config == null)
    {
      languageVersion.append(unknownValue);
    }
    else
    {
      languageVersion.append(config);
    }
    config = System.getProperty(profilesKey);
    if (config == null)
    {
      languageVersion.append('/').append(unknownValue);
    }
    else
    {
      languageVersion.append('/').append(config);
    }
    // With personal information omitted, the host name is "N/A"; otherwise the hostname property, or "localhost"
    // when absent.
    if (omitPersonalInfo)
    {
      hostName = NOT_AVAILABLE;
    }
    // The address is always the loopback constant, and the locale may be null when the property is
    // absent.
    return new HostInfo((hostName == null) ? this.hostName : hostName,
                          this.hostAddress, System.getProperty(localeKey),
                          platformName, languageVersion.append(')').toString());
  }

  public String getDeviceKey()
  {
    // Without omitPersonalInfo, the hex instance id is returned unchanged.
    String response = instanceId;
    // With personal information omitted, the resolved id is used, or "N/A" when that is null.
    if (omitPersonalInfo)
    {
      response = resolveId();
      if (response == null)
      {
        response = NOT_AVAILABLE;
      }
    }
    return response;
  }

  // XORs every byte of the message with 0x55
  public byte[] encodeBytes(String message)
  {
    // Null gives an empty array, and getBytes uses the platform default encoding; applying the
    // same XOR twice restores the original bytes.
    byte[] bytes = (message == null) ? new byte[0] : message.getBytes();
    for (int index = 0; index < bytes.length; index++)
    {
      bytes[index] ^= (byte) 0x55;
    }
    return bytes;
  }

  public NetworkInterfaceInfo[] getNetworkInterfaces()
  {
    return new NetworkInterfaceInfo[0];
  }

  public ProcessorInfo[] getProcessors()
  {
    return new ProcessorInfo[0];
  }

  public int getCpuUtilization()
  {
    return -1;
  }

  public OperatingSystemInfo getOperatingSystemInfo()
  {
    return new OperatingSystemInfo(unknownValue, 0L, 0L, 0L, null);
  }

  public NameValuePair getNameValuePair(int index)
  {
    return null;
  }

  public String getDomainName()
  {
    return null;
  }

  public MemoryInfo getMemoryInfo()
  {
    return new MemoryInfo(0, 0, 0);
  }

  public StringPair getManufacturerModel()
  {
    return new StringPair(null, System.getProperty(platformKey));
  }

  public TimeZoneInfo getTimeZoneInfo()
  {
    // The raw offset is in milliseconds, so dividing by 60000 gives minutes (3600000 becomes 60);
    // daylight saving is not included and the flag is always false.
    return new TimeZoneInfo(TimeZone.getDefault().getRawOffset() / 60000,
                            false);
  }

  public void onAppStop(Object source, Date date)
  {

  }

  public void onAppStart(Object source, Date date)
  {

  }

  public void reportFault(Throwable throwable, FaultEvent faultEvent)
  {
    // Only the class name and message are recorded, with no stack trace; throwable must be
    // non-null.
    faultEvent.addException(new ExceptionRecord(throwable.getClass().getName(),
                                         throwable.getMessage()));
  }

  public boolean filterFault(Object source, Throwable throwable, ReportField reportField)
  {
    return false;
  }
}
