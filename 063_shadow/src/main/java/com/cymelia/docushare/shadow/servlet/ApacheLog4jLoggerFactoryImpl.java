package com.cymelia.docushare.shadow.servlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Sets up log4j loggers that write to a size-rolled file (appender LoggingConstants.APPENDER_NAME),
 * and changes the rolling sizes of such loggers later on.
 */
public class ApacheLog4jLoggerFactoryImpl implements Log4jLoggerFactory
{
  /**
   * (Re)configures the named logger: its file appender is replaced by one writing to sLogFile,
   * it gets the given level, and it no longer passes its events on to the parent loggers.
   */
  public Logger createLogger(String loggerName, String sLogFile, String logLevel,
      String sConversionPattern, String maxFileSize, int maxIndex)
  {
    Logger logger = Logger.getLogger(loggerName);
    RollingFileAppender appender;
    try
    {
      // true appends to an existing log file instead of truncating it.
      appender = new RollingFileAppender(new PatternLayout(sConversionPattern), sLogFile, true);
    }
    catch (IOException e)
    {
      // The exception is thrown before the logger is touched, so a file that cannot be opened
      // leaves the old appender working.
      throw new RuntimeException("Unable to open log file " + sLogFile, e);
    }
    appender.setName(LoggingConstants.APPENDER_NAME);
    appender.setMaxFileSize(maxFileSize);
    appender.setMaxBackupIndex(maxIndex);

    // Only the appender with this name is replaced. Other appenders on the logger stay.
    Appender old = logger.getAppender(LoggingConstants.APPENDER_NAME);
    if (old != null)
    {
      logger.removeAppender(old);
      // Closed so that its file handle is released.
      old.close();
    }
    logger.addAppender(appender);
    // An unknown level name falls back to INFO.
    logger.setLevel(Level.toLevel(logLevel, Level.INFO));
    // Without this, events would also reach the root logger's appenders.
    logger.setAdditivity(false);
    return logger;
  }

  /**
   * @param maxFileSize a log4j size such as "10MB"
   */
  public static void setMaxFileSize(String loggerName, String maxFileSize)
  {
    // Applies to every RollingFileAppender of the logger, not only the named one. A logger without
    // one is left unchanged.
    for (RollingFileAppender appender : rollingAppenders(loggerName))
    {
      appender.setMaxFileSize(maxFileSize);
    }
  }

  /**
   * @param maxIndex number of rolled backup files kept
   */
  public static void setMaxBackupIndex(String loggerName, int maxIndex)
  {
    for (RollingFileAppender appender : rollingAppenders(loggerName))
    {
      appender.setMaxBackupIndex(maxIndex);
    }
  }

  private static List<RollingFileAppender> rollingAppenders(String loggerName)
  {
    List<RollingFileAppender> result = new ArrayList<RollingFileAppender>();
    // Only appenders attached to this logger itself; those inherited from parent loggers are not
    // included.
    Enumeration<?> appenders = Logger.getLogger(loggerName).getAllAppenders();
    while (appenders.hasMoreElements())
    {
      Object appender = appenders.nextElement();
      if (appender instanceof RollingFileAppender)
      {
        result.add((RollingFileAppender) appender);
      }
    }
    return result;
  }
}
