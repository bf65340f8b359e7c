package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.IOException;
import java.util.Vector;

/**
 * Partial implementation of a Sender, suitable to many platforms.
 */
public class AbstractSender implements Sender, Runnable {
  /**
   * A string constant available to subclasses.
   */
  protected static final String prefix = StringDecoder.toString("", 74);

  /**
   * The beginning of each message we're going to send to the server.
   */
  protected static final String initialText = StringDecoder.toString("", 28);

  /**
   * The platform instance.
   */
  protected final Platform platform = PlatformFactory.getInstance();

  /**
   * The Writer to which to log errors that occur.
   */
  protected final Logger logger = platform.getLogger();

  /**
   * The queue of data that is pending transmission.
   */
  protected final Vector queue = new Vector();

  /**
   * The thread that sends instrumentation data to the server then sleeps for the specified interval.
   */
  protected Thread worker = new Thread(this);

  /**
   * The product name and vendor name.
   */
  private final String productVendor;

  /**
   * The company ID.
   */
  private final String companyId;

  /**
   * The company label.
   */
  protected final String companyLabel;

  /**
   * The application descriptor ID.
   */
  protected final String descId;

  /**
   * The application descriptor label.
   */
  protected final String descLabel;

  /**
   * The flow controller.
   */
  protected final FlowController controller;

  /**
   * The connector used to communicate with the web service.
   */
  private final Connector connector;

  /**
   * The unique session ID.
   */
  protected final Uuid uuid = new Uuid();

  /**
   * When true, this class allows the warn-only state to be enabled.
   */
  private final boolean warnOnlyAllowed;

  /**
   * When true, each payload is passed to {@link #logPayload}.
   */
  protected boolean verbose = false;

  /**
   * When true, data is being transmitted. When false, unsent batches are passed to {@link #onUnsent}.
   */
  protected boolean transmitting;

  /**
   * When true, transmission failures are logged as warnings instead of errors; this value can only be changed if
   * <code>warnOnlyAllowed</code> is true.
   */
  protected boolean warnOnly;

  /**
   * The session data to send first when the worker starts.
   */
  protected SessionContext context;

  /**
   * When true, the worker thread is running.
   */
  protected boolean running;

  /**
   * Creates and returns an abstract sender component for the agent.
   *
   * @param company     The company of the application under instrumentation.
   * @param descriptor  The set of execution points under instrumentation in this transmission.
   * @param controller  The flow controller.
   * @param connector   The connector to use for transmitting data to the server.
   */
  public AbstractSender(final CompanyInfo company, final ApplicationDescriptor descriptor,
                        final FlowController controller, final Connector connector) {
    this(company, descriptor, controller, connector, false);
  }

  /**
   * Creates and returns an abstract sender component for the agent.
   *
   * @param company     The company of the application under instrumentation.
   * @param descriptor  The set of execution points under instrumentation in this transmission.
   * @param controller  The flow controller.
   * @param connector   The connector to use for transmitting data to the server.
   * @param warnAllowed When true, warnings can be enabled.
   */
  public AbstractSender(final CompanyInfo company, final ApplicationDescriptor descriptor,
                        final FlowController controller, final Connector connector,
                        final boolean warnAllowed) {
    if (company == null || descriptor == null || controller == null || connector == null) {
      throw new IllegalArgumentException();
    }

    //
    // Save the product and vendor names.
    //
    productVendor = platform.getProductName() + "" + platform.getVendorName();
    companyId = company.getId();
    companyLabel = company.toString();
    descId = descriptor.getId();
    descLabel = descriptor.toString();
    this.controller = controller;
    this.connector = connector;
    warnOnlyAllowed = warnAllowed;

    //
    // Enable transmission by default.
    //
    setTransmitting(true);
    if (warnAllowed) {
      setWarnOnly(true);
    }

    //
    // Set the worker's priority slightly lower than the current thread, but at least the minimum priority.
    //
    adjustPriority();
  }

  /**
   * Returns the UUID for the sender.
   *
   * @return The UUID.
   */
  public Uuid getUuid() {
    return uuid;
  }

  /**
   * Sets whether queued data is transmitted; when it is <code>false</code>, batches are passed to {@link #onUnsent} instead.
   *
   * @param flag <code>true</code> if transmission is enabled; <code>false</code> if disabled.
   */
  public void setTransmitting(final boolean flag) {
    synchronized (queue) {
      if (flag != transmitting) {
        transmitting = flag;
      }
    }
  }

  /**
   * Sets the warn-only flag for the sender, if permitted.
   *
   * @param flag The new flag value.
   */
  public void setWarnOnly(final boolean flag) {
    if (warnOnlyAllowed) {
      synchronized (queue) {
        if (flag != warnOnly) {
          warnOnly = flag;
        }
      }
    }
  }

  /**
   * Starts transmission of data to the server.
   *
   * @param session The session data for a new transmission ID.
   */
  public void start(final SessionContext session) {
    context = session;
    synchronized (queue) {
      if (!running) {
        running = true;
        startWorker();
      }
    }
  }

  /**
   * Starts the worker. A stopped sender's thread has run, so a restart takes a new one.
   */
  protected void startWorker() {
    if (worker.getState() != Thread.State.NEW) {
      worker = new Thread(this);
      adjustPriority();
    }
    worker.start();
  }

  /**
   * Notifies the sender of an idle period.
   */
  public void onIdle() {
    //
    // Not supported.
    //
  }

  /**
   * Stops transmission to the server and sends any data remaining in the queue.
   */
  public void stop() {
    boolean runtimeFlag = false;
    synchronized (queue) {
      if (running) {
        running = false;
        runtimeFlag = true;
      }
    }

    if (runtimeFlag) {
      //
      // Wake the worker and send whatever remains in the queue.
      //
      wakeWorker();
      drain();
    }
  }

  /**
   * Empties the queue, sending the associated data to the server.
   */
  protected void drain() {
    synchronized (queue) {
      send(queue);
      queue.removeAllElements();
    }
  }

  /**
   * Adds data to the queue already started.
   *
   * @param data The data to add.
   */
  public void enqueue(final Event data) {
    synchronized (queue) {
      //
      // Only queue the data while the sender is running.
      //
      if (running) {
        queue.addElement(data);
      }
    }
  }

  /**
   * Entry point for background thread responsible for sending instrumentation data to the server.
   */
  public void run() {
    if (context != null) {
      synchronized (queue) {
        //
        // Put the session report at the head of the queue.
        //
        queue.insertElementAt(new AppStartEvent(context), 0);
        context = null;
      }
    }

    //
    // The batch of items to send.
    //
    final Vector body = new Vector();

    //
    // Query the initial wait time (at least 50); the value is not used further.
    //
    int interval = controller.control(0, 1);
    interval = Math.max(50, interval);

    long time = 0;
    int batch = 0;

    for (;;) {
      synchronized (queue) {
        //
        // Quit the thread once the sender has been stopped.
        //
        if (!running) {
          return;
        }

        //
        // Move the queued items into the batch and clear the queue.
        //
        body.removeAllElements();
        for (int i = 0; i < queue.size(); ++i) {
          body.addElement(queue.elementAt(i));
        }

        queue.removeAllElements();
      }

      //
      // Begin measuring send time.
      //
      time = System.currentTimeMillis();
      batch = body.size();

      //
      // Don't bother sending anything if the batch is empty.
      //
      if (batch > 0) {
        send(body);
      }

      //
      // Ask the controller how long to wait, given the batch size and the time spent sending.
      //
      final int elapsed = controller.control(batch, System.currentTimeMillis() - time);

      //
      // Wait until it's time to re-transmit the queue.
      //
      try {
        synchronized (worker) {
          worker.wait(elapsed);
        }
      }
      catch (final InterruptedException ignored) {
      }
    }
  }

  /**
   * Drops messages as necessary, builds the delivery queue, and hands the queue over to the transport mechanism.
   *
   * @param body The message body to send. Must not be <code>null</code>.
   */
  protected void send(final Vector body) {
    int size = body.size();
    final int drop = Math.max(0, controller.messagesToDrop(size));
    if (drop > 0) {
      if (drop >= size) {
        //
        // Cancel the whole operation.
        //
        return;
      }

      //
      // Drop the specified number of messages - the oldest ones.
      //
      for (int n = drop; n-- > 0;) {
        body.removeElementAt(0);
      }
    }

    if (body.size() > 0) {

      final StringBuffer sb = new StringBuffer(initialText);
      final Envelope env = new Envelope(uuid, companyLabel, descLabel, Envelope.renderAll(body));
      env.writeTag(sb);

      if (verbose) {
        logPayload(sb.toString());
      }

      if (!transmitting || !controller.okToTransmit()) {
        onUnsent(body);
      }
      else if (!transmit(sb.toString(), !warnOnly)) {
        onUnsent(body);
      }
    }
  }

  /**
   * Logs the payload for this iteration.
   * @param payload The payload text to log.
   */
  protected void logPayload(final String payload) {
  }

  /**
   * Sends the text content to the server with the given error reporting mode, using the descriptor ID and UUID of this
   * sender.
   *
   * @param content    The text document to send to the server.
   * @param errorFlag  <code>true</code> to write errors to the error stream; <code>false</code> to write warnings.
   *
   * @return <code>true</code> if content was sent successfully; <code>false</code> if the content was not sent successfully.
   */
  protected boolean transmit(final String content, final boolean errorFlag) {
    return transmit(content, errorFlag, descId, uuid);
  }

  /**
   * Sends the text content to the server with the given error reporting mode, using the specified descriptor ID and session
   * ID.
   *
   * @param content          The text document to send to the server.
   * @param errorFlag        <code>true</code> to write errors to the error stream; <code>false</code> to write warnings.
   * @param descriptorId     The ID of the descriptor to include with the request.
   * @param sessionId       The ID of the session to include with the request.
   *
   * @return <code>true</code> If the content was sent successfully; <code>false</code> if the content was not sent successfully.
   */
  protected boolean transmit(final String content, final boolean errorFlag,
                             final String descriptorId, final Uuid sessionId) {
    try {
      //
      // Begin the HTTP connection and send the content.
      //
      final Response response = connector.connect(content, productVendor, companyId, descriptorId, sessionId.toString());

      //
      // Write a message if the response is not appropriate.
      //
      switch (response.code / 100) {
        case 2:
          controller.onSend(true);
          break;

        default:
          if (errorFlag) {
            logger.error(StringDecoder.toString("", 46) + response.code);
          }
          else {
            logger.warn(StringDecoder.toString("", 26) + response.code);
          }
          controller.onSend(false);
          return false;
      }

      //
      // All is good.
      //
      return true;
    }
    catch (final IOException ioe) {
      //
      // An error occurred trying to open or close the connection.
      //
      if (errorFlag) {
        logger.error(ioe.toString());
      }
      else {
        logger.warn(ioe.toString());
      }
      controller.onSend(false);
    }

    return false;
  }

  /**
   * Called when a scheduled transmission was not sent.
   *
   * @param body The message body that was not sent.
   */
  protected void onUnsent(final Vector body) {
  }

  /**
   * Sets the worker's priority slightly lower than the current thread, but at least the minimum priority.
   */
  protected void adjustPriority() {
    worker.setPriority(Math.max(1, Thread.currentThread().getPriority() - 1));
  }

  /**
   * Interrupts and wakes the worker thread.
   */
  protected void wakeWorker() {
    synchronized (worker) {
      worker.notify();
    }

    //
    // Interrupt the worker in case it is waiting.
    //
    try {
      if (worker.isAlive()) {
        worker.interrupt();
      }
    }
    catch (final SecurityException se) {
      logger.warn(se.toString());
      logger.info(se.toString());
    }
  }
}
