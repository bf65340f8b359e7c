package com.dranevex.instrumentation;

import com.dranevex.instrumentation.impl.CacheStore;
import com.dranevex.instrumentation.impl.HttpResponse;
import com.dranevex.instrumentation.impl.ClientInfo;
import com.dranevex.instrumentation.impl.ClientEnvironment;
import com.dranevex.instrumentation.impl.SendClient;
import com.dranevex.instrumentation.impl.UploadThread;
import com.dranevex.instrumentation.impl.DataFileHeader;
import com.dranevex.instrumentation.impl.Base64Codec;
import com.dranevex.instrumentation.impl.ParamMap;
import com.dranevex.instrumentation.impl.TimestampFormatter;
import com.dranevex.instrumentation.impl.CompositeReport;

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
      final Object o = ClientEnvironment.getClientInfo().openDataStore(null, new DefaultFlowController(10)).getLocation();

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
  private final SendClient httpClient;
  private final String clientId;
  private Logger logger;
  private long timestamp;
  private ParamMap sessionInfo;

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
    final ClientInfo c = ClientEnvironment.getClientInfo();
    this.logger = (Logger) c.getLogger();
    this.dataName = dataName;
    this.httpClient = RuntimeIntelligence.createSendClient(useOverrides, propertiesPath);
    this.clientId = c.getIdPrefix() + "" + c.getIdSuffix();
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

    final UploadThread u = new UploadThread(dataName, new ResultHandler(), new DefaultFlowController(10)) {
      @Override
      protected void onResult(final int errorCount) {
        // 1 means success, -1 means no more data
        if (errorCount == 1) {
          logInfo(Base64Codec.valueOf("", 105) + new TimestampFormatter(timestamp).toString() + " " + sessionInfo.toString());
          super.onResult(errorCount);
        } else {
          if (errorCount == -1) {
            logInfo(Base64Codec.valueOf("", 94) + dataName + Base64Codec.valueOf("", 104));
          } else {
            logSevere(Base64Codec.valueOf("", 76) + new TimestampFormatter(timestamp).toString() + " " + sessionInfo.toString() + Base64Codec.valueOf("", 88) + errorCount);
          }
          abort();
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
      final HttpResponse resp = httpClient.send(data, clientId, null, dataName, sessionInfo.toString());
      if (resp.statusCode / 100 != 2) {
        logSevere(Base64Codec.valueOf("", 20) + resp.statusCode);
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

  private final class ResultHandler implements CacheStore.BatchConsumer {
    public boolean consume(final Object o) {
      if (o instanceof DataFileHeader) {
        final DataFileHeader h = (DataFileHeader) o;
        sessionInfo = h.getSessionInfo();
        timestamp = h.getTimestamp();
        final StringBuffer buf = new StringBuffer(Base64Codec.valueOf("", 10));
        new CompositeReport(h.getSessionInfo(), h.getEnvironment(), h.getRuntime(), h.getMessages()).appendTo(buf);
        return upload(buf.toString());
      }

      return false;
    }
  }
}
