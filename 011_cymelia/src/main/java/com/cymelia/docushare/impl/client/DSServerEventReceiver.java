package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSSpacesChangedEvent;
import com.cymelia.docushare.impl.BackendServer;

import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;

/**
 * A background thread that polls the backend event queue and forwards the class, class-string,
 * config and spaces events to the DSServerImpl. It runs until shutdown is called or until a
 * connection-level RMI exception occurs.
 */
class DSServerEventReceiver extends java.lang.Thread {

	private DSServerImpl dsserver = null;

	private String queueName = null;

	/**
	 * Written by shutdown from another thread and read by the loop. It is not volatile, so the
	 * loop may not see the change promptly.
	 */
	private boolean keepGoing = false;

	public DSServerEventReceiver(DSServerImpl dsserver) {
		this.dsserver = dsserver;
	}

	DSServerImpl getDSServer() {
		return dsserver;
	}

	public void run() {
		DSEventObj[] newEvents = null;
		int eventCount = 1;
		// Each receive blocks for up to 300000 ms, which is 5 minutes, so shutdown may take up to
		// one wait period to be noticed.
		long blockThisManyMilliseconds = 300000;
		try {
			// The handler is installed on this thread before the queue is registered. That way an
			// escaping exception can still remove the receiver and ask the server to start a new
			// one.
			Thread.currentThread().setUncaughtExceptionHandler(new DSServerEventReceiverUncaughtExceptionHandler(this));
			/*
			 * The blocking wait can be overridden by a system property.
			 */
			if (System.getProperty("com.cymelia.docushare.dsserver.receiver.wait") != null) {
				// A non-numeric property value throws NumberFormatException. That exception is
				// handled by the outer catch, which ends the thread without receiving any events.
				blockThisManyMilliseconds = new Long(System.getProperty("com.cymelia.docushare.dsserver.receiver.wait")).longValue();
			}
			BackendServer bserver = dsserver.getBServer();
			/*
			 * register the queue that collects the class, type name, config
			 * and spaces events
			 */
			queueName = bserver.addEventReceiver(268480512, "DSServer");
			// Set only after the queue exists, so a failed registration never enters the loop.
			keepGoing = true;
			/*
			 * run the receiving loop
			 */
			while (keepGoing) {
				try {
					newEvents = null;
					try {
						// eventCount is 1, so each call returns at most one event.
						newEvents = bserver.receiveEvents(queueName, -1, eventCount, blockThisManyMilliseconds);
					} catch (DSException ex) {
						// Error 1154 means the queue is gone. A new queue replaces it, and this
						// round returns no events.
						if (ex.getErrorCode() == 1154) {
							/*
							 * queue has been removed; set up a new one.
							 */
							System.out.println("DSServerEventReceiver.run: receiver on " + queueName + " isn't there any more, setting up another queue and receiver");
							queueName = bserver.addEventReceiver(268480512, "DSServer");
							System.out.println("DSServerEventReceiver.run: now receiving on new unnamed queue " + queueName);
						} else {
							// let the Throwable catch below handle it.
							throw ex;
						}
					}
					// Checked again because shutdown may have happened while the receive call was
					// blocking. Events received after that are dropped.
					if (keepGoing) {
						if (newEvents != null && newEvents.length != 0) {
							for (DSEventObj event : newEvents) {
								switch (event.getType()) {
								case DSEventObj.CLASSES_CHANGED:
									dsserver.onClassesChanged();
									break;
								case DSEventObj.CLASS_LABEL_CHANGED:
									dsserver.onClassStringsChanged();
									break;
								case DSEventObj.CONFIG_CHANGED:
									dsserver.onConfigChanged(((DSConfigEvent) event).getDescription());
									break;
								case DSEventObj.SPACES_CHANGED:
									dsserver.onSpacesChanged((DSSpacesChangedEvent) event);
									break;
								default:
									break;
								}// end switch
							}// end until events are done
						}// end process any events
					}// end if let's keep going
				} catch (OutOfMemoryError oom) {
					// After an OutOfMemoryError the thread pauses one second and then loops again
					// instead of dying.
					try {
						System.out.println("DSServerEventReceiver.run: got OutOfMemoryError, just try again");
						// give some time for a gc
						try {
							Thread.sleep(1000);
						} catch (java.lang.InterruptedException ex) {
							// Ignore
						}
						// now run the loop starting over...
					} catch (Throwable t) {
						// nothing to do this time...
					}
				} catch (NoSuchObjectException e) {
					System.out.println("DSServerEventReceiver.run: got NoSuchObjectException, throwing");
					// These two exceptions mean the backend is unreachable, so they leave the
					// loop. Any other Throwable is logged, and the thread keeps polling.
					throw e;
				} catch (ConnectException e) {
					System.out.println("DSServerEventReceiver.run: got ConnectException, throwing");
					throw e;
				} catch (Throwable e) {
					System.out.println("DSServerEventReceiver.run: got this exception in loop: " + e.toString() + ".  Continuing.");
					e.printStackTrace();
					// now run the loop starting over...
				}
			}// end loop until we get the shutdown call
		} catch (NoSuchObjectException e) {
			System.out.println("DSServerEventReceiver.run: got NoSuchObjectException, throwing");
			// don't throw checked exception
			throw new java.lang.RuntimeException("DSServerEventReceiver.run: got NoSuchObjectException, throwing");
		} catch (ConnectException e) {
			System.out.println("DSServerEventReceiver.run: got ConnectException, throwing");
			// don't throw checked exception
			throw new java.lang.RuntimeException("DSServerEventReceiver.run: got ConnectException, throwing");
		} catch (Exception e) {
			// don't throw checked exception
			// don't throw unchecked exception
			System.out.println("DSServerEventReceiver.run: got this exception outside loop: " + e.getClass().getName() + " with this message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// make sure the receiver is removed.
			removeReceiver();
		}
	}// end run

	/*
	 * called by uncaught handler
	 */
	protected void removeReceiver() {
		// queueName is cleared only after a successful removal, so a repeated call after a failure
		// will try again.
		try {
			/*
			 * First off, do you have a receiverQueue?
			 */
			if (queueName != null) {
				/*
				 * Unregister this receiver from the bserver.
				 */
				try {
					dsserver.getBServer().removeEventReceiver(queueName);
					queueName = null;
				} catch (NoSuchObjectException e) {
					System.out.println("DSServerEventReceiver.removeReceiver: got NoSuchObjectException, throwing");
					throw e;
				} catch (ConnectException e) {
					System.out.println("DSServerEventReceiver.removeReceiver: got ConnectException, throwing");
					throw e;
				} catch (Exception e) {
					// just keep going.
					System.out.println("Caught this exception trying to close the receiver: " + e.getClass().getName() + " with this message: " + e.getMessage());
				}
			}
		} catch (NoSuchObjectException e) {
			System.out.println("DSServerEventReceiver.removeReceiver: got NoSuchObjectException, throwing");
			// don't throw checked exception
			throw new java.lang.RuntimeException("DSServerEventReceiver.removeReceiver: got NoSuchObjectException, throwing as runtime");
		} catch (ConnectException e) {
			System.out.println("DSServerEventReceiver.removeReceiver: got ConnectException, throwing");
			// don't throw checked exception
			throw new java.lang.RuntimeException("DSServerEventReceiver.removeReceiver: got ConnectException, throwing as runtime");
		} catch (Exception e) {
			System.out.println("DSServerEventReceiver.removeReceiver: got Exception, not throwing " + e.getMessage());
		}
	}

	public void shutdown() {
		/*
		 * Just do this. keepGoing will eventually make it to false, or at least
		 * not true.
		 */
		keepGoing = false;
	}

	// end DSServerEventReceiver thread
}
