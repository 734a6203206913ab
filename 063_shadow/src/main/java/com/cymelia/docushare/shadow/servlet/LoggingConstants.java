/*
 * Holds the logger names, log file names, layout pattern and appender names used when logging is
 * set up.
 */
package com.cymelia.docushare.shadow.servlet;

public abstract class LoggingConstants
{
    /**
     * Each constant names one logger tree, and all of them get the same level when the web log
     * level is changed.
     */
    public enum AmberLoggers
    {
        PIPELINE("com.cymelia.docushare.pipeline"), SHADOW ("com.cymelia.docushare.shadow"), SPYGLASS ("com.cymelia.docushare.spyglass"),
            AVALON ("com.cymelia.docushare.avalon"), AMBER ("com.cymelia.docushare.amber");

        private final String loggerName;

        AmberLoggers (String loggerName)
        {
            this.loggerName = loggerName;
        }

        public String getLoggerName()
        {
            return loggerName;
        }
    }

    /**
     * Every string constant passes through k, which returns its argument unchanged, so each value
     * is the literal shown.
     */
    public static final String AMBER_LOG_FILE_NAME = k("falcon.log");
    public static final String AMBER_STD_OUT_FILE_NAME = k("falcon.stdOut");
    public static final String AMBER_STD_ERR_FILE_NAME = k("falcon.stdErr");
    public static final String PATTERN = k("%d{dd MMM yyyy HH:mm:ss} %p %r %t - %m%n");
    public static final String APPENDER_NAME = k("com.cymelia.docushare.falcon");
    public static final String ASYNC_APPENDER_NAME =
            k("com.cymelia.docushare.falcon.async");
    private static String k(String x)
    {
        return x;
    }
}
