package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.awt.Component;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.LogManager;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The platform on a plain Java SE VM: what DeviceInfoProvider does on Android, with the Java SE
 * helpers (CommandInfoBase for machine data, PropertyDirectoryLocator as the offline store,
 * DelegatingLogger over java.util.logging, StringHasher) and a Swing send-report prompt.
 */
public final class JavaSePlatform extends AbstractIdProvider implements Platform {
  private final DelegatingLogger logger = new DelegatingLogger("com.dranevex.instrumentation");
  private final TimeZone timeZone = TimeZone.getTimeZone("GMT");
  private final String platformName = "Java SE";
  private final String hostName = "localhost";
  private final String hostAddress = "127.0.0.1";
  private final String appKey;
  private final RuntimeInfo runtime = new CommandInfoBase();
  private final StringHasher digester = new StringHasher();

  private boolean fullDataMode = true;
  private Object owner;
  private LocationInfo systemInfo;

  public JavaSePlatform(final String productId) {
    appKey = productId;
    // Registered, the logger writes through the root logger's handlers.
    LogManager.getLogManager().addLogger(logger);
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

  public void setFullDataMode(final boolean flag) {
    fullDataMode = flag;
  }

  /**
   * The owner is the window that the send-report prompt belongs to, if it is one.
   */
  public synchronized void setContext(final Object hint) {
    owner = hint;
  }

  public Logger getLogger() {
    return logger;
  }

  /**
   * One entry per file system root with its size and free space, in full data mode only.
   */
  public StorageVolume[] getStorageVolumes() {
    final ArrayList<StorageVolume> list = new ArrayList<StorageVolume>();
    if (fullDataMode) {
      for (final File root : File.listRoots()) {
        list.add(new StorageVolume(root.getPath(), root.getTotalSpace(), root.getUsableSpace()));
      }
    }
    return list.toArray(new StorageVolume[list.size()]);
  }

  public String getIdentity() {
    final String platformId = resolveId();
    return platformId != null ? platformId : idPrefix;
  }

  public LocationInfo getLocation() {
    if (systemInfo == null) {
      String name = idPrefix;
      String address = hostAddress;
      if (!omitPersonalInfo) {
        final InetAddress addr = getLocalAddress();
        name = addr == null ? hostName : addr.getHostName();
        address = addr == null ? hostAddress : addr.getHostAddress();
      }
      systemInfo = new LocationInfo(name, address, Locale.getDefault().toString(), platformName,
          System.getProperty("os.version"));
    }
    return systemInfo;
  }

  public byte[] hash(final String text) {
    return digester.hash(text);
  }

  public CpuInfo[] getProcessors() {
    return runtime.getEntries().toArray(new CpuInfo[0]);
  }

  public int getCpuUtilization() {
    return -1;
  }

  public String getUserName() {
    return null;
  }

  public CounterInfo getScope() {
    return new CounterInfo(runtime.getCpuCount(), 0, 0);
  }

  public NameValuePair getManufacturerModel() {
    return new NameValuePair(runtime.getVendor(), runtime.getVmName());
  }

  public OsInfo getOsInfo() {
    final Calendar installed = runtime.getStartTime();
    return new OsInfo(System.getProperty("os.name"), runtime.getMajorVersion(), runtime.getMinorVersion(),
        installed == null ? 0L : installed.getTimeInMillis(), null);
  }

  /**
   * The default screen, or nothing on a headless VM.
   */
  public DisplayInfo getDisplayInfo() {
    final GraphicsDevice screen = getScreen();
    if (screen == null) {
      return new DisplayInfo(null, 0, 0, 0);
    }
    final DisplayMode mode = screen.getDisplayMode();
    return new DisplayInfo(screen.getIDstring(), mode.getWidth(), mode.getHeight(), mode.getRefreshRate());
  }

  public VideoInfo getVideoInfo() {
    final GraphicsDevice screen = getScreen();
    return new VideoInfo(screen == null ? null : screen.getIDstring(), 0L, 0L);
  }

  /**
   * The class and method of the caller index frames above the caller of this method.
   */
  public KeyValuePair lookupTrace(final int index) {
    final StackTraceElement[] trace = new Throwable().getStackTrace();
    final int frame = index + 1;
    return frame < trace.length ? new KeyValuePair(trace[frame].getClassName(), trace[frame].getMethodName()) : null;
  }

  public void recordStart(final Object session, final Date time) {
  }

  public void recordEnd(final Object session, final Date time) {
  }

  /**
   * Asks in a dialog whether to send the error report, with the comment and the contact that the
   * user may edit; returns false where no dialog can be shown.
   */
  public boolean handleFailure(final Object session, final Throwable problem, final NamedPair payload) {
    if (GraphicsEnvironment.isHeadless()) {
      return false;
    }
    final JTextArea comment = new JTextArea(payload.key, 4, 30);
    final JTextField contact = new JTextField(payload.label, 30);
    final Object parent = session != null ? session : owner;
    final String message = problem.getLocalizedMessage() == null ? problem.getClass().getName() : problem.getLocalizedMessage();
    final int answer = JOptionPane.showConfirmDialog(parent instanceof Component ? (Component) parent : null,
        new Object[] {message, "Send an error report?", new JLabel("Comment:"), new JScrollPane(comment),
            new JLabel("Contact:"), contact},
        "Error report", JOptionPane.YES_NO_OPTION,
        problem instanceof Error ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
    payload.enabled = answer == JOptionPane.YES_OPTION;
    payload.value = comment.getText();
    payload.name = contact.getText();
    return true;
  }

  public Uploader createUploader(final String storage, final FlowController flowControl) {
    return new PropertyDirectoryLocator(storage, flowControl);
  }

  /**
   * https or http by the secure flag, then the server and path.
   */
  public Connector openConnection(final boolean secure, final String server) throws MalformedURLException {
    return new HttpTransport(new URL((secure ? "https://" : "http://") + server));
  }

  public Sender createReportSource(final CompanyInfo company, final ApplicationDescriptor application,
                                   final FlowController flowController, final Connector connector) {
    return new BufferedFlusher(company, application, flowController, connector);
  }

  private static GraphicsDevice getScreen() {
    return GraphicsEnvironment.isHeadless() ? null
        : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
  }
}
