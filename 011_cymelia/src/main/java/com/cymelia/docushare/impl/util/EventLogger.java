package com.cymelia.docushare.impl.util;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 *  The EventLogger is a class that handles posting the EmitEvents
 *  logged to the EmitEvents.log.  This class utilizes log4j for the purpose of
 *  rolling the log files over when the files get to particular size. This
 *  is required so that the log file does not get out of hand.
 */
public class EventLogger {

    /**
     * The log sits under the logs folder of the directory in the com.cymelia.docushare.install
     * system property.
     */
    private String          filename    = System.getProperty("com.cymelia.docushare.install") + File.separator + "logs" +
                                             File.separator + "EmitEvents.log";
    private org.apache.log4j.Logger mylogger = null;
    private RollingFileAppender appender	= null;
    private String			maxLogFileSizeStr = "10MB";
    private int				maxLogBackupIndex = 10;
    
    
    /**
     * EventLogger constructor.
     * @param fileSize Size (e.g., 10KB, 5MB, etc.) of file when it should be rolled over.
     * @param backupIndex number of files to retain in rollover mode.
     * @throws Exception unexpected exception
     */
    public EventLogger(String fileSize, int backupIndex) throws Exception {

        File f = new File(filename);
        String fname = f.getName();
        // The logger name includes the file name, so each log file gets its own log4j logger.
        mylogger = org.apache.log4j.Logger.getLogger("com.cymelia.docushare.impl.util.EventLogger." + fname);

        String pattern = "%d{dd MMM yyyy HH:mm:ss} - %m%n";
        // Define a layout with the above pattern
        PatternLayout layout = new PatternLayout(pattern);

        // Open the log and make appenders for the rollover.
        appender =  new RollingFileAppender(layout,filename);
        // The constructor arguments replace the 10MB and 10-file defaults before they are applied
        // to the appender.
        maxLogFileSizeStr = fileSize;
        maxLogBackupIndex = backupIndex;
        // With the default of 10 backups, up to eleven files exist: the live log plus ten rolled
        // copies.
        appender.setMaxFileSize(maxLogFileSizeStr);
        appender.setMaxBackupIndex(maxLogBackupIndex);
        mylogger.addAppender(appender);
        // INFO is the default level; setLevel can change it later.
        mylogger.setLevel(org.apache.log4j.Level.INFO);
    }

    /**
     *
     * @return log4j Logger
     */
    public org.apache.log4j.Logger getLogger() {
        return mylogger;
    }

    /**
     * This will allow setting the logging level
     * @param level name of the log4j level
     */
    public void setLevel( String level) {
        // Level.toLevel falls back to DEBUG for a name it does not recognize.
        mylogger.setLevel(Level.toLevel(level));
    }

    /**
     * Closes the rolling file appender.
     */
    public void close(){
    	// The appender is set in the constructor, so this check matters only if construction
    	// failed part way.
    	if (appender != null ) {
    		appender.close();
    	}
    }
}
