/*
 * Recovers from a DSServerEventReceiver thread that dies on an uncaught throwable. It first tries
 * to unregister the dead thread's event queue, then asks the owning server to set up a receiver
 * again through initReceiver. If either step fails, a connect to the DSServer config service
 * serves as a reachability check. A failed check sets givenUp, which is never reset, so every
 * later call on this handler only logs and skips both steps.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;

class DSServerEventReceiverUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	DSServerEventReceiver receiverThread = null;
	boolean givenUp = false;

	public DSServerEventReceiverUncaughtExceptionHandler(DSServerEventReceiver receiver) {
		receiverThread = receiver;
	}

	public void uncaughtException(Thread theThread, Throwable t) {
		System.out.println("EventReceiverUncaughtExceptionHandler: Caught this uncaught exception in DSServerImpl: " + t.getMessage());
		t.printStackTrace();
		// The cast assumes the dying thread is the receiver. The receiver installs this handler on
		// its own thread when run starts.
		DSServerEventReceiver doomedThread = (DSServerEventReceiver) theThread;
		if (!givenUp) {
			try {
				// removeReceiver rethrows NoSuchObjectException and ConnectException as
				// RuntimeException, and the catch below handles them.
				doomedThread.removeReceiver();
			} catch (java.lang.Exception e) {
				System.out.println("EventReceiverUncaughtExceptionHandler: doomedThread.removeReceiver() " + e.getMessage());
				System.out.println("EventReceiverUncaughtExceptionHandler: look for DocuShare");
				try {
					IConfigurable iconfig = (IConfigurable) DSConnect.connect("DSServer", ServiceLocator.CONFIG);
				} catch (java.lang.Exception e2) {
					System.out.println("EventReceiverUncaughtExceptionHandler: look for DocuShare - caught " + e2.getMessage());
					givenUp = true;
				}
			}
		} else {
			System.out.println("EventReceiverUncaughtExceptionHandler: doomedThread.removeReceiver(); - givenUp");
		}
		/*
		 * but try this too - even if we couldn't remove...
		 */
		if (!givenUp) {
			// This runs even if removal failed, as long as the reachability check did not fail.
			try {
				doomedThread.getDSServer().initReceiver();
			} catch (java.lang.Exception e) {
				System.out.println("EventReceiverUncaughtExceptionHandler: doomedThread.getDSServer().initReceiver() " + e.getMessage());
				System.out.println("EventReceiverUncaughtExceptionHandler: look for DocuShare");
				try {
					IConfigurable iconfig = (IConfigurable) DSConnect.connect("DSServer", ServiceLocator.CONFIG);
				} catch (java.lang.Exception e2) {
					System.out.println("EventReceiverUncaughtExceptionHandler: look for DocuShare - caught " + e2.getMessage());
					givenUp = true;
				}
			}
		} else {
			System.out.println("EventReceiverUncaughtExceptionHandler: doomedThread.getDSServer().initReceiver() - givenUp");
		}
	}
}
