/*
 * Runs an interactive console session that reads the installed DocuShare configuration, prints it,
 * asks the operator to confirm or change each value, and writes the result back. Values from
 * Tomcat, amber.properties, the JDBC properties, DSCommon.properties, the IDOL config files and
 * Monitor.xml are collected into one UpdateConfig object, which every later step reads and edits.
 * gatherCurrentConfig must run first because it also fills the _dscp, _mcConfig, _csContentStore
 * and _sHostID fields that printConfig and updateConfig use. runConfig calls the steps in the
 * required order. Updates are refused when the monitor answers a ping, and each path in
 * CommandLineUtils.backupFileSet is copied to a .bak file before anything is written.
 */
package com.cymelia.docushare.cli;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.common.impl.AmberProperties;
import com.cymelia.docushare.common.impl.ContentStore;
import com.cymelia.docushare.common.impl.ContentStoreRoot;
import com.cymelia.docushare.common.impl.DSCommonProperties;
import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.common.impl.IndexServerIdolConfig;
import com.cymelia.docushare.common.impl.JDBCProperties;
import com.cymelia.docushare.common.impl.SearchServerIdolConfig;
import com.cymelia.docushare.common.impl.Tomcat;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSHostID;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.io.File;
import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import com.cymelia.docushare.config.ServiceLocator;

/** This class is responsible for updating the Docushare configuration 
 */
public class ConfigIDriver
{
    /** the location of the installation directory */
    private String _sDocuShareHome = null;

    /** update configuration object */
    private UpdateConfig _ucConfig = null;

    /** debug switch */
    private boolean _bDebug = false;

    /** flag to indicate whether the database configuration should be updated
     */
    private boolean _bDatabase = false;

    /** common properties object */
    private DSCommonProperties _dscp = null;

    /** Monitor config */
    private MonitorConfig _mcConfig = null;

    /** host id */
    private String _sHostID = null;

    /** content store object */
    private ContentStore _csContentStore = null;

    /** Constructor
     * @param sInstallDir the location of the installation directory
     */
    public ConfigIDriver(String sInstallDir)  throws DSException
    {
        //check that the environment is set
        _sDocuShareHome = System.getProperty("com.cymelia.docushare.install");

        // A non-null argument overrides the system property, even an empty string, which then
        // fails the check below.
        if (sInstallDir != null)
        {
            _sDocuShareHome = sInstallDir;
            // Writing the chosen directory back to the system property keeps any other code that
            // reads com.cymelia.docushare.install pointed at the same installation as this object.
            System.setProperty("com.cymelia.docushare.install", _sDocuShareHome);
        }

        // Null and empty both mean no installation is known. The constructor throws, so no
        // instance exists without a home directory, and every path this class builds from
        // _sDocuShareHome relies on that.
        if (_sDocuShareHome == null || _sDocuShareHome.equals(""))
        {
            throw new DSException(DSException.INSTALL_CONFIG_ERROR, "no environmental setup.");
        }
        else
        {
            // These are starting values only: gatherCurrentConfig later replaces the process type,
            // setting "0" or "1" depending on whether Monitor.xml says DSServer runs in process.
            _ucConfig = new UpdateConfig();

            // Set the environment properties into the object.
            _ucConfig.setHome(_sDocuShareHome);

            // Process type "0"
            _ucConfig.setProcessType("0");

            // Set IIS port number to 80.
            _ucConfig.setIISPort("80");
        }
    }

    /** set debug state
     * @param bDebug debug state
     */
    public void setDebug(boolean bDebug)
    {
        // The flag only adds output and is handed on: runConfig also publishes it as a system
        // property, and updateConfig passes it to UpdateConfig.
        _bDebug = bDebug;
    }

    /** get debug state
     * @return debug state
     */
    public boolean getDebug()
    {
        return _bDebug;
    }

    /** 
     * checks whether DocuShare is running by pinging the monitor
     * @return true if the monitor answered
     */
    private static boolean docushareRunning()
    {
        // Stays false unless both the connect and the ping complete. Any exception on the way,
        // including a failed cast of the returned service, is swallowed and read as not running.
        boolean bResult = false;

        // If we don't install a security manager, we won't be able to RMI
        // lookup later when DSConnected.
        if (System.getSecurityManager() == null)
        {
            // use default java RMI security manager
            System.setSecurityManager(new RMISecurityManager());
        }

        // The security manager installed above stays in place for the whole JVM after this method
        // returns, not just for this check.
        try
        {
            MonitorServiceControl mscMonitor = null;
            // The service is looked up by the name "monitor" through ServiceLocator.OPS and then
            // cast, so a service of another type throws and ends in the empty catch below.
            mscMonitor = (MonitorServiceControl)DSConnect.connect(
                    "monitor", ServiceLocator.OPS);

            // If we successfully connect have a connection to the monitor
            mscMonitor.pingMonitor("123");
            // Reached only when the ping call returned without throwing; the ping's own result is
            // not examined.
            bResult = true;
        }
        catch (Exception e)
        {
        }

        return bResult;
    }


    /** 
     * method runConfig
     * triggers the user interface 
     * @return boolean
     */
    public boolean runConfig() throws IOException
    {
        // Debug is also passed on as a system property, so code reading
        // "com.cymelia.docushare.install.debug" sees it.
        if (_bDebug)
        {
            // This method only sets the property and never clears it, so after one debug run it
            // stays "true" for the rest of the JVM.
            System.setProperty("com.cymelia.docushare.install.debug", "true");
        }

        /*
         * Gather the current configuration values for display and modification
         */
        if (_bDebug) { System.out.println("ConfigIDriver.runConfig: gather config"); }
        // Must come first: it fills _ucConfig and the _dscp, _mcConfig and _csContentStore fields
        // that printConfig and updateConfig dereference.
        if (!gatherCurrentConfig())
        {
            System.out.println("\n\nConfigIDriver.runConfig: error gathering the current configuration");
            return (false);
        }

        /*
         * Print out the currently active configuration
         */
        if (_bDebug) { System.out.println("ConfigIDriver.runConfig: print current config"); }
        // printConfig returns false when the user declines, when DocuShare is running and on an
        // IOException. All three cases end here as a normal exit that returns true.
        if (!printConfig())
        {
            System.out.println("\n\nExit as requested");
            return (true);
        }

        /*
         * If necessary warn the user about creating a new instance id
         */
        if (_bDebug) { System.out.println("ConfigIDriver.runConfig: check instance id"); }
        // checkInstanceID can also throw IOException, which is not caught here and leaves
        // runConfig through its throws clause.
        if (!checkInstanceID())
        {
            System.out.println("\n\nExit as requested");
            return (true);
        }

        /*
         * User interface - get configuration values from the user
         */
        if (_bDebug) { System.out.println("ConfigIDriver.runConfig: ask user"); }
        // confirmConfig returns false only on an IOException while asking. Declining at its final
        // question just repeats the questions, so this branch is an error, not a cancel.
        if (!confirmConfig())
        {
            System.out.println("\n\nConfigIDriver.runConfig: error confirming the configuration");
            return (false);
        }

        /*
         * Update the files we need to update
         */
        if (_bDebug) { System.out.println("ConfigIDriver.runConfig: update the config"); }
        // This is the first step here that calls the writing methods of UpdateConfig,
        // AmberProperties and MonitorConfig. Before it, values only move between the config
        // readers and _ucConfig.
        if (!updateConfig())
        {
            System.out.println("\n\nConfigIDriver.runConfig: error updating the configuration");
            return (false);
        }

        // true here means the whole sequence, including the write step, finished. The early
        // returns above give true for a user exit and false for a failure.
        return (true);
    }

    /** backup the configs before updating them.
     *
     */
    public void backupConfig() {
        // CommandLineUtils.backupFileSet is static shared state. This method copies whatever paths
        // the set holds when it is called and does not change the set.
        Iterator it = CommandLineUtils.backupFileSet.iterator();
        String oldConfig;

        while (it.hasNext()) {
            oldConfig = (String)it.next();
            try {
                // Each copy goes next to its original under the same path plus ".bak". For
                // example, config/Monitor.xml is copied to config/Monitor.xml.bak.
                CommandLineUtils.copyFile(oldConfig, oldConfig + ".bak");                
                System.out.println("        Config file: " + oldConfig);
                System.out.println("        is backuped to: " + oldConfig + ".bak");
            }
            catch (Exception e) {
                // A failed copy is reported and skipped, and the loop moves on to the next file.
                // backupConfig never reports failure to its caller, so updateConfig goes ahead
                // even when backups are missing.
                System.out.println(
                "\n        Backuping configuration file " + oldConfig + " failed. Skipping it!" );
            }
        }
        
    }
    

    /** 
     * method updateConfig
     * pass the config information from the user interface into UpdateConfig
     * @return boolean
     */
    public boolean updateConfig()
    {
        // Backups are taken before any write, so each file still holds its old content when it is
        // copied.
        System.out.println("\n\n    Backuping the DocuShare configuration -- please wait");

        // backup the config files.
        backupConfig();
        
        System.out.println("\n\n    Updating the DocuShare configuration -- please wait");

        boolean bResult = true;

        try
        {
            /*
             * Check if we need to update the database
             */
            _ucConfig.setDebug(_bDebug);

            if (_bDebug) { System.out.println("ConfigIDriver.updateConfig: runConfig"); }

            if (_bDebug) { System.out.println("      recheck setting rmi host to >" + _ucConfig.getRMIHost() + "<"); }
            if (_bDebug) { System.out.println("      _bDatabase >" + _bDatabase + "<"); }

            // The database step also runs whenever extra JDBC parameters exist, even if the user
            // answered no to the database question. For example, parameters "a=1" read by
            // gatherCurrentConfig force _bDatabase to true. The parameters must be non-null here;
            // gatherCurrentConfig sets "" when there are none.
            _bDatabase = ((_ucConfig.getDataBaseParameters().length() > 0) || _bDatabase);
            bResult = _ucConfig.runConfig(false, _bDatabase);

            if (_bDebug) { System.out.println("ConfigIDriver.updateConfig: runConfigSecond"); }

            // &= still calls runConfigSecond when the first pass failed, so the second pass always
            // runs and can only lower bResult.
            bResult &= _ucConfig.runConfigSecond(false);

            if (_ucConfig.getDataBaseParameters().length() > 0)
            {
                // gatherCurrentConfig splits the port from its parameters, and they are joined
                // back here in the stored form. Example: port "1433" with parameters "a=1;b=2"
                // becomes "1433;a=1;b=2". This happens after runConfig and runConfigSecond, so
                // those two passes saw the bare port.
                _ucConfig.setDataBasePort(_ucConfig.getDataBasePort() + ";" + _ucConfig.getDataBaseParameters());
                // The non-short-circuit & makes the JDBC-only write run even when an earlier pass
                // failed.
                bResult = (bResult & _ucConfig.runConfigJDBCOnly());
            }

            // update the HTTP port in amber.properties
            Hashtable htTomcats = _ucConfig.getTomcatConfig().getFullConfig();
            // Only the Tomcat entry under the key "tomcat" is passed, so with several Tomcats the
            // port comes from that instance. The other constructor arguments are left null or -1.
            AmberProperties ap = new AmberProperties(null, null, (TomcatConfig)htTomcats.get("tomcat"), null, -1, null, null);
            ap.updateHttpPortOnly();

            if (_bDebug) { System.out.println("ConfigIDriver.updateConfig: now a couple of ours"); }

            /*
             * Monitor.xml is updated here directly.
             */
            if (_mcConfig == null)
            {
                // Returning here skips Monitor.xml after the files above were already written, and
                // it gives false whatever bResult holds. _mcConfig is null only when
                // gatherCurrentConfig did not reach Monitor.xml.
                return (false);
            }

            try
            {
                // Every monitor value is taken from _ucConfig as edited in confirmConfig. Nothing
                // reaches Monitor.xml until save() below.
                _mcConfig.setRetryNumber(new Integer(_ucConfig.getSystemRMIRetries()));
                _mcConfig.setRestartNumber(new Integer(_ucConfig.getSystemRestartTries()));
                _mcConfig.setSystemRestart(_ucConfig.getSystemRestart());
                _mcConfig.setRMIPortNumber(_ucConfig.getRMIPort());
                _mcConfig.setRMIServer(_ucConfig.getRMIHost());
                _mcConfig.save();
                // On success, bResult from the earlier steps is returned, so the Monitor.xml save
                // can succeed while the method still reports an earlier failure.
                return (bResult);
            }
            catch (MonitorException me)
            {
                if (_bDebug) { System.out.println("ConfigIDriver.updateConfig: caught MonitorException"); }
                if (_bDebug) { System.out.println("ConfigIDriver.updateConfig: " + me.getMessage()); }
                // The MonitorException is rewrapped so the outer catch handles it. Its own message
                // is shown only in debug mode.
                throw new UpdateConfigException("ConfigIDriver.updateConfig: failed to update Monitor.xml");
            }
        }
        catch (UpdateConfigException uce)
        {
            // Only UpdateConfigException is caught here; other exception types raised by the steps
            // above are not handled by this method.
            System.out.println("    Updating the DocuShare configuration -- caught an exception");
            System.out.println("      >" + uce.getMessage() + "<\n\n");
            bResult = false;

            System.out.println("    Finished updating the DocuShare configuration");

            return (bResult);
        }
    }

    /**
     * method confirmConfig
     * user interface for configConsole
     * @return boolean
     */
    public boolean confirmConfig()
    {
        System.out.println("\n\n    Please confirm or change the following configuration values:");

        // Every path below is built from the installation directory. configRoot ends with a
        // separator, so file names can be appended directly.
        String configRoot = _sDocuShareHome + File.separator + "config" + File.separator;
        String[] hostChangeBakFile = null;
        String[] rmiChangeBakFile = null;
        String[] tomcatChangeBakFile = null;
        String[] databaseChangeBakFile = null;
        String[] SMTPChangeBakFile = null;
        String[] DS22CookieChangeBakFile = null;
        String[] IDOLChangeBakFile = null;
        String[] scanChangeBakFile = null;
        String[] interactChangeBakFile = null;
        String[] subscritptionPortChangeBakFile = null;
        String[] subscritptionChangeBakFile = null;

        // Each array lists the files that the matching answers affect, and it is passed along with
        // the question. Several answers share files: amber.properties appears in the host, scan
        // and subscription port lists, and Monitor.xml in the RMI and Interact lists.
        hostChangeBakFile = new String[] {configRoot + "amber.properties",
                                          configRoot + "Interact.xml"};
        rmiChangeBakFile = new String[] {configRoot + "Monitor.xml",
                                         configRoot + "ServicesConfig.xml"};
        tomcatChangeBakFile = new String[] {_sDocuShareHome + File.separator +
                                            "tomcat" + File.separator +
                                            "conf" + File.separator +
                                            "server.xml", configRoot + "Interact.xml"};
        databaseChangeBakFile = new String[] {configRoot + "JDBCPropertyBean.properties"};
        SMTPChangeBakFile = new String[] {configRoot + "DSCommon.properties"};
        DS22CookieChangeBakFile = new String[] {configRoot + "DSCommon.properties"};
        IDOLChangeBakFile = new String[] {configRoot + "IndexServerConfig.xml",
                                          configRoot + "SearchServerConfig.xml"};
        scanChangeBakFile = new String[] {configRoot + "amber.properties"};
        interactChangeBakFile = new String[] {configRoot + "Monitor.xml"};
        subscritptionPortChangeBakFile = new String[] {configRoot + "amber.properties"};
        subscritptionChangeBakFile = new String[] {configRoot + "DSCommon.properties"};

        // The whole question set repeats until the user accepts at the end. Each pass offers the
        // values stored by the previous pass as defaults, so a second round starts from the first
        // round's answers.
        boolean bDone = false;

        while (bDone == false)
        {
            try
            {
                String sInput = null;
                boolean bInput = false;

                /*
                 * Host Name, RMI Port, RMI Host, Tomcat, Database, SMTP
                 */  
                sInput = CommandLineUtils.askQuestionString("Host DNS name", _ucConfig.getHostName(), hostChangeBakFile);
                // The answer is stored immediately, not after confirmation, and the Tomcat section
                // below copies this new host name into the default TomcatConfig.
                _ucConfig.setHostName(sInput);

                // The boolean argument varies between ports: the RMI, Tomcat and IDOL ports pass
                // true, while the subscription, database and SMTP ports pass false.
                sInput = CommandLineUtils.askQuestionPort("RMI port number", _ucConfig.getRMIPort(), true, rmiChangeBakFile);
                _ucConfig.setRMIPort(sInput);

                sInput = CommandLineUtils.askQuestionString("RMI host", _ucConfig.getRMIHost(), rmiChangeBakFile);
                if (_bDebug) { System.out.println("setting rmi host to >" + sInput + "<"); }
                _ucConfig.setRMIHost(sInput);
                if (_bDebug) { System.out.println("recheck setting rmi host to >" + _ucConfig.getRMIHost() + "<"); }

                // There is one pass per Tomcat instance. Hashtable enumeration order is not
                // defined, so with several instances the questions may come in any order. The
                // instance directory is printed only when more than one exists.
                Hashtable htTomcats = _ucConfig.getTomcatConfig().getFullConfig();
                Enumeration eTomcats = htTomcats.elements();
                while(eTomcats.hasMoreElements())
                {
                    TomcatConfig tcConfig = (TomcatConfig)eTomcats.nextElement();
                    if (htTomcats.size() > 1)
                    {
                        System.out.println("      For Tomcat at " + tcConfig.getDir());
                    }

                    // The port question is asked only when the connector is switched on. When it
                    // is off, the stored port is left as it was.
                    bInput = CommandLineUtils.askQuestionOnOff("Tomcat http port", tcConfig.getHTTP(), tomcatChangeBakFile);
                    tcConfig.setHTTP(bInput);

                    if (bInput == true)
                    {
                        sInput = CommandLineUtils.askQuestionPort("Tomcat http port number", tcConfig.getHTTPPort(), true, tomcatChangeBakFile);
                        tcConfig.setHTTPPort(sInput);

                        // Chunking questions are asked only when the version string is exactly
                        // "4.x"; any other version string skips them.
                        if (tcConfig.getVersion().equals("4.x"))
                        {
                            if (_bDebug) { System.out.println("    Tomcat version 4 - chunking questions"); }

                            bInput = CommandLineUtils.askQuestionOnOff("Tomcat http chunked", tcConfig.getHTTPChunk(), tomcatChangeBakFile);
                            tcConfig.setHTTPChunck(bInput);
                        }
                        else
                        {
                            if (_bDebug) { System.out.println("    Tomcat version 5 - no chunking questions"); }
                        }
                    }
                    
                    bInput = CommandLineUtils.askQuestionOnOff("Tomcat bridge port", tcConfig.getBridge(), tomcatChangeBakFile);
                    tcConfig.setBridge(bInput);

                    if (bInput == true)
                    {
                        sInput = CommandLineUtils.askQuestionPort("Tomcat bridge port number", tcConfig.getBridgePort(), true, tomcatChangeBakFile);
                        tcConfig.setBridgePort(sInput);

                        if (tcConfig.getVersion().equals("4.x"))
                        {
                            if (_bDebug) { System.out.println("    Tomcat version 4 - chunking questions"); }

                            bInput = CommandLineUtils.askQuestionOnOff("Tomcat bridge chunked", tcConfig.getBridgeChunk(), tomcatChangeBakFile);
                            tcConfig.setBridgeChunk(bInput);
                        }
                        else
                        {
                            if (_bDebug) { System.out.println("    Tomcat version 5 - no chunking questions"); }
                        }
                    }

                    // Asked for every Tomcat, whatever the connector answers above were.
                    sInput = CommandLineUtils.askQuestionPort("Tomcat server port number", tcConfig.getServerShutdownPort(), true, tomcatChangeBakFile);
                    tcConfig.setServerShutdownPort(sInput);

                    sInput = CommandLineUtils.askQuestionString("Tomcat jvm route", tcConfig.getJVMRoute(), tomcatChangeBakFile);
                    tcConfig.setJVMRoute(sInput);
                }

                // Root, subscription port and host name are kept per TomcatConfig but asked only
                // once, on the entry under the key "tomcat". With several Tomcats, the answers are
                // then copied to the others.
                if (htTomcats.size() > 1)
                {
                    // The answer is stored as the new root, and getCurrentRoot keeps the value
                    // that gatherCurrentConfig read from amber.properties.
                    sInput = CommandLineUtils.askQuestionString("Overall Tomcat DocuShare root", ((TomcatConfig)htTomcats.get("tomcat")).getCurrentRoot(), tomcatChangeBakFile);
                    ((TomcatConfig)htTomcats.get("tomcat")).setNewRoot(sInput);

                    // The host name comes from the answer given at the top of this same pass.
                    sInput = CommandLineUtils.askQuestionPort("Overall Subscription port number", ((TomcatConfig)htTomcats.get("tomcat")).getSubScriptPort(), false, subscritptionPortChangeBakFile);
                    ((TomcatConfig)htTomcats.get("tomcat")).setSubScriptPort(sInput);
                    ((TomcatConfig)htTomcats.get("tomcat")).setHostDNSName(_ucConfig.getHostName());

                    /*
                     * HTTP Protocol
                     */
                    sInput = CommandLineUtils.askQuestionStringArray("Overall HTTP Protocol Types",
                                                                     "Please select HTTP Protocol type",
                                                                     _ucConfig.getHTTPProtocol(),
                                                                     new String[] {"http", "https"},
                                                                     false);
                    _ucConfig.setHTTPProtocol(sInput);


                    // A fresh enumeration is needed because the first one was used up by the
                    // question loop.
                    eTomcats = htTomcats.elements();
                    while(eTomcats.hasMoreElements())
                    {
                        TomcatConfig tcTomcat = (TomcatConfig)eTomcats.nextElement();
                        // Entries are matched by directory name, while the default is looked up by
                        // table key; both use "tomcat", so the default entry is the one skipped.
                        // Example: with instances "tomcat" and "tomcat2", tomcat2 receives the
                        // root, subscription port and host name answered for tomcat.
                        if (tcTomcat.getDir().equals("tomcat") == false)
                        {
                            TomcatConfig tcDefault = (TomcatConfig)htTomcats.get("tomcat");
                            tcTomcat.setNewRoot(tcDefault.getNewRoot());
                            tcTomcat.setSubScriptPort(tcDefault.getSubScriptPort());
                            tcTomcat.setHostDNSName(tcDefault.getHostDNSName());
                        }
                    }
                }
                else
                {
                    // Single-Tomcat case: the same questions without the Overall label and without
                    // the copying step, although the protocol question below still uses the
                    // Overall title.
                    sInput = CommandLineUtils.askQuestionString("Tomcat DocuShare root", ((TomcatConfig)htTomcats.get("tomcat")).getCurrentRoot(), tomcatChangeBakFile);
                    ((TomcatConfig)htTomcats.get("tomcat")).setNewRoot(sInput);

                    sInput = CommandLineUtils.askQuestionPort("Subscription port number", ((TomcatConfig)htTomcats.get("tomcat")).getSubScriptPort(), false, subscritptionPortChangeBakFile);
                    ((TomcatConfig)htTomcats.get("tomcat")).setSubScriptPort(sInput);
                    ((TomcatConfig)htTomcats.get("tomcat")).setHostDNSName(_ucConfig.getHostName());

                    /*
                     * HTTP Protocol
                     */
                    sInput = CommandLineUtils.askQuestionStringArray("Overall HTTP Protocol Types",
                                                                     "Please select HTTP Protocol type",
                                                                     _ucConfig.getHTTPProtocol(),
                                                                     new String[] {"http", "https"},
                                                                     false);
                    _ucConfig.setHTTPProtocol(sInput);
                }

                // This defaults to no on every pass. Declining on a later pass leaves the database
                // values from an earlier pass in _ucConfig while _bDatabase becomes false.
                _bDatabase = CommandLineUtils.askQuestionBoolean("Do you want to update your database configuration", false);
                if (_bDatabase)
                {
                    // The native driver is the default. It is asked only for Oracle, SQLServer and
                    // MSDE; for other types it stays true and is not used.
                    boolean bNative = true;

                    // The type is offered from DSMainConstants.DATABASE_TYPES. The checks below
                    // compare it as an exact, case-sensitive string.
                    sInput = CommandLineUtils.askQuestionStringArray("Database types", "Please select Database type", _ucConfig.getDataBaseType(), DSMainConstants.DATABASE_TYPES, false, databaseChangeBakFile);
                    _ucConfig.setDataBaseType(sInput);

                    sInput = CommandLineUtils.askQuestionString("Database host", _ucConfig.getDataBaseHost(), databaseChangeBakFile);
                    _ucConfig.setDataBaseHost(sInput);

                    sInput = CommandLineUtils.askQuestionPort("Database port number", _ucConfig.getDataBasePort(), false, databaseChangeBakFile);
                    _ucConfig.setDataBasePort(sInput);

                    sInput = CommandLineUtils.askQuestionString("Database parameters", _ucConfig.getDataBaseParameters(), databaseChangeBakFile);
                    // Trimmed, so an all-blank answer becomes an empty string, which updateConfig
                    // reads as having no extra parameters.
                    _ucConfig.setDataBaseParameters(sInput.trim());

                    int iInput;

                    iInput = CommandLineUtils.askQuestionInt("Database link chunk size", _ucConfig.getLinkChunkSize(), databaseChangeBakFile);
                    _ucConfig.setLinkChunkSize(iInput);

                    iInput = CommandLineUtils.askQuestionInt("Database search result chunk size", _ucConfig.getSearchResultChunkSize(), databaseChangeBakFile);
                    _ucConfig.setSearchResultChunkSize(iInput);

                    sInput = CommandLineUtils.askQuestionString("Database user", _ucConfig.getDataBaseUser(), databaseChangeBakFile);
                    _ucConfig.setDataBaseUser(sInput);

                    sInput = CommandLineUtils.askQuestionPassword("Database password", _ucConfig.getDataBasePassword(), databaseChangeBakFile);
                    _ucConfig.setDataBasePassword(sInput);

                    sInput = CommandLineUtils.askQuestionString("Database name", _ucConfig.getDataBaseName(), databaseChangeBakFile);
                    _ucConfig.setDataBaseName(sInput);

                    // The tablespace and indexspace questions pass no file list, unlike the other
                    // database questions.
                    if (_ucConfig.getDataBaseType().equals("Oracle"))
                    {
                        bNative = CommandLineUtils.askQuestionBoolean("Do you want to use the native driver", bNative);

                        sInput = CommandLineUtils.askQuestionString("Database SID", _ucConfig.getDataBaseSID(), databaseChangeBakFile);
                        _ucConfig.setDataBaseSID(sInput);

                        sInput = CommandLineUtils.askQuestionString("Database Tablespace", _ucConfig.getDataBaseTablespace());
                        _ucConfig.setDataBaseTablespace(sInput);

                        sInput = CommandLineUtils.askQuestionString("Database Indexspace", _ucConfig.getDataBaseIndexspace());
                        _ucConfig.setDataBaseIndexspace(sInput);
                    }
                    else
                    {
                      // Cleared for every non-Oracle type, so tablespace and indexspace values
                      // read from the JDBC properties are not kept.
                      _ucConfig.setDataBaseTablespace("");
                      _ucConfig.setDataBaseIndexspace("");
                    }

                    if (_ucConfig.getDataBaseType().equals("DB2"))
                    {
                    }

                    if (_ucConfig.getDataBaseType().equals("SQLServer") ||
                        _ucConfig.getDataBaseType().equals("MSDE"))
                    {
                        bNative = CommandLineUtils.askQuestionBoolean("Do you want to use the native driver", bNative);

                        boolean bNamedInstance = false;

                        // The named-instance default is derived from the stored value: any
                        // non-null instance, even an empty string, counts as named.
                        if (_ucConfig.getSQLServerInstance() != null)
                        {
                            bNamedInstance = true;
                        }

                        bNamedInstance = CommandLineUtils.askQuestionBoolean("Database is a named instance", bNamedInstance, databaseChangeBakFile);
                        if (bNamedInstance)
                        {
                            sInput = CommandLineUtils.askQuestionString("Database instance name", _ucConfig.getSQLServerInstance(), databaseChangeBakFile);
                        }
                        else
                        {
                            // Answering no stores null, which printConfig and the next pass both
                            // read as not a named instance.
                            sInput = null;
                        }
                        _ucConfig.setSQLServerInstance(sInput);
                    }


                    // The driver class depends on the type and the native choice. Oracle native
                    // gives oracle.jdbc.driver.OracleDriver, and non-native gives the DocuShare
                    // class. SQLServer and MSDE share one pair, and PostgreSQL, MySQL and DB2 have
                    // one class each. Example: MSDE with native answered no gives
                    // com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver.
                    if (_ucConfig.getDataBaseType().equals("Oracle"))
                    {
                        if (bNative)
                        {
                            _ucConfig.setDataBaseClass("oracle.jdbc.driver.OracleDriver");
                        }
                        else
                        {
                            _ucConfig.setDataBaseClass("com.cymelia.docushare.jdbc.oracle.OracleDriver");
                        }
                    }
                    else if (_ucConfig.getDataBaseType().equals("SQLServer"))
                    {
                        if (bNative)
                        {
                            _ucConfig.setDataBaseClass("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                        }
                        else
                        {
                            _ucConfig.setDataBaseClass("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
                        }
                    }
                    else if (_ucConfig.getDataBaseType().equals("MSDE"))
                    {
                        if (bNative)
                        {
                            _ucConfig.setDataBaseClass("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                        }
                        else
                        {
                            _ucConfig.setDataBaseClass("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
                        }
                    }
                    else if (_ucConfig.getDataBaseType().equals("PostgreSQL"))
                    {
                        _ucConfig.setDataBaseClass("org.postgresql.Driver");
                    }
                    else if (_ucConfig.getDataBaseType().equals("MySQL"))
                    {
                        _ucConfig.setDataBaseClass("com.mysql.jdbc.Driver");
                    }
                    else if (_ucConfig.getDataBaseType().equals("DB2"))
                    {
                        _ucConfig.setDataBaseClass("com.ibm.db2.jcc.DB2Driver");
                    }
                    else
                    {
                        // Any type not named above gets a null driver class.
                        _ucConfig.setDataBaseClass(null);
                    }
                }

                sInput = CommandLineUtils.askQuestionString("DocuShare SMTP server", _ucConfig.getSTMPServer(), SMTPChangeBakFile);
                // When config/emailService.properties exists, a changed SMTP host is rejected and
                // the stored one kept. sameValue treats two nulls as unchanged.
                if (!sameValue(sInput, _ucConfig.getSTMPServer()) && isSSLSupportEnabled()) {
                	System.out.println("WARNING! -- SMTP Host cannot be modified when SSL/TLS Support is enabled!");
                	sInput = _ucConfig.getSTMPServer();
                }
                _ucConfig.setSMTPServer(sInput);

                sInput = CommandLineUtils.askQuestionPort("DocuShare SMTP server port", _ucConfig.getSTMPPort(), false, SMTPChangeBakFile);
                // The port is compared as text, so with SSL/TLS enabled an answer of "025" against
                // a stored "25" counts as a change and is reverted.
                if (!sameValue(sInput, _ucConfig.getSTMPPort()) && isSSLSupportEnabled() ) {
                	System.out.println("WARNING! -- SMTP Port cannot be modified when SSL/TLS Support is enabled!");
                	sInput = _ucConfig.getSTMPPort();
                }
                _ucConfig.setSMTPPort(sInput);

                sInput = CommandLineUtils.askQuestionString("DocuShare admin email address", _ucConfig.getAdminEmail(), SMTPChangeBakFile);
                _ucConfig.setAdminEmail(sInput);

                bInput = CommandLineUtils.askQuestionOnOff("DocuShare 2.2 cookie support", _ucConfig.getDS22Cookie(), DS22CookieChangeBakFile);
                _ucConfig.setDS22Cookie(bInput);

                sInput = CommandLineUtils.askQuestionPort("IDOL Dish Server port", _ucConfig.getdishPort(), true, IDOLChangeBakFile);
                _ucConfig.setdishPort(sInput);

                sInput = CommandLineUtils.askQuestionPort("IDOL Dish Server svc port", _ucConfig.getdishSvcPort(), true, IDOLChangeBakFile);
                _ucConfig.setdishSvcPort(sInput);

                // One answer sets two values here: the aci port is also stored as the search port,
                // and below, the IDOL svc port is also stored as the search svc port. The search
                // ports are therefore never asked on their own.
                sInput = CommandLineUtils.askQuestionPort("IDOL Server aci port", _ucConfig.getaciPort(), true, IDOLChangeBakFile);
                _ucConfig.setaciPort(sInput);
                _ucConfig.setsearchPort(sInput);

                sInput = CommandLineUtils.askQuestionPort("IDOL Server ndx port", _ucConfig.getndxPort(), true, IDOLChangeBakFile);
                _ucConfig.setndxPort(sInput);

                sInput = CommandLineUtils.askQuestionPort("IDOL Server svc port", _ucConfig.getidolSvcPort(), true, IDOLChangeBakFile);
                _ucConfig.setidolSvcPort(sInput);
                _ucConfig.setsearchSvcPort(sInput);

                sInput = CommandLineUtils.askQuestionPort("IDOL FSF Server port", _ucConfig.getfsfPort(), true, IDOLChangeBakFile);
                _ucConfig.setfsfPort(sInput);

                sInput = CommandLineUtils.askQuestionPort("IDOL FSF Server svc port", _ucConfig.getfsfSvcPort(), true, IDOLChangeBakFile);
                _ucConfig.setfsfSvcPort(sInput);

                sInput = CommandLineUtils.askQuestionString("IDOL Dish Server Hostname", _ucConfig.getdishHost(), IDOLChangeBakFile);
                _ucConfig.setdishHost(sInput);

                sInput = CommandLineUtils.askQuestionString("IDOL Server Hostname", _ucConfig.getidolHost(), IDOLChangeBakFile);
                _ucConfig.setidolHost(sInput);

                sInput = CommandLineUtils.askQuestionString("IDOL FSF Server Hostname", _ucConfig.getfsfHost(), IDOLChangeBakFile);
                _ucConfig.setfsfHost(sInput);

                sInput = CommandLineUtils.askQuestionString("IDOL Search Server Hostname", _ucConfig.getsearchHost(), IDOLChangeBakFile);
                _ucConfig.setsearchHost(sInput);

                sInput = CommandLineUtils.askQuestionString("IDOL Server installdir", _ucConfig.getIDOLInstallDir(), IDOLChangeBakFile);
                _ucConfig.setIDOLInstallDir(sInput);

                // Interact (Sparrow) status
                bInput = CommandLineUtils.askQuestionBoolean("Interact enabled", _ucConfig.getSparrow(), interactChangeBakFile);
                // Its only file is Monitor.xml, the file gatherCurrentConfig read this status
                // from.
                _ucConfig.setSparrow(bInput);

                bInput = CommandLineUtils.askQuestionBoolean("SMB Scan enabled", _ucConfig.getSMBScan(), scanChangeBakFile);
                _ucConfig.setSMBScan(bInput);

                // We only support FTP if the jar is there.
                File fFTPScan = new File(_sDocuShareHome +
                                         File.separator +
                                         "lib" +
                                         File.separator +
                                         "dsftp.jar");

                // Whether lib/dsftp.jar exists decides whether FTP scanning can be offered at all.
                if (fFTPScan.exists())
                {
                    bInput = CommandLineUtils.askQuestionBoolean("FTP Scan enabled", _ucConfig.getFTPScan(), scanChangeBakFile);
                    _ucConfig.setFTPScan(bInput);
                }
                else
                {
                    // Without the jar, FTP scanning is forced off even if Monitor.xml had it on.
                    _ucConfig.setFTPScan(false);
                }

               // scanType
                if (_ucConfig.getSMBScan() && _ucConfig.getFTPScan())
                {
                    // The scan type comes from the two flags, and the four branches cover every
                    // combination: both on gives 2, SMB only 1, FTP only 0, neither 3. Example:
                    // SMB on with dsftp.jar missing gives 1.
                    _ucConfig.setScanType(2);
                }
                else if (_ucConfig.getSMBScan() && !_ucConfig.getFTPScan())
                {
                    _ucConfig.setScanType(1);
                }
                else if (!_ucConfig.getSMBScan() && _ucConfig.getFTPScan())
                {
                    _ucConfig.setScanType(0);
                }
                else if (!_ucConfig.getSMBScan() && !_ucConfig.getFTPScan())
                {
                    _ucConfig.setScanType(3);
                }

                // subscriptions
                bInput = CommandLineUtils.askQuestionBoolean("Subscription enabled", _ucConfig.getSubscriptions(), subscritptionChangeBakFile);
                // The subscription flag is tied to DSCommon.properties, where gatherCurrentConfig
                // read it, while the subscription port question above is tied to amber.properties.
                _ucConfig.setSubscriptions(bInput);

                // System RMI retry count
                int iInput = CommandLineUtils.askQuestionInt("System RMI retry count", _ucConfig.getSystemRMIRetries());
                // The retry and restart questions pass no file list. updateConfig copies these
                // values into Monitor.xml.
                _ucConfig.setSystemRMIRetries(iInput);

                // System restart count 
                iInput = CommandLineUtils.askQuestionInt("System restart count", _ucConfig.getSystemRestartTries());
                _ucConfig.setSystemRestartTries(iInput);

                // restartOnFailure
                bInput = CommandLineUtils.askQuestionBoolean("System restart on failure", _ucConfig.getSystemRestart());
                _ucConfig.setSystemRestart(bInput);

                // Answering no repeats every question from the top. The default of yes ends the
                // loop.
                bDone = CommandLineUtils.askQuestionBoolean("\n      Are you happy with your configuration", true);
            }
            catch (IOException ioe)
            {
                System.out.println("    caught an IOException - returning false");
                // Returns at once, leaving in _ucConfig whatever answers this pass had already
                // stored.
                return (false);
            }
        }

        return (true);
    }

    /**
     * null-safe string comparison
     * @return true if both values are equal or both are null
     */
    private static boolean sameValue(String sFirst, String sSecond)
    {
        // Example: (null, null) gives true, (null, "25") false, and ("25", "25") true. The first
        // argument is dereferenced only when it is non-null.
        return (sFirst == null) ? (sSecond == null) : sFirst.equals(sSecond);
    }

    /**
     * method printConfig
     * prints current configuration
     * @return boolean
     */
    public boolean printConfig()
    {
        try
        {
            System.out.println("\n\n    The current DocuShare configuration:\n");

            // Relies on _dscp, and below _mcConfig, being set by gatherCurrentConfig. Only
            // IOException is caught in this method.
            String sCurrentVersion = _dscp.getCurrentVersion();
            String sCurrentPatches = _dscp.getCurrentUpdates();
            System.out.println("      Current version                   = " + sCurrentVersion);

            // Updates are printed only when present; null and empty both hide the line.
            if (sCurrentPatches != null && !sCurrentPatches.equals(""))
            {
                System.out.println("       Current updates                  = >" + sCurrentPatches + "<");
            }

            System.out.println("      Host DNS name                     = " + _ucConfig.getHostName());
            System.out.println("      RMI port number                   = " + _ucConfig.getRMIPort());
            System.out.println("      RMI host                          = " + _ucConfig.getRMIHost());

            // Same per-Tomcat layout as the questions in confirmConfig. The chunk lines appear
            // only for version "4.x", and unlike the questions they are shown even when the
            // connector is off.
            Hashtable htTomcats = _ucConfig.getTomcatConfig().getFullConfig();
            Enumeration eTomcats = htTomcats.elements();
            while(eTomcats.hasMoreElements())
            {
                TomcatConfig tcConfig = (TomcatConfig)eTomcats.nextElement();
                if (htTomcats.size() > 1)
                {
                    System.out.println("      For tomcat at " + tcConfig.getDir());
                }
                if (tcConfig.getHTTP())
                {
                    System.out.println("      Tomcat http port (on)             = " + tcConfig.getHTTPPort());
                }
                else
                {
                    System.out.println("      Tomcat http port (off)");
                }
                if (tcConfig.getVersion().equals("4.x"))
                {
                    System.out.println("      Tomcat http chunked               = " + tcConfig.getHTTPChunk());
                }

                if (tcConfig.getBridge())
                {
                    System.out.println("      Tomcat bridge port (on)           = " + tcConfig.getBridgePort());
                }
                else
                {
                    System.out.println("      Tomcat bridge port (off)");
                }
                if (tcConfig.getVersion().equals("4.x"))
                {
                    System.out.println("      Tomcat bridge chunked             = " + tcConfig.getBridgeChunk());
                }

                System.out.println("      Tomcat server port number         = " + tcConfig.getServerShutdownPort());
                System.out.println("      Tomcat jvm route                  = " + tcConfig.getJVMRoute());
            }

            // Shows the current root read from amber.properties, not a new root answered earlier.
            if (htTomcats.size() > 1)
            {
                System.out.println("      Overall Tomcat DocuShare root     = " + ((TomcatConfig)htTomcats.get("tomcat")).getCurrentRoot());
                System.out.println("      Overall Subscription port number  = " + ((TomcatConfig)htTomcats.get("tomcat")).getSubScriptPort());
                System.out.println("      Overall HTTP Protocol             = " + _ucConfig.getHTTPProtocol());
            }
            else
            {
                System.out.println("      Tomcat DocuShare root             = " + ((TomcatConfig)htTomcats.get("tomcat")).getCurrentRoot());
                System.out.println("      Subscription port number          = " + ((TomcatConfig)htTomcats.get("tomcat")).getSubScriptPort());
                System.out.println("      HTTP Protocol                     = " + _ucConfig.getHTTPProtocol());
            }

            System.out.println("      Database host                     = " + _ucConfig.getDataBaseHost());
            System.out.println("      Database port number              = " + _ucConfig.getDataBasePort());
            System.out.println("      Database parameters               = " + _ucConfig.getDataBaseParameters());
            System.out.println("      Database link chunk size          = " + _ucConfig.getLinkChunkSize());
            System.out.println("      Database search result chunk size = " + _ucConfig.getSearchResultChunkSize());


            // The password is read into _ucConfig by gatherCurrentConfig but is not printed.
            System.out.println("      Database user                     = " + _ucConfig.getDataBaseUser());
            System.out.println("      Database name                     = " + _ucConfig.getDataBaseName());

            if (_ucConfig.getDataBaseType().equals("Oracle"))
            {
                System.out.println("      Database SID                      = " + _ucConfig.getDataBaseSID());
                System.out.println("      Database Tablespace               = " + _ucConfig.getDataBaseTablespace());
                System.out.println("      Database Indexspace               = " + _ucConfig.getDataBaseIndexspace());
            }

            if (_ucConfig.getDataBaseType().equals("DB2"))
            {
            }

            // Named-instance status is derived the same way as in confirmConfig: a non-null
            // instance name means yes.
            if (_ucConfig.getDataBaseType().equals("SQLServer") ||
                _ucConfig.getDataBaseType().equals("MSDE"))
            {
                boolean bNamedInstance = false;
                if (_ucConfig.getSQLServerInstance() != null)
                {
                    bNamedInstance = true;
                }
                System.out.println("      Database is a named instance      = " + bNamedInstance);
                if (bNamedInstance)
                {
                    System.out.println("      Database instance name        = " + _ucConfig.getSQLServerInstance());
                }
            }

            System.out.println("      DocuShare SMTP server             = " + _ucConfig.getSTMPServer());
            System.out.println("      DocuShare SMTP server port        = " + _ucConfig.getSTMPPort());
            System.out.println("      DocuShare admin email address     = " + _ucConfig.getAdminEmail());

            System.out.println("      DocuShare 2.2 cookie support      = " + _ucConfig.getDS22Cookie());

            System.out.println("      IDOL Dish Server port             = " + _ucConfig.getdishPort());
            System.out.println("      IDOL Dish Server svc port         = " + _ucConfig.getdishSvcPort());
            System.out.println("      IDOL Server aci port              = " + _ucConfig.getaciPort());
            System.out.println("      IDOL Server ndx port              = " + _ucConfig.getndxPort());
            System.out.println("      IDOL Server svc port              = " + _ucConfig.getidolSvcPort());
            System.out.println("      IDOL FSF Server port              = " + _ucConfig.getfsfPort());
            System.out.println("      IDOL FSF Server svc port          = " + _ucConfig.getfsfSvcPort());
            System.out.println("      IDOL Dish Server Hostname         = " + _ucConfig.getdishHost());
            System.out.println("      IDOL Server Hostname              = " + _ucConfig.getidolHost());
            System.out.println("      IDOL FSF Server Hostname          = " + _ucConfig.getfsfHost());
            System.out.println("      IDOL Search Server Hostname       = " + _ucConfig.getsearchHost());
            System.out.println("      IDOL Server installdir            = " + _ucConfig.getIDOLInstallDir());

            System.out.println("      Interact enabled                  = " + _ucConfig.getSparrow());
            System.out.println("      SMB Scan enabled                  = " + _ucConfig.getSMBScan());

            // Verify that the FTP software is there.  If it is, print the option
            // to turn on FTP scanning.
            File fFTPScan = new File(_sDocuShareHome +
                                     File.separator +
                                     "lib" +
                                     File.separator +
                                     "dsftp.jar");

            // The FTP line is hidden when lib/dsftp.jar is missing, matching confirmConfig, which
            // then skips the FTP question.
            if (fFTPScan.exists())
            {
                System.out.println("      FTP Scan enabled                  = " + _ucConfig.getFTPScan());
            }


            System.out.println("      Subscription enabled              = " + _ucConfig.getSubscriptions());
            System.out.println("      System RMI retry count            = " + _ucConfig.getSystemRMIRetries());
            System.out.println("      System restart count              = " + _ucConfig.getSystemRestartTries());


            // _sHostID is null when DSHostID failed in gatherCurrentConfig, and it then prints as
            // null.
            System.out.println("      Host id                           = " + _sHostID);
            System.out.println("      Host system platform              = " + serverName());
            // Platform, logging level and monitor type come straight from _mcConfig and are not
            // asked in confirmConfig, so they show Monitor.xml as read.
            System.out.println("      Host platform                     = " + _mcConfig.getPlatform());
            System.out.println("      Restart on failure                = " + _mcConfig.getSystemRestart());
            System.out.println("      Logging level                     = " + _mcConfig.getLoggingLevel().toString());
            System.out.println("      Monitor type                      = " + _mcConfig.monitorType(_mcConfig.monitorType()));

            // The primary monitor address is printed only when monitorType() returns 1.
            if (_mcConfig.monitorType() == 1) {
               System.out.println("      Primary Monitor                   = " + _mcConfig.getPrimaryRMIHost() + ":" + _mcConfig.getPrimaryRMIPort());
            }

            System.out.println("      Additional roots enabled          = " + _ucConfig.getAdditionalRoots());

            // The count comes from _ucConfig, while the locations and sizes come from
            // _csContentStore. Roots are read by zero-based index but numbered from 1 in the
            // output.
            if (_ucConfig.getAdditionalRoots())
            {
                int iCount = _ucConfig.getNumberAdditionalRoots();

                // Without a ContentStore, no root lines are printed even when the count is
                // positive.
                if (_csContentStore != null)
                {
                    for (int i = 0; i < iCount; i++)
                    {
                        ContentStoreRoot csr = _csContentStore.getRoot(i);

                        String sOutput = "           Additional root ";
                        // Indexes 0 to 9 get one extra space before the printed number.
                        if (i < 10)
                        {
                            sOutput += " "; // to make the output line up nicely
                        }

                        System.out.println(sOutput + (i+1) + " location  = " + csr.getLocation());
                        System.out.println(sOutput + (i+1) + " size (B)  = " + csr.getSize());
                    }
                }
            }


            // Check to see if DocuShare is running.  If it is, don't allow the user to
            // modify any configuration.
            if (docushareRunning())
            {
                // The running check comes after the listing, so the operator still sees the
                // values. Returning false then makes runConfig exit with true without asking
                // anything.
                System.out.println("\n\n    Docushare running .. no environment updates allowed\n\n");
                return (false);
            }

            // The default answer is yes. Answering no ends runConfig as a user exit.
            return (CommandLineUtils.askQuestionBoolean("\n    Would you want to update the configuration?", true));

        }
        catch (IOException ioe)
        {
            // The IOException comes from the question helper. It is reported as false, which
            // runConfig treats as an exit, not an error.
            System.out.println("    caught an IOException - returning false");
            return (false);
        }
    }

    /**
     * method checkInstanceID
     * checks instance id in dscp
     * @return boolean
     */
    public boolean checkInstanceID() throws IOException
    {
        try
        {
            DSCommonProperties dscp = null;
            // A new DSCommonProperties is read instead of reusing _dscp, so the check sees the
            // file as it is now.
            dscp = new DSCommonProperties(_sDocuShareHome);
            String sInstanceID = dscp.getInstanceID();

            if (_bDebug) { System.out.println("ConfigIDriver.checkInstanceID: >" + sInstanceID + "<"); }

            // Any non-empty instance id passes without a prompt; only null or empty leads to the
            // warning.
            if (sInstanceID != null && sInstanceID.equals("") == false)
            {
                return (true);
            }

            System.out.println("\n\n    Your current configuration does not include an instance id.");
            System.out.println("    Continuing with this configuration tool will create a new instance id.");
            System.out.println("    This change will require a new license key.");

            // The default is yes. Answering no ends runConfig as a user exit before any questions
            // are asked.
            return (CommandLineUtils.askQuestionBoolean("\n     Would you like to continue", true));
        }
        catch (IOException ioe)
        {
            System.out.println("ConfigIDriver.checkInstanceID:   caught an Exception");
            System.out.println("ConfigIDriver.checkInstanceID: " + ioe.getMessage());
            System.out.println("ConfigIDriver.checkInstanceID:   returning false");
            // Rethrown after logging, unlike the other steps, so runConfig ends with an exception
            // rather than a false result.
            throw ioe;
        }
    }

    /** gatherCurrentConfig
     * 
     * reads in config data, saved data is needed later otherwise
     * UpdateConfig must be reviewed
     * @return true after ending, false when error occured
     */
    public boolean gatherCurrentConfig()
    {
        // Any exception in the body below stops the whole gathering and returns false. Only the
        // host id lookup has its own catch.
        System.out.println("\n\n    Gathering the current configuration -- please wait");

        try
        {
            // Get Tomcat and amber.properties information
            Tomcat tTomcat = new Tomcat(_sDocuShareHome);
            Hashtable htTomcat = tTomcat.getFullConfig();
            // Built with no Tomcat argument, unlike in updateConfig; here it is only read from.
            AmberProperties ap = new AmberProperties(null, null, null, null, -1, null, null);
            Enumeration eTomcat = htTomcat.elements();

            // Every Tomcat instance gets the same root, host name and subscription port from
            // amber.properties, and the subscription port is taken from its HTTP port. The host
            // name is stored as both previous and current, so the two are equal until the user
            // answers.
            while(eTomcat.hasMoreElements())
            {
                TomcatConfig tcTomcat = (TomcatConfig)eTomcat.nextElement();

                tcTomcat.setCurrentRoot(ap.getDocuShareRoot());
                tcTomcat.setPreviousHostDNSName(ap.getHostDNSName());
                tcTomcat.setHostDNSName(ap.getHostDNSName());
                tcTomcat.setSubScriptPort(ap.getHTTPPort());
            }

            // setTomcatConfig stores the Tomcat object whose entries were just filled, and
            // confirmConfig and printConfig reach the instances through it.
            _ucConfig.setHostName(ap.getHostDNSName());
            _ucConfig.setTomcatConfig(tTomcat);
            _ucConfig.setHTTPProtocol(ap.getHTTPProtocol());

            // JDBC settings
            JDBCProperties jdbc = new JDBCProperties(_sDocuShareHome);
            _ucConfig.setDataBaseClass(jdbc.getClass().toString());
            _ucConfig.setDataBaseHost(jdbc.getHostName());
            _ucConfig.setDataBaseName(jdbc.getDataBaseName());
            _ucConfig.setDataBasePassword(jdbc.getPassword());
            _ucConfig.setDataBasePort(jdbc.getPort());

            // sometimes there are extra parameters whitch must be seperated
            String port = jdbc.getPort();
            // Stored ports can carry trailing parameters after a ";". The text before the first
            // ";" is the port and everything after it is kept as parameters. For example,
            // "1433;a=1;b=2" gives port "1433" and parameters "a=1;b=2".
            if (port.contains(";"))
            {
                // Only the first ";" splits; any later ones stay inside the parameters.
                // updateConfig joins the two back with the same separator.
                _ucConfig.setDataBasePort(port.substring(0, port.indexOf(";")));
                _ucConfig.setDataBaseParameters(port.substring(port.indexOf(";") + 1));
            }
            else
            {
                _ucConfig.setDataBasePort(port);
                _ucConfig.setDataBaseParameters("");
            }

            _ucConfig.setDataBaseSID(jdbc.getSID());
            _ucConfig.setOracleDriverType(jdbc.getOracleDriverType());

            // This type string decides which Oracle or SQL Server lines printConfig shows and
            // which questions confirmConfig asks.
            _ucConfig.setDataBaseType(jdbc.getType());

            _ucConfig.setDataBaseUser(jdbc.getUser());
            // A null instance means no named instance in both printConfig and confirmConfig.
            _ucConfig.setSQLServerInstance(jdbc.getInstance());

            _ucConfig.setLinkChunkSize(jdbc.getLinkChunkSize());
            _ucConfig.setSearchResultChunkSize(jdbc.getSearchResultChunkSize());

            _ucConfig.setDataBaseClass(jdbc.getDatabaseClass());

            _ucConfig.setDataBaseTablespace(jdbc.getDataBaseTablespace());
            _ucConfig.setDataBaseIndexspace(jdbc.getDataBaseIndexspace());

            // get ContentStore object.
            if (_csContentStore == null)
            {
                // Created once and kept in the field, so repeated gathering reuses the same
                // ContentStore, and printConfig lists its roots.
                _csContentStore = new ContentStore();
            }

            // save the content store
            _ucConfig.setContentStore(_csContentStore.location());

            // save the number of content store buckets
            String sContentStoreBuckets = _csContentStore.buckets();
            // Null or empty leaves the bucket count unset. Non-numeric text makes new Integer
            // throw NumberFormatException, which the outer catch turns into a false result.
            if (sContentStoreBuckets != null && sContentStoreBuckets.equals("") == false)
            {
                _ucConfig.setContentStoreBuckets(new Integer(sContentStoreBuckets));
            }

            boolean bAdditionalRoots = _csContentStore.additionalRoots();

            // If additional roots exist, get the number
            _ucConfig.setAdditionalRoots(bAdditionalRoots);
            // The root count is set only when additional roots exist; otherwise _ucConfig keeps
            // whatever count it had.
            if (bAdditionalRoots)
            {
                int iRoots = _csContentStore.roots();
                _ucConfig.setNumberAdditionalRoots(iRoots);
            }


            // get DSCommonProperties object
            _dscp = new DSCommonProperties(_sDocuShareHome);
            // Kept in _dscp because printConfig later reads the current version and updates from
            // it.
            _ucConfig.setAdminEmail(_dscp.getAdminEmail());
            _ucConfig.setDS22Cookie(_dscp.getDS22CookiesSupport());

            // get SMTP server and port
            _ucConfig.setSMTPServer(_dscp.getSMTP_HOST());
            _ucConfig.setSMTPPort(_dscp.getSMTP_PORT());


            // import the SubScription flag
            _ucConfig.setSubscriptions(_dscp.getEnabledSubscriptions());

            // import the THREE MODE flag
            _ucConfig.setThreePermissionMode(_dscp.getThreePermissionMode());

            // import OSArchitecture 
            _ucConfig.setOSArchitecture(_dscp.getOSArchitecture());

            // IDOL settings
            String sIDOLHome = _sDocuShareHome + File.separator + "IDOLServer";
            // IdolServerConfig reads from the IDOLServer folder under the installation, while the
            // index and search server configs take the installation directory itself.
            IdolServerConfig cfg = new IdolServerConfig(sIDOLHome);
            IndexServerIdolConfig ixcfg = new IndexServerIdolConfig(_sDocuShareHome);
            SearchServerIdolConfig scfg = new SearchServerIdolConfig(_sDocuShareHome);

            _ucConfig.setaciPort(cfg.getaciPort());
            _ucConfig.setndxPort(cfg.getndxPort());
            _ucConfig.setidolSvcPort(cfg.getidolSvcPort());
            _ucConfig.setfsfPort(cfg.getfsfPort());
            _ucConfig.setfsfSvcPort(cfg.getfsfSvcPort());
            _ucConfig.setsearchPort(cfg.getsearchPort());
            _ucConfig.setsearchSvcPort(cfg.getsearchSvcPort());
            _ucConfig.setdishPort(cfg.getdishPort());
            _ucConfig.setdishSvcPort(cfg.getdishSvcPort());
            _ucConfig.setidolHost(cfg.getidolHost());

            // The FSF host and IDOL install dir come from the index server config by property
            // name, and the search host from the search server config. The other IDOL hosts and
            // ports come from IdolServerConfig.
            _ucConfig.setfsfHost(ixcfg.getIndexerProperty("FSFServerHost"));

            _ucConfig.setsearchHost(scfg.getSearcherProperty("searchHost"));
            _ucConfig.setdishHost(cfg.getdishHost());
            _ucConfig.setIDOLInstallDir(ixcfg.getIndexerProperty("installdir"));

            // Monitor.xml information
            String sMonitorXML = _sDocuShareHome + File.separator + "config" + File.separator + "Monitor.xml";
            // Kept in _mcConfig because printConfig and updateConfig use it after this method. If
            // getConfig throws, the field keeps its previous value.
            _mcConfig = MonitorConfig.getConfig(sMonitorXML);

            // Sparrow status
            _ucConfig.setSparrow(_mcConfig.getSparrowStatus());

            // SMB Scanner status
            _ucConfig.setSMBScan(_mcConfig.getScanStatus("smbscan"));

            // FTP Scanner status
            _ucConfig.setFTPScan(_mcConfig.getScanStatus("ftpscan"));

            // get scan type
            // update the config structure.
            _ucConfig.setScanType(_mcConfig.getScanType());

            // restart policy
            _ucConfig.setSystemRestartTries(_mcConfig.getRestartNumber());

            /*
             * Pull the rest of the monitor information from monitor.xml
             */
            _ucConfig.setSystemRMIRetries(_mcConfig.getRetryNumber());
            // The retries, restart count and restart flag read here are the values updateConfig
            // later writes back to Monitor.xml.
            _ucConfig.setSystemRestart(_mcConfig.getSystemRestart());

            // RMI setup
            _ucConfig.setRMIHost(_mcConfig.getRMIServer());
            _ucConfig.setRMIPort(_mcConfig.getRMIPortNumber());

            // DSServer process.  Determine if it is in process
            // by checking the monitor config values.
            if (_mcConfig.getDSServerInProcess() == true)
            {
                // Replaces the constructor's default "0": it stays "0" when Monitor.xml says
                // DSServer runs in process, otherwise it becomes "1".
                _ucConfig.setProcessType("0");
            }
            else
            {
                _ucConfig.setProcessType("1");
            }

            /*
             * Grab the host ID
             */
            try
            {
                // Host id failures are kept local: any exception leaves _sHostID null and
                // gathering continues.
                DSHostID hid = new DSHostID();
                if (hid != null)
                {
                    _sHostID = hid.getHostID();
                }
                else
                {
                    _sHostID = null;
                }
            }
            catch (Exception e)
            {
                _sHostID = null;
            }
        }
        catch (Exception e)
        {
            System.out.println("ConfigIDriver.gatherCurrentConfig:   caught an Exception");
            System.out.println("ConfigIDriver.gatherCurrentConfig: " + e.getMessage());
            System.out.println("ConfigIDriver.gatherCurrentConfig:   returning false");
            return (false);
        }

        // Printed only on full success; a failure returns before this line.
        System.out.println("    Finished gathering the current configuration");

        return (true);
    }
    
    /**
     * Check if SSL/TLS Support feature is enabled.
     * If emailService.properties exists then assume that SSL/TLS Support is already enabled.
     * @return boolean value to indicate if SSL/TLS Support is already enabled
     */
    private boolean isSSLSupportEnabled () {
    	String sslConfig = _sDocuShareHome + File.separator +
    			"config" + File.separator +
    			"emailService.properties";
    	
    	File file = new File(sslConfig);
    	// Only the file's existence is tested and its contents are not read, so even an empty file
    	// counts as enabled.
    	if (file.exists())
    	 return true;  // indicate SSL/TLS enabled
    	return false;
    }



    /**
     *This method will return the OS name
     *@return return the OS name
     */

    public String serverName() {
        // The test matches os.version exactly, so values such as "6.2.1" or "6.3" fall through to
        // os.name.
        String serverName = "";

        // os.version 6.2 is reported as Windows Server 2012
        if (System.getProperty("os.version").equals("6.2"))
        {
            serverName = "Windows Server 2012" ;
        }
        else {
            // Every other version reports the plain os.name value.
            serverName = System.getProperty("os.name");
        }
        return serverName;
    }

}
