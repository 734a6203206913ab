/*
 * Appends timestamped text lines, with optional stack traces, to log files, keeping only messages
 * whose level number is at or below a threshold. It has two independent channels: a static one
 * shared by all callers that writes nothing until cSetLogPath opens its file, and per-instance
 * ones whose files are opened in the constructor. Both channels send every entry through gWrite,
 * which prefixes the current date and flushes after each entry.
 */
package com.cymelia.docushare.lifecyclemanager.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * This is the Logger class for writing log messages to a text file. Each Object
 * instance logs to a different file specified during construction. Data is
 * written with a timestamp and then the input string.
 */

public class LogWriter {
	/**
	 * Severity codes, most severe first. A filter keeps a message when its code is at or below the
	 * threshold, so a threshold of 9 lets every level through.
	 */
	public static final int LOGLEVEL_EMERGENCY = 0;
	public static final int LOGLEVEL_ALERT = 1;
	public static final int LOGLEVEL_CRITICAL = 2;
	public static final int LOGLEVEL_ERROR = 3;
	public static final int LOGLEVEL_WARNING = 4;
	public static final int LOGLEVEL_NOTICE = 5;
	public static final int LOGLEVEL_INFO = 6;
	public static final int LOGLEVEL_DEBUG = 7;
	public static final int LOGLEVEL_DEBUG2 = 8;
	public static final int LOGLEVEL_DEBUG3 = 9;

	// Class Objects
	private static String cLogPath = null;
	/**
	 * Used by every static cWrite call. It stays null until cSetLogPath opens a file, and a failed
	 * open leaves it unchanged.
	 */
	private static PrintWriter cFw = null;
	private static int cLogLevel = LOGLEVEL_INFO;

	// Instance Objects
	private String iLogPath = null;
	private PrintWriter iFw = null;
	private int iLogLevel = LOGLEVEL_INFO;
	private boolean showLogLevel = false;

	public static void cSetLogLevel(int loglevel) {
		cLogLevel = loglevel;
	}

	/**
	 * Set the log path to a non-null filepath which points to a writable file.
	 */
	public static void cSetLogPath(String filepath) {
		cLogPath = filepath;
		try {
			// Opens in append mode (second argument true), so earlier entries in the file are
			// kept.
			cFw = new PrintWriter(new BufferedWriter(new FileWriter(cLogPath,
					true)));
		} catch (IOException ioe) {
			System.out.println("Unable to set LogWriter class logpath");
			ioe.printStackTrace();
		}
	}

	public static void cWrite(String in) {
		// Defaults to DEBUG (7). With the default threshold INFO (6), the check 7 <= 6 fails and
		// the message is dropped unless cSetLogLevel raised the threshold.
		cWrite(in, LogWriter.LOGLEVEL_DEBUG, null);
	}

	public static void cWrite(String in, int logLevel) {
		if (logLevel <= cLogLevel) {
			gWrite(cFw, in, null);
		}
	}

	public static void cWrite(String in, Exception ex) {
		cWrite(in, LogWriter.LOGLEVEL_ERROR, ex);
	}

	public static void cWrite(String in, int logLevel, Exception ex) {
		if (logLevel <= cLogLevel) {
			gWrite(cFw, in, ex);
		}
	}

	// INSTANCE METHODS
	public LogWriter(String filepath) {
		iLogPath = filepath;
		try {
			// Opened in append mode. If opening fails, iFw stays null and every later write only
			// prints a notice to standard output.
			iFw = new PrintWriter(new BufferedWriter(new FileWriter(iLogPath,
					true)));
		} catch (IOException ioe) {
			System.out.println("Unable to initialize LogWriter");
			ioe.printStackTrace();
		}
	}

	public LogWriter(String filepath, int logLevel) {
		iLogPath = filepath;
		iLogLevel = logLevel;
		try {
			iFw = new PrintWriter(new BufferedWriter(new FileWriter(iLogPath,
					true)));
		} catch (IOException ioe) {
			System.out.println("Unable to initialize LogWriter");
			ioe.printStackTrace();
		}
	}

	public void setLogLevel(int loglevel) {
		iLogLevel = loglevel;
	}

	public int getLogLevel() {
		return iLogLevel;
	}

	/**
	 * Flag to show or hide the log level header on each log entry
	 */
	public void setShowLogLevel(boolean show) {
		showLogLevel = show;
	}

	public void write(String in) {
		write(in, LogWriter.LOGLEVEL_DEBUG, null);
	}

	public void write(String in, int logLevel) {
		if (logLevel <= iLogLevel) {
			gWrite(iFw, in, null);
		}
	}

	public void write(String in, Exception ex) {
		write(in, LogWriter.LOGLEVEL_ERROR, ex);
	}

	public void write(String in, int logLevel, Exception ex) {
		String displayString = in;

		// Only this three-argument form adds the level tag. write(in, logLevel) goes straight to
		// gWrite, so its messages carry no tag even when showLogLevel is set.
		if (showLogLevel == true)
			displayString = addLogLevelToString(in, logLevel);

		if (logLevel <= iLogLevel) {
			gWrite(iFw, displayString, ex);
		}
	}

	// Methods with no log level: must match LOGLEVEL_*
	public void writeEmergency(String in) {
		write(in, LogWriter.LOGLEVEL_EMERGENCY, null);
	}

	public void writeAlert(String in) {
		write(in, LogWriter.LOGLEVEL_ALERT, null);
	}

	public void writeCritical(String in) {
		write(in, LogWriter.LOGLEVEL_CRITICAL, null);
	}

	public void writeError(String in) {
		write(in, LogWriter.LOGLEVEL_ERROR, null);
	}

	public void writeWarning(String in) {
		write(in, LogWriter.LOGLEVEL_WARNING, null);
	}

	public void writeNotice(String in) {
		write(in, LogWriter.LOGLEVEL_NOTICE, null);
	}

	public void writeInfo(String in) {
		write(in, LogWriter.LOGLEVEL_INFO, null);
	}

	public void writeDebug(String in) {
		write(in, LogWriter.LOGLEVEL_DEBUG, null);
	}

	public void writeDebug2(String in) {
		write(in, LogWriter.LOGLEVEL_DEBUG2, null);
	}

	public void writeDebug3(String in) {
		write(in, LogWriter.LOGLEVEL_DEBUG3, null);
	}

	// INTERNAL METHODS
	private static void gWrite(PrintWriter fw, String in, Exception ex) {

		// Reached by the static channel before cSetLogPath and by any channel whose file failed to
		// open. The message is dropped rather than thrown.
		if (fw == null) {
			System.out
					.println("Error in LogWriter.gWrite(): PrintWriter is null. If calling class interface, please make sure cSetLogPath was called.");
			return;
		}

		try {
			// Entries look like "- <Date.toString()>: message", followed by the stack trace lines
			// when an exception is given.
			String dateString = new Date().toString();

			fw.println("- " + dateString + ": " + in);

			if (ex != null)
				ex.printStackTrace(fw);

			// Flushing after each entry pushes the buffered text to the file at once instead of
			// holding it in the BufferedWriter.
			fw.flush();
		} catch (Exception e) {
			System.out.println("Exception in LogWriter.write(): ");
			e.printStackTrace();
		}
	}

	public String getLogPath() {
		if (iLogPath != null)
			return iLogPath;
		else
			return null;
	}

	/**
	 * Pads each tag to the same 14-character width so message text lines up. A level outside 0 to
	 * 9 returns the input unchanged. For example, level 3 gives "--ERROR--     " plus the input.
	 */
	public String addLogLevelToString(String input, int logLevel) {
		String modifiedString = input;

		if (logLevel == LogWriter.LOGLEVEL_EMERGENCY)
			modifiedString = "--EMERGENCY-- " + input;
		else if (logLevel == LogWriter.LOGLEVEL_ALERT)
			modifiedString = "--ALERT--     " + input;
		else if (logLevel == LogWriter.LOGLEVEL_CRITICAL)
			modifiedString = "--CRITICAL--  " + input;
		else if (logLevel == LogWriter.LOGLEVEL_ERROR)
			modifiedString = "--ERROR--     " + input;
		else if (logLevel == LogWriter.LOGLEVEL_WARNING)
			modifiedString = "--WARNING--   " + input;
		else if (logLevel == LogWriter.LOGLEVEL_NOTICE)
			modifiedString = "--NOTICe--    " + input;
		else if (logLevel == LogWriter.LOGLEVEL_INFO)
			modifiedString = "--INFO--      " + input;
		else if (logLevel == LogWriter.LOGLEVEL_DEBUG)
			modifiedString = "--DEBUG--     " + input;
		else if (logLevel == LogWriter.LOGLEVEL_DEBUG2)
			modifiedString = "--DEBUG2--    " + input;
		else if (logLevel == LogWriter.LOGLEVEL_DEBUG3)
			modifiedString = "--DEBUG3--    " + input;

		return modifiedString;
	}

	/**
	 * Always make sure we flush the buffered writer before closing, just in
	 * case.
	 */
	@Override
	protected void finalize() throws Throwable {
		// iFw is null when the constructor could not open the file, so there is nothing to flush
		// or close.
		if (iFw != null) {
			iFw.flush();
			iFw.close();
		}
	}
}
