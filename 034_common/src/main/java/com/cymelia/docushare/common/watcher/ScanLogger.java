package com.cymelia.docushare.common.watcher;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class ScanLogger 
{
    /**
     * Log line format: day month year and time, the level padded to five characters, the logger
     * name, the nested context, then the message.
     */
    public static final PatternLayout layout = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} %-5p %c %x - %m%n");
        
    /**
     * Get a RollingFileAppender that manages the rollover of the log file
     * @param jobName base name of the log file, "log" if empty
     * @return the appender, or null if the log file could not be opened
     */
	public static RollingFileAppender getRFAppender(String jobName) {
		// A null or empty job name falls back to "log".
		String validJobName = ((jobName == null || jobName.length() <= 0) ? "log" : jobName);
		
		RollingFileAppender rtn = null;
		try {
			// Get the value of the DocuShare installation directory
			String DSHOME = System.getProperty("com.cymelia.docushare.install"); 
			String logfilename;
			if (DSHOME != null && DSHOME.length() > 0) {
				logfilename = DSHOME+File.separator+"logs"+File.separator+validJobName+".log";
			} else {
				// If we can't locate the DSHOME, then log in the current directory
				logfilename = validJobName+".log";
			}
			
			// Appends to any existing file. The file rolls over at 5MB and keeps up to ten
			// backups.
			rtn = new RollingFileAppender(layout, logfilename, true);
			rtn.setMaxBackupIndex(10);
			rtn.setMaxFileSize("5MB");
		} catch (IOException ioe) {
		}
		return rtn;
	}
	
     /**
     * Sets the level of the logger from the given level name,
     * or to DEBUG if no level is given.
     */
    public static void setDSLogLevel(Logger logger, String level) { 
        if(logger == null) return;
       
        if(level != null && level.length() > 0) {
           // Level.toLevel returns DEBUG for an unrecognized name.
           logger.setLevel(Level.toLevel(level.toUpperCase()));
        } else {
           logger.setLevel(Level.DEBUG);
        }
	}
}
