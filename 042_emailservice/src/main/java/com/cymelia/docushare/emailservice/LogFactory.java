package com.cymelia.docushare.emailservice;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Hands out the loggers of the email service. A logger given by the host (setExternalLogger) is
 * used by every class of the service; otherwise each class gets its log4j logger, which also
 * writes to the file named by the system property EmailServiceConstants.EMAIL_SERVICE_LOG when
 * that is set.
 */
public class LogFactory {

	private static Logger externalLogger = null;
	private static final Set<Logger> loggers = new LinkedHashSet<Logger>();
	private static final Set<String> fileLoggers = new LinkedHashSet<String>();

	public static synchronized Logger getLogger(Class<?> cls) {
		// When an external logger is set, it is returned for every class and no file appender is
		// added.
		if (externalLogger != null) {
			return externalLogger;
		}
		Logger logger = Logger.getLogger(cls);
		String logFile = System.getProperty(EmailServiceConstants.EMAIL_SERVICE_LOG);
		// The logger name plus the file is the key, so each logger gets the appender only once per
		// file. true appends to an existing file.
		if (logFile != null && fileLoggers.add(logger.getName() + "|" + logFile)) {
			try {
				RollingFileAppender appender = new RollingFileAppender(
						new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p [%t] %m%n"), logFile, true);
				// Rolls at 5MB and keeps five backups, so at most six files, about 30MB.
				appender.setMaxFileSize("5MB");
				appender.setMaxBackupIndex(5);
				logger.addAppender(appender);
			} catch (IOException e) {
				// The failure is logged on the logger itself, which keeps its other appenders.
				logger.error("Cannot open the email service log " + logFile + ": " + e.getMessage());
			}
		}
		// Kept so that setLogLevel reaches it.
		loggers.add(logger);
		return logger;
	}

	/**
	 * The given logger is handed out from now on.
	 */
	public static synchronized void setExternalLogger(Logger logger) {
		// Loggers handed out earlier are not replaced. null goes back to per-class loggers.
		externalLogger = logger;
		if (logger != null) {
			loggers.add(logger);
		}
	}

	/**
	 * @param level a log4j level name, e.g. "error", "info", "debug"; unknown names give DEBUG
	 */
	public static synchronized void setLogLevel(String level) {
		Level lvl = Level.toLevel(level);
		// Only loggers handed out so far get the level; later ones keep their own.
		for (Logger logger : loggers) {
			logger.setLevel(lvl);
		}
	}
}
