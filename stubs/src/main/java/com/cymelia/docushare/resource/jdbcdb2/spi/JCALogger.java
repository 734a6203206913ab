/*
 * Stand-in for JCALogger of the JCA resource adapter of the bundled JDBC drivers, which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the adapter calls.
 */
package com.cymelia.docushare.resource.jdbcdb2.spi;

import com.cymelia.docushare.jdbcspydb2.SpyConfig;

import java.io.PrintWriter;
import java.util.Properties;

/** Traces the resource adapter's calls to a log writer (set directly or from spy attributes). */
public class JCALogger {

    private PrintWriter logWriter;

    public JCALogger() {
    }

    public JCALogger(PrintWriter logWriter) {
        this.logWriter = logWriter;
    }

    /**
     * A logger on the writer the spy attributes name: attributes name=value separated by semicolons,
     * read as the spy configuration reads them (log=System.out, log=(file)path, log=(socket)host:port).
     */
    public JCALogger(String spyAttributes) {
        if (spyAttributes == null) {
            return;
        }
        Properties p = new Properties();
        for (String a : spyAttributes.split(";")) {
            int i = a.indexOf('=');
            if (i > 0) {
                p.setProperty(a.substring(0, i).trim(), a.substring(i + 1).trim());
            }
        }
        SpyConfig config = new SpyConfig();
        config.setProperties(p);
        logWriter = config.getLogWriter();
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void println(String text) {
        if (logWriter != null) {
            logWriter.println(text);
        }
    }

    public void printEnter(String call) {
        println(call);
    }

    public void printExit(String call) {
        println(call + " OK");
    }

    public void printExit(String call, Object result) {
        println(call + " OK (" + result + ")");
    }

    /** Closes a log file the logger opened itself. */
    public void cleanup() {
        if (logWriter != null) {
            logWriter.flush();
        }
    }
}
