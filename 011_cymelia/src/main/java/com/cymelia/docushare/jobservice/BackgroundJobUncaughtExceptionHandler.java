/*
 * Logs an exception that escaped a background job thread, prints its stack trace, and records it
 * on that thread as its last exception.
 */
package com.cymelia.docushare.jobservice;

import org.apache.log4j.Logger;

class BackgroundJobUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	Logger logger = null;
	
	public BackgroundJobUncaughtExceptionHandler(Logger newLogger) {
		this.logger = newLogger;
	}
	
	/**
	 * The cast below needs theThread to be a BackgroundJobThread, which holds because
	 * BackgroundJobThread.run installs this handler on itself.
	 */
	public void uncaughtException(Thread theThread, Throwable theException) {
		logger.error("BackgroundJobUncaughtExceptionHandler: Caught this uncaught exception in BackgroundJobThread: " + theException.getMessage());
		theException.printStackTrace();
		
		// Record the exception on the BackgroundJobThread.
		((BackgroundJobThread)theThread).setLastException(theException);
	}
}
