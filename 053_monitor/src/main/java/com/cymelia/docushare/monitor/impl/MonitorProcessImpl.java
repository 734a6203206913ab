/*
 * Runs a standalone loop that periodically captures a process listing from an external lister
 * executable on Windows, groups the listed processes by name, and writes a delimited report
 * through a rolling file logger. main builds both loggers, attaches the rolling appender named
 * "report" and reads command-line switches into static fields; runMonitoring then loads the
 * configuration, applies any size and count overrides to that appender, and repeats
 * gather-report-sleep forever. Each pass, gatherStats parses the lister's stdout into a table and
 * refills the shared _vDriveReport, which runMonitoring reads afterwards. The report prints known
 * DocuShare executables first and marks them printed, so the later catch-all section lists only
 * the rest.
 */
package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.MonitorException;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * <TT>MonitorProcessImpl</TT> is the class extracting process information
 * and putting it in an aggregate form.
 */

public class MonitorProcessImpl {
	
	//  Log4j loggers: one for diagnostics, one for the report output.
	private static Logger _dslLogger = Logger.getLogger(MonitorProcessImpl.class);
	/**
	 * Report logger. It is null until main creates it and attaches the appender named "report",
	 * which runMonitoring looks up, so main must run first.
	 */
	private static Logger _dslOutput = null;
	
	/**
	 * Configuration name handed to the DSUtil lookups; loadConfig replaces it with an explicit
	 * path when one is given and passes its checks.
	 */
	private static String _sDefaultConfig = "Monitor.xml";
	/**
	 * Configuration location resolved by DSUtil, set on each loadConfig pass.
	 */
	private static String _sXMLConfig = null;
	/**
	 * Key passed with the file name to DSUtil.getConfigLocation and checkConfigLocation.
	 */
	private static String _sDefaultKey = "com.cymelia.docushare.monitor.config";
		
	private static MonitorConfig _mcConfig = null;
    /**
     * True when the os.name property starts with "Windows"; elsewhere gatherStats runs nothing and
     * returns an empty table.
     */
    private static boolean _bIsWindows = System.getProperty("os.name").startsWith("Windows");
	private static boolean _bDebug = false;
	/**
	 * Lines after the "Drive Report" marker from the latest gatherStats run; null when that run
	 * saw none.
	 */
	private static Vector<String> _vDriveReport = null;
	/**
	 * Delay between passes in seconds, kept as text until runMonitoring parses it; the "delay"
	 * switch replaces it.
	 */
	private static String _sDelayTime = "60";
	/**
	 * Null means the configured value applies; the "logsize" switch sets it.
	 */
	private static String _sLogSize = null;
	private static String _sLogCount = null;
	/**
	 * Parsed from _sLogCount; only used when _sLogCount is non-null, so the 0 default is never
	 * applied on its own.
	 */
	private static int _iLogCount = 0;
	/**
	 * Written between the process, PID, thread count and memory fields of each report line.
	 */
	private static String _sDelimiter = ",";
	
	/**
	 * Table cached by the two-argument gatherStats, keyed by process name.
	 */
	private static Hashtable<String,Vector<MonitorProcessInfo>> _htStats = null;
	/**
	 * Instance handed out by getMonitorProcessImpl.
	 */
	private static MonitorProcessImpl _mpiThis = null;
	
	/**
	 * Loads the configuration into _mcConfig, writing a fresh file when the lookup fails or a
	 * rebuild is forced. If writing also fails, an in-memory default from initConfig() is used so
	 * monitoring can still run, though its state is not persisted.
	 */
	private static void loadConfig( String sConfigXMLFile )
		throws MonitorException
	{
		
		_dslLogger.debug("MonitorProcessImpl.loadConfig: start");
		
		_dslLogger.debug("MonitorProcessImpl.loadConfig: default configuration file is >"+_sDefaultConfig+"<");
		_dslLogger.debug("MonitorProcessImpl.loadConfig: sConfigXMLFile is >"+sConfigXMLFile+"<");
		
	    // runMonitoring always passes null, so the explicit-file checks below are skipped on that
	    // path and the default name is used.
	    if( sConfigXMLFile != null )
	    {
	    	
			_dslLogger.debug("MonitorProcessImpl.loadConfig: sConfigXMLFile is not null - process");

	    	File fConfigXMLFile = new File( sConfigXMLFile );
	    	// A missing file and an unreadable one raise separate MonitorExceptions so the message
	    	// says which check failed.
	    	if( !fConfigXMLFile.exists() || !fConfigXMLFile.canRead() )
	    	{
	    		if( fConfigXMLFile.exists() == false )
	    		{
					_dslLogger.error("MonitorProcessImpl.loadConfig: sConfigXMLFile is not null but does not exist");
			    	throw new MonitorException( "MonitorProcessImpl.loadConfig: sConfigXMLFile >"+sConfigXMLFile+"< is not null "+
				    							" but does not exist");
					
	    		}
	    		
	    		if( fConfigXMLFile.canRead() == false )
	    		{
					_dslLogger.error("MonitorProcessImpl.loadConfig: sConfigXMLFile is not null, exists, but can not be read");
			    	throw new MonitorException( "MonitorProcessImpl.loadConfig: sConfigXMLFile >"+sConfigXMLFile+"< is not null "+
											", exists, but can not be read");
					
	    		}
	    		
	    		
				_dslLogger.error("MonitorProcessImpl.loadConfig: sConfigXMLFile is not null - unknown error");
				throw new MonitorException( "MonitorProcessImpl.loadConfig: sConfigXMLFile >"+sConfigXMLFile+"< is not null "+
											"- unknown error");
				

	    	}
	    	
	    	// From here on the explicit path is what DSUtil resolves and, if needed, writes.
	    	_sDefaultConfig = sConfigXMLFile;
	    	
	    }
	    
	    //  Check if I need to create a new default configuration file
	    try
	    {
	    	String sForceNewConfigFile = null;
			_dslLogger.debug("MonitorProcessImpl.loadConfig: get sForceNewConfigFile");

	    	// Any value, even an empty one, forces a new configuration file to be written.
	    	sForceNewConfigFile = System.getProperty( "com.cymelia.docushare.monitor.config.force" );
	    	
			_dslLogger.debug("MonitorProcessImpl.loadConfig: sForceNewConfigFile >"+sForceNewConfigFile+"<");
	   
	    	if( sForceNewConfigFile != null )
	    	{
				_dslLogger.info("MonitorProcessImpl.loadConfig: new config file forced");

	    		try 
	    		{
	    			// The forced config is written here, but the normal lookup below still runs
	    			// afterwards and sets _mcConfig again.
	    			_sXMLConfig = DSUtil.checkConfigLocation( _sDefaultKey, _sDefaultConfig );
	    			_mcConfig = MonitorConfig.initConfig( _sXMLConfig );
	    		}
	    		catch (DSException dse2) 
	    		{
	    			_dslLogger.warn("Unable to write an initial configuration file, unable to persist state");
	    			_mcConfig = MonitorConfig.initConfig();
	    		}       		
	    		
	    	}
	    }
	    catch( Exception e )
	    {
			_dslLogger.error("MonitorProcessImpl.loadConfig: caught exception trying to find config location "+e.getMessage());
	    	throw new MonitorException( e.getMessage() );
	    }
	    
	    try
	    {
	    	_dslLogger.debug("MonitorProcessImpl.loadConfig: get _sXMLConfig");

	    	// Normal lookup; a DSException at either this step or getConfig falls through to
	    	// writing an initial file.
	    	_sXMLConfig = DSUtil.getConfigLocation( _sDefaultKey, _sDefaultConfig );
	    	
	    	_dslLogger.debug("MonitorProcessImpl.loadConfig: _sXMLConfig >"+_sXMLConfig+"<");
	   
	    	_mcConfig = MonitorConfig.getConfig( _sXMLConfig );
			_dslLogger.debug("MonitorProcessImpl.loadConfig: Loaded configuration from " + _mcConfig.getConfigFileLocation());
		
			_dslLogger.debug("MonitorProcessImpl.loadConfig: A little test output");

			_dslLogger.debug("MonitorProcessImpl.loadConfig: Done with a little test output");

    	
	    }
	    catch( DSException dse )
	    {
	    	_dslLogger.warn("Unable to find configuration file, attempting to write an initial version");
	        
	    	try 
	    	{
	    		// checkConfigLocation is used here rather than getConfigLocation so that a
	    		// location is obtained where the new file can be written.
	    		_sXMLConfig = DSUtil.checkConfigLocation( _sDefaultKey, _sDefaultConfig );
	    		_mcConfig = MonitorConfig.initConfig( _sXMLConfig );
	    		_dslLogger.info("MonitorProcessImpl.loadConfig: Wrote new configuration file to " + _mcConfig.getConfigFileLocation());
	    	}
	    	catch (DSException dse2) 
	    	{
	    		_dslLogger.warn("Unable to write an initial configuration file, unable to persist state");
	    		_mcConfig = MonitorConfig.initConfig();
	    	}       		
	    	
	    }
	    	
		_dslLogger.debug("MonitorProcessImpl.loadConfig: end");
			
	}
	
	/**
	 * The constructor
	 */
	private MonitorProcessImpl() 
	{
	}
	
	/**
	 * Creates the instance lazily on the first call and returns that same one afterwards; main
	 * builds its own instance directly instead.
	 */
	public static MonitorProcessImpl getMonitorProcessImpl()
	{
		if( _mpiThis == null )
		{
			_mpiThis = new MonitorProcessImpl();
		}
		return _mpiThis;
	}
	
	/**
	 * Never returns: it loops forever, or ends the JVM with status -1 when no configuration can be
	 * loaded.
	 */
	private void runMonitoring()
	{
		// Stays null, so loadConfig takes its default-name path.
		String sConfigXMLFile = null;

		_dslLogger.info("Starting the DocuShare process monitor utility");

		// A delay that is not a number throws NumberFormatException here before any monitoring
		// starts.
		int iDelayTime = Integer.parseInt( _sDelayTime );
		_dslLogger.info("Polling delay is "+iDelayTime+" seconds");
		// Seconds to milliseconds for Thread.sleep, e.g. the default "60" gives 60000.
		iDelayTime = iDelayTime * 1000;
		
		try
		{
			_dslLogger.debug("MonitorProcessImpl.runMonitoring: before loadConfig");
	
			MonitorProcessImpl.loadConfig( sConfigXMLFile );
			
			_dslLogger.debug("MonitorProcessImpl.runMonitoring: after loadConfig");
	
			if( _bDebug )
			{
				_mcConfig.setLoggingLevel( Level.DEBUG );
			}
			else
			{
				_mcConfig.setLoggingLevel( Level.INFO );
			}
		}
		catch( MonitorException e )
		{
			_dslLogger.fatal("System can not execute without Configuration File");
			_dslLogger.fatal("    error "+e.getMessage());
			System.exit( -1 );
		}
		
		// Command-line logsize and logcount override the configured values.
		String sMaxFileSize = _mcConfig.getLoggingMaxFileSize();
		// Command-line values take precedence: with "logsize 1MB" the appender gets "1MB" whatever
		// the config says.
		if( _sLogSize != null )
		{
			sMaxFileSize = _sLogSize;
		}
		
		int iMaxFileIndex = _mcConfig.getLoggingMaxBackupIndex();
		if( _sLogCount != null )
		{
			iMaxFileIndex = _iLogCount;
		}
		
		_dslLogger.info("MonitorProcessImpl.runMonitoring: setting rolling appender file size to "+sMaxFileSize);
		_dslLogger.info("MonitorProcessImpl.runMonitoring: setting rolling appender file index to "+iMaxFileIndex);
		// Cast and name depend on main having attached a RollingFileAppender named "report" to
		// _dslOutput.
		RollingFileAppender report = (RollingFileAppender) _dslOutput.getAppender("report");
		report.setMaxFileSize( sMaxFileSize );
		report.setMaxBackupIndex( iMaxFileIndex );

		
		Enumeration<MonitorProcessInfo> eProcessInfo = null;
		Enumeration<String> eDriveReport = null;
		
		_dslOutput.info("*****************  Start of monitoring Loop *****************");
		// Each pass uses a fresh table from the private gatherStats, not the cached _htStats.
		while( true )
		{
			// stats is null when the listing command fails to start; that pass is skipped and the
			// loop waits for the next one.
			Hashtable<String,Vector<MonitorProcessInfo>> stats = gatherStats( _mcConfig.getInstallDir() );
			if( stats == null )
			{
				_dslLogger.error("MonitorProcessImpl.runMonitoring: no process stats gathered, skipping this report");
				mySleep( iDelayTime );
				continue;
			}
			_dslOutput.info("*****************  Start of report *****************");

			_dslLogger.info("MonitorProcessImpl.runMonitoring: Got the stats - now process output");
			
			// Configured server names, visited in this order so the report lists their executables
			// in start order.
			String[] sSequence = _mcConfig.getStartSequence();
			String sCommandLine;
			MonitorProcessInfo mpi;
			ControledServer cs = null;
			ServerCommands sc;
			String sLine;
			Vector<MonitorProcessInfo> vProcessInfo;
			
			_dslOutput.info("\nDocuShare process report");
			_dslOutput.info("Process      PID       Threads        Memory");
			// Keys are lower case because gatherStats lowercases each process line before parsing
			// names, so all lookups here use lower-case names.
			sCommandLine = "start_docushare.exe";
			if( stats.containsKey(sCommandLine) == true )
			{
				vProcessInfo = stats.get( sCommandLine );
				eProcessInfo = vProcessInfo.elements();
				while( eProcessInfo.hasMoreElements() )
				{
					mpi = eProcessInfo.nextElement();
					_dslOutput.info(mpi.getExe() + _sDelimiter + mpi.getPID() + _sDelimiter + 
									mpi.getTreadCount() + _sDelimiter + mpi.getMemory() );
					_dslLogger.debug("MonitorProcessImpl.runMonitoring: check for "+sCommandLine+" pid "+mpi.getPID());
					// Marks the entry so the non-DocuShare section skips it.
					mpi.setPrinted( true );
				}
				
				
			}
			
			for( int i=0; i< sSequence.length; i++ )
			{
				_dslLogger.debug("MonitorProcessImpl.runMonitoring: "+sSequence[i].toString());
				
				// A null server is only logged; template services are expected to have none, any
				// other name is logged as an error.
				cs = _mcConfig.getServer( sSequence[i].toString() );
				if( cs == null )
				{
					_dslLogger.debug("MonitorProcessImpl.runMonitoring: "+sSequence[i].toString()+" and cs == null");
					
					if( _mcConfig.isTemplateServer( sSequence[i] ) == true )
					{
						_dslLogger.debug("MonitorProcessImpl.runMonitoring: "+sSequence[i].toString()+" is a defined template service");
					}
					else
					{
						_dslLogger.error("MonitorProcessImpl.runMonitoring: error - "+sSequence[i].toString()+" returned null and not a template service");
					}
				}
				else if( cs.getMonitorStart() == true )
				{
					// Servers with monitoring on but no commands or no start command are skipped
					// and their processes fall into the non-DocuShare section.
					sc = cs.getServerCommand();
					
					if( sc == null )
					{
						_dslLogger.debug("MonitorProcessImpl.runMonitoring: ServerCommands for >"+sSequence[i]+"< is null");
					}
					else
					{	
						sCommandLine = sc.getStart();
						if( sCommandLine == null )
						{
							_dslLogger.debug("MonitorProcessImpl.runMonitoring: sCommandLine for >"+sSequence[i]+"< is null");
						}
						else
						{
							// Lowercased to match the lower-case table keys.
							sCommandLine = sCommandLine.toLowerCase();
							_dslLogger.debug("MonitorProcessImpl.runMonitoring: sCommandLine for >"+sSequence[i]+"< is >"+sCommandLine+"<");
							//  Keep only the executable part of the start command
							if( sCommandLine.indexOf(" ") != -1 )
							{
								_dslLogger.debug("MonitorProcessImpl.runMonitoring: sCommandLine for >"+sSequence[i]+"< is >"+sCommandLine+"<");
								int iSpace = sCommandLine.indexOf(" ");
								_dslLogger.debug("MonitorProcessImpl.runMonitoring: iSpace for >"+iSpace+"<");
								// Keeps text before the first space, e.g. "Foo.exe -run" becomes
								// "foo.exe"; a command starting with a space leaves an empty
								// string.
								sCommandLine = sCommandLine.substring(0,sCommandLine.indexOf(" "));
								_dslLogger.debug("MonitorProcessImpl.runMonitoring: sCommandLine for >"+sSequence[i]+"< is >"+sCommandLine+"<");
							}
					
							// Adds ".exe" unless it already appears anywhere, so "dsserver start"
							// is looked up as "dsserver.exe".
							if( sCommandLine.indexOf(".exe") == -1 )
							{
								sCommandLine += ".exe";
							}
					
							_dslLogger.debug("MonitorProcessImpl.runMonitoring: check for "+sCommandLine);
							// Entries are not checked for the printed flag here, so two servers
							// sharing one executable print its processes twice.
							if( stats.containsKey(sCommandLine) == true )
							{
								vProcessInfo = stats.get( sCommandLine );
								eProcessInfo = vProcessInfo.elements();
								while( eProcessInfo.hasMoreElements() )
								{
									mpi = eProcessInfo.nextElement();
									_dslOutput.info(mpi.getExe() + _sDelimiter + mpi.getPID() + _sDelimiter + 
													mpi.getTreadCount() + _sDelimiter + mpi.getMemory() );
									_dslLogger.debug("MonitorProcessImpl.runMonitoring: check for "+sCommandLine+" pid "+mpi.getPID());
									mpi.setPrinted( true );
								}
							}
						}
					}
				}
				else
				{
					_dslLogger.debug("MonitorProcessImpl.runMonitoring: "+sSequence[i].toString()+" !cs.getMonitorStart()");
				}

			}
			
			// Printed after the configured sequence regardless of the configuration.
			sCommandLine = "content.exe";
			if( stats.containsKey(sCommandLine) == true )
			{
				vProcessInfo = stats.get( sCommandLine );
				eProcessInfo = vProcessInfo.elements();
				while( eProcessInfo.hasMoreElements() )
				{
					mpi = eProcessInfo.nextElement();
					_dslOutput.info(mpi.getExe() + _sDelimiter + mpi.getPID() + _sDelimiter + 
									mpi.getTreadCount() + _sDelimiter + mpi.getMemory() );
					_dslLogger.debug("MonitorProcessImpl.runMonitoring: check for "+sCommandLine+" pid "+mpi.getPID());
					mpi.setPrinted( true );
				}
			}
			
			sCommandLine = "dsrme.exe";
			if( stats.containsKey(sCommandLine) == true )
			{
				vProcessInfo = stats.get( sCommandLine );
				eProcessInfo = vProcessInfo.elements();
				while( eProcessInfo.hasMoreElements() )
				{
					mpi = eProcessInfo.nextElement();
					_dslOutput.info(mpi.getExe() + _sDelimiter + mpi.getPID() + _sDelimiter + 
									mpi.getTreadCount() + _sDelimiter + mpi.getMemory() );
					_dslLogger.debug("MonitorProcessImpl.runMonitoring: check for "+sCommandLine+" pid "+mpi.getPID());
					mpi.setPrinted( true );
				}
			}
			
			
			_dslOutput.info("\nNon DocuShare process report");
			_dslOutput.info("Process      PID       Threads        Memory");
			// Hashtable enumeration has no defined order, so this section's line order can change
			// between passes.
			Enumeration<Vector<MonitorProcessInfo>> evStats = stats.elements();
			while( evStats.hasMoreElements() )
			{
				Vector<MonitorProcessInfo> vStats = evStats.nextElement();
				Enumeration<MonitorProcessInfo> eStats = vStats.elements();
				while( eStats.hasMoreElements() )
				{
					mpi = eStats.nextElement();
					// Only entries that no earlier section marked are printed here.
					if( mpi.getPrinted() == false )
					{
						_dslOutput.info(mpi.getExe() + _sDelimiter + mpi.getPID() + _sDelimiter + 
										mpi.getTreadCount() + _sDelimiter + mpi.getMemory() );
						_dslLogger.debug("MonitorProcessImpl.runMonitoring: check for NonDocuShare "+mpi.getExe()+" pid "+mpi.getPID() );
					}


				}
			}
			
			// Null when the last gathering produced no drive lines, always the case off Windows.
			if( _vDriveReport == null )
			{
				_dslLogger.warn("MonitorProcessImpl.runMonitoring: Drive report is null");
			}
			else
			{
				eDriveReport = _vDriveReport.elements();
				while( eDriveReport.hasMoreElements() )
				{
					sLine = eDriveReport.nextElement();
					_dslOutput.info(sLine);
					_dslLogger.debug("MonitorProcessImpl.runMonitoring: "+sLine);
				}
			}
			_dslOutput.info("*****************  End of this report *****************");
			mySleep( iDelayTime ); 
		}
		
	}
	
	/**
	 * Sleeps for iTime milliseconds; any exception, including an interrupt, is swallowed, so an
	 * interrupt only shortens the wait.
	 */
	private static void mySleep( int iTime )
	{
		try
		{
			Thread.sleep( iTime );
		}
		catch( Exception e )
		{
			
		}
	}
	
	/**
	 * Returns the cached table unless bFlush is true or nothing is cached yet. A failed gather
	 * stores null, so the next call without a flush gathers again.
	 */
	public Hashtable<String,Vector<MonitorProcessInfo>> gatherStats( String sHomeDir, boolean bFlush )
	{
		if( (_htStats != null) && !bFlush )
		{
			return _htStats;
		}
		
		_htStats = gatherStats( sHomeDir );
		return _htStats;
	}
	
	/**
	 * Runs the lister and parses its stdout into a table of entries grouped by name, refilling
	 * _vDriveReport along the way. Returns null when the command cannot be started and an empty
	 * table off Windows; a parse error returns whatever entries were complete by then.
	 */
	private Hashtable<String,Vector<MonitorProcessInfo>> gatherStats( String sHomeDir )
	{
		_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: start");
		
		String sInputLine;
		boolean bDriveReport;
		boolean bDone;

		// Cleared first so drive lines from an earlier run never mix with this one.
		_vDriveReport = null;

		Hashtable<String,Vector<MonitorProcessInfo>> htResults = new Hashtable<String,Vector<MonitorProcessInfo>>();
		// Lowercased so the fallback lister path is built in lower case; a null install dir throws
		// NullPointerException here.
		sHomeDir = sHomeDir.toLowerCase();
		
        if( _bIsWindows )
        {
        	_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: windows - Handle PID processing");
			// A copy in the current directory is preferred; otherwise the one under the install
			// dir's bin folder is used, run from that folder.
			String sCommandLine = "."+File.separator+"dslistprocess.exe";
			String sWorkingDir = ".";
			
			File fCommandLine = new File( sCommandLine );
			if( !fCommandLine.exists() )
			{
				sCommandLine = sHomeDir + File.separator + "bin" + File.separator + "dslistprocess.exe";
				sWorkingDir = sHomeDir + File.separator + "bin";
			}
			
			_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sCommandLine = >"+sCommandLine+"<");
			_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sWorkingDir = >"+sWorkingDir+"<");
			
       		CircularObjectBuffer cob = null;
			try 
			{
				ExternalExecImpl eei = new ExternalExecImpl(sCommandLine, "IMQPIDH", sWorkingDir );
	       		ExecRunnerImpl eri = eei.execCommand();
	       		cob = eri.getStdOutBuffer();
				
			}
			catch( MonitorException me )
			{
				_dslLogger.error("MonitorProcessImpl.getPIDviaHandleWithBuffer: MonitorException >"+me.getMessage()+"<");
				// Null tells runMonitoring to skip this pass.
				return null;
			}
			
    		
    		try 
    		{
    			// Each buffer entry is taken as one output line; a null line makes the indexOf
    			// calls throw, ending parsing through the catch below.
    			sInputLine = (String)cob.read();
        		
        		bDone = false;
        		bDriveReport = false;

    			MonitorProcessInfo mpiInfo = null;
        		while( bDone == false )
        			{
        			_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: >"+sInputLine+"<");
        			
        			// Checked on the original-case line before any lowercasing; this marker ends
        			// reading, and its line is not stored.
        			if( sInputLine.indexOf( "end of line" ) != -1 )
        			{
        				bDone = true;
        			}
        			
        			// Once seen, every later line goes to the drive report, because this flag is
        			// never cleared.
        			if( sInputLine.indexOf( "Drive Report" ) != -1 )
        			{
        				bDriveReport = true;
        			}
        			
        			if( bDone == false )
        			{
        				if( bDriveReport )
        				{
        					// Separator lines are left out of the drive report.
        					if( sInputLine.indexOf( "===" ) == -1 )
        					{		
        						if( _vDriveReport == null )
        						{
        							_vDriveReport = new Vector<String>();
        						}
        						_vDriveReport.add( sInputLine );
        					
        					}
        				}
        				else
        				{
        					// Lowercasing before the label tests makes them case-insensitive and
        					// leaves parsed values in lower case too.
        					sInputLine = sInputLine.toLowerCase();
        					_dslLogger.debug("MonitorProcessImpl.gatherStats: sInputLine >"+sInputLine+"<");        					
        					// A new entry starts at each name line; field lines before the first
        					// one are dropped because mpiInfo is still null.
        					if( sInputLine.indexOf( "process name" ) != -1 )
        					{
        						String sName = parseLine( sInputLine, 3 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sName >"+sName+"<");
        						
        						mpiInfo = new MonitorProcessInfo( sName );
        					}
        					else if( sInputLine.indexOf( "parent process id" ) != -1 )
        					{
        						// Each skip count is the label's word count plus one further
        						// token, so the value is the token after that, e.g. three words
        						// here give a skip of 4.
        						String sParentID = parseLine( sInputLine, 4 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sParentID >"+sParentID+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setParentPID( sParentID );
        						}
        					}
        					else if( sInputLine.indexOf( "process id" ) != -1 )
        					{
        						// Must stay after the "parent process id" test, because that label
        						// also contains "process id".
        						String sPID = parseLine( sInputLine, 3 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sPID >"+sPID+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setPID( sPID );
        						}
        					}
        					else if( sInputLine.indexOf( "thread count" ) != -1 )
        					{
        						String sThreads = parseLine( sInputLine, 3 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sThreads >"+sThreads+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setTreadCount( sThreads );
        						}
        					}
        					else if( sInputLine.indexOf( "priority base" ) != -1 )
        					{
        						String sPriorityBase = parseLine( sInputLine, 3 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sPriorityBase >"+sPriorityBase+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setPriorityBase( sPriorityBase );
        						}
        					}
        					else if( sInputLine.indexOf( "priority class" ) != -1 )
        					{
        						String sPriorityClass = parseLine( sInputLine, 3 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sPriorityClass >"+sPriorityClass+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setPriorityClass( sPriorityClass );
        						}
        					}
        					else if( sInputLine.indexOf( "process memory" ) != -1 )
        					{
        						String sProcessMemory = parseLine( sInputLine, 3 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sThreads >"+sProcessMemory+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setBaseMemory( sProcessMemory );
        						}
        					}
        					else if( sInputLine.indexOf( "memory" ) != -1 )
        					{
        						// Must stay after "process memory", which also contains "memory";
        						// this shorter label skips 2 tokens.
        						String sMemory = parseLine( sInputLine, 2 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sMemory >"+sMemory+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setMemory( sMemory );
        						}
        					}
        					else if( sInputLine.indexOf( "executable" ) != -1 )
        					{
        						String sExecutable = parseLine( sInputLine, 2 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sExecutable >"+sExecutable+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setExe( sExecutable );
        						}
        					}
        					else if( sInputLine.indexOf( "base size" ) != -1 )
        					{
        						String sBaseSize = parseLine( sInputLine, 3 );
        						_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: sThreads >"+sBaseSize+"<");
        						
        						if( mpiInfo != null )
        						{
        							mpiInfo.setBaseSize( sBaseSize );
        						}
        					}
        					else if( sInputLine.indexOf( "===" )!= -1 )
        					{
        						//  A separator line closes the current process entry
        						if( mpiInfo != null )
        						{
         							String sName = mpiInfo.getName();
         							_dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: add sName >"+sName+"< to hash table");
         							// Entries sharing a name are appended to one Vector in the
         							// order they close.
         							if( htResults.containsKey( sName ) )
        								{
        									Vector<MonitorProcessInfo> vTemp = htResults.get( sName );
        									vTemp.add( mpiInfo );
        								}
        							else
        								{
        									Vector<MonitorProcessInfo> vTemp = new Vector<MonitorProcessInfo>();
        									vTemp.add( mpiInfo );
        									htResults.put( sName, vTemp );
        								}
        						}
        					}
        				}
        			}
        			// No further read after the end marker, so nothing past it is consumed.
        			if( bDone == false )
        			{
        				sInputLine = (String)cob.read();
        			}
        		}
    			
    		}
    		catch( Exception ioe )
    		{
    			// Covers a parseLine failure on a short line as well as read errors; entries
    			// closed so far are still returned.
    			_dslLogger.error("MonitorProcessImpl.getPIDviaHandleWithBuffer: caught an Exception >"+ioe.getMessage()+"<");
    		}
        	
        }
        _dslLogger.debug("MonitorProcessImpl.getPIDviaHandleWithBuffer: end of line ");
        
        return htResults;
	}
	
	//  Skips iCount space separated tokens and returns the next one
	private String parseLine( String sLine, int iCount )
	{
		
		String sResult = null;
		StringTokenizer st = new StringTokenizer( sLine, " ");
		
		// Throws NoSuchElementException when the line has iCount or fewer tokens; e.g. "a b c d"
		// with iCount 3 returns "d".
		for( int i=0; i< iCount; i++ )
		{
			String sToken = st.nextToken();
			_dslLogger.debug("MonitorProcessImpl.parseLine: sToken ("+i+") of ("+ iCount+ ") >"+sToken+"<");
		}
		
		sResult = st.nextToken();
		
		_dslLogger.debug("MonitorProcessImpl.parseLine: sResult >"+sResult+"<");

		return sResult;
	}

	/**
	 * Sets up logging, reads the switches, then hands over to runMonitoring, which never returns.
	 */
	public static void main(String[] args) 
	{
		PatternLayout layout = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} [%t] %-5p %x - %m%n");
		PatternLayout plOut = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} - %m%n");

		// Relative to the working directory, so the report lands in a logs folder beside the one
		// the program is started from.
		String sLogFile = ".."+File.separator+"logs"+File.separator+"MonitorProcessImpl.log";
		
		_dslLogger.setLevel(Level.INFO);
		
	    Logger rootLogger = Logger.getRootLogger();
	    rootLogger.setLevel(Level.INFO);
	    rootLogger.addAppender(new ConsoleAppender(layout));
		try 
			{
				if( _dslOutput == null )
				{
					_dslOutput = Logger.getLogger("DocuShareReport");
				    // Additivity off keeps report lines out of the root logger's console appender.
				    _dslOutput.setAdditivity(false);
				    _dslOutput.setLevel(Level.INFO);
				    // The last argument turns on append mode, so a restart adds to the existing
				    // report log.
				    RollingFileAppender report = new RollingFileAppender(plOut, sLogFile, true);
				    // runMonitoring finds the appender by this name.
				    report.setName("report");
				    _dslOutput.addAppender(report);
					_dslOutput.info("**** Starting log due to full system start (subsystem start) ****");
				}
				else
				{
					_dslOutput.info("**** Continuing log due to subsystem start ****");
				}
			}
		catch( Exception ioe )
			{
				_dslLogger.fatal("MonitorProcessImpl.main: unable to open report log "+sLogFile+" >"+ioe.getMessage()+"<");
				System.exit( -1 );
			}
		
		
		// Switches that take a value consume the next argument, so a trailing switch with no value
		// throws ArrayIndexOutOfBoundsException; unrecognised words are ignored.
		for( int i=0; i<args.length; i++ )
		{
			_dslLogger.debug("MonitorProcessImpl.main: parsing "+args[i]);
			// Matched case-sensitively, unlike the other switches.
			if( args[i].equals("verbose") )
			{
				_dslLogger.setLevel(Level.DEBUG);
				_bDebug = true;
			}
			else if( args[i].equalsIgnoreCase("delay") )
			{
				i += 1;
				_sDelayTime = args[i];
			}
			else if( args[i].equalsIgnoreCase("logsize") )
			{
				i += 1;
				_sLogSize = args[i];
			}
			else if( args[i].equalsIgnoreCase("logcount") )
			{
				i += 1;
				_sLogCount = args[i];
				// Parsed immediately, so a non-numeric count stops startup with
				// NumberFormatException.
				_iLogCount = Integer.parseInt( _sLogCount );
			}
			else if( args[i].equalsIgnoreCase("delimiter") )
			{
				i += 1;
				_sDelimiter = args[i];
			}
			else if( args[i].equalsIgnoreCase("h") || args[i].equalsIgnoreCase("help") )
			{
				// Exits at once, so switches after the help word are never read.
				helpText();
			}
				
		}
		
		_dslLogger.info("MonitorProcessImpl.main: start!");
		_dslLogger.info("MonitorProcessImpl.main: _sDelayTime   > "+_sDelayTime+"<");
		_dslLogger.info("MonitorProcessImpl.main: _sLogSize     > "+_sLogSize+"<");
		_dslLogger.info("MonitorProcessImpl.main: _sLogCount    > "+_sLogCount+"<");
		_dslLogger.info("MonitorProcessImpl.main: _iLogCount    > "+_iLogCount+"<");
		_dslLogger.info("MonitorProcessImpl.main: _sDelimiter   > "+_sDelimiter+"<");
		_dslLogger.info("MonitorProcessImpl.main: log at          "+sLogFile);

		MonitorProcessImpl mpi = new MonitorProcessImpl();
		mpi.runMonitoring();
		
	}

	/**
	 * Prints usage to standard output and ends the JVM with status 0.
	 */
	private static void helpText()
	{
		System.out.println("");
		System.out.println("Welcome to the DocuShare process monitor program");
		System.out.println("  This program uses the values from the Montor.xml");
		System.out.println("  unless set by the below switches");
		System.out.println("");
		System.out.println("The arguments for this program include:");
		System.out.println("    help                       - this help output");
		System.out.println("    logsize                    - the size of the log file (example 1MB)");
		System.out.println("    logcount                   - the number of log files (example 10)");
		System.out.println("    delimiter                  - the string used to separate output (default ',')");
		System.out.println("    delay  <seconds>           - the wait time in seconds between monitor output");
		System.out.println("    config < file>              - monitor will use the < file> for it's configuration");
		System.out.println("    verbose                    - the monitor will run in verbose mode");
		System.out.println("");
		System.out.println("end of line");
	    System.out.println("");
		System.exit( 0 );
	}
}
