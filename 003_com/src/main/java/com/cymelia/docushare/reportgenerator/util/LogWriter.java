/*
 * Writes timestamped lines to log files in two independent modes: a single shared writer set up
 * through the static cSetLogPath and its own threshold, and per-instance writers opened by each
 * constructor with their own threshold. Every public write method filters by level and then hands
 * off to gWrite, which formats the line, adds any stack trace and flushes. No instance shares
 * state with the static log, so a program can use both at once. The static log must have
 * cSetLogPath called before cWrite, or each static write only prints a console message.
 */
package com.cymelia.docushare.reportgenerator.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 *  The LogWriter writes timestamped log lines to a file.  Log strings can be
 *  written to a static log, or an instantiated log.  An instantiated log will
 *  append logs to the file given to its constructor, the static log will log to
 *  the file specified by cSetLogPath.  Every log statement carries a logLevel;
 *  it is written only when that logLevel is less than or equal to the logLevel
 *  of the log it is written to.
 */
public class LogWriter {
    /**
     * Lower numbers mean more severe levels; a threshold of INFO (6) lets WARNING (4) through but
     * drops DEBUG (7).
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
    /**
     * Both static fields stay null until cSetLogPath succeeds.
     */
    private static String cLogPath = null;
    private static PrintWriter cFw = null;
    /**
     * The default static threshold is INFO, so the one-argument cWrite, which logs at DEBUG,
     * writes nothing until the threshold is raised to at least 7.
     */
    private static int cLogLevel = LOGLEVEL_INFO;
    private String iLogPath = null;
    private PrintWriter iFw = null;
    private int iLogLevel = LOGLEVEL_INFO;
    /**
     * Only write(String, int, Exception) reads this flag, so the level-specific helpers and the
     * Exception overload get the prefix but write(String, int) does not.
     */
    private boolean showLogLevel = false;

    public static void cSetLogLevel(int loglevel) {
        cLogLevel = loglevel;
    }

    /**
     * The file is opened in append mode and the new writer replaces cFw. If opening throws, the
     * assignment never happens, so cFw keeps its earlier value, or stays null on a first call.
     */
    public static void cSetLogPath(String filepath) {
        cLogPath = filepath;

        try {
            cFw = new PrintWriter(new BufferedWriter(new FileWriter(cLogPath, true)));
        } catch (IOException ioe) {
            System.out.println("Unable to set LogWriter class logpath");
            ioe.printStackTrace();
        }
    }

    /**
     * Logs at DEBUG, so the line is dropped while the static threshold is below 7.
     */
    public static void cWrite(String in) {
        cWrite(in, LOGLEVEL_DEBUG, null);
    }

    public static void cWrite(String in, int logLevel) {
        if (logLevel <= cLogLevel) {
            gWrite(cFw, in, null);
        }
    }

    /**
     * An exception with no level is logged at ERROR (3), which passes the default INFO threshold.
     */
    public static void cWrite(String in, Exception ex) {
        cWrite(in, LOGLEVEL_ERROR, ex);
    }

    public static void cWrite(String in, int logLevel, Exception ex) {
        if (logLevel <= cLogLevel) {
            gWrite(cFw, in, ex);
        }
    }

    /**
     * If the file cannot be opened, iFw stays null, and later writes only report the null writer
     * on the console.
     */
    public LogWriter(String filepath) {
        iLogPath = filepath;

        try {
            iFw = new PrintWriter(new BufferedWriter(new FileWriter(iLogPath, true)));
        } catch (IOException ioe) {
            System.out.println("Unable to initialize LogWriter");
            ioe.printStackTrace();
        }
    }

    /**
     * The level set here acts as the threshold; for example, a threshold of ERROR (3) passes
     * writeCritical but drops writeWarning.
     */
    public LogWriter(String filepath, int logLevel) {
        iLogPath = filepath;
        iLogLevel = logLevel;

        try {
            iFw = new PrintWriter(new BufferedWriter(new FileWriter(iLogPath, true)));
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

    public void setShowLogLevel(boolean show) {
        showLogLevel = show;
    }

    public void write(String in) {
        write(in, LOGLEVEL_DEBUG, null);
    }

    /**
     * Calls gWrite directly with the raw text, so no level prefix is added even when showLogLevel
     * is true.
     */
    public void write(String in, int logLevel) {
        if (logLevel <= iLogLevel) {
            gWrite(iFw, in, null);
        }
    }

    public void write(String in, Exception ex) {
        write(in, LOGLEVEL_ERROR, ex);
    }

    /**
     * The prefix is built before the threshold check, so it is also built for lines that are then
     * dropped.
     */
    public void write(String in, int logLevel, Exception ex) {
        String displayString = in;

        if (showLogLevel) {
            displayString = addLogLevelToString(in, logLevel);
        }

        if (logLevel <= iLogLevel) {
            gWrite(iFw, displayString, ex);
        }
    }

    public void writeEmergency(String in) {
        write(in, LOGLEVEL_EMERGENCY, null);
    }

    public void writeAlert(String in) {
        write(in, LOGLEVEL_ALERT, null);
    }

    public void writeCritical(String in) {
        write(in, LOGLEVEL_CRITICAL, null);
    }

    public void writeError(String in) {
        write(in, LOGLEVEL_ERROR, null);
    }

    public void writeWarning(String in) {
        write(in, LOGLEVEL_WARNING, null);
    }

    public void writeNotice(String in) {
        write(in, LOGLEVEL_NOTICE, null);
    }

    public void writeInfo(String in) {
        write(in, LOGLEVEL_INFO, null);
    }

    public void writeDebug(String in) {
        write(in, LOGLEVEL_DEBUG, null);
    }

    public void writeDebug2(String in) {
        write(in, LOGLEVEL_DEBUG2, null);
    }

    public void writeDebug3(String in) {
        write(in, LOGLEVEL_DEBUG3, null);
    }

    /**
     * Each entry has the form "- <Date.toString()>: text", followed by the stack trace on the next
     * lines. A flush after every entry puts lines in the file at once instead of leaving them in
     * the buffer. Any exception raised while writing is caught and printed to the console, so
     * logging never throws to the caller.
     */
    private static void gWrite(PrintWriter fw, String in, Exception ex) {
        if (fw == null) {
            System.out.println("Error in LogWriter.gWrite(): PrintWriter is null. If calling class interface, please make sure cSetLogPath was called.");
        } else {
            try {
                String dateString = new Date().toString();
                fw.println("- " + dateString + ": " + in);

                if (ex != null) {
                    ex.printStackTrace(fw);
                }

                fw.flush();
            } catch (Exception e) {
                System.out.println("Exception in LogWriter.write(): ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the path given to the constructor, null if that was null; the static path is not
     * visible here.
     */
    public String getLogPath() {
        if (iLogPath != null) {
            return iLogPath;
        }

        return null;
    }

    /**
     * Each prefix is padded to 14 characters so messages line up; for example, level 3 with "done"
     * gives "--ERROR--     done". A level outside 0 to 9 returns the input unchanged.
     */
    public String addLogLevelToString(String input, int logLevel) {
        String modifiedString = input;

        if (logLevel == LOGLEVEL_EMERGENCY) {
            modifiedString = "--EMERGENCY-- " + input;
        } else if (logLevel == LOGLEVEL_ALERT) {
            modifiedString = "--ALERT--     " + input;
        } else if (logLevel == LOGLEVEL_CRITICAL) {
            modifiedString = "--CRITICAL--  " + input;
        } else if (logLevel == LOGLEVEL_ERROR) {
            modifiedString = "--ERROR--     " + input;
        } else if (logLevel == LOGLEVEL_WARNING) {
            modifiedString = "--WARNING--   " + input;
        } else if (logLevel == LOGLEVEL_NOTICE) {
            modifiedString = "--NOTICe--    " + input;
        } else if (logLevel == LOGLEVEL_INFO) {
            modifiedString = "--INFO--      " + input;
        } else if (logLevel == LOGLEVEL_DEBUG) {
            modifiedString = "--DEBUG--     " + input;
        } else if (logLevel == LOGLEVEL_DEBUG2) {
            modifiedString = "--DEBUG2--    " + input;
        } else if (logLevel == LOGLEVEL_DEBUG3) {
            modifiedString = "--DEBUG3--    " + input;
        }

        return modifiedString;
    }

    /**
     * Flushes and closes only this instance's writer, and only when the garbage collector
     * finalizes the object; the static writer is never closed here.
     */
    @Override
    protected void finalize() throws Throwable {
        if (iFw != null) {
            iFw.flush();
            iFw.close();
        }
    }
}
