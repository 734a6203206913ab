/*
 * Drives an interactive console session that loads the current DocuShare installation settings
 * from its configuration files, shows them, lets the user confirm or change each value, and writes
 * the result back. runConfig runs the steps in a fixed order. gatherCurrentConfig fills the shared
 * UpdateConfig from Tomcat, JDBC, content store, common, IDOL and Monitor.xml settings, and keeps
 * the DSCommonProperties, MonitorConfig and ContentStore objects in fields. printConfig lists the
 * values and asks whether to go on, refusing when the monitor answers a ping. checkInstanceID
 * warns when no instance id exists, confirmConfig loops over the questions, and updateConfig backs
 * up files and applies the edits. The later steps read fields that only gatherCurrentConfig sets,
 * so it must run first.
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

/**
 * One instance carries a single session. gatherCurrentConfig and confirmConfig fill its fields,
 * and updateConfig consumes them; nothing in the class clears them between calls.
 */
public class ConfigIDriver {
	// fields
	private String _sDocuShareHome = null;

	/**
	 * Central holder for every value that is gathered, shown, edited and finally written. The
	 * constructor creates it and seeds a few defaults, and all the ask/set pairs in confirmConfig
	 * read and write through it.
	 */
	private UpdateConfig _ucConfig = null;

	/**
	 * When true, the methods print breadcrumb lines, and runConfig also publishes the flag as a
	 * system property before doing any work.
	 */
	private boolean _bDebug = false;

	/**
	 * Set by the user's answer in confirmConfig and passed to UpdateConfig.runConfig, so database
	 * settings are only rewritten when the user chose to edit them in this session.
	 */
	private boolean _bDatabase = false;

	/**
	 * Loaded in gatherCurrentConfig and read by printConfig for the version and updates lines;
	 * printConfig dereferences it, so it must not be called before a successful gather.
	 */
	private DSCommonProperties _dscp = null;

	/**
	 * Parsed from config/Monitor.xml in gatherCurrentConfig. printConfig reads platform, restart,
	 * logging and monitor-type data from it, and updateConfig copies the retry, restart and RMI
	 * values back into it and saves.
	 */
	private MonitorConfig _mcConfig = null;

	/**
	 * Filled from DSHostID during gatherCurrentConfig and only ever printed; it stays null when
	 * the lookup throws, so the listing then shows "null".
	 */
	private String _sHostID = null;

	/**
	 * Created lazily by gatherCurrentConfig and reused on later calls. printConfig reads its
	 * additional roots, but only when it is non-null.
	 */
	private ContentStore _csContentStore = null;

	// constructors
	public ConfigIDriver(String sDocuShareHome) throws DSException {
		// The install directory comes first from the system property, so a launcher that already
		// set it needs no argument.
		_sDocuShareHome = System.getProperty("com.cymelia.docushare.install");
		// A non-null argument wins over the property. It is written back into the property so that
		// any later code reading the property sees the same directory.
		if (sDocuShareHome != null) {
			// command line overwrites env
			_sDocuShareHome = sDocuShareHome;
			System.setProperty("com.cymelia.docushare.install",
					_sDocuShareHome);
		} // end if we were overridden at the command line
		// Both sources missing, or an empty path, leaves nowhere to find config files.
		// Construction then fails with a DSException instead of producing a half-usable driver.
		if (_sDocuShareHome == null || _sDocuShareHome.equals("")) {
			throw new DSException(3602,
					"no environmental setup.");
		}// end without DocuShare set up

		// Seeds defaults that gatherCurrentConfig may later overwrite. The process type "0"
		// matches the in-process case there; the IIS port "80" is never asked or changed in this
		// class.
		_ucConfig = new UpdateConfig();
		_ucConfig.setHome(_sDocuShareHome);
		_ucConfig.setProcessType("0");
		_ucConfig.setIISPort("80");
	}// end constructor

	// methods
	public void setDebug(boolean bDebug) {
		_bDebug = bDebug;
	}// end setDebug

	public boolean getDebug() {
		return _bDebug;
	}// end getDebug

	/**
	 * Detects a live installation by connecting to the "monitor" service through DSConnect and
	 * pinging it. Any exception, whether connect, cast or ping, counts as not running, so an
	 * unreachable monitor is treated the same as a stopped one.
	 */
	private static boolean docushareRunning() {
		boolean bRunning = false;

		// Create and install a security manager
		if (System.getSecurityManager() == null) {
			// RMI stubs need a security manager, and setSecurityManager would replace one that is
			// already installed, so a new one is only installed when none exists.
			System.setSecurityManager(new RMISecurityManager());
		}// end System.getSecurityManager

		try {
			// Only whether the connect and ping complete without throwing matters; the ping's
			// argument and result are not inspected.
			MonitorServiceControl monastoreControl = (MonitorServiceControl) DSConnect
					.connect("monitor", 0);
			monastoreControl.pingMonitor("123");

			bRunning = true;
		} catch (Exception e) {
			bRunning = false;
		}

		return bRunning;
	}// end docushareRunning

	/**
	 * Returns false only when gathering, confirming or updating fails. When the user declines at
	 * printConfig or checkInstanceID, or the system is running, it prints "Exit as requested" and
	 * returns true, so callers can tell errors from a deliberate stop.
	 */
	public boolean runConfig() throws IOException {
		if (_bDebug) {
			// Set before gathering starts, so code reached from the gather and update steps can
			// see the debug flag for the whole run.
			System.setProperty("com.cymelia.docushare.install.debug", "true");
		}// end set debugging output

		if (_bDebug) {
			System.out.println("ConfigIDriver.runConfig: gather config");
		}// end breadcrumb
		// Must succeed first, because printConfig and updateConfig dereference _dscp and
		// _mcConfig, which only this step assigns.
		if (!gatherCurrentConfig()) {
			System.out
					.println("\n\nConfigIDriver.runConfig: error gathering the current configuration");
			return false;
		}// end gatherCurrentConfig

		if (_bDebug) {
			System.out.println("ConfigIDriver.runConfig: print current config");
		}// end breadcrumb
		// A false result covers both a "no" answer and a running DocuShare, and in both cases
		// nothing has been changed yet.
		if (!printConfig()) {
			System.out.println("\n\nExit as requested");
			return true;
		}// end ask

		if (_bDebug) {
			System.out.println("ConfigIDriver.runConfig: check instance id");
		}// end breadcrumb
		// Asked only after the listing, so the user sees the configuration before being warned
		// that a new instance id, and with it a new license key, will be created.
		if (!checkInstanceID()) {
			System.out.println("\n\nExit as requested");
			return true;
		}// end ask

		if (_bDebug) {
			System.out.println("ConfigIDriver.runConfig: ask user");
		}// end breadcrumb
		// confirmConfig only returns false on an IOException while reading answers; a user who
		// keeps saying "not happy" stays inside its loop.
		if (!confirmConfig()) {
			System.out
					.println("\n\nConfigIDriver.runConfig: error confirming the configuration");
			return false;
		}// end confirmConfig

		if (_bDebug) {
			System.out
					.println("ConfigIDriver.runConfig: update the config");
		}// end breadcrumb
		// Only reached after every question is confirmed, so files are backed up and rewritten
		// once per session.
		if (!updateConfig()) {
			System.out
					.println("\n\nConfigIDriver.runConfig: error updating the configuration");
			return false;
		}// end updateConfig

		return true;
	}// end runConfig

	/**
	 * Copies every path in CommandLineUtils.backupFileSet to the same path plus ".bak". For
	 * example, /ds/config/Monitor.xml becomes /ds/config/Monitor.xml.bak, overwriting any earlier
	 * backup if copyFile overwrites. An empty set copies nothing.
	 */
	public void backupConfig() {
		Iterator itHashSet = CommandLineUtils.backupFileSet.iterator();
		String bakupFile = null;
		String bakupFileBak = null;
		while (itHashSet.hasNext()) {
			bakupFile = (String) itHashSet.next();
			bakupFileBak = bakupFile + ".bak";
		
			try {
				// A failed copy is reported and skipped rather than stopping the loop, so one
				// unreadable file does not block backups of the others or the update that follows.
				CommandLineUtils.copyFile(bakupFile, bakupFileBak);
				System.out.println("        Config file: "+bakupFile);
				System.out.println("        is backuped to: "+bakupFileBak);
			} catch (Exception e) {
				System.out.println("\n        Backuping configuration file "
						+ bakupFile + " failed. Skipping it!");
			}
		}
		

	}

	/**
	 * Applies the edited values in a fixed order: backup, the UpdateConfig first and second
	 * passes, the amber HTTP port, then Monitor.xml. It returns the AND of the two pass results
	 * when Monitor.xml saves. It returns false when _mcConfig is null or an UpdateConfigException
	 * is caught.
	 */
	public boolean updateConfig() {
		System.out
				.println("\n\n    Backuping the DocuShare configuration -- please wait");
		
		// Backups are taken before any writer runs, so the .bak files hold the pre-update
		// contents.
		backupConfig();

		boolean bUpdate = true;
		System.out
				.println("\n\n    Updating the DocuShare configuration -- please wait");
		try {
			_ucConfig.setDebug(_bDebug);

			if (_bDebug) {
				System.out.println("ConfigIDriver.updateConfig: runConfig");
			}// end breadcrumb
			if (_bDebug) {
				System.out
						.println("      recheck setting rmi host to >"
								+ _ucConfig.getRMIHost() + "<");
			}// end debug
			if (_bDebug) {
				System.out.println("      _bDatabase >" + _bDatabase + "<");
			}// end debug
			// The second argument decides whether database settings are rewritten; it carries the
			// user's choice from confirmConfig.
			bUpdate = _ucConfig.runConfig(false, _bDatabase);

			if (_bDebug) {
				System.out.println("ConfigIDriver.updateConfig: runConfigSecond");
			}// end breadcrumb
			// Using &= keeps the second pass running even when the first reported false, while
			// still making the overall result false.
			bUpdate &= _ucConfig.runConfigSecond(false);

			// Only the "tomcat" entry of the Tomcat map is handed to AmberProperties. In
			// multi-Tomcat mode confirmConfig already copied the overall root, port and DNS name
			// from that entry to the others.
			Hashtable hTmp = _ucConfig.getTomcatConfig().getFullConfig();
			AmberProperties ampTmp = new AmberProperties(null, null,
					(TomcatConfig) hTmp.get("tomcat"), null, -1, null, null);
			ampTmp.updateHttpPortOnly();

			if (_bDebug) {
				System.out
						.println("ConfigIDriver.updateConfig: now a couple of ours");
			}// end breadcrumb
			

			// _mcConfig is only null if gathering failed before Monitor.xml was read. In that case
			// this returns false after the UpdateConfig passes have already run.
			if (_mcConfig == null) {
				return false;
			}
			try {

				// Copies the values confirmed in the session back into Monitor.xml, so the monitor
				// uses the same retry, restart and RMI settings as the other files.
				_mcConfig.setRetryNumber(new Integer(_ucConfig
						.getSystemRMIRetries()));
				_mcConfig.setRestartNumber(new Integer(_ucConfig
						.getSystemRestartTries()));
				_mcConfig.setSystemRestart(_ucConfig.getSystemRestart());
				_mcConfig.setRMIPortNumber(_ucConfig.getRMIPort());
				_mcConfig.setRMIServer(_ucConfig.getRMIHost());
				_mcConfig.save();
				// Once Monitor.xml is saved the method returns here with the combined result of the
				// earlier steps, so the "Finished updating" line below prints only after an
				// UpdateConfigException.
				return bUpdate;
			} catch (MonitorException ue) {
				if (_bDebug) {
					System.out
							.println("ConfigIDriver.updateConfig: caught MonitorException");
				}// end debug
				if (_bDebug) {
					System.out.println("ConfigIDriver.updateConfig: "
							+ ue.getMessage());
				}// end debug
				// Converts the monitor failure into the same exception type the outer catch
				// handles, so a failed Monitor.xml save is reported in the same way and yields
				// false.
				throw new UpdateConfigException(
						"ConfigIDriver.updateConfig: failed to update Monitor.xml");
			}// end catch

		} catch (UpdateConfigException e) {
			System.out
					.println("    Updating the DocuShare configuration -- caught an exception");
			System.out.println("      >" + e.getMessage() + "<\n\n");
			bUpdate = false;
		}// end catch

		System.out
				.println("    Finished updating the DocuShare configuration");

		return bUpdate;
	}// end updateConfig

	/**
	 * Asks every question with the current UpdateConfig value as its default and stores each
	 * answer straight back. If the user is not happy, the whole set is asked again with the new
	 * answers as defaults. It returns true once the user confirms, and false on any IOException.
	 */
	public boolean confirmConfig() {
		System.out
				.println("\n\n    Please confirm or change the following configuration values:");

		// config files affected by each group of questions
		String sTmpConfig = _sDocuShareHome + File.separator + "config"
				+ File.separator;
		// Each array lists the files a group of answers ends up in and is passed with the
		// question. Some groups repeat a file, for example DSCommon.properties for SMTP, cookie
		// support and subscriptions.
		String[] sHostNameFiles = { sTmpConfig + "amber.properties",
				sTmpConfig + "Interact.xml", };// end new String
		String[] sRMIFiles = { sTmpConfig + "Monitor.xml",
				sTmpConfig + "ServicesConfig.xml", };// end new String
		String[] sTomcatFiles = {
				_sDocuShareHome + File.separator
						+ "tomcat" + File.separator + "conf"
						+ File.separator
						+ "server.xml",
				sTmpConfig + "Interact.xml", };// end new String
		String[] sDSConnectFiles = { sTmpConfig + "JDBCPropertyBean.properties", };
		String[] sDSCommonFile = { sTmpConfig + "DSCommon.properties", };
		String[] sDS22CookieFiles = { sTmpConfig + "DSCommon.properties", };
		String[] sIdolFiles = { sTmpConfig + "IndexServerConfig.xml",
				sTmpConfig + "SearchServerConfig.xml", };// end new String

		String[] sFolderQuarentineFiles = { sTmpConfig + "amber.properties", };
		String[] sContentStoreQuarentineFiles = { sTmpConfig + "Monitor.xml", };

		String[] sSMBScanFiles = { sTmpConfig + "amber.properties", };

		String[] sSubscriptionFiles = { sTmpConfig + "DSCommon.properties", };

		int iTmp = 0;
		String sTmp = null;
		boolean bTmp = true;
		boolean bQuestionDone = false;
		// Each pass re-asks everything. Because answers were saved through the setters, a second
		// pass starts from what the user just typed rather than from the files.
		while (!bQuestionDone) {
			try {
				// Reset so that a value from the previous pass or question cannot leak into the
				// next one.
				sTmp = null;
				iTmp = 0;
				sTmp = CommandLineUtils.askQuestionString("Host DNS name",
						_ucConfig.getHostName(), sHostNameFiles);
				_ucConfig.setHostName(sTmp);

				sTmp = CommandLineUtils.askQuestionPort("RMI port number",
						_ucConfig.getRMIPort(), true, sRMIFiles);
				_ucConfig.setRMIPort(sTmp);

				sTmp = CommandLineUtils.askQuestionString("RMI host",
						_ucConfig.getRMIHost(), sRMIFiles);
				if (_bDebug) {
					System.out.println("setting rmi host to >" + sTmp + "<");
				}// end debug
				_ucConfig.setRMIHost(sTmp);
				if (_bDebug) {
					System.out
							.println("recheck setting rmi host to >"
									+ _ucConfig.getRMIHost() + "<");
				}// end debug

				// The map holds one TomcatConfig per Tomcat, and the loop asks the same
				// per-instance questions for each one. The directory header is only printed when
				// there is more than one instance, to tell them apart.
				Hashtable hTmp = _ucConfig.getTomcatConfig().getFullConfig();
				Enumeration eTmp = hTmp.elements();
				while (eTmp.hasMoreElements()) {
					TomcatConfig tcTmp = (TomcatConfig) eTmp.nextElement();
					if (hTmp.size() > 1) {
						System.out.println("      For Tomcat at "
								+ tcTmp.getDir());
					}// end for one verbage
					// Asks whether the HTTP connector is on. The port question, and the chunking
					// question for version "4.x" only, follow only when it is on, so a disabled
					// connector keeps its old port.
					bTmp = CommandLineUtils.askQuestionOnOff(
							"Tomcat http port", tcTmp.getHTTP(), sTomcatFiles);
					tcTmp.setHTTP(bTmp);
					if (bTmp) {

						sTmp = CommandLineUtils.askQuestionPort(
								"Tomcat http port number",
								tcTmp.getHTTPPort(), true, sTomcatFiles);
						tcTmp.setHTTPPort(sTmp);

						if (tcTmp.getVersion().equals("4.x")) {
							if (_bDebug) {
								System.out
										.println("    Tomcat version 4 - chunking questions");
							}// end debug
							bTmp = CommandLineUtils.askQuestionOnOff(
									"Tomcat http chunked",
									tcTmp.getHTTPChunk(), sTomcatFiles);
							tcTmp.setHTTPChunck(bTmp);
						} else {
							if (_bDebug) {
								System.out
										.println("    Tomcat version 5 - no chunking questions");
							}// end debug

						}// end if tomcat 4
					}// end bTmp
					// Same pattern as HTTP for the bridge connector: the on/off answer decides
					// whether the bridge port and, for Tomcat "4.x", bridge chunking are asked.
					bTmp = CommandLineUtils.askQuestionOnOff(
							"Tomcat bridge port",
							tcTmp.getBridge(), sTomcatFiles);
					tcTmp.setBridge(bTmp);
					if (bTmp) {

						sTmp = CommandLineUtils.askQuestionPort(
								"Tomcat bridge port number",
								tcTmp.getBridgePort(), true, sTomcatFiles);
						tcTmp.setBridgePort(sTmp);

						if (tcTmp.getVersion().equals("4.x")) {
							if (_bDebug) {
								System.out
										.println("    Tomcat version 4 - chunking questions");
							}// end debug
							bTmp = CommandLineUtils.askQuestionOnOff(
									"Tomcat bridge chunked",
									tcTmp.getBridgeChunk(), sTomcatFiles);
							tcTmp.setBridgeChunk(bTmp);
						} else {
							if (_bDebug) {
								System.out
										.println("    Tomcat version 5 - no chunking questions");
							}// end debug

						}// end if tomcat 4

					}// end bTmp

					// The shutdown port and the JVM route are asked for every instance, whether or
					// not its connectors are enabled.
					sTmp = CommandLineUtils.askQuestionPort(
							"Tomcat server port number", tcTmp
									.getServerShutdownPort(), true,
							sTomcatFiles);
					tcTmp.setServerShutdownPort(sTmp);

					sTmp = CommandLineUtils.askQuestionString(
							"Tomcat jvm route", tcTmp.getJVMRoute(),
							sTomcatFiles);
					tcTmp.setJVMRoute(sTmp);

				}// end while more tomcats

				// With several Tomcats, the shared root, subscription port and DNS name are asked
				// once on the entry keyed "tomcat" and then copied to the rest. For example, with
				// entries "tomcat" and "tomcat2", "tomcat2" receives the root just entered.
				if (hTmp.size() > 1) {
					sTmp = CommandLineUtils.askQuestionString(
							"Overall Tomcat DocuShare root",
							((TomcatConfig) hTmp.get("tomcat"))
									.getCurrentRoot(), sTomcatFiles);
					((TomcatConfig) hTmp.get("tomcat")).setNewRoot(sTmp);

					// The subscription port is tagged with amber.properties, the same file list as
					// the scan questions, and gatherCurrentConfig fills it from the amber HTTP
					// port.
					sTmp = CommandLineUtils.askQuestionPort(
							"Overall Subscription port number",
							((TomcatConfig) hTmp.get("tomcat"))
									.getSubScriptPort(), false, sSMBScanFiles);
					((TomcatConfig) hTmp.get("tomcat"))
							.setSubScriptPort(sTmp);

					((TomcatConfig) hTmp.get("tomcat"))
							.setHostDNSName(_ucConfig.getHostName());

					sTmp = CommandLineUtils.askQuestionStringArray(
							"Overall HTTP Protocol Types",
							"Please select HTTP Protocol type",
							_ucConfig.getHTTPProtocol(), new String[] { "http",
									"https" }, false);
					_ucConfig.setHTTPProtocol(sTmp);

					// Second pass over the map that copies the overall values from the "tomcat"
					// entry into every other entry. The "tomcat" entry itself is skipped because
					// it is the source.
					eTmp = hTmp.elements();
					while (eTmp.hasMoreElements()) {
						TomcatConfig tcTmp = (TomcatConfig) eTmp.nextElement();
						if (!tcTmp.getDir().equals("tomcat")) {
							TomcatConfig tcOverAll = (TomcatConfig) hTmp
									.get("tomcat");
							tcTmp.setNewRoot(tcOverAll.getNewRoot());
							tcTmp.setSubScriptPort(tcOverAll.getSubScriptPort());
							tcTmp.setHostDNSName(tcOverAll.getHostDNSName());
						}
					}// end while

				} else {
					// Single-Tomcat mode asks the same values as the overall branch but sets them
					// only on the "tomcat" entry, with no propagation step.
					sTmp = CommandLineUtils.askQuestionString(
							"Tomcat DocuShare root",
							((TomcatConfig) hTmp.get("tomcat"))
									.getCurrentRoot(), sTomcatFiles);
					((TomcatConfig) hTmp.get("tomcat")).setNewRoot(sTmp);

					sTmp = CommandLineUtils.askQuestionPort(
							"Subscription port number",
							((TomcatConfig) hTmp.get("tomcat"))
									.getSubScriptPort(), false, sSMBScanFiles);
					((TomcatConfig) hTmp.get("tomcat"))
							.setSubScriptPort(sTmp);

					((TomcatConfig) hTmp.get("tomcat"))
							.setHostDNSName(_ucConfig.getHostName());

					sTmp = CommandLineUtils.askQuestionStringArray(
							"Overall HTTP Protocol Types",
							"Please select HTTP Protocol type",
							_ucConfig.getHTTPProtocol(), new String[] { "http",
									"https" }, false);
					_ucConfig.setHTTPProtocol(sTmp);

				}// end in one config file mode

				// Database questions are opt-in and default to no. The answer is kept in
				// _bDatabase, so runConfig later leaves database settings alone unless the user
				// asked to edit them.
				_bDatabase = CommandLineUtils.askQuestionBoolean(
						"Do you want to update your database configuraiton",
						false);

				if(_bDatabase){
					sTmp = CommandLineUtils.askQuestionStringArray(
							"Database types", "Please select Database type",
							_ucConfig.getDataBaseType(),
							DSMainConstants.DATABASE_TYPES, false,
							sDSConnectFiles);
					_ucConfig.setDataBaseType(sTmp);
	
					sTmp = CommandLineUtils
							.askQuestionString("Database host", _ucConfig
									.getDataBaseHost(), sDSConnectFiles);
					_ucConfig.setDataBaseHost(sTmp);
	
					sTmp = CommandLineUtils.askQuestionPort(
							"Database port number", _ucConfig.getDataBasePort(),
							false, sDSConnectFiles);
					_ucConfig.setDataBasePort(sTmp);
	
					iTmp = CommandLineUtils.askQuestionInt(
							"Database link chunk size",
							_ucConfig.getLinkChunkSize(), sDSConnectFiles);
					_ucConfig.setLinkChunkSize(iTmp);
	
					iTmp = CommandLineUtils.askQuestionInt(
							"Database search result chunk size",
							_ucConfig.getSearchResultChunkSize(), sDSConnectFiles);
					_ucConfig.setSearchResultChunkSize(iTmp);
	
					sTmp = CommandLineUtils.askQuestionString(
							"Database user", _ucConfig.getDataBaseUser(),
							sDSConnectFiles);
					_ucConfig.setDataBaseUser(sTmp);
	
					sTmp = CommandLineUtils.askQuestionPassword(
							"Database password", _ucConfig
									.getDataBasePassword(), sDSConnectFiles);
					_ucConfig.setDataBasePassword(sTmp);
	
					sTmp = CommandLineUtils.askQuestionString("Database name",
							_ucConfig.getDataBaseName(), sDSConnectFiles);
					_ucConfig.setDataBaseName(sTmp);
	
					// Oracle alone is asked SID, tablespace and indexspace. Every other type has
					// tablespace and indexspace cleared to empty strings, so values from an
					// earlier Oracle setup are not carried over.
					if (_ucConfig.getDataBaseType().equals("Oracle")) {
						sTmp = CommandLineUtils.askQuestionString("Database SID",
								_ucConfig.getDataBaseSID(), sDSConnectFiles);
						_ucConfig.setDataBaseSID(sTmp);
	
						sTmp = CommandLineUtils.askQuestionString(
								"Database Tablespace", _ucConfig
										.getDataBaseTablespace());
						_ucConfig.setDataBaseTablespace(sTmp);
	
						sTmp = CommandLineUtils.askQuestionString(
								"Database Indexspace", _ucConfig
										.getDataBaseIndexspace());
						_ucConfig.setDataBaseIndexspace(sTmp);
	
					} else {
						_ucConfig.setDataBaseTablespace("");
						_ucConfig.setDataBaseIndexspace("");
	
					}
	
					if (_ucConfig.getDataBaseType().equals("DB2")) {
	
					}
	
					// For SQLServer and MSDE the named-instance question defaults to yes when an
					// instance name is already stored. Answering no stores null, which printConfig
					// then reports as not a named instance.
					if (_ucConfig.getDataBaseType().equals("SQLServer")
							|| _ucConfig.getDataBaseType().equals("MSDE")) {
						sTmp = "";
	
						bTmp = false;
						if (_ucConfig.getSQLServerInstance() != null) {
							bTmp = true;
						}// end if we have set
	
						bTmp = CommandLineUtils.askQuestionBoolean(
								"Database is a named instance", bTmp,
								sDSConnectFiles);
	
						if (bTmp) {
							sTmp = CommandLineUtils.askQuestionString(
									"Database instance name", _ucConfig
											.getSQLServerInstance(),
									sDSConnectFiles);
						} else {
							sTmp = null;
						}// end if bTmp
						_ucConfig.setSQLServerInstance(sTmp);
						sTmp = "";
					}
	
					// The driver class is chosen from the type just selected; SQLServer and MSDE
					// share one driver. A type outside this list leaves the class as null.
					if (_ucConfig.getDataBaseType().equals("Oracle")) {
						_ucConfig
								.setDataBaseClass("com.cymelia.docushare.jdbc.oracle.OracleDriver");
					} else if (_ucConfig.getDataBaseType().equals("SQLServer")) {
						_ucConfig
								.setDataBaseClass("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
					} else if (_ucConfig.getDataBaseType().equals("MSDE")) {
						_ucConfig
								.setDataBaseClass("com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
					} else if (_ucConfig.getDataBaseType().equals("PostgreSQL")) {
						_ucConfig.setDataBaseClass("org.postgresql.Driver");
					} else if (_ucConfig.getDataBaseType().equals("MySQL")) {
						_ucConfig.setDataBaseClass("com.mysql.jdbc.Driver");
	
					} else if (_ucConfig.getDataBaseType().equals("DB2")) {
						_ucConfig.setDataBaseClass("com.ibm.db2.jcc.DB2Driver");
					} else {
						_ucConfig.setDataBaseClass(null);
					}// end if we know the db type
				}//end if we config db
				
				// From here on, questions are asked on every pass whether or not the database
				// block ran.
				sTmp = CommandLineUtils.askQuestionString("DocuShare SMTP server",
						_ucConfig.getSTMPServer(), sDSCommonFile);
				_ucConfig.setSMTPServer(sTmp);

				sTmp = CommandLineUtils.askQuestionPort(
						"DocuShare SMTP server port", _ucConfig.getSTMPPort(),
						false, sDSCommonFile);
				_ucConfig.setSMTPPort(sTmp);

				sTmp = CommandLineUtils.askQuestionString(
						"DocuShare admin email address", _ucConfig
								.getAdminEmail(), sDSCommonFile);
				_ucConfig.setAdminEmail(sTmp);

				bTmp = CommandLineUtils.askQuestionOnOff(
						"DocuShare 2.2 cookie support", _ucConfig
								.getDS22Cookie(), sDS22CookieFiles);
				_ucConfig.setDS22Cookie(bTmp);				

				sTmp = CommandLineUtils.askQuestionPort("IDOL Dish Server port",
						_ucConfig.getdishPort(), true, sIdolFiles);
				_ucConfig.setdishPort(sTmp);

				sTmp = CommandLineUtils.askQuestionPort(
						"IDOL Dish Server svc port",
						_ucConfig.getdishSvcPort(), true, sIdolFiles);
				_ucConfig.setdishSvcPort(sTmp);

				sTmp = CommandLineUtils.askQuestionPort(
						"IDOL Server aci port", _ucConfig.getaciPort(),
						true, sIdolFiles);
				_ucConfig.setaciPort(sTmp);

				// the search port follows the aci port
				_ucConfig.setsearchPort(sTmp);

				sTmp = CommandLineUtils.askQuestionPort(
						"IDOL Server ndx port", _ucConfig.getndxPort(),
						true, sIdolFiles);
				_ucConfig.setndxPort(sTmp);

				sTmp = CommandLineUtils.askQuestionPort(
						"IDOL Server svc port", _ucConfig.getidolSvcPort(),
						true, sIdolFiles);
				_ucConfig.setidolSvcPort(sTmp);

				// the search svc port follows the idol svc port
				_ucConfig.setsearchSvcPort(sTmp);

				sTmp = CommandLineUtils.askQuestionPort(
						"IDOL FSF Server port", _ucConfig.getfsfPort(),
						true, sIdolFiles);
				_ucConfig.setfsfPort(sTmp);

				sTmp = CommandLineUtils.askQuestionPort(
						"IDOL FSF Server svc port", _ucConfig.getfsfSvcPort(),
						true, sIdolFiles);
				_ucConfig.setfsfSvcPort(sTmp);

				sTmp = CommandLineUtils.askQuestionString(
						"IDOL Dish Server Hostname", _ucConfig.getdishHost(),
						sIdolFiles);
				_ucConfig.setdishHost(sTmp);

				sTmp = CommandLineUtils.askQuestionString(
						"IDOL Server Hostname", _ucConfig.getidolHost(),
						sIdolFiles);
				_ucConfig.setidolHost(sTmp);

				sTmp = CommandLineUtils.askQuestionString(
						"IDOL FSF Server Hostname", _ucConfig.getfsfHost(),
						sIdolFiles);
				_ucConfig.setfsfHost(sTmp);

				sTmp = CommandLineUtils.askQuestionString(
						"IDOL Search Server Hostname", _ucConfig
								.getsearchHost(), sIdolFiles);
				_ucConfig.setsearchHost(sTmp);

				sTmp = CommandLineUtils.askQuestionString(
						"IDOL Server installdir", _ucConfig
								.getIDOLInstallDir(), sIdolFiles);
				_ucConfig.setIDOLInstallDir(sTmp);

				// The Interact setting is read from Monitor.xml's Sparrow status during gathering,
				// which is why its question is tagged with the Monitor.xml file list.
				bTmp = CommandLineUtils.askQuestionBoolean(
						"Interact enabled", _ucConfig.getSparrow(),
						sContentStoreQuarentineFiles);
				_ucConfig.setSparrow(bTmp);

				bTmp = CommandLineUtils.askQuestionBoolean(
						"SMB Scan enabled", _ucConfig.getSMBScan(), sFolderQuarentineFiles);
				_ucConfig.setSMBScan(bTmp);

				// FTP scanning is only offered when lib/dsftp.jar is present under the install
				// directory. Without it the flag is forced off, so a stored FTP setting cannot
				// survive once the jar is gone.
				if ((new File(_sDocuShareHome + File.separator + "lib" + File.separator
						+ "dsftp.jar")).exists()) {
					bTmp = CommandLineUtils.askQuestionBoolean(
							"FTP Scan enabled", _ucConfig.getFTPScan(),
							sFolderQuarentineFiles);
					_ucConfig.setFTPScan(bTmp);
				} else {
					_ucConfig.setFTPScan(false);

				}// end if dsftp exists


				// Derives the scan type from the two flags: both on gives 2, SMB only gives 1, FTP
				// only gives 0, and neither gives 3. For example, SMB yes with no dsftp.jar always
				// yields 1. The four branches cover every combination.
				if (_ucConfig.getSMBScan() && _ucConfig.getFTPScan()) {
					_ucConfig.setScanType(2);
				} else if (_ucConfig.getSMBScan()
						&& !_ucConfig.getFTPScan()) {
					_ucConfig.setScanType(1);
				} else if (!_ucConfig.getSMBScan()
						&& _ucConfig.getFTPScan()) {
					_ucConfig.setScanType(0);
				} else if (!_ucConfig.getSMBScan()
						&& !_ucConfig.getFTPScan()) {
					_ucConfig.setScanType(3);
				}// end if setting scan type

				bTmp = CommandLineUtils.askQuestionBoolean(
						"Subscription enabled", _ucConfig.getSubscriptions(),
						sSubscriptionFiles);
				_ucConfig.setSubscriptions(bTmp);

				// These three monitor values are not written by the UpdateConfig passes;
				// updateConfig copies them into Monitor.xml explicitly.
				iTmp = CommandLineUtils.askQuestionInt(
						"System RMI retry count", _ucConfig
								.getSystemRMIRetries());
				_ucConfig.setSystemRMIRetries(iTmp);

				iTmp = CommandLineUtils.askQuestionInt(
						"System restart count", _ucConfig
								.getSystemRestartTries());
				_ucConfig.setSystemRestartTries(iTmp);

				bTmp = CommandLineUtils.askQuestionBoolean(
						"System restart on failure", _ucConfig
								.getSystemRestart());
				_ucConfig.setSystemRestart(bTmp);

				// Defaults to yes. Any other answer sends the loop back to the first question.
				bQuestionDone = CommandLineUtils.askQuestionBoolean(
						"\n      Are you happy with your configuration", true);
			} catch (IOException ioe) {
				// The caller treats this false as a failure and stops before anything is backed up
				// or written.
				System.out.println("    caught an IOException - returning false");
				return false;
			}// end catch
		}// end while bQuestionDone

		return true;

	}// end confirmConfig

	/**
	 * Prints the gathered values, then returns the user's answer to whether to update. It returns
	 * false without asking when the monitor answers a ping, and false on an IOException. It needs
	 * _dscp and _mcConfig from gatherCurrentConfig.
	 */
	public boolean printConfig() {
		try {
		System.out
				.println("\n\n    The current DocuShare configuration:\n");

		// Version and updates come from the DSCommonProperties kept by gathering. The updates line
		// is skipped when the value is null or empty.
		String sVersion = _dscp.getCurrentVersion();
		String sUpdates = _dscp.getCurrentUpdates();
		System.out.println("      Current version                   = "
				+ sVersion);
		if (sUpdates != null && !sUpdates.equals("")) {
			System.out
					.println("       Current updates                  = >"
							+ sUpdates + "<");
		}// end if the updates exist
		System.out.println("      Host DNS name                     = "
				+ _ucConfig.getHostName());
		System.out.println("      RMI port number                   = "
				+ _ucConfig.getRMIPort());
		System.out.println("      RMI host                          = "
				+ _ucConfig.getRMIHost());

		// Mirrors the question loop in confirmConfig: per-instance lines for each Tomcat, chunking
		// only for "4.x", then overall or single values from the "tomcat" entry.
		Hashtable hTmp = _ucConfig.getTomcatConfig().getFullConfig();
		Enumeration eTmp = hTmp.elements();
		while (eTmp.hasMoreElements()) {
			TomcatConfig tcTmp = (TomcatConfig) eTmp.nextElement();
			if (hTmp.size() > 1) {
				System.out
						.println("      For tomcat at " + tcTmp.getDir());
			}// end for one verbage

			if (tcTmp.getHTTP()) {
				System.out
						.println("      Tomcat http port (on)             = "
								+ tcTmp.getHTTPPort());
			} else {
				System.out.println("      Tomcat http port (off)");
			}// end if setting http
			if (tcTmp.getVersion().equals("4.x")) {
				System.out
						.println("      Tomcat http chunked               = "
								+ tcTmp.getHTTPChunk());
			}// end if tomcat 4

			if (tcTmp.getBridge()) {
				System.out
						.println("      Tomcat bridge port (on)           = "
								+ tcTmp.getBridgePort());
			} else {
				System.out.println("      Tomcat bridge port (off)");
			}// end if setting bridge
			if (tcTmp.getVersion().equals("4.x")) {
				System.out
						.println("      Tomcat bridge chunked             = "
								+ tcTmp.getBridgeChunk());
			}// end if tomcat 4

			System.out
					.println("      Tomcat server port number         = "
							+ tcTmp.getServerShutdownPort());

			System.out.println("      Tomcat jvm route                  = "
					+ tcTmp.getJVMRoute());

		}// end while more tomcats
		if (hTmp.size() > 1) {
			System.out
					.println("      Overall Tomcat DocuShare root     = "
							+ ((TomcatConfig) hTmp.get("tomcat"))
									.getCurrentRoot());
			System.out
					.println("      Overall Subscription port number  = "
							+ ((TomcatConfig) hTmp.get("tomcat"))
									.getSubScriptPort());
			System.out.println("      Overall HTTP Protocol             = "
					+ _ucConfig.getHTTPProtocol());

		} else {
			System.out
					.println("      Tomcat DocuShare root             = "
							+ ((TomcatConfig) hTmp.get("tomcat"))
									.getCurrentRoot());
			System.out
					.println("      Subscription port number          = "
							+ ((TomcatConfig) hTmp.get("tomcat"))
									.getSubScriptPort());
			System.out.println("      HTTP Protocol                     = "
					+ _ucConfig.getHTTPProtocol());

		}// end in one config file mode
		System.out.println("      Database host                     = "
				+ _ucConfig.getDataBaseHost());
		System.out.println("      Database port number              = "
				+ _ucConfig.getDataBasePort());
		System.out.println("      Database link chunk size          = "
				+ _ucConfig.getLinkChunkSize());
		System.out.println("      Database search result chunk size = "
				+ _ucConfig.getSearchResultChunkSize());
		System.out.println("      Database user                     = "
				+ _ucConfig.getDataBaseUser());
		System.out.println("      Database name                     = "
				+ _ucConfig.getDataBaseName());

		// As in confirmConfig, Oracle-only values are shown only for Oracle, and the
		// named-instance line for SQLServer and MSDE is derived from whether an instance name is
		// non-null.
		if (_ucConfig.getDataBaseType().equals("Oracle")) {
			System.out.println("      Database SID                      = "
					+ _ucConfig.getDataBaseSID());
			System.out.println("      Database Tablespace               = "
					+ _ucConfig.getDataBaseTablespace());
			System.out.println("      Database Indexspace               = "
					+ _ucConfig.getDataBaseIndexspace());

		}// end if Oracle

		if (_ucConfig.getDataBaseType().equals("DB2")) {

		}

		if (_ucConfig.getDataBaseType().equals("SQLServer")
				|| _ucConfig.getDataBaseType().equals("MSDE")) {
			boolean bTmp = false;
			if (_ucConfig.getSQLServerInstance() != null) {
				bTmp = true;
			}// end if we have set

			System.out
					.println("      Database is a named instance      = "
							+ bTmp);
			if (bTmp) {
				System.out
						.println("      Database instance name        = "
								+ _ucConfig.getSQLServerInstance());
			}// end if bTmp
		}// end if SQL Server
		System.out.println("      DocuShare SMTP server             = "
				+ _ucConfig.getSTMPServer());
		System.out.println("      DocuShare SMTP server port        = "
				+ _ucConfig.getSTMPPort());
		System.out.println("      DocuShare admin email address     = "
				+ _ucConfig.getAdminEmail());		
		System.out.println("      DocuShare 2.2 cookie support      = "
				+ _ucConfig.getDS22Cookie());

		System.out
				.println("      IDOL Dish Server port             = "
						+ _ucConfig.getdishPort());
		System.out
				.println("      IDOL Dish Server svc port         = "
						+ _ucConfig.getdishSvcPort());
		System.out
				.println("      IDOL Server aci port              = "
						+ _ucConfig.getaciPort());
		System.out
				.println("      IDOL Server ndx port              = "
						+ _ucConfig.getndxPort());
		System.out
				.println("      IDOL Server svc port              = "
						+ _ucConfig.getidolSvcPort());
		System.out
				.println("      IDOL FSF Server port              = "
						+ _ucConfig.getfsfPort());
		System.out
				.println("      IDOL FSF Server svc port          = "
						+ _ucConfig.getfsfSvcPort());
		System.out.println("      IDOL Dish Server Hostname         = "
				+ _ucConfig.getdishHost());
		System.out.println("      IDOL Server Hostname              = "
				+ _ucConfig.getidolHost());
		System.out.println("      IDOL FSF Server Hostname          = "
				+ _ucConfig.getfsfHost());
		System.out.println("      IDOL Search Server Hostname       = "
				+ _ucConfig.getsearchHost());
		System.out.println("      IDOL Server installdir            = "
				+ _ucConfig.getIDOLInstallDir());
		System.out.println("      Interact enabled                  = "
				+ _ucConfig.getSparrow());
		System.out.println("      SMB Scan enabled                  = "
				+ _ucConfig.getSMBScan());
		// FTP scan is only shown when dsftp.jar is installed
		if ((new File(_sDocuShareHome + File.separator + "lib" + File.separator
				+ "dsftp.jar")).exists()) {
			System.out.println("      FTP Scan enabled                  = "
					+ _ucConfig.getFTPScan());
		}// end if dsftp exists
		System.out.println("      Subscription enabled              = "
				+ _ucConfig.getSubscriptions());
		System.out.println("      System RMI retry count            = "
				+ _ucConfig.getSystemRMIRetries());
		System.out.println("      System restart count              = "
				+ _ucConfig.getSystemRestartTries());

		// Host id, OS name and the monitor lines are display-only; confirmConfig never asks about
		// them.
		System.out.println("      Host id                           = "
				+ _sHostID);
		System.out
				.println("      Host system platform              = "
						+ System.getProperty("os.name"));
		System.out.println("      Host platform                     = "
				+ _mcConfig.getPlatform());
		System.out.println("      Restart on failure                = "
				+ _mcConfig.getSystemRestart());
		System.out.println("      Logging level                     = "
				+ _mcConfig.getLoggingLevel().toString());
		// The numeric monitor type is passed back into monitorType to get its printable form. Type
		// 1 also shows the primary monitor's RMI host and port.
		System.out
				.println("      Monitor type                      = "
						+ _mcConfig.monitorType(_mcConfig.monitorType()));
		if (_mcConfig.monitorType() == 1) {
			System.out.println("      Primary Monitor                   = "
					+ _mcConfig.getPrimaryRMIHost() + ":"
					+ _mcConfig.getPrimaryRMIPort());
		}// end if monitor type is secondary
		System.out.println("      Additional roots enabled          = "
				+ _ucConfig.getAdditionalRoots());
		// Additional roots are listed from the ContentStore kept by gathering. Labels count from 1
		// while getRoot is indexed from 0, so with 3 roots the lines are 1, 2 and 3 for getRoot(0)
		// to getRoot(2).
		if (_ucConfig.getAdditionalRoots()) {

			int x = 0;
			int iRoots = _ucConfig.getNumberAdditionalRoots();
			ContentStoreRoot root = null;
			String sTmp = null;
			if (_csContentStore != null) {
				for (x = 0; x < iRoots; x++) {
					root = _csContentStore.getRoot(x);
					sTmp = "           Additional root ";
					if (x < 10) {
						// add space to line up double digits
						sTmp += " ";
					}// end if single digit
					System.out.println(sTmp + (x + 1) + " location  = "
							+ root.getLocation());
					System.out.println(sTmp + (x + 1) + " size (B)  = "
							+ root.getSize());
				}// end for x
			}// end if we have a csContent
		}// end if we have additional roots

		// The running check comes after the listing, so the user can still view the configuration
		// of a live system but is not offered changes to it.
		if (docushareRunning()) {
			System.out
					.println("\n\n    Docushare running .. no environment updates allowed\n\n");
			return false;
		} else {
			// Defaults to yes; this answer becomes printConfig's result and decides whether
			// runConfig continues.
			return CommandLineUtils.askQuestionBoolean(
					"\n    Would you want to update the configuration?", true);
		}// end if we don't ask for updates

		} catch (IOException ioe) {
			System.out.println("    caught an IOException - returning false");
			return false;
		}// end catch
	}// end printConfig

	/**
	 * Reads a fresh DSCommonProperties rather than the one kept in _dscp. It returns true without
	 * asking when an instance id exists, and otherwise returns the user's choice after the license
	 * warning. An IOException is reported and then rethrown to runConfig's caller.
	 */
	public boolean checkInstanceID() throws IOException {
		try {
			DSCommonProperties dscp = new DSCommonProperties(_sDocuShareHome);
			String sInstanceID = dscp.getInstanceID();
			if (_bDebug) {
				System.out.println("ConfigIDriver.checkInstanceID: >"
						+ sInstanceID + "<");
			}
			// A null id and an empty id are treated the same: both lead to the warning that
			// continuing will create a new id.
			if (sInstanceID == null || sInstanceID.equals("")) {
				// no instance id yet: warn and let the user decide

				System.out
						.println("\n\n    Your current configuration does not include an instance id.");
				System.out
						.println("    Continuing with this configuration tool will create a new instance id.");
				System.out
						.println("    This change will require a new license key.");
				// Defaults to yes, so pressing through the prompts continues with the update.
				return CommandLineUtils
						.askQuestionBoolean(
								"\n     Would you like to continue", true);
			} else {
				return true;
			}// end if we need to reset ...

		} catch (IOException ioe) {
			System.out
					.println("ConfigIDriver.checkInstanceID:   caught an Exception");
			System.out.println("ConfigIDriver.checkInstanceID: "
					+ ioe.getMessage());
			System.out
					.println("ConfigIDriver.checkInstanceID:   returning false");
			// Rethrown rather than turned into false, so runConfig's IOException reaches its
			// caller instead of being reported as "Exit as requested".
			throw ioe;
		}// end catch

	}// end checkInstanceID

	/**
	 * Loads every setting the session can show or change into _ucConfig, and keeps _dscp,
	 * _mcConfig and _csContentStore for later steps. It returns true on success. Any exception
	 * outside the host-id lookup is printed and turns into false, leaving whatever was already set
	 * in place.
	 */
	public boolean gatherCurrentConfig() {
		System.out
				.println("\n\n    Gathering the current configuration -- please wait");

		try {

			// The Tomcat object is handed to UpdateConfig whole, so the TomcatConfig entries
			// edited in confirmConfig are the same ones updateConfig later reads back.
			Tomcat t = new Tomcat(_sDocuShareHome);

			Hashtable hTmp = t.getFullConfig();
			// Constructed with no arguments of its own to read the current amber values. Its root,
			// DNS name and HTTP port are copied into every Tomcat entry as current root, DNS name
			// and subscription port.
			AmberProperties ampTmp = new AmberProperties(null, null, null,
					null, -1, null, null);// end new AmberProperties
			Enumeration eTmp = hTmp.elements();
			while (eTmp.hasMoreElements()) {
				TomcatConfig tcTmp = (TomcatConfig) eTmp.nextElement();
				tcTmp.setCurrentRoot(ampTmp.getDocuShareRoot());
				tcTmp.setHostDNSName(ampTmp.getHostDNSName());
				tcTmp.setSubScriptPort(ampTmp.getHTTPPort());
			}// end while more tomcats

			// tomcat and host dns name
			_ucConfig.setHostName(ampTmp.getHostDNSName());
			_ucConfig.setTomcatConfig(t);
			
			// http protocol
			_ucConfig.setHTTPProtocol(ampTmp.getHTTPProtocol());		

			// db
			JDBCProperties jdbcTmp = new JDBCProperties(_sDocuShareHome);
			_ucConfig.setDataBaseClass(jdbcTmp.getClass().toString());
			_ucConfig.setDataBaseHost(jdbcTmp.getHostName());
			_ucConfig.setDataBaseName(jdbcTmp.getDataBaseName());
			_ucConfig.setDataBasePassword(jdbcTmp.getPassword());
			_ucConfig.setDataBasePort(jdbcTmp.getPort());
			_ucConfig.setDataBaseSID(jdbcTmp.getSID());
			_ucConfig.setOracleDriverType(jdbcTmp.getOracleDriverType());
			_ucConfig.setDataBaseType(jdbcTmp.getType());
			_ucConfig.setDataBaseUser(jdbcTmp.getUser());
			_ucConfig.setSQLServerInstance(jdbcTmp.getInstance());
			_ucConfig.setLinkChunkSize(jdbcTmp.getLinkChunkSize());
			_ucConfig.setSearchResultChunkSize(jdbcTmp.getSearchResultChunkSize());
			_ucConfig.setDataBaseClass(jdbcTmp.getDatabaseClass());
			_ucConfig.setDataBaseTablespace(jdbcTmp.getDataBaseTablespace());
			_ucConfig.setDataBaseIndexspace(jdbcTmp.getDataBaseIndexspace());

			// content store
			if (_csContentStore == null) {
				// Created only once per driver, so a repeated gather reuses the same ContentStore
				// object.
				_csContentStore = new ContentStore();
			}// end if

			_ucConfig.setContentStore(_csContentStore.location());
			String sTmp = _csContentStore.buckets();
			// Buckets are only set for a non-empty value. A non-numeric value makes the Integer
			// constructor throw, which the outer catch turns into a false result.
			if (sTmp != null && !sTmp.equals("")) {
				_ucConfig.setContentStoreBuckets(new Integer(sTmp));
			}

			// root affairs
			boolean bTmp = _csContentStore.additionalRoots();
			_ucConfig.setAdditionalRoots(bTmp);
			// The root count is only read and stored when additional roots are enabled; otherwise
			// UpdateConfig keeps whatever count it had.
			if (bTmp) {
				int x = _csContentStore.roots();
				_ucConfig.setNumberAdditionalRoots(x);
			}// end if we should add them

			// common properties
			_dscp = new DSCommonProperties(_sDocuShareHome);

			// Kept in _dscp because printConfig later reads the current version and updates from
			// this same object.
			_ucConfig.setAdminEmail(_dscp.getAdminEmail());
			_ucConfig.setDS22Cookie(_dscp.getDS22CookiesSupport());
			_ucConfig.setSMTPServer(_dscp.getSMTP_HOST());
			_ucConfig.setSMTPPort(_dscp.getSMTP_PORT());
			_ucConfig.setSubscriptions(_dscp.getEnabledSubscriptions());
			_ucConfig.setThreePermissionMode(_dscp.getThreePermissionMode());

			// idol servers

			String idolHome = _sDocuShareHome+File.separator+"IDOLServer";
			// Ports and the main IDOL hosts come from the IDOLServer directory. The FSF host and
			// install dir are read from the index server config, and the search host from the
			// search server config.
			IdolServerConfig isc = new IdolServerConfig(idolHome);
			IndexServerIdolConfig iic = new IndexServerIdolConfig(_sDocuShareHome);
			SearchServerIdolConfig sic = new SearchServerIdolConfig(
					_sDocuShareHome);

			_ucConfig.setaciPort(isc.getaciPort());
			_ucConfig.setndxPort(isc.getndxPort());
			_ucConfig.setidolSvcPort(isc.getidolSvcPort());
			_ucConfig.setfsfPort(isc.getfsfPort());
			_ucConfig.setfsfSvcPort(isc.getfsfSvcPort());
			_ucConfig.setsearchPort(isc.getsearchPort());
			_ucConfig.setsearchSvcPort(isc.getsearchSvcPort());
			_ucConfig.setdishPort(isc.getdishPort());
			_ucConfig.setdishSvcPort(isc.getdishSvcPort());

			_ucConfig.setidolHost(isc.getidolHost());
			_ucConfig.setfsfHost(iic.getIndexerProperty("FSFServerHost"));
			_ucConfig.setsearchHost(sic.getSearcherProperty("searchHost"));
			_ucConfig.setdishHost(isc.getdishHost());

			_ucConfig.setIDOLInstallDir(iic.getIndexerProperty("installdir"));

			// monitor
			_mcConfig = MonitorConfig.getConfig(_sDocuShareHome
					+ File.separator + "config" + File.separator
					+ "Monitor.xml");

			// Scan flags, scan type, restart and RMI values all come from Monitor.xml.
			// updateConfig writes the restart and RMI values back to the same file through
			// _mcConfig.
			_ucConfig.setSparrow(_mcConfig.getSparrowStatus());
			_ucConfig.setSMBScan(_mcConfig.getScanStatus("smbscan"));
			_ucConfig.setFTPScan(_mcConfig.getScanStatus("ftpscan"));
			_ucConfig.setScanType(_mcConfig.getScanType());

			_ucConfig.setSystemRestartTries(_mcConfig.getRestartNumber());
			_ucConfig.setSystemRMIRetries(_mcConfig.getRetryNumber());
			_ucConfig.setSystemRestart(_mcConfig.getSystemRestart());
			_ucConfig.setRMIHost(_mcConfig.getRMIServer());
			_ucConfig.setRMIPort(_mcConfig.getRMIPortNumber());

			// Maps the monitor's in-process flag to process type "0" when in process and "1"
			// otherwise, replacing the constructor's default.
			if (_mcConfig.getDSServerInProcess()) {
				_ucConfig.setProcessType("0");
			} else {
				_ucConfig.setProcessType("1");
			}// end if process type

			DSHostID uid = null;
			// The host id is optional: any failure here only leaves _sHostID null and does not
			// fail the gather.
			try {
				uid = new DSHostID();
				if (uid != null) {
					_sHostID = uid.getHostID();
				} else {
					_sHostID = null;
				}// end if we have a uniqueid
			} catch (Exception d) {
				_sHostID = null;
			}// end catch

		} catch (Exception e) {
			System.out
					.println("ConfigIDriver.gatherCurrentConfig:   caught an Exception");
			System.out.println("ConfigIDriver.gatherCurrentConfig: "
					+ e.getMessage());
			System.out
					.println("ConfigIDriver.gatherCurrentConfig:   returning false");
			// A false result makes runConfig stop before anything is printed, asked or written.
			return false;
		}// end catch

		System.out.println("    Finished gathering the current configuration");

		return true;

	}// end gatherCurrentConfig
}// end ConfigIDriver.java
