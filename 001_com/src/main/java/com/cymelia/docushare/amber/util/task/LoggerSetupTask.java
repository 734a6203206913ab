package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.jmx.admin.AdminSettingsBean;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.impl.util.DSLogger;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * A task used to set up the logger.
 */
public class LoggerSetupTask implements ISetupTask {

	/**
	 * Each setup call adds another ConsoleAppender to the same named logger, so running the task
	 * twice prints every message twice.
	 */
	private DSLogger      mLogger;
	private RollingFileAppender mAdminAppender;
	/**
	 * setup reads this from the utility, so it must be set before this task runs. The logger
	 * created here is stored back for later tasks that call getLogger.
	 */
	private AdminSettingsBean mAdminSettingsBean;

    /**
     * Sets up a logger for use by the amber extension.<br>
     */
 
	public void setup(AmberUtility amberUtility) throws Exception {

		// Get the AdminSettingsBean from the utility.
		mAdminSettingsBean = amberUtility.getAdminSettingsBean(); 

		// Creates and configures the log4j logger.
		mLogger = DSLogger.getInstance( "jp.co.beltelio.docushare.amber" );

		// Create an appender.
		ConsoleAppender app = new ConsoleAppender( new PatternLayout( mAdminSettingsBean.getPatternLayout() ) );
		// Add the appender to the logger.
		mLogger.addAppender( app );

		// Set the logger back on the utility.
		amberUtility.setLogger( mLogger );

	}
}
