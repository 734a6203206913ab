/*
 * Writes intervention reports as timestamped lines in a size-limited rolling log file through a
 * log4j logger set up by the constructor. The constructor adds the file appender and, when the
 * root logger has no appenders, applies log4j's basic setup, so the same lines also reach the
 * console.
 */
package com.cymelia.docushare.subscription.disaster.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.subscription.disaster.DSDisasterService;

/**
 * Implements the Disaster interface.
 */
public class DSDisasterServiceImpl implements DSDisasterService {

    private org.apache.log4j.Logger logger = null;
    private org.apache.log4j.RollingFileAppender appender = null;

    public DSDisasterServiceImpl() throws Exception {

      logger = org.apache.log4j.Logger.getLogger ("com.cymelia.docushare.subscription.disaster");
      logger.setLevel (org.apache.log4j.Level.INFO);    
    
      String pattern = "%d{dd MMM yyyy HH:mm:ss} - %m%n";
      appender = new org.apache.log4j.RollingFileAppender (new org.apache.log4j.PatternLayout (pattern), "Disaster.log");
      // The file rolls over at 10MB and up to 10 older files are kept.
      appender.setMaxFileSize ("10MB");
      appender.setMaxBackupIndex (10);
      logger.addAppender (appender);

      org.apache.log4j.Category cat = org.apache.log4j.Logger.getRoot();
      java.util.Enumeration catList = cat.getAllAppenders();
      // A root logger with no appenders gets a console appender here.
      if (catList.hasMoreElements() == false)
        org.apache.log4j.BasicConfigurator.configure();
    }
    
    /**
     * Reports an intervention need.
     * <BR>Parameters:
     * @param reporterCode Identifier of the reporter
     * @param problemType Kind of problem being reported
     * @param message Explanation of the problem encountered
     */
    public void report (String reporterCode, String problemType, String message) throws DSException {
      // A null reporter or problem type is replaced, so report("A", null, "x") logs "A: : x".
      logger.info (((reporterCode == null) ? "(unknown reporter)" : reporterCode) + ": " + ((problemType == null) ? "" : problemType) + ": " + message);
    } 
}
