package com.cymelia.docushare.eip.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Checks, before a scanned file is stored, that the device has sent it: the scan of the request's
 * fileId must be known and its file received.  The device may still be sending, so the check
 * waits for it a while.
 */
public class ScanStatus {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/** How long to wait for the device to send the scanned file, in milliseconds. */
	private static final long WAIT_TIME = 60 * 1000L;
	private static final long POLL_TIME = 500L;

	private ScanStatus() {
	}

	/**
	 * True when the scanned file has arrived; else the response gets an error and the answer is
	 * false.
	 */
	public static boolean Check(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String fileId = request.getParameter("fileId");
		// The wait ends 60 seconds after the first check, whatever the state of the scan.
		long end = System.currentTimeMillis() + WAIT_TIME;
		String problem = null;
		// Polls every 500 ms, so about 120 checks fit in the minute.
		while (problem == null) {
			try {
				FileInfo fileInfo = FileLister.getFile(fileId);
				// Both conditions are needed: the scan must be marked done and its file must exist
				// on disk.
				if (fileInfo.isScanDone() && new File(fileInfo.getFullFilePath()).isFile()) {
					return true;
				}
			} catch (FileNotFoundException e) {
				// An unknown fileId fails at once, without waiting.
				problem = "no scan " + fileId;
				break;
			}
			if (System.currentTimeMillis() > end) {
				problem = "the scanned file " + fileId + " was not received";
				break;
			}
			try {
				Thread.sleep(POLL_TIME);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and is reported like the other failures.
				problem = "interrupted while waiting for the scanned file " + fileId;
			}
		}
		logger.error("ScanStatus: " + problem);
		// Every failure answers 404, with the problem as its message.
		response.sendError(HttpServletResponse.SC_NOT_FOUND, problem);
		return false;
	}
}
