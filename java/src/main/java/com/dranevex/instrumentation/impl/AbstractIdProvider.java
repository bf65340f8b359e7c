package com.dranevex.instrumentation.impl;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * Platform implementation supporting the persistent identifier behavior.
 */
public abstract class AbstractIdProvider implements Platform {
  /**
   * The cached ID.
   */
  private String cachedId = null;

  /**
   * The flag set by {@link #setOmitPersonalInfo}.
   */
  protected boolean omitPersonalInfo = false;

  /**
   * A string constant available to subclasses.
   */
  protected final String idPrefix = StringDecoder.toString("", 55);

  /**
   * Creates the provider.
   */
  protected AbstractIdProvider() {
  }

  /**
   * Sets the omit-personal-information flag.
   *
   * @param flag The new flag value.
   */
  public void setOmitPersonalInfo(final boolean flag) {
    omitPersonalInfo = flag;
  }

  /**
   * Returns the omit-personal-information flag.
   *
   * @return The flag value.
   */
  public boolean isOmitPersonalInfo() {
    return omitPersonalInfo;
  }

  /**
   * Generates and returns a new UUID.
   *
   * @return The UUID.
   */
  private String generateUuid() {
    return new Uuid().toString();
  }

  /**
   * Ensures that the ID has been resolved, then returns the persisted ID.
   *
   * @return The persisted ID, or <code>null</code>.
   */
  public String getPersistedId() {
    resolveId();
    return loadId();
  }

  /**
   * Returns the ID for the local system. If no ID has yet been loaded, this method loads it, or creates a new ID and attempts
   * to store it.
   *
   * @return The ID, or <code>null</code> if an error occurred.
   */
  public String resolveId() {
    if (cachedId == null) {
      try {
        //
        // Try loading the ID.
        //
        cachedId = loadId();

        //
        // If there is no ID, then need to create and store a new ID.
        //
        if (cachedId == null) {
          //
          // Generate a new ID.
          //
          cachedId = generateUuid();

          //
          // Attempt to store the ID for future use.
          //
          storeId(cachedId);
        }
      }
      catch (final Exception e) {
        cachedId = null;
      }
    }

    return cachedId;
  }

  /**
   * Returns the persisted ID.
   *
   * @return The persisted ID. If load fails, returns <code>null</code>.
   */
  protected String loadId() {
    return null;
  }

  /**
   * Persists the given ID.
   *
   * @param id The ID.
   *
   * @return <code>true</code> if successfully stored; <code>false</code> if not.
   */
  protected boolean storeId(final String id) {
    return false;
  }

  public byte[] getDeviceIdBytes() {
    byte[] data = null;
    NetworkInterfaceInfo[] entries = getNetworkInterfaces();
    InetAddress address = null;
    try {
      address = InetAddress.getLocalHost();
      for (int index = 0; data == null && index < entries.length; index++) {
        NetworkInterfaceInfo entry = entries[index];
        if (address.getHostAddress().equals(entry.ipAddress)) {
          data = entry.macAddress;
        }
      }
    } catch (Exception e) {
    }
    for (int index = 0; data == null && index < entries.length; index++) {
      data = entries[index].macAddress;
    }
    if (data == null) {
      try {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (data == null && networkInterfaces.hasMoreElements()) {
          NetworkInterface nextElement = networkInterfaces.nextElement();
          Enumeration<InetAddress> internalAddresses = nextElement.getInetAddresses();
          while (internalAddresses.hasMoreElements()) {
            address = internalAddresses.nextElement();
            if (!address.isLoopbackAddress()) {
              data = address.getAddress();
              if (data != null) {
                data[0] |= 1;
                break;
              }
            }
          }
        }
      } catch (SocketException e) {
      }
    }
    return data;
  }

  public MemorySample getMemorySample() {
    long total = Runtime.getRuntime().totalMemory();
    long used = Math.max(1, total - Runtime.getRuntime().freeMemory());
    return new MemorySample(total, used);
  }

  public NetworkInterfaceInfo[] getNetworkInterfaces() {
    ArrayList<NetworkInterfaceInfo> list = new ArrayList<NetworkInterfaceInfo>();
    if (!omitPersonalInfo) {
      NetworkInterface thisInterface = null;
      try {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
          thisInterface = networkInterfaces.nextElement();
          Enumeration<InetAddress> addresses = thisInterface.getInetAddresses();
          while (addresses.hasMoreElements()) {
            InetAddress address = addresses.nextElement();
            if (!address.isLoopbackAddress()) {
              list.add(new NetworkInterfaceInfo(thisInterface.getName(), address.getHostAddress(), null));
            }
          }
        }
      } catch (SocketException e) {
        try {
          InetAddress localhost = InetAddress.getLocalHost();
          list.add(new NetworkInterfaceInfo(null, localhost.getHostAddress(), null));
        } catch (Exception e2) {
        }
      }
    }
    return list.toArray(new NetworkInterfaceInfo[list.size()]);
  }

  public TimeZoneInfo getTimeZoneInfo() {
    TimeZone tz = TimeZone.getDefault();
    return new TimeZoneInfo((tz.getRawOffset() / (1000 * 60)), tz.inDaylightTime(new Date()));
  }

  public void reportError(Throwable problem, ExceptionEvent event) {
    while (problem != null) {
      ExceptionRecord section = new ExceptionRecord(problem.getClass().getName(), problem.getMessage());
      StackTraceElement[] elements = problem.getStackTrace();
      for (StackTraceElement stringEntry : elements) {
        StackFrameElement executable = new StackFrameElement(stringEntry.getClassName(),
            stringEntry.getMethodName(), stringEntry.getFileName(), stringEntry.getLineNumber());
        section.addChild(executable);
      }
      event.addException(section);
      problem = problem.getCause();
    }
  }

  protected InetAddress getLocalAddress() {
    try {
      Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
      while (networks.hasMoreElements()) {
        NetworkInterface thisInterface = networks.nextElement();
        Enumeration<InetAddress> addresses = thisInterface.getInetAddresses();
        while (addresses.hasMoreElements()) {
          InetAddress address = addresses.nextElement();
          if (!address.isLoopbackAddress()) {
            return address;
          }
        }
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }
}
