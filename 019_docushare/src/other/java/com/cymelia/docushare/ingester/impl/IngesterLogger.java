/*
 * Writes a log to one file through a DSLogger whose output goes to a size-capped rolling file
 * appender. The size cap, backup count and starting level are read from IngesterServiceImpl when
 * the object is built, so that configuration must be in place before construction. Callers take
 * the logger from getLogger, may change its level later, and call close to release the file.
 */
package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class IngesterLogger
{
	private String filename = null;
	private DSLogger mylogger = null;
	private RollingFileAppender appender = null;
	private String maxLogFileSizeStr = "10MB";
	private int maxLogBackupIndex = 10;

	public IngesterLogger( String filename ) throws Exception
	{
		this.filename = filename;
		File f = new File( filename );
		String fname = f.getAbsolutePath();
		// The logger name ends with the file's absolute path, so different files use different
		// loggers.
		this.mylogger = (DSLogger) DSLogger.getInstance( "com.cymelia.docushare.ingester.impl.IngesterLogger." + fname );

        // Each line carries a day, month, year and time stamp, then the message and a line break.
        String pattern = "%d{dd MMM yyyy HH:mm:ss} - %m%n";
        PatternLayout layout = new PatternLayout( pattern );

        this.appender = new RollingFileAppender(layout,filename);
		// The size string and backup count come from the service's static settings and replace the
		// defaults given on the fields above.
		this.maxLogFileSizeStr = IngesterServiceImpl.getMaxLogFileSizeStr();
		this.maxLogBackupIndex = IngesterServiceImpl.getMaxLogBackupIndex();
        this.appender.setMaxFileSize(this.maxLogFileSizeStr);
        this.appender.setMaxBackupIndex(this.maxLogBackupIndex);
        this.mylogger.addAppender(appender);
        
        String loglevel = IngesterServiceImpl.getConfig().getLogLevel();
		mylogger.setLevel( DSLevel.toDSLevel( loglevel ) );
	}


	public DSLogger getLogger() {
		return this.mylogger;
	}


	public void setLevel( String level ) {
		this.mylogger.setLevel( DSLevel.toDSLevel( level ) );
	}

	public void close()
	{
		if ( this.appender != null ) {
			this.appender.close();
		}
	}
}
