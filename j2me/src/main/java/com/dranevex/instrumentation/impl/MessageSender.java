/*
 * Queues session messages and sends them in batches from a background thread. attachReport accepts
 * messages only between start(MessageContext) and stop; run moves the queue into a batch under its
 * lock, sends it as one XML document through the ConnectionFactory, then waits for a delay from
 * the FlowController. The queue doubles as the lock for the started, active and paused flags, and
 * stop wakes the thread and sends what remains from the calling thread.
 */
package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.IOException;
import java.util.Vector;

public class MessageSender implements ReportSession, Runnable {
	protected final Platform platform = SupportKitLoader.getPlatform();
	protected final EventSink logger = platform.getEventSink();
	protected final Vector queue = new Vector();
	/**
	 * Replaced by a new thread on each start; the initial one only receives a priority in the
	 * constructor.
	 */
	protected Thread thread = new Thread(this);
	private final String userAgent;
	private final String companyId;
	protected final String companyXml;
	protected final String applicationId;
	protected final String applicationXml;
	protected final FlowController controller;
	private final ConnectionFactory connectionFactory;
	protected final Uuid sessionId = new Uuid();
	private final boolean pausable;
	protected boolean debugOutput = false;
	protected boolean active;
	protected boolean paused;
	protected MessageContext appStart;
	protected boolean started;
	protected static final String threadName = "PA-Sender";
	protected static final String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	public MessageSender(CompanyInfo company, ApplicationInfo app, FlowController controller, ConnectionFactory connectionFactory) {
		this(company, app, controller, connectionFactory, false);
	}
	public MessageSender(CompanyInfo company, ApplicationInfo app, FlowController controller, ConnectionFactory connectionFactory, boolean pausable) {
		if (company == null || app == null || controller == null || connectionFactory == null) throw new IllegalArgumentException();
		this.userAgent = platform.getAgentName() + "/" + platform.getAgentVersion();
		this.companyId = company.getId();
		this.companyXml = company.toString();

		this.applicationId = app.getId();
		this.applicationXml = app.toString();

		this.controller = controller;
		this.connectionFactory = connectionFactory;
		this.pausable = pausable;

		setActive(true);
		// A pausable sender starts paused; paused only makes failed transmits log as warnings
		// instead of errors.
		if (pausable) setPaused(true);
		adjustPriority();
	}
	public Uuid getSessionId() {
		return sessionId;
	}
	public void setActive(boolean active) {
		synchronized (queue) {
			if (active != this.active) {
				this.active = active;
			}
		}
	}
	public void setPaused(boolean paused) {
		if (pausable) {
			synchronized (queue) {
				if (paused != this.paused) {
					this.paused = paused;
				}
			}
		}
	}
	/**
	 * Only the first call after construction or a stop starts the thread. run() reads the app-start
	 * context once at startup, so a later call does not produce another app-start event.
	 */
	public void start(MessageContext appStart) {
		this.appStart = appStart;
		synchronized (queue) {
			if (!started) {
				started = true;
				// A thread runs once: each start takes a new one.
				thread = new Thread(this);
				adjustPriority();
				thread.start();
			}
		}
	}
	public void start() {
	}
	public void stop() {
		boolean wasActive = false;
		synchronized (queue) {
			if (started) {
				started = false;
				wasActive = true;
			}
		}
		// Only the call that cleared started wakes the thread and flushes, so a second stop does
		// nothing.
		if (wasActive) {
			wakeThread();
			flushQueue();
		}
	}
	protected void flushQueue() {
		synchronized (queue) {
			// Runs on the caller's thread while holding the queue lock, so other users of the
			// queue wait until this final batch has been sent.
			sendBatch(queue);
			queue.removeAllElements();
		}
	}
	/**
	 * Messages attached before start(MessageContext) or after stop are discarded.
	 */
	public void attachReport(SessionMessage data) {
		synchronized (queue) {
			if (started) {
				queue.addElement(data);
			}
		}
	}
	public void run() {
		if (appStart != null) {
			synchronized (queue) {
				// The app-start event goes ahead of anything attached between start and the
				// thread's first pass.
				queue.insertElementAt(new AppStartEvent(appStart), 0);
				appStart = null;
			}
		}	
		Vector batch = new Vector();
		Math.max(50, controller.control(0, 1));
		for (;;) {
			synchronized (queue) {
				if (!started) return;
				batch.removeAllElements();
				// Copies the queue into a reused batch vector so that sending happens outside the
				// lock and attachReport is not held up by network I/O.
				for (int idx=0; idx<queue.size(); idx++) {
					batch.addElement(queue.elementAt(idx));
				}
				queue.removeAllElements();
			}
			long start = System.currentTimeMillis();
			int count = batch.size();
			if (count > 0) {
				sendBatch(batch);
			}
			// The controller picks the wait from the number sent and the milliseconds sending
			// took; a delay of 0 waits until wakeThread notifies or interrupts.
			int delay = controller.control(count, System.currentTimeMillis() - start);
			try {
				synchronized (thread) {
					thread.wait(delay);
				}
			} catch (InterruptedException e) {
				
			}
		}
	}
	protected void sendBatch(Vector batch) {
		int count = batch.size();
		int numToDrop = Math.max(0, controller.messagesToDrop(count));
		if (numToDrop > 0) {
			// When the controller asks to drop the whole batch, nothing is sent and onDropped is
			// not called; otherwise the oldest messages go, for example dropping 3 of 10 sends the
			// newest 7.
			if (numToDrop >= count) return;
			for (int idx=numToDrop; idx>0; idx--) {
				batch.removeElementAt(0);
			}
		}
		if (batch.size() > 0) {
			StringBuffer buffer = new StringBuffer(xmlHeader);
			String messages = MessagesDocument.joinMessages(batch);
			new MessagesDocument(sessionId, companyXml, applicationXml, messages).writeBody(buffer);
			if (debugOutput) onTransmit(buffer.toString());
			// An inactive sender or a controller refusal still builds the document but hands the
			// batch to onDropped instead of sending it.
			if (!active || !controller.okToTransmit()) {
				onDropped(batch);
			} else {
				if (!transmit(buffer.toString(), !paused)) {
					onDropped(batch);
				}
			}
		} 
	}
	protected void onTransmit(String xml) {
	}
	protected boolean transmit(String xml, boolean logErrors) {
		return transmitTo(xml, logErrors, applicationId, sessionId);
	}
	protected boolean transmitTo(String xml, boolean logErrors, String appId, Uuid sessId) {
		boolean success = true;
		try {
			HttpResponse response = connectionFactory.openConnection(xml, userAgent, companyId, appId, sessId.toString());
			// Any status outside 200 to 299 counts as failure, for example 302 / 100 gives 3; the
			// controller hears about every success and failure.
			if ((response.statusCode / 100) != 2) {
				if (logErrors) {
					logger.logError("Transmit failed - " + response.statusCode);
				} else {
					logger.logWarning("Transmit failed - " + response.statusCode);
				}
				controller.onSend(false);
				success = false;
			} else {
				controller.onSend(true);
			}
		} catch (IOException e) {
			if (logErrors) {
				logger.logError(e.toString());
			} else {
				logger.logWarning(e.toString());
			}
			controller.onSend(false);
			success = false;
		}
		return success;
	}
	protected void onDropped(Vector batch) {
	}
	protected void adjustPriority() {
		// Runs the sender one priority below the calling thread, for example 5 gives 4, and never
		// below MIN_PRIORITY.
		thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() - 1));
	}
	protected void wakeThread() {
		synchronized (thread) {
			thread.notify();
		}
		try {
			// The interrupt flag also ends a wait that begins after the notify, which the notify
			// alone would miss.
			if (thread.isAlive()) {
				thread.interrupt();
			}
		} catch (SecurityException se) {
			logger.logWarning(se.toString());
			logger.logDebug(se.toString());
		}
	}
}
