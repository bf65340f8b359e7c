package com.dranevex.instrumentation;

import com.dranevex.instrumentation.impl.Uploader;
import com.dranevex.instrumentation.impl.Response;
import com.dranevex.instrumentation.impl.Platform;
import com.dranevex.instrumentation.impl.PlatformFactory;
import com.dranevex.instrumentation.impl.Connector;
import com.dranevex.instrumentation.impl.SenderThread;
import com.dranevex.instrumentation.impl.PersistedSession;
import com.dranevex.instrumentation.impl.Base64Codec;
import com.dranevex.instrumentation.impl.Uuid;
import com.dranevex.instrumentation.impl.Timestamp;
import com.dranevex.instrumentation.impl.Envelope;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Logger;

/**
 * Main to send previously saved data to the collector.
 */
public class SendOfflineData implements Runnable {
  /**
   * Takes names of previously saved data files and sends them to the
   * collector. If no command line arguments are given, the names are
   * listed from the configured data location.
   *
   * @param args names of saved data files
   */
  public static void main(final String[] args) {
    if (args.length == 0) {
      final Object o = PlatformFactory.getInstance().createUploader(null, new DefaultFlowController(10)).getSnapshot();

      if (o instanceof File) {
        ((File) o).list(new FilenameFilter() {
          public boolean accept(final File folder, final String name) {
            try {
              new SendOfflineData(name).run();
            } catch (final MalformedURLException e) {
              e.printStackTrace(System.err);
              System.exit(1);
            }

            return false;
          }
        });
      }
    } else {
      for (int i = 0; i < args.length; i++) {
        try {
          new SendOfflineData(args[i]).run();
        } catch (final MalformedURLException e) {
          e.printStackTrace(System.err);
          System.exit(1);
        }
      }
    }
    System.exit(0);
  }

  private final String dataName;
  private final Connector httpClient;
  private final String clientId;
  private Logger logger;
  private long timestamp;
  private Uuid sessionInfo;

  /**
   * Constructs a SendOfflineData instance for the given data name.
   *
   * @param dataName name of a saved data file
   * @throws MalformedURLException if the collector URL is malformed
   */
  public SendOfflineData(final String dataName) throws MalformedURLException {
    this(dataName, true, null);
  }

  /**
   * Constructs a SendOfflineData instance for the given data name and
   * collector configuration.
   *
   * @param dataName name of a saved data file
   * @param useOverrides flag passed to the collector client configuration
   * @param propertiesPath properties location passed to the collector client configuration
   * @throws MalformedURLException if the collector URL is malformed
   */
  public SendOfflineData(final String dataName, final boolean useOverrides,
                         final String propertiesPath) throws MalformedURLException {
    final Platform c = PlatformFactory.getInstance();
    this.logger = (Logger) c.getLogger();
    this.dataName = dataName;
    this.httpClient = RuntimeIntelligence.createTransport(useOverrides, propertiesPath);
    this.clientId = c.getProductName() + "" + c.getVendorName();
  }

  /**
   * Sets the logger.
   *
   * @param logger logger to use
   */
  public void setLogger(final Logger logger) {
    this.logger = logger;
  }

  public void run() {
    logInfo(Base64Codec.valueOf("", 123) + dataName + Base64Codec.valueOf("", 4));
    logConfig(Base64Codec.valueOf("", 73) + httpClient.getEndpoint());

    final SenderThread u = new SenderThread(dataName, new ResultHandler(), new DefaultFlowController(10)) {
      @Override
      protected void handleUploadResult(final int errorCount) {
        // 1 means success, -1 means no more data
        if (errorCount == 1) {
          logInfo(Base64Codec.valueOf("", 105) + new Timestamp(timestamp).toString() + " " + sessionInfo.toString());
          super.handleUploadResult(errorCount);
        } else {
          if (errorCount == -1) {
            logInfo(Base64Codec.valueOf("", 94) + dataName + Base64Codec.valueOf("", 104));
          } else {
            logSevere(Base64Codec.valueOf("", 76) + new Timestamp(timestamp).toString() + " " + sessionInfo.toString() + Base64Codec.valueOf("", 88) + errorCount);
          }
          requestStop();
        }
      }
    };

    u.start();
    try {
      u.join();
    } catch (final InterruptedException e) {
      logFine(e.toString());
    }
  }

  private boolean upload(final String data) {
    boolean success = true;
    try {
      final Response resp = httpClient.connect(data, clientId, null, dataName, sessionInfo.toString());
      if (resp.code / 100 != 2) {
        logSevere(Base64Codec.valueOf("", 20) + resp.code);
        success = false;
      }
    } catch (final IOException e) {
      logSevere(e.toString());
      success = false;
    }

    return success;
  }

  private void logSevere(final String msg) {
    if (logger != null) {
      logger.severe(msg);
    } else {
      System.err.println(msg);
    }
  }

  private void logInfo(final String msg) {
    if (logger != null) {
      logger.info(msg);
    } else {
      System.out.println(msg);
    }
  }

  private void logConfig(final String msg) {
    if (logger != null) {
      logger.config(msg);
    } else {
      System.out.println(msg);
    }
  }

  private void logFine(final String msg) {
    if (logger != null) {
      logger.fine(msg);
    } else {
      System.out.println(msg);
    }
  }

  private final class ResultHandler implements Uploader.ResultListener {
    public boolean onResult(final Object o) {
      if (o instanceof PersistedSession) {
        final PersistedSession h = (PersistedSession) o;
        sessionInfo = h.getSessionUuid();
        timestamp = h.getTimestamp();
        final StringBuffer buf = new StringBuffer(Base64Codec.valueOf("", 10));
        new Envelope(h.getSessionUuid(), h.getCompanyLabel(), h.getDescriptorLabel(), h.getEvents()).writeTag(buf);
        return upload(buf.toString());
      }

      return false;
    }
  }
}
