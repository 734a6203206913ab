/*
 * Builds a named log4j logger from a log file path, level, layout pattern and file size limits.
 */
package com.cymelia.docushare.shadow.servlet;

import org.apache.log4j.Logger;

public interface Log4jLoggerFactory
{
  public Logger createLogger(String loggerName, String sLogFile, String logLevel, String sConversionPattern, String maxFileSize, int maxIndex);
}
