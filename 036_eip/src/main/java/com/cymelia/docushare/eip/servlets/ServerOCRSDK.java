/*
 * Runs one external command on its own thread and reports the outcome through isDone and the
 * public excp field, which ServerOCR polls. StreamGobbler threads drain the command's output and
 * error streams while it runs.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StreamGobbler;

import org.apache.log4j.Logger;

public class ServerOCRSDK extends Thread {
	private boolean status = false;
	/**
	 * done is never changed from true, so assigning it to status is what marks completion.
	 */
	private boolean done = true;
	public Exception excp = null;
	private String argument = null;
	private static Logger logger =LogFactory.getLogger("com.cymelia.xcm.connectkey");

	public void run() {
		status = false;
		convert();
	}

	public boolean isDone() {
		return status;
	}
	
	public ServerOCRSDK(String argument) {
		this.argument = argument;
	}

	public void convert() {
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(argument);
			// read the error and output streams while the process runs
			StreamGobbler errorGobbler = new StreamGobbler(process
					.getErrorStream(), "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(process
					.getInputStream(), "OUTPUT");
			errorGobbler.start(); // into a message string
			outputGobbler.start();
			// A non-zero exit is only logged at debug level. excp stays null and status becomes
			// true, so the caller sees a finished run.
			int exitVal = process.waitFor();
			if (process.exitValue() != 0) {
				logger.debug("ExitValue: " + exitVal);
				logger.debug(errorGobbler.message + "\n" + errorGobbler.message);
			} else {
				// wait for the OCR SDK to complete
				process.waitFor();
				process.destroy();
			}
			status = done;
		} catch (InterruptedException e) {
			// Returning here skips setting status, so isDone stays false for the waiting caller.
			return;
		} catch (Exception e) {
			status = done;
			// Other failures mark the run finished and store the message in an EIPException for
			// ServerOCR to check.
			excp = new EIPException(e.getMessage());
		} 
	}
}
