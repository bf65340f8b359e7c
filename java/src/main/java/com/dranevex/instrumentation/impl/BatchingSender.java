package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.IOException;
import java.util.Vector;

/**
 * Message sender. Messages are batched up on a worker thread and sent
 * periodically.
 */
public class BatchingSender implements Sender, Runnable {

	protected static final String headerPrefix  = BitLevel.valueOf("", 30);
	protected static final String payloadPrefix = BitLevel.valueOf("", 64);

	protected final Platform environment = PlatformFactory.getInstance();
	protected final Logger logger = environment.getLogger();
	protected final Vector pending = new Vector();
	protected Thread worker = new Thread(this);
	private final String sessionKey, productId;
	protected final String productName;
	protected final String targetId;
	protected final String targetName;
	protected final FlowController flowController;
	private final Connector transport;
	protected final Uuid payload = new Uuid();
	private final boolean batchEnabled;
	
	// Initialization parameters
	protected boolean echoEnabled = false;
	protected boolean sendEnabled;
	protected boolean quietFailure;
	protected SessionContext initialPayload;

	// Control-block-protected variables
	protected boolean started;

	/**
	 * Creates a new sender.
	 * <p>
	 * @param product the company of the instrumented application.
	 * @param target the descriptor of the instrumented application.
	 * @param transport the transport used to send payloads to the backend.
	 */
	public BatchingSender(CompanyInfo product, ApplicationDescriptor target,
		FlowController flowController, Connector transport)
	{
		this(product, target, flowController, transport, false);
	}
	
	/**
	 * Creates a new sender.
	 * <p>
	 * @param product the company of the instrumented application.
	 * @param target the descriptor of the instrumented application.
	 * @param transport the transport used to send payloads to the backend.
	 * @param batchEnabled <code>true</code> if quiet failure may be configured;
	 *   otherwise <code>false</code>.
	 */
	public BatchingSender(CompanyInfo product, ApplicationDescriptor target,
			FlowController flowController, Connector transport, boolean batchEnabled)
	{
		if ((product == null) || (target == null) || (flowController == null) || (transport == null))
			throw new IllegalArgumentException();
		
		// Initialize constants
		this.sessionKey          = environment.getProductName() + "" + environment.getVendorName();
		this.productId           = product.getId();
		this.productName         = product.toString();
		this.targetId            = target.getId();
		this.targetName          = target.toString();
		this.flowController = flowController;
		this.transport       = transport;
		this.batchEnabled    = batchEnabled;

		// Initialize transmission settings
		setTransmitting(true);
		if (batchEnabled) setWarnOnly(true);

		// Initialize thread handling
		adjustPriority();
	}

	/**
	 * Returns the parameter map sent along with every payload.
	 * @return The payload parameters.
	 */
	public Uuid getUuid() { return payload; }

	/**
	 * Enables or disables message transmission. Messages may still be enqueued.
	 * @param enable If set, enables message transmission; otherwise disables it.
	 */
	public void setTransmitting(boolean enable) {
		synchronized (pending) {
			if (enable != sendEnabled) {
				sendEnabled = enable;
			}
		}
	}
	
	/**
	 * This setting only has any effect when batching is enabled.
	 * @param quietFailure If set, send failures are logged at the fine level;
	 *   if not set, they are logged as severe.
	 */
	public void setWarnOnly(boolean quietFailure) {
		if (batchEnabled) {
			synchronized (pending) {
				if (quietFailure != this.quietFailure) {
					this.quietFailure = quietFailure;
				}
			}
		}
	}
	
	/**
	 * Starts the sender thread, if not already started.
	 * @param initialPayload Start information sent ahead of other messages,
	 *   or <code>null</code>.
	 */
	public void start(SessionContext initialPayload) {
		
		this.initialPayload = initialPayload;
		synchronized (pending) {
			if (!started) {
				started = true;
				// A stopped sender's thread has run; a restart takes a new one.
				if (worker.getState() != Thread.State.NEW) {
					worker = new Thread(this);
					adjustPriority();
				}
				worker.start();
			}
		}
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onIdle() {}
	
	/**
	 * Stops the sender thread. Causes any pending messages to be sent.
	 */
	public void stop() {
		boolean doUnblock = false;
		synchronized (pending) {
			if (started) {
				started = false;
				doUnblock = true;
			}
		}
		if (doUnblock) {
			wakeWorker();
			drainPending();
		}
	}

	/**
	 * Drains any remaining pending messages.
	 */
	protected void drainPending() {
		synchronized (pending) {
			sendBatch(pending);
			pending.removeAllElements();
		}
	}

	/**
	 * Enqueues a new report while the sender is started. May be called from
	 * multiple threads.
	 * @param report the message to be enqueued.
	 */
	public void enqueue(Event report) {
		synchronized (pending) {
			if (started) {
				pending.addElement(report);
			}
		}
	}
	
	/**
	 * Sender loop. This executes on a separate sender thread until the sender
	 * is stopped.
	 */
	public void run() {
	
		long now;			// current time in milliseconds
		
		// Prepend the start message to the 'pending' queue
		if (initialPayload != null) synchronized (pending) {
			pending.insertElementAt(new AppStartReport(initialPayload), 0);
			initialPayload = null;
		}
		
		Vector batch = new Vector();
		Math.max(50, flowController.control(0, 1L));

		Check_Stopped: for(;;) {

			// Check if we need to stop
			synchronized (pending) {
				if (started) {
					
					// Get the current messages
					batch.removeAllElements();
					for (int i = 0; i < pending.size(); ++i) {
						batch.addElement(pending.elementAt(i));
					}
					pending.removeAllElements();
					
				} else break Check_Stopped;
			}

			// Send the current messages
			now = System.currentTimeMillis();
			int count = batch.size();
			if (count > 0) sendBatch(batch);
			int delay = flowController.control(count, System.currentTimeMillis() - now);
			
			// Wait until the next time to send
			try {
				synchronized (worker) {
					worker.wait(delay);
				}
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Sends a batch.
	 * @param batch The batch to send.
	 */
	protected void sendBatch(Vector batch) {
		
		// Reduce batch, if necessary
		int count = batch.size(), drops = flowController.messagesToDrop(count);
		if (drops > 0) {
			if (drops >= count) return;
			while (drops-- > 0) batch.removeElementAt(0);
		}

		// Create the payload for the batch
		if (batch.size() > 0) {
			StringBuffer sb = new StringBuffer(payloadPrefix);
			CompositeReport result = new CompositeReport(payload, productName,
				targetName, CompositeReport.joinChildren(batch));
			result.writeTag(sb);

			// Send the payload
			if (echoEnabled) logPayload(sb.toString());
			if (!sendEnabled || !flowController.okToTransmit() || !sendPayload(sb.toString(), !quietFailure)) {
				onDropped(batch);
			}
		}
	}

	/**
	 * Logs a payload before sending it.
	 * @param payload The payload.
	 */
	protected void logPayload(String payload) {}

	/**
	 * Sends a payload.
	 * @param payload The payload to send.
	 * @param severeError If <code>true</code>, a failure logs a severe error, otherwise
	 *   a fine log entry.
	 * @return Returns <code>true</code> if the payload was sent successfully,
	 *   otherwise <code>false</code>.
	 */
	protected boolean sendPayload(String payload, boolean severeError) {
		return postPayload(payload, severeError, targetId, this.payload);
	}
	
	/**
	 * Posts a payload to the associated <code>Connector</code>.
	 * @param zippedPayload The payload.
	 * @param severeLogging If <code>true</code>, uses severe error logging;
	 *   otherwise uses logging at the fine level.
	 * @param targetId The target ID to send.
	 * @param diagData The specific set of payload diag data.
	 * @return Returns <code>true</code> if the server answered with a 2xx
	 *   status, otherwise <code>false</code>.
	 */
	protected boolean postPayload(String zippedPayload, boolean severeLogging,
							String targetId, Uuid diagData)
	{
		boolean success = true;
		try {
			Response result = transport.connect(zippedPayload, sessionKey, productId, targetId, diagData.toString());
			if ((result.code / 100) == 2) {
				flowController.onSend(true);
			} else {
				if (severeLogging) logger.error(BitLevel.valueOf("", 120) + result.code);
				else logger.debug(BitLevel.valueOf("", 76) + result.code);
				flowController.onSend(false);
				success = false;
			}
		} catch (IOException e) {
			if (severeLogging) logger.error(e.toString());
			else logger.debug(e.toString());
			flowController.onSend(false);
			success = false;
		}
		return success;
	}

	/**
	 * Called when one or more messages could not be sent.
	 * @param batch The batch that could not be sent.
	 */
	protected void onDropped(Vector batch) {}
	
	/**
	 * Adjusts the sender thread priority. The thread priority is lowered by one
	 * (it is never lowered beneath thread priority 1).
	 */
	protected void adjustPriority() {
		worker.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() - 1));
	}

	/**
	 * Unblocks the worker thread.
	 */
	protected void wakeWorker() {
		
		/**
		 * Break any outstanding wait.
		 */
		synchronized (worker) { worker.notify(); }

		/**
		 * Unblock the worker thread.
		 */
		try {
			if (worker.isAlive()) worker.interrupt();
		} catch (SecurityException e) {
			logger.debug(e.toString());
			logger.warn(e.toString());
		}
	}
}
