/*
 * A TimerTask that, on each run, deletes the regular files in one directory whose names pass the
 * filter and that were last modified more than interval milliseconds ago. Failed deletions are
 * logged, not thrown.
 */
package com.cymelia.docushare.scan;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Deletes the files in the specified directory that match the filename filter and are older than the specified interval.
 */
public class TempFileDelTask extends TimerTask {

	private final Logger logger = Logger.getLogger("com.cymelia.docushare.scan");

	private String dirName;
	/**
	 * Age threshold in milliseconds.
	 */
	private long interval;
	private FilenameFilter filenameFilter;

	public TempFileDelTask(String dirName, FilenameFilter filenameFilter, long interval) {
		if (logger.isTraceEnabled()) {
			logger.trace(String.format("TempFileDelTask created: dirName=%s filePrefixes=%s interval=%sms", dirName, filenameFilter, interval));
		}
		this.dirName = dirName;
		this.interval = interval;
		this.filenameFilter = filenameFilter;
	}

	public void run() {
		execute();
	}

	private void execute() {
		if (logger.isInfoEnabled()) {
			logger.info("TempFileDelTask: execute()");
		}
		File dir = new File(dirName);
		// A missing path or a plain file makes the run do nothing.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles(filenameFilter);
			// listFiles returns null when the directory cannot be read
			if (files == null) {
				return;
			}
			Date now = new Date();
			for (File file : files) {
				// For example, with an interval of 3,600,000 ms, a file modified two hours ago
				// gives 7,200,000, which exceeds the interval, so it is deleted.
				long timeDiff = now.getTime() - file.lastModified();
				// Matching subdirectories are skipped.
				if (file.isFile() && timeDiff > interval) {
					boolean status = file.delete();
					if (status) {
						if (logger.isInfoEnabled()) {
							logger.info("TempFileDelTask: deleted file: " + file.getAbsolutePath());
						}
					} else {
						logger.warn("TempFileDelTask: unable to delete file: " + file.getAbsolutePath());
					}
				}
			}
		}
	}
}
