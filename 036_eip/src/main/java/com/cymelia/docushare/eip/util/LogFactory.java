package com.cymelia.docushare.eip.util;

import com.cymelia.docushare.eip.servlets.EIPConfig;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Hands out the log4j loggers of the EIP web application and sets up its log: from the log4j
 * configuration conf/logSettings.xml when there is one (it may name the log file as ${EIPLogPath}),
 * else a rolling file at the EIP log file path.
 */
public class LogFactory {

	private static final String EIP_LOGGER = "com.cymelia.xcm.connectkey";

	private LogFactory() {
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	/**
	 * Configures logging once EIPConfig knows its paths.
	 */
	public static synchronized void initLogger() {
		String config = EIPConfig.getLogPath();
		// An existing log4j XML file takes over completely, and no rolling file is added.
		if (config != null && new File(config).isFile()) {
			DOMConfigurator.configure(config);
			return;
		}
		Logger logger = Logger.getLogger(EIP_LOGGER);
		String logFile = EIPConfig.getlogFilePath();
		// Returns when the logger already has an appender, so repeated calls never attach a second
		// rolling file to the same log.
		if (logFile == null || logger.getAllAppenders().hasMoreElements()) {
			return;
		}
		try {
			// Creates the log directory first, so the appender can open the file.
			new File(logFile).getParentFile().mkdirs();
			RollingFileAppender appender = new RollingFileAppender(
					new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p [%t] %c - %m%n"), logFile);
			// Rolls at 10MB and keeps five backups, so at most six files, about 60MB, are kept.
			appender.setMaxFileSize("10MB");
			appender.setMaxBackupIndex(5);
			logger.addAppender(appender);
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Sets the level of the EIP log by name (OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL);
	 * an unknown name gives INFO.
	 */
	public static void setLogLevel(String level) {
		Logger.getLogger(EIP_LOGGER).setLevel(Level.toLevel(level, Level.INFO));
	}
}
