/*
 * Sets up file logging through log4j, sends System.out and System.err into their own rotating
 * logs, and changes log levels and file sizes at run time. Settings are read from and saved
 * through ConfigUtil, while live appenders are changed through ApacheLog4jLoggerFactoryImpl.
 * getSystemOut and getSystemError return null until setupLogging has run, and setupLogging
 * replaces the JVM-wide standard streams.
 */
package com.cymelia.docushare.shadow.servlet;

import com.cymelia.docushare.amber.base.PlatformConstants;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoggingUtil
{
    private LoggingUtil()
    {

    }

    /**
     * A single instance is created eagerly, and the private constructor stops other instances from
     * being made.
     */
    private static LoggingUtil theInstance = new LoggingUtil();

    public static LoggingUtil getInstance()
    {
        return theInstance;
    }

    private PrintStream sysOutReplacement;
    private PrintStream sysErrReplacement;

    public PrintStream getSystemOut()
    {
        return sysOutReplacement;
    }

    public PrintStream getSystemError()
    {
        return sysErrReplacement;
    }

    /**
     * The new sizes are persisted first, then applied to the live "com.cymelia" appenders. maxSize
     * is in megabytes.
     */
    public void setLoggingSizes(int maxIndex, int maxSize)
    {
        ConfigUtil.getInstance().setLoggingSizes(maxIndex, maxSize);
        ApacheLog4jLoggerFactoryImpl.setMaxFileSize("com.cymelia", String.valueOf(maxSize) + "MB");
        ApacheLog4jLoggerFactoryImpl.setMaxBackupIndex("com.cymelia", maxIndex);
    }

    /**
     * Unlike setLoggingSizes, this applies the level to the live loggers before it saves the
     * level.
     */
    public void setWebLogLevel(Level newLevel)
    {
        setWebLoggers(newLevel);
        ConfigUtil.getInstance().setWebLogLevel(newLevel);
    }

    public Level getWebLogLevel()
    {
        return ConfigUtil.getInstance().getWebLogLevel();
    }

    public int getMaxIndex()
    {
        return ConfigUtil.getInstance().getMaxIndex();
    }

    public int getMaxSize()
    {
        return ConfigUtil.getInstance().getMaxSize();
    }
    
    public Level getLogLevel(String serviceName)
    {
        return ConfigUtil.getInstance().getLogLevelFromStartOrderConfig(serviceName);
    }

    /**
     * The main log uses the saved size limits, so a saved max size of 5 becomes "5MB". The stdout
     * and stderr logs are fixed at debug level, 10MB and 10 backups. If any log location is not
     * writable, startup stops with a RuntimeException.
     */
    public void setupLogging()
    {
        String installDir = System.getProperty(PlatformConstants.FALCON_HOME_KEY);
        String logDir = installDir + File.separator + PlatformConstants.LOG_DIR;
        String logFile = logDir + File.separator + LoggingConstants.AMBER_LOG_FILE_NAME;
        checkLogLocation(logFile);
        
        new ApacheLog4jLoggerFactoryImpl().createLogger("com.cymelia", logFile,
            "INFO", LoggingConstants.PATTERN, String.valueOf(ConfigUtil.getInstance().getMaxSize()) + "MB", ConfigUtil.getInstance().getMaxIndex());
        setWebLoggers(getWebLogLevel());

        final String stdOutFile = logDir + File.separator + LoggingConstants.AMBER_STD_OUT_FILE_NAME;
        checkLogLocation(stdOutFile);
        // The logger is configured before Logger.getLogger fetches it by the same name, so the
        // proxy writes through the file appender created here.
        new ApacheLog4jLoggerFactoryImpl().createLogger("SYSOUT",
            stdOutFile, "debug",
            LoggingConstants.PATTERN, "10MB", 10);
        sysOutReplacement = createLoggingProxy(System.out, Logger.getLogger("SYSOUT"));
        System.setOut(sysOutReplacement);

        final String stdErrFile = logDir + File.separator + LoggingConstants.AMBER_STD_ERR_FILE_NAME;
        checkLogLocation(stdErrFile);
        new ApacheLog4jLoggerFactoryImpl().createLogger("SYSERR",
            stdErrFile, "debug",
            LoggingConstants.PATTERN, "10MB", 10);
        sysErrReplacement = createLoggingProxy(System.err, Logger.getLogger("SYSERR"));
        System.setErr(sysErrReplacement);
    }

    public void shutdown()
    {
        LogManager.shutdown();
    }

    private String checkLogLocation(String sLogFile)
    {
        String sLogFileLocation = checkFileWrite(sLogFile);
        if (sLogFileLocation != null)
        {
            return sLogFileLocation;
        }
        throw new RuntimeException("checkLogLocation: unable to find log file location for " + sLogFile);
    }

    /**
     * Sets the level on each of the five AmberLoggers names; loggers below them that have no level
     * of their own inherit it through log4j's hierarchy.
     */
    private void setWebLoggers(Level newLevel)
    {
        for (LoggingConstants.AmberLoggers aLogger : LoggingConstants.AmberLoggers.values())
        {
            Logger myLogger = Logger.getLogger(aLogger.getLoggerName());
            myLogger.setLevel(newLevel);
        }
    }

    /**
     * Returns the path if the file is writable, or if a probe file can be created there; the probe
     * is then deleted. Returns null for a null path, for an existing file that cannot be written,
     * or when creating the file fails.
     */
    private String checkFileWrite(String sFileLocation)
    {
        if( sFileLocation == null )
        {
            return null;
        }
        File fCheckFile = new File(sFileLocation);
        if( fCheckFile.canWrite())
             return sFileLocation;
        try
        {
            if( fCheckFile.createNewFile())
            {
                fCheckFile.delete();
                return sFileLocation;
            }
        }
        catch( IOException iokay )
        {
            // not writable, fall through
        }
        return null;
    }

    /**
     * Only print(String) and println(String) are overridden, and each call becomes one INFO log
     * event; the other print and write overloads are not overridden.
     */
    private PrintStream createLoggingProxy(
        PrintStream ps, final Logger sysLogger)
    {
        return new PrintStream(ps)
        {
            @Override
            public void print(final String string)
            {
                sysLogger.info(string);
            }
            @Override
            public void println(final String string)
            {
                sysLogger.info(string);
            }
        };
    }
}
