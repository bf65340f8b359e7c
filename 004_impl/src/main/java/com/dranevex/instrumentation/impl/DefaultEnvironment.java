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
  extends AbstractEnvironment
  implements Environment
{
  /**
   * Calendars from getCalendar always use GMT, whatever the device's default zone is.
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
   * The default host id is this instance's hash code in hex, so it stays fixed only for this
   * object's lifetime.
   */
  private final String instanceId = Integer.toHexString(hashCode());
  private final LogSink sink = new NullLogSink();
  private Object displayable;

  public DefaultEnvironment(String version)
  {
    this.version = version;
  }

  public LogSink getSink()
  {
    return sink;
  }

  public String getPlatformName()
  {
    return platformName;
  }

  public String getVersion()
  {
    return version;
  }

  public Calendar getCalendar()
  {
    return Calendar.getInstance(timeZone);
  }

  public void setDebug(boolean isDebug)
  {
  }

  public void setDisplayable(Object displayable)
  {
    // Shares this lock with getDisplayInfo so a reader never sees a half-updated displayable.
    synchronized (this)
    {
      this.displayable = displayable;
    }
  }

  public Probe createProbe(Frame frame, Descriptor descriptor, FlowController controller, Context parentContext)
  {
    return new DefaultProbe(frame, descriptor, controller, parentContext);
  }

  public Context createContext(boolean primary, String info)
  {
    return new PrefixedException(primary, info);
  }

  public Handler createHandler(String name, FlowController controller)
  {
    return null;
  }

  public byte[] getSnapshot()
  {
    return null;
  }

  public DisplayInfo getDisplayInfo()
  {
    String activeDisplay = null;
    int width = 0;
    int height = 0;
    int depth = 0;
    synchronized (this)
    {
      // Only an LCDUI Displayable supplies a size. Any other object or null reports 0 x 0, and
      // depth and active display are never filled in.
      if (displayable instanceof Displayable)
      {
        Displayable displayable = (Displayable) this.displayable;
        width = displayable.getWidth();
        height = displayable.getHeight();
      }
    }
    return new DisplayInfo(activeDisplay, width, height, depth);
  }

  public ThreadInfo getThreadInfo()
  {
    return new ThreadInfo(null, 0L, 0L);
  }

  public MemoryStats getMemoryStats()
  {
    long usedMemory;
    long freeMemory;
    usedMemory = Runtime.getRuntime().totalMemory();
    freeMemory = Runtime.getRuntime().freeMemory();
    // The first value is the total heap. The second is total minus free, floored at 1: total 1000
    // and free 400 gives 600, free 1000 gives 1.
    return new MemoryStats(usedMemory, Math.max(1L, usedMemory - freeMemory));
  }

  public Sample[] getSamples()
  {
    return new Sample[0];
  }

  public SystemInfo getSystemInfo()
  {
    String hostName = System.getProperty(hostnameKey);
    String config;
    StringBuffer fullName = new StringBuffer();

    // Builds "0.0 (configuration/profiles)", using "unknown" for whichever property is absent.
    fullName.append("0.0 (");
    config = System.getProperty(configurationKey);
    if (config == null)
    {
      fullName.append(unknownValue);
    }
    else
    {
      fullName.append(config);
    }
    config = System.getProperty(profilesKey);
    if (config == null)
    {
      fullName.append('/').append(unknownValue);
    }
    else
    {
      fullName.append('/').append(config);
    }
    // When override is enabled, its host name replaces the property even if it is null. A null
    // name then falls back to "localhost".
    if (super.overrideEnabled)
    {
      hostName = super.overrideHostName;
    }
    return new SystemInfo((hostName == null) ? this.hostName : hostName,
                          this.hostAddress, System.getProperty(localeKey),
                          platformName, fullName.append(')').toString());
  }

  public String getHostId()
  {
    String response = instanceId;
    // With override enabled, a loaded id wins. Otherwise the override host name is used, which may
    // itself be null.
    if (super.overrideEnabled)
    {
      response = loadHostId();
      if (response == null)
      {
        response = super.overrideHostName;
      }
    }
    return response;
  }

  // XORs every byte of the message with 0x55
  public byte[] encode(String message)
  {
    byte[] bytes = message.getBytes();
    for (int index = 0; index < bytes.length; index++)
    {
      // Applying the same XOR again restores the original bytes. The bytes come from the platform
      // default charset.
      bytes[index] ^= (byte) 0x55;
    }
    return bytes;
  }

  public Feature[] getFeatures()
  {
    return new Feature[0];
  }

  public Module[] getModules()
  {
    return new Module[0];
  }

  public int getLimit()
  {
    return -1;
  }

  public DeviceInfo getDeviceInfo()
  {
    return new DeviceInfo(unknownValue, 0L, 0L, 0L, null);
  }

  public Resource getResource(int resourceId)
  {
    return null;
  }

  public String getSessionId()
  {
    return null;
  }

  public VersionInfo getVersionInfo()
  {
    return new VersionInfo(0, 0, 0);
  }

  public PlatformInfo getPlatformInfo()
  {
    return new PlatformInfo(null, System.getProperty(platformKey));
  }

  public TimeZoneInfo getTimeZoneInfo()
  {
    // Converts the raw offset from milliseconds to whole minutes, so 3600000 becomes 60. Daylight
    // saving is always reported as off.
    return new TimeZoneInfo(TimeZone.getDefault().getRawOffset() / 60000,
                            false);
  }

  public void recordEnd(Object source, Date date)
  {

  }

  public void recordStart(Object source, Date date)
  {

  }

  public void reportError(Throwable throwable, ErrorReporter errorReporter)
  {
    // The throwable must be non-null. A null message is passed through unchanged.
    errorReporter.report(new ErrorRecord(throwable.getClass().getName(),
                                         throwable.getMessage()));
  }

  public boolean shouldIgnore(Object source, Throwable throwable, ErrorFilterContext errorFilterContext)
  {
    return false;
  }
}
