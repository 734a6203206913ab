/*
 * Stand-in for SpyLogger of the DB2 driver's spy layer (JDBC call logging), which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the spy wrappers call.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Date;

/**
 * Writes the JDBC calls of the spy wrappers to a log, indented by call depth, as the spy
 * configuration (SpyConfigInterface) sets it: the log writer, time stamps, thread names, a line
 * length limit, and whether streams (logIS) and LOBs are logged as they are read.
 */
public class SpyLogger {

    /** Whether anything is written. */
    public boolean enabled = true;
    /** Whether streams and readers are wrapped so their reads are logged. */
    boolean logIS;
    /** Whether single-byte reads of logged streams are logged too. */
    boolean logSingleRead = true;
    boolean logLobs;
    boolean logTimestamp;
    boolean logThreadName;
    int lineLimit = -1;
    private PrintWriter log;
    private int depth;

    public SpyLogger() {
    }

    public SpyLogger(SpyConfigInterface config) {
        readConfig(config);
    }

    protected void readConfig(SpyConfigInterface config) {
        log = config.getLogWriter();
        Integer is = config.getLogInputStreams();
        logIS = is != null && is.intValue() != SpyConfigInterface.CFG_NO;
        logSingleRead = is == null || is.intValue() != SpyConfigInterface.CFG_NO_SINGLE_READ;
        Integer lobs = config.getLogLobs();
        logLobs = lobs != null && lobs.intValue() == SpyConfigInterface.CFG_YES;
        Boolean ts = config.getLogTimestamp();
        logTimestamp = ts != null && ts.booleanValue();
        logThreadName = config.getLogThreadName();
        Integer limit = config.getLineLimit();
        lineLimit = limit == null ? -1 : limit.intValue();
    }

    protected PrintWriter getLog() {
        return log;
    }

    void enter() {
        depth++;
    }

    void leave() {
        if (depth > 0) {
            depth--;
        }
    }

    public void println(String text) {
        PrintWriter out = getLog();
        if (!enabled || out == null) {
            return;
        }
        StringBuilder prefix = new StringBuilder();
        if (logTimestamp) {
            prefix.append(new Date()).append(' ');
        }
        if (logThreadName) {
            prefix.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        for (int i = 0; i < depth; i++) {
            prefix.append("    ");
        }
        for (String line : text.split("\n", -1)) {
            String l = prefix + line;
            if (lineLimit > 0 && l.length() > lineLimit) {
                l = l.substring(0, lineLimit);
            }
            out.println(l);
        }
        out.flush();
    }

    /** The failure as a SQLException (the same one if it is one), written to the log. */
    public SQLException sqlException(Throwable t) {
        SQLException e = t instanceof SQLException ? (SQLException) t : new SQLException(t.toString(), "HY000", t);
        for (SQLException x = e; x != null; x = x.getNextException()) {
            println("*** " + x + " (SQLState " + x.getSQLState() + ", code " + x.getErrorCode() + ")");
        }
        return e;
    }

    public void printSqlWarning(SQLWarning w) {
        for (; w != null; w = w.getNextWarning()) {
            println("Warning: " + w + " (SQLState " + w.getSQLState() + ", code " + w.getErrorCode() + ")");
        }
    }

    public String bytesToString(byte[] b) {
        if (b == null) {
            return "null";
        }
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < b.length; i++) {
            s.append(i > 0 ? "," : "").append(String.format("%02X", b[i] & 0xFF));
        }
        return s.append(']').toString();
    }

    public String intArrayToString(int[] a) {
        return a == null ? "null" : java.util.Arrays.toString(a);
    }

    public String stringArrayToString(String[] a) {
        return a == null ? "null" : java.util.Arrays.toString(a);
    }

    /** A value the application passes to the driver, wrapped so its reading is logged where so configured. */
    public Object loggedInputObject(Object value) {
        return logged(value);
    }

    /** A value the driver returns, wrapped so its reading is logged where so configured. */
    public Object loggedRetrievedObject(Object value) {
        return logged(value);
    }

    private Object logged(Object value) {
        if (logIS && value instanceof InputStream) {
            return new SpyInputStream((InputStream) value, this);
        }
        if (logIS && value instanceof Reader) {
            return new SpyReader((Reader) value, this);
        }
        if (logLobs && value instanceof Clob) {
            return new SpyClob((Clob) value, this);
        }
        if (logLobs && value instanceof Blob) {
            return new SpyBlob((Blob) value, this);
        }
        return value;
    }
}
