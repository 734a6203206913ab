/*
 * Collects installer settings for a product home directory in static fields, then writes them into
 * configuration files by creating a chain of updater objects and calling update() on each in turn.
 * Callers fill the settings through the setters and then call an entry point. runConfig drives the
 * full chain from common properties through Tomcat, roots, RMI, JDBC, logging, the monitor,
 * scanning and the IDOL files. runConfigSecond runs only the Drala step, runUpgraderConfig and
 * runPatchConfig run short subsets, runConfigUpdate1 edits the server commands in Monitor.xml, and
 * runConfigJDBCOnly rewrites only the JDBC settings. Most steps return a boolean, and a false
 * result becomes an UpdateConfigException naming that step, which stops the chain there. Every
 * field is static, so all instances share one set of settings and one last-result flag.
 */
package com.cymelia.docushare.cli;

import com.cymelia.docushare.cli.impl.Conversion;
import com.cymelia.docushare.cli.impl.Monitor;
import com.cymelia.docushare.cli.impl.Scan;
import com.cymelia.docushare.cli.impl.Sparrow;
import com.cymelia.docushare.common.CommonException;
import com.cymelia.docushare.common.impl.AmberProperties;
import com.cymelia.docushare.common.impl.ContentIndexServerIdolConfig;
import com.cymelia.docushare.common.impl.ContentStore;
import com.cymelia.docushare.common.impl.DSCommonProperties;
import com.cymelia.docushare.common.impl.DocuShareRoot;
import com.cymelia.docushare.common.impl.Drala;
import com.cymelia.docushare.common.impl.IISBridgeConfig;
import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.common.impl.IndexServerIdolConfig;
import com.cymelia.docushare.common.impl.JDBCProperties;
import com.cymelia.docushare.common.impl.RMI;
import com.cymelia.docushare.common.impl.SearchServerIdolConfig;
import com.cymelia.docushare.common.impl.Tomcat;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.common.impl.log4j;
import com.cymelia.docushare.common.impl.setupEnv;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.impl.ControledServer;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.monitor.impl.ServerCommands;

import java.io.File;
import java.util.Enumeration;

/**
 * Setters and getters only write and read static fields, so a value set through one UpdateConfig
 * object is seen by any other object and by later calls in the same JVM.
 */
public class UpdateConfig
{
    /**
     * Install home directory. Every path built in this class starts from it, for example
     * <home>/config/JDBCPropertyBean.xml, and it is handed to nearly every updater constructor.
     */
    private static String _sHome = null;
    private static String _sDataBaseName = null;
    private static String _sContentStore = null;
    /**
     * Number of content store buckets, 512 unless set. runConfig passes it to ContentStore.update
     * only when called with bFull true.
     */
    private static int _iContentStoreBuckets = 512;
    private static String _sDataBaseUser = null;
    private static String _sDataBasePassword = null;
    private static String _sDataBaseClass = null;
    private static String _sSQLServerInstance = null;
    private static String _sRMIPort = null;
    private static String _sSMTPServer = null;
    private static String _sSMTPPort = null;
    private static String _sHostName = null;
    /**
     * Tomcat holder filled by either setTomcatConfig overload. runConfig walks its full config to
     * create one DocuShareRoot per entry, so it must be set before runConfig is called.
     */
    private static Tomcat _tTomcats = null;
    private static String _sIISPort = null;
    private static String _sDataBaseType = null;
    /**
     * Default for the one-argument runConfig. When it is false, the whole JDBC block, including
     * the provider file swap, is skipped.
     */
    private static boolean _bDoDatabaseSetup = true;
    private static String _sDefaultDateFormat = null;
    private static String _sDataBasePort = null;
    private static String _sDataBaseSID = null;
    private static String _sDataBaseParameters = "";
    private static String _sPIDQueryTool = null;
    private static String _sDataBaseLogging = null;
    /**
     * Logging level handed to Monitor. It stays "INFO" unless setMonitorLogging is called.
     */
    private static String _sMonitorLogging = "INFO";
    private static int _iSystemRMIRetries = -1;
    private static int _iSystemRestartTries = -1;
    private static boolean _bSystemRestart = true;
    private static boolean _bThreePermissionMode = true;
    /**
     * Logging level handed to Conversion. It stays "INFO" unless setConversionLogging is called.
     */
    private static String _sConversionLogging = "INFO";
    private static String _sDataBaseTablespace = null;
    private static String _sDataBaseLargeTablespace = null;
    private static String _sDataBaseIndexspace = null;
    private static String _sHTTPProtocol = "http";
    private static String _sDataBaseDriverType = "thin";
    private static String _sDataBaseHost = null;
    /**
     * Zero means "leave unchanged". runConfig pushes this value to JDBCProperties only when it is
     * nonzero and the run is not full.
     */
    private static int _iLinkChunkSize = 0;
    /**
     * Same rule as the link chunk size: a value of 0 is never sent to JDBCProperties.
     */
    private static int _iSearchResultChunkSize = 0;
    private static String _sRMIHost = null;
    /**
     * Expected to be "0" or "1". runConfig maps it to the monitor mode it passes to
     * AmberProperties and Monitor, and it calls equals on this field, so it must be set before
     * runConfig.
     */
    private static String _sProcessType = null;
    private static boolean _bDS22CookieSupport = false;
    private static boolean _bSMBScan = false;
    private static boolean _bFTPScan = false;
    /**
     * Scan type, 99 unless set. It is passed unchanged to Scan together with the combined FTP/SMB
     * flag.
     */
    private static int _iScanType = 99;
    private static boolean _bSparrow = false;
    private static String _sAdminEmail = null;
    /**
     * Turns on the step-by-step trace output. In runConfigJDBCOnly it also sets the install debug
     * system property that runConfig reads.
     */
    private static boolean _bDebug = false;
    /**
     * Set only by runConfig, from the install debug system property. Once true it stays true for
     * the life of the JVM, and it prints the current and new root of the "tomcat" config.
     */
    private static boolean _bVerbose = false;
    private static boolean _bSubscriptions = false;
    private static boolean _bUpgradeConfig = false;
    private static boolean _bCommandConfigUpgrade = false;
    /**
     * The Unix user and group both default to "nobody" and are copied into DSCommonProperties at
     * the start of runConfig.
     */
    private static String _sUnixUser = "nobody";
    private static String _sUnixGroup = "nobody";

    public static final String		CONFIG_DIR		= "config";
    public static final String		TOMCAT_DIR		= "tomcat";
    public static final String		CONF_DIR		= "conf";
    public static final String		BIN_DIR			= "bin";

    public static final int	    ORACLE	    		= 1;
    public static final int	    SQLSERVER	    = 2;
    public static final int	    MSDE	    		= 3;
    public static final int	    UNKNOWN    		= 4;
    public static final int     POSTGRES        = 5;

    /**
     * Result of the most recent updater call. It is shared by every run method and overwritten by
     * each step, so it only holds meaning right after the call that set it.
     */
    private static boolean bResult     			= false;
    private static String  _sAmberStyle = null;

    private static String _sMarket = null;
    private static String _sMarketName = null;

    // IDOL properties
    private static String _sIDOLinstalldir = null;
    /**
     * Host and port values for the IDOL-related servers. runConfig hands subsets of them to the
     * index, content index and search configs, and all of them to IdolServerConfig.
     */
    private static String _sdishHost = null;
    private static String _sdishPort = null;
    private static String _sdishSvcPort = null;
    private static String _sidolHost = null;
    private static String _saciPort = null;
    private static String _sndxPort = null;
    private static String _sidolSvcPort = null;
    private static String _sfsfHost = null;
    private static String _sfsfPort = null;
    private static String _sfsfSvcPort = null;
    private static String _ssearchHost = null;
    private static String _ssearchPort = null;
    private static String _ssearchSvcPort = null;


    /**
     * Kept to "32" or "64" by setOSArchitecture and copied into DSCommonProperties.
     */
    private static String  _sOSArchitecture = "32";

    private static boolean _bAdditionalRoots = false;
    private static int _iAdditionalRoots     = 0;

    /**
     * JDBC bean handed to JDBCProperties only by runConfigJDBCOnly. runConfig builds its
     * JDBCProperties without it.
     */
    private static JDBCPropertyBean _jdbcBean = null;


    public void setAdditionalRoots(boolean value)
    {
        _bAdditionalRoots = value;
    }


    public boolean getAdditionalRoots()
    {
        return(_bAdditionalRoots);
    }

    public void setNumberAdditionalRoots(int value)
    {
        _iAdditionalRoots = value;
    }

    public void setJDBCPropertyBean(JDBCPropertyBean value)
    {
        _jdbcBean = value;
    }

    public JDBCPropertyBean getJDBCPropertyBean()
    {
        return(_jdbcBean);
    }


    public int getNumberAdditionalRoots()
    {
        return(_iAdditionalRoots);
    }



    /**
     * Call this before setTomcatConfig(TomcatConfig), because that overload builds its Tomcat from
     * the home value held at that moment.
     */
    public void setHome(String value)
	{
		_sHome = value;
	}

    public String getHome()
	{
		return(_sHome);
	}

	public void setUpgradeConfig(boolean value)
	{
		_bUpgradeConfig = value;
	}

    public boolean getUpgradeConfig()
	{
		return(_bUpgradeConfig);
    }

    public void setCommandConfigUpgrade(boolean value)
	{
		_bCommandConfigUpgrade = value;
	}

    public void setDoDatabaseSetup(boolean value)
	{
		_bDoDatabaseSetup = value;
	}

    public boolean getDoDatabaseSetup()
	{
		return(_bDoDatabaseSetup);
    }

    public boolean getCommandConfigUpgrade()
	{
		return(_bCommandConfigUpgrade);
    }


    public void setUnixUser(String value)
	{
		_sUnixUser = value;
	}

    public String getUnixUser()
	{
		return(_sUnixUser);
	}

    public void setAmberStyle(String value)
	{
		_sAmberStyle = value;
	}

    public String getAmberStyle()
	{
		return(_sAmberStyle);
	}

    public void setUnixGroup(String value)
	{
		_sUnixGroup = value;
	}

    public String getUnixGroup()
	{
		return(_sUnixGroup);
	}

    public void setThreePermissionMode(boolean value)
	{
		_bThreePermissionMode = value;
	}

    public boolean getThreePermissionMode()
	{
		return(_bThreePermissionMode);
	}

    public void setMarket(String value)
    {
        _sMarket = value;
    }

    public String getMarket()
    {
        return(_sMarket);
    }

    public void setMarketName(String value)
    {
        _sMarketName = value;
    }

    public String getMarketName()
    {
        return(_sMarketName);
    }


	public void setDebug(boolean value)
	{
		_bDebug = value;
	}


	public void setDS22Cookie(boolean value)
	{
		_bDS22CookieSupport = value;
	}

    public boolean getDS22Cookie()
	{
        return(_bDS22CookieSupport);
	}

    public void setLinkChunkSize(int value)
	{
		_iLinkChunkSize = value;
	}

    public int getLinkChunkSize()
	{
        return(_iLinkChunkSize);
	}


   	public void setSystemRMIRetries(int value)
    {
		_iSystemRMIRetries = value;
    }

    public int getSystemRMIRetries()
    {
        return(_iSystemRMIRetries);
    }

   	public void setSystemRestartTries(int value)
    {
		_iSystemRestartTries = value;
    }

    public int getSystemRestartTries()
    {
        return(_iSystemRestartTries);
    }

    public void setSystemRestart(boolean value)
    {
		_bSystemRestart = value;
    }

    public boolean getSystemRestart()
    {
        return(_bSystemRestart);
    }

    public void setSearchResultChunkSize(int value)
	{
		_iSearchResultChunkSize = value;
	}

    public int getSearchResultChunkSize()
	{
        return(_iSearchResultChunkSize);
	}


	/**
	 * A null protocol resets the value to "http" rather than storing null. The value is later
	 * passed to AmberProperties together with the host name.
	 */
	public void setHTTPProtocol(String value)
	{
		if ( value != null)
		{
			_sHTTPProtocol = value;
		}
		else
		{
			_sHTTPProtocol = "http";
		}
	}


    public String getHTTPProtocol()
	{
        return(_sHTTPProtocol);
	}



    public boolean getDebug()
	{
        return(_bDebug);
	}


	public void setSMBScan(boolean value)
	{
		_bSMBScan = value;
	}

    public boolean getSMBScan()
	{
        return(_bSMBScan);
	}

	public void setFTPScan(boolean value)
	{
		_bFTPScan = value;
	}

    public boolean getFTPScan()
	{
        return(_bFTPScan);
	}

    public void setScanType(int value)
	{
		_iScanType = value;
	}

    public int getScanType()
	{
        return(_iScanType);
    }

	public void setOracleDriverType(String value)
	{
		_sDataBaseDriverType = value;
	}

    public String getOracleDriverType()
	{
        return(_sDataBaseDriverType);
	}

	public void setDataBaseClass(String value)
	{
		_sDataBaseClass = value;
	}

	public void setSparrow(boolean value)
	{
		_bSparrow = value;
	}

    public boolean getSparrow()
	{
        return(_bSparrow);
	}

    public String getDataBaseClass()
	{
        return(_sDataBaseClass);
	}

    public void setSQLServerInstance(String value)
	{
		_sSQLServerInstance = value;
	}

    public String getSQLServerInstance()
	{
        return(_sSQLServerInstance);
	}

	public void setSubscriptions(boolean value)
	{
		_bSubscriptions = value;
	}


    public boolean getSubscriptions()
	{
		return(_bSubscriptions);
	}

    public void setDataBaseType(String value)
	{
		_sDataBaseType = value;
	}

    public String getDataBaseType()
	{
		return(_sDataBaseType);
	}


    public void setHostName(String value)
	{
		_sHostName = value;
	}

    public String getHostName()
	{
		return(_sHostName);
	}


    public void setDataBaseName(String value)
	{
		_sDataBaseName = value;
	}

    public String getDataBaseName()
	{
		return(_sDataBaseName);
	}


	public void setProcessType(String value)
	{
		_sProcessType = value;
	}


    public String getProcessType()
	{
		return(_sProcessType);
	}


    public void setDataBasePort(String value)
	{
		_sDataBasePort = value;
	}


    public String getDataBasePort()
	{
		return(_sDataBasePort);
	}



    public void setDataBaseParameters(String value)
	{
		_sDataBaseParameters = value;
	}


    public String getDataBaseParameters()
	{
		return(_sDataBaseParameters);
	}


    public void setDataBaseSID(String value)
	{
		_sDataBaseSID = value;
	}


    public String getDataBaseSID()
	{
		return(_sDataBaseSID);
	}


    public void setPIDQueryTool(String value)
	{
		_sPIDQueryTool = value;
	}


    public String getPIDQueryTool()
	{
        return(_sPIDQueryTool);
	}

    /**
     * Any value other than exactly "32" or "64" is stored as "32". For example, "x64" becomes
     * "32". A null value throws NullPointerException from equals.
     */
    public void setOSArchitecture(String value)
    {
        if ( value.equals("32"))
        {
            _sOSArchitecture = value;
        }
        else if ( value.equals("64"))
        {
            _sOSArchitecture = value;
        }
        else
        {
            _sOSArchitecture = "32";
        }
    }

    public String getOSArchitecture()
    {
        return(_sOSArchitecture);
    }

    public void setDataBaseLogging(String value)
	{
		_sDataBaseLogging = value;
	}


    public String getDataBaseLogging()
	{
		return(_sDataBaseLogging);
	}

    public void setMonitorLogging(String value)
	{
		_sMonitorLogging = value;
	}


    public String getMonitorLogging()
	{
		return(_sMonitorLogging);
	}


    public void setConversionLogging(String value)
	{
		_sConversionLogging = value;
	}


    public String getConversionLogging()
	{
		return(_sConversionLogging);
	}

    public void setDataBaseTablespace(String value)
	{
		_sDataBaseTablespace = value;
	}


    public String getDataBaseTablespace()
	{
		return(_sDataBaseTablespace);
	}


   	public void setDataBaseLargeTablespace(String value)
    {
		_sDataBaseLargeTablespace = value;
    }

    public String getDataBaseLargeTablespace()
    {
        return(_sDataBaseLargeTablespace);
    }

    public void setDataBaseIndexspace(String value)
    {
		_sDataBaseIndexspace = value;
    }

    public String getDataBaseIndexspace()
    {
        return(_sDataBaseIndexspace);
    }


    public void setDefaultDateFormat(String value)
	{
		_sDefaultDateFormat = value;
	}

    public String getDefaultDateFormat()
	{
		return(_sDefaultDateFormat);
	}

    public void setDataBaseHost(String value)
	{
		_sDataBaseHost = value;
	}


    public String getDataBaseHost()
	{
		return(_sDataBaseHost);
	}

	public void setContentStore(String value)
	{
		_sContentStore = value;
	}


    public String getContentStore()
	{
		return(_sContentStore);
	}

	public void setContentStoreBuckets(int value)
	{
		_iContentStoreBuckets = value;
	}


    public int getContentStoreBuckets()
	{
		return(_iContentStoreBuckets);
	}



	public void setDataBaseUser(String value)
	{
		_sDataBaseUser = value;
	}


    public String getDataBaseUser()
	{
		return(_sDataBaseUser);
	}

    public void setDataBasePassword(String value)
	{
		_sDataBasePassword = value;
	}


    public String getDataBasePassword()
	{
		return(_sDataBasePassword);
	}


    public void setRMIPort(String value)
	{
		_sRMIPort = value;
	}


    public String getRMIPort()
	{
		return(_sRMIPort);
	}

	public void setRMIHost(String value)
	{
		_sRMIHost = value;
	}


    public String getRMIHost()
	{
		return(_sRMIHost);
	}

     /**
     *  Apache Tomcat section
     **/
	public void setTomcatConfig(Tomcat value)
	{
		// Replaces the whole Tomcat holder, including one that the TomcatConfig overload built
		// earlier.
		_tTomcats = value;
	}

	/**
	 * Builds the Tomcat holder on first use from the current _sHome. Later calls reuse that holder
	 * and pass each TomcatConfig to its setConfig.
	 */
	public void setTomcatConfig(TomcatConfig value)
	{
		if ( _tTomcats == null)
		{
			_tTomcats = new Tomcat(_sHome);
		}
		_tTomcats.setConfig(value);
	}


    public Tomcat getTomcatConfig()
	{
		return(_tTomcats);
	}



	public void setIISPort(String value)
	{
		_sIISPort = value;
	}

	public void setAdminEmail(String value)
	{
		_sAdminEmail = value;
	}


    public String getAdminEmail()
	{
		return(_sAdminEmail);
	}


	/**
	 * The SMTP server and port go to DSCommonProperties (both through its constructor and again
	 * through its setters), and later to Sparrow and Drala.
	 */
	public void setSMTPServer(String value)
	{
		_sSMTPServer = value;
	}


    public String getSTMPServer()
	{
		return(_sSMTPServer);
	}


	public void setSMTPPort(String value)
	{
		_sSMTPPort = value;
	}


    public String getSTMPPort()
	{
		return(_sSMTPPort);
    }


  //############## setters & getters for IDOL config items
    public void setIDOLInstallDir(String value)
    {
        _sIDOLinstalldir = value;
    }

    public void setdishHost(String value)
    {
        _sdishHost = value;
    }
    public void setdishPort(String value)
    {
        _sdishPort = value;
    }
    public void setdishSvcPort(String value)
    {
        _sdishSvcPort = value;
    }

    public void setidolHost(String value)
    {
        _sidolHost = value;
    }
    public void setaciPort(String value)
    {
        _saciPort = value;
    }
    public void setndxPort(String value)
    {
        _sndxPort = value;
    }
    public void setidolSvcPort(String value)
    {
        _sidolSvcPort = value;
    }

    public void setfsfHost(String value)
    {
        _sfsfHost = value;
    }
    public void setfsfPort(String value)
    {
        _sfsfPort = value;
    }
    public void setfsfSvcPort(String value)
    {
        _sfsfSvcPort = value;
    }

    public void setsearchHost(String value)
    {
        _ssearchHost = value;
    }
    public void setsearchPort(String value)
    {
        _ssearchPort = value;
    }
    public void setsearchSvcPort(String value)
    {
        _ssearchSvcPort = value;
    }


    public String getIDOLInstallDir()
    {
        return(_sIDOLinstalldir);
    }
    public String getdishHost()
    {
        return(_sdishHost);
    }
    public String getdishPort()
    {
        return(_sdishPort);
    }
    public String getdishSvcPort()
    {
        return(_sdishSvcPort);
    }
    public String getidolHost()
    {
        return(_sidolHost);
    }
    public String getaciPort()
    {
        return(_saciPort);
    }
    public String getndxPort()
    {
        return(_sndxPort);
    }
    public String getidolSvcPort()
    {
        return(_sidolSvcPort);
    }
    public String getfsfHost()
    {
        return(_sfsfHost);
    }
    public String getfsfPort()
    {
        return(_sfsfPort);
    }
    public String getfsfSvcPort()
    {
        return(_sfsfSvcPort);
    }
    public String getsearchHost()
    {
        return(_ssearchHost);
    }
    public String getsearchPort()
    {
        return(_ssearchPort);
    }
    public String getsearchSvcPort()
    {
        return(_ssearchSvcPort);
    }

   //############## end of setters & getters for IDOL config items

    public boolean runConfig(boolean bFull) throws UpdateConfigException
    {
        // Uses the stored database-setup flag, which is true unless setDoDatabaseSetup(false) was
        // called.
        return(runConfig(bFull, _bDoDatabaseSetup));
    }

    /**
     * Runs the updaters in a fixed order and throws UpdateConfigException at the first one that
     * reports failure. Steps that finished before the failure stay applied. bFull adds the content
     * store step and selects the full JDBC update. bDBSetup controls the JDBC step. The method
     * returns true only when every step got through, and each failure ends in an exception.
     */
    public boolean runConfig(boolean bFull, boolean bDBSetup) throws UpdateConfigException
    {
     	// Only the text "true", in any letter case, turns on verbose output. An absent property or
     	// any other value leaves _bVerbose as it was.
     	if ( System.getProperty("com.cymelia.docushare.install.debug") != null)
    	{
    		if ( System.getProperty("com.cymelia.docushare.install.debug").equalsIgnoreCase("true"))
    		{
    			_bVerbose = true;
    		}
    	}

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: start");

    	// Maps the process type to the monitor mode: "0" gives 0, "1" gives 1, and anything else,
    	// such as "2", leaves -1. The same number later goes to both AmberProperties and Monitor.
    	int iMonitor = -1;
        if ( _sProcessType.equals("0"))
        {
            iMonitor = 0;
        }
        else if ( _sProcessType.equals("1"))
        {
            iMonitor = 1;
        }

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call DSCommonProperties");
        // Common properties are written first. A false result here throws before Tomcat or any
        // later file is touched.
        DSCommonProperties dsCommonProperties = new DSCommonProperties(_sHome, _sAdminEmail, _bSubscriptions,
                                                                        _bDS22CookieSupport, _sSMTPServer, _sSMTPPort, _sAmberStyle);
        dsCommonProperties.setUnixUser(_sUnixUser);
        dsCommonProperties.setUnixGroup(_sUnixGroup);
        dsCommonProperties.setSMTP_HOST(_sSMTPServer);
        dsCommonProperties.setSMTP_PORT(_sSMTPPort);
        dsCommonProperties.setMarket(_sMarket);
        dsCommonProperties.setMarketName(_sMarketName);
        dsCommonProperties.setThreePermissionMode(_bThreePermissionMode);
        dsCommonProperties.setOSArchitecture(_sOSArchitecture);

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got DSCommonProperties now to call update()");
        bResult = dsCommonProperties.update();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from DSCommonProperties.update()");

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update DSCommonProperties");
        }

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call Tomcat");
        // A fresh Tomcat built from home receives the collected settings from _tTomcats. This new
        // object is the one that the roots, AmberProperties, IISBridgeConfig and Sparrow query
        // through getConfig("tomcat").
        Tomcat tomcat = new Tomcat(_sHome);
        tomcat.setFullConfig(_tTomcats);
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got Tomcat now to call update()");

		// A CommonException from the Tomcat update is printed and treated as a false result, so
		// the check below turns it into an UpdateConfigException with the Tomcat message.
		try
		{
        	bResult = tomcat.update();
		}
		catch (CommonException e)
		{
 			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: caught an exception from Tomcat.update()");
 			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: error is " + e.getMessage() );
 			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: stack trace is ");

			bResult = false;
			e.printStackTrace();
		}

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from Tomcat.update()" );

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update Tomcat");
        }

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call DocuShareRoot");

        // Both verbose lines need a config named "tomcat" in the new Tomcat object.
        if ( _bVerbose)  System.out.println("UpdateConfig.runConfig: current root = >" + tomcat.getConfig("tomcat").getCurrentRoot() + "<");
        if ( _bVerbose)  System.out.println("UpdateConfig.runConfig: new root     = >" + tomcat.getConfig("tomcat").getNewRoot() + "<");

        TomcatConfig   tConfig;
        // One DocuShareRoot is created and updated for each TomcatConfig held by _tTomcats, in the
        // order that the enumeration yields them.
        Enumeration    enumConfigs = _tTomcats.getFullConfig().elements();
        while (enumConfigs.hasMoreElements())
        {
            tConfig       = (TomcatConfig)enumConfigs.nextElement();
            DocuShareRoot dsRoot = new DocuShareRoot(_sHome, tConfig);
            if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got DocuShareRoot now to call update()");
            // Each root's result is only printed under debug. The next value of bResult that is
            // checked comes from AmberProperties.
            bResult = dsRoot.update();
            if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from DocuShareRoot.update() >" +
                                        new Boolean(bResult).toString() + "<");
        }


        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call AmberProperties");
        // AmberProperties takes the "tomcat" entry, the monitor mode worked out above and the IIS
        // port. A false result throws before the IIS bridge step.
        AmberProperties amberProps = new AmberProperties(_sHostName, _sHTTPProtocol, tomcat.getConfig("tomcat"), _sDefaultDateFormat,
                                                            iMonitor, _sAmberStyle, _sIISPort);

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got AmberProperties now to call update()");
        bResult = amberProps.update();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from AmberProperties.update()");

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update AmberProperties");
        }


		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call IISBridgeConfig");
		// The IIS bridge config uses the same "tomcat" entry as AmberProperties. A CommonException
		// is handled as in the Tomcat step: it is printed, turned into false, and then thrown as
		// an UpdateConfigException.
		IISBridgeConfig iis = new IISBridgeConfig(_sHome, tomcat.getConfig("tomcat"));
		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got IISBridgeConfig now to call update()");

		try
		{
			bResult = iis.update();
		}
		catch (CommonException e)
		{
 			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: caught an exception from IISBridgeConfig.update()");
 			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: error is " + e.getMessage() );
 			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: stack trace is ");

			bResult = false;
			e.printStackTrace();
		}

		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from IISBridgeConfig.update()" );

		if ( bResult == false)
		{
			throw new UpdateConfigException("Failed to update IISBridgeConfig");
		}


        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call RMI");
        // The full RMI update is used here. runUpgraderConfig calls updateRMIOnly on an RMI built
        // from the same three values.
        RMI rmi = new RMI(_sHome, _sRMIPort, _sRMIHost);
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got RMI now to call update()");
        bResult = rmi.update();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from RMI.update()");

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update RMI Portnumber");
        }


        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call Conversion");
        Conversion conversion = new Conversion(_sHome, _sConversionLogging);
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got Conversion now to call update()");
        bResult = conversion.update();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from Conversion.update()");

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update the Conversion logging level");
        }

		// The content store location and bucket count are written only on full runs. Partial runs
		// leave them as they are.
		if ( bFull)
		{
			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call ContentStore");
			ContentStore contentStore = new ContentStore();
			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got ContentStore now to call update()");
			bResult = contentStore.update(_sContentStore, _iContentStoreBuckets);
			if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from ContentStore.update()");

			if ( bResult == false)
			{
				throw new UpdateConfigException("Failed to update the ContentStore properties");
			}
		}

		// When bDBSetup is false, everything from here down to the JDBC update is skipped, and the
		// run goes straight on to log4j.
		if ( bDBSetup)
        {
            if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call JDBCProperties");


            JDBCProperties jdbcProps = new JDBCProperties(_sHome, _sDataBaseType, _sDataBaseName, _sDataBasePort,
                                                        _sDataBaseSID, _sDataBaseTablespace, _sDataBaseLargeTablespace, 
														_sDataBaseIndexspace,
                                                        _sDataBaseClass, _sSQLServerInstance, _sDataBaseHost,
                                                        _sDataBaseUser, _sDataBasePassword, _sDataBaseLogging);


		// The driver type is "thin" unless setOracleDriverType changed it.
		jdbcProps.setOracleDriverType(_sDataBaseDriverType);
		// This line sits inside the bDBSetup block, so bDBSetup is always true here and true is
		// always passed.
		jdbcProps.setForceDatabaseURL(bDBSetup);

       	// Non-full runs push only the nonzero chunk sizes. Full runs set a pool size of 5 only
       	// when the type is exactly "MSDE", because this check is case-sensitive unlike the checks
       	// below. For example, "msde" gets no pool size.
       	if ( ! bFull)
			{
				if ( _iLinkChunkSize != 0)
				{
					jdbcProps.setLinkChunkSize(_iLinkChunkSize);
				}
				if ( _iSearchResultChunkSize != 0)
				{
					jdbcProps.setSearchResultChunkSize(_iSearchResultChunkSize);
				}
			}
			else if ( _sDataBaseType.equals("MSDE"))
			{
				jdbcProps.setPoolSize(5);
			}


                if ( _bDebug)  System.out.println("UpdateConfig.runConfig: first update the provider - move xml file if necessary");
                // Path of the active bean file, <home>/config/JDBCPropertyBean.xml. The
                // per-provider copies sit beside it as JDBCPropertyBean_<type>.xml.
                String jdbcBeanFileName = _sHome + File.separator + CONFIG_DIR + File.separator + "JDBCPropertyBean.xml";
                File jdbcBeanFile = new File(jdbcBeanFileName);
                String xmlProvider = null;
                // The current provider is read from the active file. When the file is missing,
                // "NONE" is used, which matches none of the names below, so the code takes the
                // install-from-copy branch.
                if ( jdbcBeanFile.exists())
                {
                    xmlProvider = jdbcProps.getXMLProvider();
                }
                else
                {
                    xmlProvider = "NONE";
                }

                if ( _bDebug)  System.out.println("UpdateConfig.runConfig: first update the provider - update jdbcproperties");
                // The comparison ignores case, so a file provider of "ORACLE" and a target type of
                // "Oracle" count as the same, and no files are moved.
                if ( xmlProvider.equalsIgnoreCase(_sDataBaseType))
                {
                    if ( _bDebug)  System.out.println("UpdateConfig.runConfig: first update the provider - same type - no need to move files");
                }
                else
                {
                    String oldfile = null;
                    String newfile = null;
                    // Maps the current provider to the file name it is parked under when it stops
                    // being active. Six names are recognised, and any other name leaves oldfile
                    // null.
                    if ( xmlProvider.equalsIgnoreCase("Oracle") )
                    {
                        oldfile = "JDBCPropertyBean_oracle.xml";
                    }
                    else if ( xmlProvider.equalsIgnoreCase("MSDE") )
                    {
                        oldfile = "JDBCPropertyBean_msde.xml";
                    }
                    else if ( xmlProvider.equalsIgnoreCase("SQLServer") )
                    {
						oldfile = "JDBCPropertyBean_sqlserver.xml";
					}
					else if ( xmlProvider.equalsIgnoreCase("PostgreSQL") )
					{
						oldfile = "JDBCPropertyBean_postgresql.xml";
					}
					else if ( xmlProvider.equalsIgnoreCase("MySQL") )
					{
						oldfile = "JDBCPropertyBean_mysql.xml";
					}
					else if ( xmlProvider.equalsIgnoreCase("DB2") )
					{
						oldfile = "JDBCPropertyBean_db2.xml";
                    }

                    // Maps the target type to the file name of its parked copy. An unrecognised
                    // type leaves newfile null.
                    if ( _sDataBaseType.equalsIgnoreCase("Oracle") )
                    {
                        newfile = "JDBCPropertyBean_oracle.xml";
                    }
                    else if ( _sDataBaseType.equalsIgnoreCase("MSDE") )
                    {
                       newfile = "JDBCPropertyBean_msde.xml";
                    }
                    else if ( _sDataBaseType.equalsIgnoreCase("SQLServer") )
                    {
						newfile = "JDBCPropertyBean_sqlserver.xml";
					}
					else if ( _sDataBaseType.equalsIgnoreCase("PostgreSQL") )
					{
						newfile = "JDBCPropertyBean_postgresql.xml";
					}
					else if ( _sDataBaseType.equalsIgnoreCase("MySQL") )
					{
						newfile = "JDBCPropertyBean_mysql.xml";
					}
					else if ( _sDataBaseType.equalsIgnoreCase("DB2") )
					{
						newfile = "JDBCPropertyBean_db2.xml";
                    }

                    // A known current provider has its files swapped below. When the bean file is
                    // missing, the new provider's copy is installed as the active file. Any other
                    // unknown provider throws UpdateConfigException.
                    if ( oldfile != null)
                    {
                        String sConfigDir   = _sHome + File.separator + UpdateConfig.CONFIG_DIR;
                        String oldfileName  =  sConfigDir + File.separator + oldfile;
                        String newfileName  =  sConfigDir + File.separator + newfile;
                        String fileName     =  sConfigDir + File.separator + "JDBCPropertyBean.xml";

                        File   FOld = new File(oldfileName);
                        File   FNew = new File(newfileName);
                        File   FCurrent = new File(fileName);

						// Removes any stale parked copy of the current provider so that the active
						// file can be renamed onto that name. Each failed delete waits 3 seconds
						// and retries. On the 11th failure nCount reaches 11, which is greater
						// than 10, so the loop gives up after about 33 seconds of waiting.
						int    nCount = 0;
						while (true)
						{
							if ( FOld.exists())
							{
								if ( _bDebug)  System.out.println("need to delete " + oldfileName);
								boolean returnCode = FOld.delete();
								if ( _bDebug)  System.out.println("need to delete " + oldfileName + " returned " + returnCode);
								mySleep(3000);
								if ( FOld.exists())
								{
									if ( _bDebug)  System.out.println("need to delete " + oldfileName + " returned " + returnCode + " try again");
									if ( ++nCount > 10 )
									{
										if ( _bDebug)  System.out.println("need to delete " + oldfileName + " failed");
										break;
									}
									continue;
								}
								else
								{
									break;
								}
							}
							else
							{
								break;
							}
						}

						// The active file is parked under the old provider's name only when the
						// delete above succeeded. If the old copy is still present, the active
						// file stays where it is, and the step below does nothing because the
						// active file still exists.
						if ( FCurrent.exists() && ! FOld.exists())
						{
							FCurrent.renameTo(FOld);
							mySleep(3000);
						}

                        // The target provider's copy becomes the active file only when the active
                        // name is free and that copy exists. For example, switching from Oracle to
                        // SQLServer renames JDBCPropertyBean.xml to JDBCPropertyBean_oracle.xml,
                        // then JDBCPropertyBean_sqlserver.xml to JDBCPropertyBean.xml.
                        if (! FCurrent.exists() && FNew.exists())
						{
							FNew.renameTo(FCurrent);
							mySleep(3000);
                        }
                    }
                    else if ( ! jdbcBeanFile.exists())
                    {
                        // With no active bean file, the target type's parked copy is renamed into
                        // place. If newfile is null, nothing is renamed.
                        File FNew = new File(_sHome + File.separator + UpdateConfig.CONFIG_DIR + File.separator + newfile);
                        if ( newfile != null && FNew.exists())
                        {
                            FNew.renameTo(jdbcBeanFile);
                            mySleep(3000);
                        }
                    }
                    else
                    {
                        System.out.println("UpdateConfig.runConfig(JDBC XML move tool): unknown database type");
                        throw new UpdateConfigException("Unknown database type in JDBCPropertyBean.xml");
                    }
                }


                if ( _bDebug)  System.out.println("UpdateConfig.runConfig: first update the provider - update jdbcproperties");
                // The provider is updated after the files have been moved. This result is
                // overwritten by the update call below, which is the only JDBC result that gets
                // checked.
                bResult = jdbcProps.updateProvider();


        	if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got JDBCProperties now to call update()");
            // Writes the database settings. bFull is passed through, and a false result stops the
            // run before log4j.
            bResult = jdbcProps.update(bFull);
            if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from JDBCProperties.update()");
            if ( bResult == false)
            {
                throw new UpdateConfigException("Failed to update the JDBC properties");
            }
        }

		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call log4j");
		// log4j and setupEnv take no arguments here, and runUpgraderConfig and runPatchConfig
		// create them the same way.
		log4j Logger = new log4j();
		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got log4j now to call update()");
        bResult = Logger.update();
		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from log4j.update()");

        if ( bResult == false)
        {
			throw new UpdateConfigException("Failed to update log4j properties");
		}


        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call setupEnv");
        setupEnv envSetup = new setupEnv();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got setupEnv now to call update()");
        bResult = envSetup.update();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from setupEnv.update()");

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update environment variables");
        }


        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call Monitor");
        // Monitor receives the RMI host and port, the monitor mode, its logging level and the
        // upgrade flag set by setUpgradeConfig.
        Monitor monitor = new Monitor(_sHome,_sRMIPort, _sRMIHost, iMonitor, _sMonitorLogging, _bUpgradeConfig);

        // The PID query tool is handed over only when one was set, so a null value never reaches
        // Monitor.
        if ( _sPIDQueryTool != null)
        {
        monitor.setPIDQueryTool(_sPIDQueryTool);
        }

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got Monitor now to call update()");
        bResult = monitor.update();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from Monitor");

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update Monitor");
        }


        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call Scan ");
        // Scanning is switched on when either FTP or SMB scanning is set. For example, FTP false
        // and SMB true passes true.
        Scan scan = new Scan(_sHome, (_bFTPScan || _bSMBScan), _iScanType);
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got scan now to call update()");
        bResult = scan.update();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from scan.update()");

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update Scan");
        }


		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call Sparrow");
		// Sparrow gets its on/off flag along with the same "tomcat" entry, mail and RMI values
		// used by the earlier steps.
		Sparrow sparrow = new Sparrow(_sHome, _bSparrow, tomcat.getConfig("tomcat"), _sHostName, _sAdminEmail,
										_sIISPort, _sSMTPServer, _sSMTPPort,  _sRMIHost, _sRMIPort);

		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got sparrow now to call update()");
        bResult = sparrow.update();
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from sparrow.update()");

        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update Sparrow");
        }

        // Let's do the Index, Search and Idol config files...
        try
        {
            if ( _bDebug) System.out.println("UpdateConfig.runConfig: about to update IndexServerConfig.xml...");
            // The index server and the content index server configs are built from identical
            // arguments: the IDOL and FSF hosts, the ACI, index and FSF ports, and the IDOL
            // install directory.
            IndexServerIdolConfig iSrvCon = new IndexServerIdolConfig(_sHome, _sidolHost, _sfsfHost, _saciPort, _sndxPort, _sfsfPort, _sIDOLinstalldir);
            bResult = iSrvCon.update();
            if ( bResult == false)
            {
                System.out.println("UpdateConfig.runConfig: Failed to update IndexServerConfig.xml");
                throw new UpdateConfigException("Failed to update IndexServerConfig.xml");
            }
            if ( _bDebug) System.out.println("UpdateConfig.runConfig: Completed update on IndexServerConfig.xml.");

            if ( _bDebug) System.out.println("UpdateConfig.runConfig: about to update ContentIndexServerConfig.xml...");
            ContentIndexServerIdolConfig cSrvCon = new ContentIndexServerIdolConfig(_sHome, _sidolHost, _sfsfHost, _saciPort, _sndxPort, _sfsfPort, _sIDOLinstalldir);
            bResult = cSrvCon.update();
            if ( bResult == false)
            {
                System.out.println("UpdateConfig.runConfig: Failed to update ContentIndexServerConfig.xml");
                throw new UpdateConfigException("Failed to update ContentIndexServerConfig.xml");
            }
            if ( _bDebug) System.out.println("UpdateConfig.runConfig: Completed update on ContentIndexServerConfig.xml.");

            if ( _bDebug) System.out.println("UpdateConfig.runConfig: about to update SearchServerConfig.xml...");
            // The search server config needs only the search host, the search port and the install
            // directory.
            SearchServerIdolConfig sSrvCon = new SearchServerIdolConfig(_sHome, _ssearchHost, _ssearchPort, _sIDOLinstalldir);
            bResult = sSrvCon.update();
            if ( bResult == false)
            {
                System.out.println("UpdateConfig.runConfig: Failed to update SearchServerConfig.xml");
                throw new UpdateConfigException("Failed to update SearchServerConfig.xml");
            }
            if ( _bDebug) System.out.println("UpdateConfig.runConfig: Completed update on SearchServerConfig.xml.");

            if ( _bDebug) System.out.println("UpdateConfig.runConfig: about to update IDOL Server config files...");
            // IdolServerConfig takes the install directory first, followed by every host and port,
            // service ports included.
            IdolServerConfig iConf = new IdolServerConfig(_sIDOLinstalldir, _sdishHost, _sidolHost, _sfsfHost, _ssearchHost,
                                                            _sdishPort, _sdishSvcPort, _saciPort, _sndxPort, _sidolSvcPort,
                                                            _sfsfPort, _sfsfSvcPort, _ssearchPort, _ssearchSvcPort);
            bResult = iConf.update();
            if ( bResult == false)
            {
                System.out.println("UpdateConfig.runConfig: Failed to update IDOL Server config files.");
                throw new UpdateConfigException("Failed to update IDOL Server config files.");
            }
            if ( _bDebug) System.out.println("UpdateConfig.runConfig: Completed update on IDOL Server config files.");
        }
        catch (Exception e1)
        {
            // Every exception in this block, including the UpdateConfigException thrown above for
            // a false result, ends here. Its message is printed, and one general exception is
            // thrown, so callers see the specific file only in the printed text.
            System.out.println("Error updating Index, Search and Idol config files: " + e1.getMessage());
            throw new UpdateConfigException("Failed to update Index, Search and Idol config files.");
        }

        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: done");

        return(true);
    }


     /**
      * Runs only the Drala update, which is built from the home, the SMTP values and the RMI
      * values. It returns true on success and throws UpdateConfigException on failure.
      */
     public boolean runConfigSecond(boolean bMSDE) throws UpdateConfigException
     {
         if ( _bDebug)  System.out.println("UpdateConfig.runConfigSecond: start");

       // do drala
        if ( _bDebug)  System.out.println("UpdateConfig.runConfig: about to call Drala");

        Drala drala = null;

        // The extra argument is "3" only when bMSDE is true and the database type is exactly
        // "MSDE". In every other case it is null. With bMSDE true, _sDataBaseType must not be
        // null, because equals is called on it.
        if ( bMSDE)
        {
            if ( _sDataBaseType.equals("MSDE"))
            {
                drala = new Drala(_sHome, _sSMTPServer, _sSMTPPort, _sRMIHost, _sRMIPort, "3");
            }
            else
            {
                drala = new Drala(_sHome, _sSMTPServer, _sSMTPPort, _sRMIHost, _sRMIPort, null);
            }
        }
        else
        {
            drala = new Drala(_sHome, _sSMTPServer, _sSMTPPort, _sRMIHost, _sRMIPort, null);
        }

		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: got Drala part one now to call update()");
		bResult = drala.update();
		if ( _bDebug)  System.out.println("UpdateConfig.runConfig: back from Drala update part one (Drala)");

		if ( bResult == false)
		{
			throw new UpdateConfigException("Failed to update Drala");
		}


       if ( _bDebug)  System.out.println("UpdateConfig.runConfigSecond: done");

       return(true);

    }

	 /**
	  * Runs only the RMI, log4j and environment steps, in that order. Any false result throws, and
	  * the steps before it stay applied.
	  */
	 public boolean runUpgraderConfig() throws UpdateConfigException
	 {
		 if ( _bDebug)  System.out.println("UpdateConfig.runUpgraderConfig: start");

		RMI rmi = new RMI(_sHome, _sRMIPort, _sRMIHost);
		if ( _bDebug)  System.out.println("UpdateConfig.runUpgraderConfig: got RMI now to call update()");
		// Uses the RMI-only update rather than the full update that runConfig uses.
		bResult = rmi.updateRMIOnly();
		if ( _bDebug)  System.out.println("UpdateConfig.runUpgraderConfig: back from RMI.update()");

		if ( bResult == false)
		{
			throw new UpdateConfigException("Failed to update RMI Portnumber");
		}

		log4j Logger = new log4j();
		if ( _bDebug)  System.out.println("UpdateConfig.runUpgraderConfig: got log4j now to call update()");
        bResult = Logger.update();
		if ( _bDebug)  System.out.println("UpdateConfig.runUpgraderConfig: back from log4j.update()");

        if ( bResult == false)
        {
			throw new UpdateConfigException("Failed to update log4j properties");
		}

		setupEnv envSetup = new setupEnv();
		if ( _bDebug)  System.out.println("UpdateConfig.runUpgraderConfig: got setupEnv now to call update()");
		bResult = envSetup.update();
		if ( _bDebug)  System.out.println("UpdateConfig.runUpgraderConfig: back from setupEnv.update()");

		if ( bResult == false)
		{
			throw new UpdateConfigException("Failed to update environment variables");
		}

     	if ( _bDebug)  System.out.println("UpdateConfig.runUpgraderConfig: done");
        return(true);

    }


    //######   Run the patch specific updates
	 public boolean runPatchConfig() throws UpdateConfigException
	 {

		 // Runs only the environment update. A false result throws UpdateConfigException.
		 if ( _bDebug)  System.out.println("UpdateConfig.runPatchConfig: start");

		setupEnv envSetup = new setupEnv();

		if ( _bDebug)  System.out.println("UpdateConfig.runPatchConfig: got setupEnv now to call update()");
		bResult = envSetup.update();
		if ( _bDebug)  System.out.println("UpdateConfig.runPatchConfig: back from setupEnv.update()");

		if ( bResult == false)
		{
			throw new UpdateConfigException("Failed to update environment variables");
		}

     	if ( _bDebug)  System.out.println("UpdateConfig.runPatchConfig: done");
        return(true);

    }

    /**
     * Returns true once the walk finishes, whether or not anything changed. It returns false when
     * a MonitorException occurs, and no change is saved in that case. Other exceptions are not
     * caught here.
     */
    public boolean runConfigUpdate1() throws UpdateConfigException
    {
        // walks the servers listed in Monitor.xml and brings their start commands and JVM parameters up to date

        try
        {

            if(_bDebug)
                System.out.println("UpdateConfig.runConfigUpdate1: start");

            // lets get the Monitor.xml file
            String sMonitorXML       = _sHome + File.separator + CONFIG_DIR + File.separator + "Monitor.xml";   // lets first get the items from Monitor.XML

            if(_bDebug)
                System.out.println("UpdateConfig.runConfigUpdate1: sMonitorXML = >" + sMonitorXML  + "<");

            MonitorConfig mcMonitorConfig = null;

            // Loads <home>/config/Monitor.xml. A MonitorException from loading or saving jumps to
            // the catch at the end.
            mcMonitorConfig = MonitorConfig.getConfig(sMonitorXML);


            if(_bDebug)
                System.out.println("UpdateConfig.runConfigUpdate1: loaded = >" + sMonitorXML  + "<");


            // Servers are visited in the start sequence order taken from Monitor.xml.
            String sServerList[] = mcMonitorConfig.getStartSequence();

            // Each server is checked for up to four command variants, one per name here, including
            // the shared "all" entry. Missing variants are skipped.
            String sOSNames[] = new String[4];

            sOSNames[0] = "windows";
            sOSNames[1] = "linux";
            sOSNames[2] = "solaris";
            sOSNames[3] = "all";

            ControledServer csServer = null;
            ServerCommands  scCommand = null;

            String sJVMParams = null;

            String sTmp = null;

            String sStart = null;

            boolean bSomethingChanged = false;

            for ( int jj=0; jj < sServerList.length; jj++)
            {
                if(_bDebug)
                    System.out.println("UpdateConfig.runConfigUpdate1: lets check on = >" + sServerList[jj]  + "<");

                csServer = mcMonitorConfig.getServer(sServerList[jj].toString());

                if(_bDebug)
                    System.out.println("UpdateConfig.runConfigUpdate1: got controled server = >" + sServerList[jj]  + "<");

                for ( int kk=0; kk < sOSNames.length; kk++)
                {
                    String sOSName = sOSNames[kk];

                    if(_bDebug)
                        System.out.println("UpdateConfig.runConfigUpdate1: check controled server type = >" + sOSName  + "<");

                    scCommand = csServer.getServerCommand(sOSName);

                    if ( scCommand == null)
                    {
                        if(_bDebug)
                            System.out.println("UpdateConfig.runConfigUpdate1: controled server type = >" + sOSName  + "< null");

                    }
                    else
                    {

                        if(_bDebug)
                            System.out.println("UpdateConfig.runConfigUpdate1: controled server type = >" + sOSName  + "< not null");

                        sJVMParams = scCommand.getStartJVMParams();

                        sStart = scCommand.getStart();

                        if ( _bDebug)
                            System.out.println("UpdateConfig.runConfigUpdate1: controled server type = >" + sOSName  + "< jvm params >" + sJVMParams + "<");


                        // A server variant with no JVM parameters gets the standard set and
                        // nothing else on this pass. The cleanup, tomcat additions and
                        // WorkflowServer classpath in the else branch are not applied to it.
                        if ( sJVMParams == null)
                        {
                            if ( _bDebug)
                                System.out.println("UpdateConfig.runConfigUpdate1: jvm params null - added standard set");

                            scCommand.setStartJVMParams("-server -Xconcurrentio -Xrs");

                            bSomethingChanged = true;

                        }
                        else
                        {

                            if ( _bDebug)
                                System.out.println("UpdateConfig.runConfigUpdate1: jvm params not null - checking for updates");


                            if ( _bDebug)
                                System.out.println("UpdateConfig.runConfigUpdate1: jvm params - check for nouveau");

                            if ( sJVMParams.indexOf("-Dcom.nouveausystems") != -1)
                            {

                                if ( _bDebug)
                                    System.out.println("UpdateConfig.runConfigUpdate1: jvm params - found nouveau");


                                // Cuts out the old system property up to the next "-D". For
                                // example, "-server -Dcom.nouveausystems.a=1 -Dfoo=2 -Xrs" becomes
                                // "-server -Dfoo=2 -Xrs". When no "-D" follows, everything from
                                // the property to the end is dropped, and the checks below add
                                // back -Xrs and -server.
                                int ii = sJVMParams.indexOf("-Dcom.nouveausystems");
                                int jj1 = sJVMParams.indexOf("-D", ii+1);
                                String sTemp;
                                if ( jj1 == -1)
                                {
                                    sTemp = sJVMParams.substring(0, ii);
                                }
                                else
                                {
                                    sTemp = sJVMParams.substring(0, ii);
                                    sTemp = sTemp + sJVMParams.substring(jj1);
                                }
                                sJVMParams = sTemp;
                                scCommand.setStartJVMParams(sTemp);

                                bSomethingChanged = true;

                            }

                            if ( _bDebug)
                                System.out.println("UpdateConfig.runConfigUpdate1: jvm params - check for -Xrs");

                            // The checks are cumulative: each one appends to the text that the
                            // previous step produced. For example, "-Dfoo=2" becomes "-Dfoo=2 -Xrs
                            // -server".
                            if ( sJVMParams.indexOf("-Xrs") == -1)
                            {

                                if ( _bDebug)
                                    System.out.println("UpdateConfig.runConfigUpdate1: add -Xrs");

                                sJVMParams = sJVMParams + " -Xrs";

                                scCommand.setStartJVMParams(sJVMParams);

                                bSomethingChanged = true;

                            }

                            if ( _bDebug)
                                System.out.println("UpdateConfig.runConfigUpdate1: jvm params - check for -server");

                            if ( sJVMParams.indexOf("-server") == -1)
                            {
                                if ( _bDebug)
                                    System.out.println("UpdateConfig.runConfigUpdate1: add -server");

                                sJVMParams = sJVMParams + " -server";

                                scCommand.setStartJVMParams(sJVMParams);

                                bSomethingChanged = true;

                            }


                            if ( _bDebug)
                                System.out.println("UpdateConfig.runConfigUpdate1: jvm params - check for tomcatadditions");


                            // The tomcat server gets the maxmemory value 128m and the memcheck
                            // value 10, each added only when its name is absent, so existing
                            // values are kept.
                            if ( sServerList[jj].equals("tomcat") )
                            {
                                if ( sJVMParams.indexOf("-Dds.tomcat.maxmemory") == -1)
                                {
                                    if ( _bDebug)
                                        System.out.println("UpdateConfig.runConfigUpdate1: add -Dds.tomcat.maxmemory");

                                    sJVMParams = sJVMParams + " -Dds.tomcat.maxmemory=128m";

                                    scCommand.setStartJVMParams(sJVMParams);

                                    bSomethingChanged = true;
                                }
                                if ( sJVMParams.indexOf("-Dds.tomcat.memcheck") == -1)
                                {
                                    if ( _bDebug)
                                        System.out.println("UpdateConfig.runConfigUpdate1: add -Dds.tomcat.memcheck");

                                    sJVMParams = sJVMParams + " -Dds.tomcat.memcheck=10";

                                    scCommand.setStartJVMParams(sJVMParams);

                                    bSomethingChanged = true;

                                }
                            }

                            if ( _bDebug)
                                System.out.println("UpdateConfig.runConfigUpdate1: jvm params - check for WorkflowServeradditions");

                            // The WorkflowServer classpath is replaced as a whole on every pass
                            // and the change flag is always set, so Monitor.xml is saved each time
                            // this server has a variant with JVM parameters.
                            if ( sServerList[jj].equals("WorkflowServer") )
                            {

                                if ( _bDebug)
                                    System.out.println("UpdateConfig.runConfigUpdate1: special handeling of classpath for WorkflowServer");


                                sTmp = "+DSH+/lib/mail.jar;"
                                       + "+DSH+/lib/activation.jar;"
                                       + "+DSH+/lib/dsworkflow.jar;"
                                       + "+DSH+/lib/jms.jar;"
                                       + "+DSH+/lib/fscontext.jar;"
                                       + "+DSH+/lib/jndi.jar;"
                                       + "+DSH+/lib/Sprinta2000.jar;"
                                       + "+DSH+/lib/oracle.jar;"
                                       + "+DSH+/lib/pgjdbc2.jar;"
                                       + "+DSH+/lib/mssql.jar;"
                                       + "+DSH+/lib/docushare3.jar;"
                                       + "+DSH+/drala/dwe/lib/log4j.jar;"
                                       + "+DSH+/drala/dwe/lib/dwe.jar;"
                                       + "+DSH+/drala/dwe/lib/commons-logging.jar;"
                                       + "+DSH+/drala/dwe/lib/jdom.jar;"
                                       + "+DSH+/drala/dwe/lib/xerces.jar;"
                                       + "+DSH+/drala/dwe/lib/ezlicgen11.jar;"
                                       + "+DSH+/drala/dwe/lib/ezlicrun11.jar;"
                                       + "+DSH+/drala/dwe/conf";

                                // The value holds the operating system name. When it starts with
                                // "Windows", every '/' in the classpath becomes '\\', while the
                                // ';' separators stay as they are.
                                String sHomeDir = System.getProperty("os.name");
                                if ( sHomeDir.startsWith("Windows"))
                                {
                                    sTmp = sTmp.replace('/','\\');
                                }

                                scCommand.setStartClassPath(sTmp);

                                // WorkflowServer is also marked as restartable and reloadable in
                                // its server entry.
                                csServer.setCanRestart(true);
                                csServer.setCanReload(true);

                                bSomethingChanged = true;

                            }
                        }

                        // This check runs whether or not the JVM parameters were null, but only
                        // for the Windows command of the imq server, and only when its start
                        // command lacks -Xrs.
                        if ( sServerList[jj].equals("imq") && sOSName.equals("windows"))
                        {

                            if ( _bDebug)
                                System.out.println("UpdateConfig.runConfigUpdate1: special handeling of java start command for imq");

                            if ( sStart == null)
                            {

                                if ( _bDebug)
                                    System.out.println("UpdateConfig.runConfigUpdate1: java start command is null!");

                            }
                            else
                            {

                                if ( _bDebug)
                                    System.out.println("UpdateConfig.runConfigUpdate1: java start command is >" + sStart + "<");

                                if ( sStart.indexOf("-Xrs") == -1)
                                {
                                    if ( _bDebug)
                                        System.out.println("UpdateConfig.runConfigUpdate1: add -Xrs to java start command");

                                    // Rebuilds the start command around -Xmx, dropping any text
                                    // between -vmargs and -Xmx. For example, "run -vmargs -Xmx128m
                                    // -port 7676" becomes "run -vmargs \"-Xmx128m -Xrs\"  -port
                                    // 7676". When no space follows the -Xmx value, the rest of the
                                    // command is used as the value and the closing quote is added
                                    // at the end.
                                    int ii = sStart.indexOf("-vmargs");
                                    int iXmxBegin = sStart.indexOf("-Xmx");
                                    int iNextSpace = sStart.indexOf(" ", iXmxBegin);

                                    String sNewStart = sStart.substring(0,ii);

                                    if ( _bDebug)
                                        System.out.println("UpdateConfig.runConfigUpdate1: new java start command is >" + sNewStart + "<");


                                    sNewStart = sNewStart + "-vmargs \"-Xmx";

                                    if ( _bDebug)
                                        System.out.println("UpdateConfig.runConfigUpdate1: new java start command is >" + sNewStart + "<");

                                    if ( iNextSpace == -1)
                                    {
                                        if ( _bDebug)
                                            System.out.println("UpdateConfig.runConfigUpdate1: iNextSpace == -1");

                                        sNewStart = sNewStart + sStart.substring(iXmxBegin + 4);

                                        if ( _bDebug)
                                            System.out.println("UpdateConfig.runConfigUpdate1: new java start command is >" + sNewStart + "<");

                                        sNewStart = sNewStart + " -Xrs\"";

                                        if ( _bDebug)
                                            System.out.println("UpdateConfig.runConfigUpdate1: new java start command is >" + sNewStart + "<");

                                    }
                                    else
                                    {
                                        if ( _bDebug)
                                            System.out.println("UpdateConfig.runConfigUpdate1: iNextSpace != -1");

                                        sNewStart = sNewStart + sStart.substring(iXmxBegin + 4, iNextSpace);

                                        if ( _bDebug)
                                            System.out.println("UpdateConfig.runConfigUpdate1: new java start command is >" + sNewStart + "<");

                                        sNewStart = sNewStart + " -Xrs\" ";

                                        if ( _bDebug)
                                            System.out.println("UpdateConfig.runConfigUpdate1: new java start command is >" + sNewStart + "<");

                                        sNewStart = sNewStart + sStart.substring(iNextSpace);

                                        if ( _bDebug)
                                            System.out.println("UpdateConfig.runConfigUpdate1: new java start command is >" + sNewStart + "<");

                                    }

                                    scCommand.setStart(sNewStart);

                                    bSomethingChanged = true;
                                }
                            }

                        }

                    }
                }

            }

            // The file is written only when at least one command changed, so a second run with
            // nothing left to update leaves Monitor.xml untouched.
            if ( bSomethingChanged)
            {
                mcMonitorConfig.save();
            }

            return(true);

        }
        catch(MonitorException MF)
        {

            // The MonitorException is reported only under debug, and the method then falls through
            // to return false.
            if ( _bDebug)
                System.out.println("UpdateConfig.runConfigUpdate1: caught MonitorException " + MF.getMessage());
        }


        return(false);

    }




    // run the JDBC updates only
     public boolean runConfigJDBCOnly() throws UpdateConfigException
     {
        JDBCProperties jdbcProps = new JDBCProperties(_sHome, _sDataBaseType, _sDataBaseName, _sDataBasePort,
                                                        _sDataBaseSID, _sDataBaseTablespace, _sDataBaseLargeTablespace, _sDataBaseIndexspace,
                                                        _sDataBaseClass, _sSQLServerInstance, _sDataBaseHost,
                                                        _sDataBaseUser, _sDataBasePassword, _sDataBaseLogging);
        // Only this path hands the stored JDBC bean and the debug flag to JDBCProperties.
        jdbcProps.setJDBCPropertyBean(_jdbcBean);
        jdbcProps.setDebug(_bDebug);

        if ( _bDebug)
        {
            // Setting this property also makes any later runConfig in the same JVM turn on verbose
            // output.
            System.setProperty("com.cymelia.docushare.install.debug", "true");

            System.out.println("UpdateConfig.runConfigJDBCOnly: _sHome              >" + _sHome + "<");

            System.out.println("UpdateConfig.runConfigJDBCOnly: _sDataBaseType      >" + _sDataBaseType + "<");
            System.out.println("UpdateConfig.runConfigJDBCOnly: _sDataBaseName      >" + _sDataBaseName + "<");
            System.out.println("UpdateConfig.runConfigJDBCOnly: _sDataBasePort      >" + _sDataBasePort + "<");
            System.out.println("UpdateConfig.runConfigJDBCOnly: _sDataBaseSID       >" + _sDataBaseSID + "<");
            System.out.println("UpdateConfig.runConfigJDBCOnly: _sDataBaseClass     >" + _sDataBaseClass + "<");
            System.out.println("UpdateConfig.runConfigJDBCOnly: _sSQLServerInstance >" + _sSQLServerInstance + "<");
            System.out.println("UpdateConfig.runConfigJDBCOnly: _sDataBaseHost      >" + _sDataBaseHost + "<");
            System.out.println("UpdateConfig.runConfigJDBCOnly: _sDataBaseUser      >" + _sDataBaseUser + "<");
            // The password is shown only as asterisks, or as null when it is unset.
            System.out.println("UpdateConfig.runConfigJDBCOnly: _sDataBasePassword  >" + (_sDataBasePassword == null ? null : "********") + "<");

            System.out.println("UpdateConfig.runConfigJDBCOnly: _jdbcBean           >" + _jdbcBean + "<");

            System.out.println("UpdateConfig.runConfigJDBCOnly: got JDBCProperties now to call update()");
        }


            System.out.println("UpdateConfig.runConfigJDBCOnly: first update the provider");
            // The provider result is overwritten by the full update below, and only that second
            // result decides whether an exception is thrown.
            bResult = jdbcProps.updateProvider();

            System.out.println("UpdateConfig.runConfigJDBCOnly: now update the database properties");
            // This path always runs the full JDBC update, with true in place of runConfig's bFull.
            // Unlike runConfig, it moves no provider files.
            bResult = jdbcProps.update(true);

        if ( _bDebug)  System.out.println("UpdateConfig.runConfigJDBCOnly: back from JDBCProperties.update()");
        if ( bResult == false)
        {
            throw new UpdateConfigException("Failed to update the JDBC properties");
        }

       if ( _bDebug)  System.out.println("UpdateConfig.runConfigJDBCOnly: done");

       return(true);

    }


    /**
     * Used to wait 3 seconds after each file delete or rename. Any exception from the sleep,
     * including an interrupt, is swallowed, and the caller carries on.
     */
    private  static void mySleep(int milliseconds)
    {
        try
        {
            Thread.sleep(milliseconds);
        }
        catch (Exception E)
        {
        }
    }

}
