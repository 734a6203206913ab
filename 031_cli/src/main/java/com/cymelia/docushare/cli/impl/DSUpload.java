/*
 * Runs the dsupload command, which validates its options, builds a ResourceWatcher from them and
 * then drives that watcher either once or in an endless polling loop. After the session is opened
 * the checks run in a fixed order: license, destination collection (-c), the -u/-d pairing, the
 * permission value and the callback class; a failed hard check logs a fatal message and returns
 * without watching. The watcher receives the metadata file, session and logger before its first
 * watch call, and the process ends through System.exit rather than by returning from run.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.common.watcher.ResourceWatcher;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;

public class DSUpload extends DSCommand 
{
    static final String winServerOption = "-D";
    static final String winUserOption 	= "-U";
    static final String winPasswordOption 	= "-P";
    static final String sleepOption 	= "-t";
	static final String intputDirOption = "-i";
	static final String outputDirOption = "-o";
	static final String dsDomainOption = "-d";
	static final String dsUserOption = "-u";	
	static final String dsDirOption = "-c";
	static final String metadataOption = "-m";	
	static final String permissionOption = "-a";	
	static final String javaCallBackOption = "-j";	

	static {
		registerCommandName("dsupload");
		String NontineablePath = "\n\t\tApplicable only when watching SMB share.";
		String UNCPath = "\n\t\tComma separated Win32 UNC path or local disk path.";
		registerOption(winServerOption, "Domain name or standalone server name." 
									+ NontineablePath, 1);
		registerOption(winUserOption, "Domain or standalone server user name." 
									+ NontineablePath, 1);
		registerOption(winPasswordOption, "Domain or standalone server user password." 
									+ NontineablePath, 1);
		// -t is registered with a different code from the other options and is read back as an
		// Integer in run.
		registerOption(sleepOption, "Polling interval in minute(s).\n\t\tProgram run once and terminate if value is zero.", 
									2);
		registerOption(intputDirOption, "Input watched folder(s)" + UNCPath, 
									1);
		registerOption(outputDirOption, "Optional output archive folder(s)" + UNCPath, 
									1);
		registerOption(dsDomainOption, "Optional DocuShare domain name.\n\t\tWorks in tandem with -u option.", 
									1);
		registerOption(dsUserOption, "Optional DocuShare domain user name.\n\t\tUser becomes owner of uploaded document.\n\t\tWorks in tandem with -d option.", 
									1);
		registerOption(dsDirOption, "Upload destination Collection.\n\t\tIf not specified then program terminates.\n\t\tComma separated collection object handle(s)", 
									1);		
		registerOption(metadataOption, "Optional metadata file location.", 
									1);
		registerOption(permissionOption, "Optional initial permission setting {inherit|ownerwrite|owner}.\n\t\tDefault setting is inherit.", 
									1);
		registerOption(javaCallBackOption, "Optional java callback to extend or override the upload acion.", 
									1);										
	}
	 
	/**
	 * Stays inherit unless -a names one of the three accepted values exactly, case included.
	 */
	private String permission = "inherit";
	/**
	 * Remains null when -j is absent or its class cannot be loaded, and is passed to the watcher
	 * either way.
	 */
	private String actionClass = null;
	
    public DSUpload() 
	{
		super();

		logFile = "dsupload.log";
		_dscLog = DSLogger.getInstance(DSUpload.class);

		// The hook logs when the JVM shuts down, including through the System.exit calls in run.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				_dscLog.debug("ShutdownHook activated. The end.");
			}
		});
		
	}
	
	public void run() throws CommandException, DSException {
		
		String ds = System.getProperty("com.cymelia.docushare.install");
		_dscLog.debug("com.cymelia.docushare.install="+ds);		
    	createLocalSession();			

		if (dssession.getServer().isLicenseValid()== false) {
			_dscLog.fatal("Require valid license to use this tool. Please contact DocuShare Sales.");
			return;
		}
		
		// -c is required and its value must be at least four characters long; a shorter value is
		// treated as missing.
		if ( (getOption(dsDirOption) == null) ||
			(((String)getOption(dsDirOption)).length() < 4) ) {
			_dscLog.fatal("Please specify value for "+dsDirOption+" option.");
			return;
		}
		
		// -u needs -d, while -d on its own is accepted.
		if ( (getOption(dsUserOption) != null) &&
			(getOption(dsDomainOption) == null) ) {
			_dscLog.fatal("Please specify value for "+dsDomainOption+" option.");
			return;				
		}
		
		if ( getOption(permissionOption) != null ) {
			if ( ((String)getOption(permissionOption)).equals("inherit") ||
					((String)getOption(permissionOption)).equals("owner") ||
					((String)getOption(permissionOption)).equals("ownerwrite") ) {
				permission = (String)getOption(permissionOption);
			} else {
				_dscLog.warn("Invalid initial permission setting, use default setting -- inherit");
			}
		}
		
		// Class.forName loads and initializes the class, so any failure leaves actionClass null
		// and only logs a warning.
		if ( getOption(javaCallBackOption) != null ) {
			try {
				// make sure the callback class can be loaded
				Class.forName((String)getOption(javaCallBackOption));
				actionClass = (String)getOption(javaCallBackOption);
			} catch ( ClassNotFoundException e ) {
				_dscLog.warn("Class not found, please make sure it's in the CLASSPATH.");
			} catch ( Exception e ) {
				_dscLog.warn("Invalid java callback class, ignore this parameter.");
			}
		}
		
		// The staging folder handed to the watcher is tmp under the directory read from the
		// install system property.
		ResourceWatcher watcher = new ResourceWatcher(	
									(String)getOption(winServerOption), 
									(String)getOption(winUserOption), 
									(String)getOption(winPasswordOption), 
									(String)getOption(intputDirOption),
									(String)getOption(outputDirOption),									
									(String)getOption(dsDirOption),
									ds+File.separator+"tmp", 
									(String)getOption(dsDomainOption),									
									(String)getOption(dsUserOption),
									actionClass,
									permission
		);
		
		watcher.setMetaFile((String)getOption(metadataOption),_dscLog);

		watcher.setSession(dssession);
		watcher.setDSLogger(_dscLog);
		
		int sleepInMinutes = 1;
		try {
			// With -t absent getOption gives null and the unboxing call throws
			// NullPointerException, which keeps the default of one minute.
			sleepInMinutes =  ((Integer)getOption(sleepOption)).intValue();
		} catch (NullPointerException npex) {
			_dscLog.debug("Please specify "+sleepOption+" option. Default to 1 minute.");		
		}

		// Zero means a single pass followed by process exit; negative values fall back to one
		// minute.
		if (sleepInMinutes == 0) {
			watcher.watch();
			System.exit(0);
		}
		
		if ( sleepInMinutes < 0 )
			sleepInMinutes = 1;
		
		// Each cycle waits two seconds, watches, then sleeps minutes times 60000 ms; for example 5
		// gives 300000 ms, so passes start about five minutes and two seconds apart plus the watch
		// time.
		while (true) {
			try {
				Thread.sleep(2000L);
				_dscLog.debug("Wake up to watch");
				watcher.watch();
				_dscLog.debug("Done watch, back to sleep");
				Thread.sleep( (long)(sleepInMinutes*60*1000) );
			} catch (InterruptedException iex) {
				// An interrupted sleep ends the process with status 0, which also runs the
				// shutdown hook.
				_dscLog.debug("Interrupted sleep "+iex.getMessage());
				System.exit(0);
			}
		}
	}
}
