package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Abstraction around the Log4j logging package that individual ingester
 * transaction uses to log to a specific, related file. Behind the scenes, the
 * logger uses log4j to log to a file, and this class lets each run of
 * DSIngester log to its own file.
 *
 */
public class IngesterLogger {
	// the log file that we're writing to:
	private String filename = null;
	/**
	 * The logger name includes the file's absolute path, so runs logging to different files use
	 * different loggers.
	 */
	private DSLogger mylogger = null;
	private RollingFileAppender appender = null;
	// maximum size of log files before they get rolled over to backups
	private String maxLogFileSizeStr = "10MB";
	// maximum number of log file backups that can be maintained
	private int maxLogBackupIndex = 10;

	/**
	 * Instantiates an IngesterLogger object that logs the given filename.
	 *
	 * @param filename the name and path of the file where the log will be written.
	 */
	public IngesterLogger(String filename) throws Exception {
		this.filename = filename;
		File f = new File(filename);
		String fname = f.getAbsolutePath();
		mylogger = DSLogger.getInstance("com.cymelia.docushare.ingester.impl.IngesterLogger." + fname);

		// Init the Log4j appender
		String pattern = "%d{dd MMM yyyy HH:mm:ss} - %m%n";

		PatternLayout layout = new PatternLayout(pattern);
		// The appender writes to the full path given, and the logger name uses the absolute
		// path.
		this.appender = new RollingFileAppender(layout, filename);

		// set the log properties that unconditionally govern the IngesterLogger:
		maxLogFileSizeStr = IngesterServiceImpl.getMaxLogFileSizeStr();
		// Service-wide settings replace the field defaults before the appender is configured, so
		// the initial values only matter if these calls fail.
		maxLogBackupIndex = IngesterServiceImpl.getMaxLogBackupIndex();

		appender.setMaxFileSize(this.maxLogFileSizeStr);
		appender.setMaxBackupIndex(this.maxLogBackupIndex);

		// Each instance adds its own appender; close releases only that appender, not the logger.
		mylogger.addAppender(appender);

		// set the level
		String loglevel = IngesterServiceImpl.getConfig().getLogLevel();
		mylogger.setLevel(DSLevel.toDSLevel(loglevel));
	}

	public DSLogger getLogger() {
		return mylogger;
	}

	public void setLevel(String level) {
		mylogger.setLevel(DSLevel.toDSLevel(level));
	}

	/**
	 * Closes the IngesterLogger.
	 */
	public void close() {
		// Closing twice only repeats the appender's close.
		if (appender != null) {
			appender.close();
		}
	}

}
