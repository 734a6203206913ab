/*
 * Routes java.util.logging output from Guice's "com.google.inject" logger to the log4j logger of
 * the same name through a custom Handler. enable attaches the handler and opens the levels, while
 * disable closes them and detaches it.
 */
package com.cymelia.docushare.spyglass.servlet;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.log4j.Logger;

/**
 * Forwards Guice debug messages to this application's logger. 
 */
public class GuiceDebug {
    
    private static final Logger log4j = Logger.getLogger("com.google.inject");
    
    /**
     * Each record goes to log4j with its thrown exception, and its message is formatted only when
     * needed.
     */
    static class MyHandler extends Handler {

        private static final Logger log4j = Logger.getLogger("com.google.inject");
        
        @Override
        public void publish(LogRecord record) {
            log4j.log(toLog4j(record.getLevel()), toLog4jMessage(record), record.getThrown());
        }

        private String toLog4jMessage(LogRecord record) {
            String message = record.getMessage();
            try {
                Object[] parameters = record.getParameters();
                if (parameters != null && parameters.length != 0) {
                    // Parameters are substituted only if the text contains a "{0}" to "{3}"
                    // placeholder. For example, "took {0}" with parameters [12] becomes "took 12".
                    // If formatting throws, the raw message is kept.
                    if (message.indexOf("{0}") >= 0
                            || message.indexOf("{1}") >= 0
                            || message.indexOf("{2}") >= 0
                            || message.indexOf("{3}") >= 0)
                        message = MessageFormat.format(message, parameters);
                }
            } catch (Exception e) {
                // ignore
            }
            return message;
        }

        private org.apache.log4j.Level toLog4j(Level level) {
            // All levels are logged as WARN
            return org.apache.log4j.Level.WARN;
        }

        @Override
        public void flush() {
            // do nothing
        }

        @Override
        public void close() {
            // do nothing
        }
        
    }
    
    private static final Handler HANDLER = new MyHandler();
    
    static {
        // Setting the handler to ALL means it filters nothing; the logger's level alone decides
        // what arrives.
        HANDLER.setLevel(Level.ALL);
    }
    
    private GuiceDebug() {
    }
    
    private static java.util.logging.Logger getLogger() {
        return java.util.logging.Logger.getLogger("com.google.inject");
    }
    
    /**
     * Opens the Guice logger and the Stopwatch logger to ALL, then emits one FINE record through
     * Stopwatch and one WARN message straight to log4j.
     */
    public static void enable() {
        java.util.logging.Logger guiceLogger = getLogger();

        guiceLogger.addHandler(HANDLER);
        guiceLogger.setLevel(Level.ALL);
        
        java.util.logging.Logger.getLogger("com.google.inject.internal.Stopwatch").setLevel(Level.ALL);
        java.util.logging.Logger.getLogger("com.google.inject.internal.Stopwatch").log(Level.FINE, "Hello");
        log4j.log(org.apache.log4j.Level.WARN, "Look");
    }

    public static void disable() {
        java.util.logging.Logger guiceLogger = getLogger();

        // Removing a handler that was never added has no effect in java.util.logging, so disable
        // is harmless without a prior enable.
        guiceLogger.setLevel(Level.OFF);
        
        java.util.logging.Logger.getLogger("com.google.inject.internal.Stopwatch").setLevel(Level.OFF);
        
        guiceLogger.removeHandler(HANDLER);
        
    }
}
