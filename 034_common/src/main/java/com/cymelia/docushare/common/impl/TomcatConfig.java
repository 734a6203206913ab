package com.cymelia.docushare.common.impl;

import java.io.Serializable;

/**
 * Plain holder of Tomcat settings that is passed to TomcatWebXML. Ports and sizes are kept as
 * strings exactly as given, and no range or format is checked here. Every field starts as null or
 * false until a setter runs.
 */
public class TomcatConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Version labels that can be stored through setVersion. The class itself never compares
	 * against them.
	 */
	public final static String	TC_VERSION_4_X = "4.x";
	public final static String	TC_VERSION_5_X = "5.x";
	public final static String	TC_VERSION_6_X = "6.x";

	private String _sHTTPPort = null;
	private String _sSubScriptPort = null;
	private String _sApachePort = null;
	private String _sBridgePort = null;
	private boolean _bBridge = false;
	private boolean _bHTTP = false;
	private boolean _bHTTPChunk = false;
	private boolean _bBridgeChunk = false;
	private boolean _bApache = false;
	private String _sCurrentRoot = null;
	private String _sNewRoot = null;
	private String _sServerShutdownPort = null;
	private String _sSecurityPolicyFile = null;
	private String _sTrustStoreFile = null;
	/**
	 * Stays null until set. TomcatWebXML fills in "128m" when this is null or empty.
	 */
	private String _sTomcatMaxMemory = null;
	/**
	 * Stays null until set. TomcatWebXML fills in "10" when this is null or empty.
	 */
	private String _sTomcatMemPercent = null;
	/**
	 * Both host names are written only by setHostDNSName, so they always change together.
	 */
	private String _sFullHostDNSName = null;
	private String _sHostDNSName = null;
	/**
	 * The host DNS name the configuration had before the current one was set.
	 */
	private String _sPreviousHostDNSName = null;
	private String _sVersion = null;
	private String _sDir = null;
	private String _sJVMRoute = null;

	public TomcatConfig()
	{
	}

	/**
	 * Set JVMRoute
	 *
	 * @param sJVMRoute String
	 */
	 public void setJVMRoute(String sJVMRoute)
	 {
		 _sJVMRoute = sJVMRoute;
	 }

	/**
	 * Get JVMRoute
	 *
	 * @return String
	 */
	 public String getJVMRoute()
	 {
		 return _sJVMRoute;
	 }

	/**
	 * Set Version
	 *
	 * @param sVersion String
	 */
	 public void setVersion(String sVersion)
	 {
		 _sVersion = sVersion;
	 }

	/**
	 * Get Version
	 *
	 * @return String
	 */
	 public String getVersion()
	 {
		 return _sVersion;
	 }

	/**
	 * set Dir
	 *
	 * @param sDir String
	 */
	 public void setDir(String sDir)
	 {
		 _sDir = sDir;
	 }

	/**
	 * getDir
	 *
	 * @return String
	 */
	 public String getDir()
	 {
		 return _sDir;
	 }

	/**
	 * Security Policy File (policy file for VM)
	 */

	/**
	 * Set SecurityPolicyFile
	 *
	 * @param sSecurityPolicyFile String
	 */
	public void setSecurityPolicyFile(String sSecurityPolicyFile)
	{
		_sSecurityPolicyFile = sSecurityPolicyFile;
	}

	/**
	 * Get SecurityPolicyFile
	 *
	 * @return String
	 */
	public String getSecurityPolicyFile()
	{
		return _sSecurityPolicyFile;
	}

	/**
	 * Set TrustStoreFile
	 *
	 * @param sTrustStoreFile String
	 */
	public void setTrustStoreFile(String sTrustStoreFile)
	{
		_sTrustStoreFile = sTrustStoreFile;
	}

	/**
	 * Get TrustStoreFile
	 *
	 * @return String
	 */
	public String getTrustStoreFile()
	{
		return _sTrustStoreFile;
	}

	/**
	 * Set TomcatMaxMemory
	 *
	 * @param sTomcatMaxMemory String
	 */
	public void setTomcatMaxMemory(String sTomcatMaxMemory)
	{
		_sTomcatMaxMemory = sTomcatMaxMemory;
	}

	/**
	 * Get TomcatMaxMemory
	 *
	 * @return String
	 */
	public String getTomcatMaxMemory()
	{
		return _sTomcatMaxMemory;
	}

	/**
	 * Set TomcatMemPercent
	 *
	 * @param sTomcatMemPercent String
	 */
	public void setTomcatMemPercent(String sTomcatMemPercent)
	{
		_sTomcatMemPercent = sTomcatMemPercent;
	}

	/**
	 * Get sTomcatMemPercent
	 *
	 * @return String
	 */
	public String getTomcatMemPercent()
	{
		return _sTomcatMemPercent;
	}

	/**
	 * Set the use of Apache.
	 *
	 * @param bApache true for use of Apache.
	 */
	public void setApache(boolean bApache)
	{
		_bApache = bApache;
	}

	/**
	 * Set the subscript port
	 *
	 * @param sSubScriptPort The port for subscripts to listen to
	 */
	public void setSubScriptPort(String sSubScriptPort)
	{
		_sSubScriptPort = sSubScriptPort;
	}

	/**
	 * Get the port used for SubScripts to listen to
	 *
	 * @return port for subscripts to listen to
	 */
	public String getSubScriptPort()
	{
		return _sSubScriptPort;
	}

	/**
	 * Get the use of Apache.
	 *
	 * @return true for use of Apache.
	 */
	public boolean getApache()
	{
		return _bApache;
	}


	/**
	 * Set current root (e.g.:docushare or tomcat) for Tomcat
	 *
	 * @param sCurrentRoot String
	 */
	public void setCurrentRoot(String sCurrentRoot)
	{
		// The stored value is whatever Utility.verifyRoot returns, which may differ from the
		// argument. getCurrentRoot therefore need not echo what was passed in.
		_sCurrentRoot = Utility.verifyRoot(sCurrentRoot);
	}

	/**
	 * Get the current root (e.g.:docushare or tomcat) for Tomcat
	 *
	 * @return String
	 */
	public String getCurrentRoot()
	{
		return _sCurrentRoot;
	}

	/**
	 * Set the ShutdownPort
	 *
	 * @param sServerShutdownPort String
	 */
	public void setServerShutdownPort(String sServerShutdownPort)
	{
		_sServerShutdownPort = sServerShutdownPort;
	}

	/**
	 * Get the ShutdownPort
	 *
	 * @return String
	 */
	public String getServerShutdownPort()
	{
		return _sServerShutdownPort;
	}

	/**
	 * Set new root (e.g. : docushare or tomcat) for Tomcat
	 *
	 * @param sNewRoot String
	 */
	public void setNewRoot(String sNewRoot)
	{
		// Like setCurrentRoot, this stores the result of Utility.verifyRoot rather than the raw
		// argument.
		_sNewRoot = Utility.verifyRoot(sNewRoot);
	}

	/**
	 * Get the new root (e.g.:docushare or tomcat) for Tomcat
	 *
	 * @return String
	 */
	public String getNewRoot()
	{
		return _sNewRoot;
	}

	/**
	 * Set port to use for standard HTTP connectors
	 *
	 * @param sHTTPPort port
	 */
	public void setHTTPPort(String sHTTPPort)
	{
		_sHTTPPort = sHTTPPort;
	}

	/**
	 * Get the port used for standard HTTP connectors
	 *
	 * @return port
	 */
	public String getHTTPPort()
	{
		return _sHTTPPort;
	}

	/**
	 * Set port for the Bridge connector
	 *
	 * @param sBridgePort String
	 */
	public void setBridgePort(String sBridgePort)
	{
		_sBridgePort = sBridgePort;
	}

	/**
	 * Get port for the Bridge connector
	 *
	 * @return String
	 */
	public String getBridgePort()
	{
		return _sBridgePort;
	}

	/**
	 * Sets port for Apache connector
	 *
	 * @param sApachePort String
	 */
	public void setApachePort(String sApachePort)
	{
		_sApachePort = sApachePort;
	}

	/**
	 * Get the port for the Apache connector.
	 *
	 * @return String
	 */
	public String getApachePort()
	{
		return _sApachePort;
	}

	/**
	 * Sets whether or not a standard HTTP connector is configured.
	 *
	 * @param bHTTP boolean
	 */
	public void setHTTP(boolean bHTTP)
	{
		_bHTTP = bHTTP;
	}

	/**
	 * Gets whether or not a standard HTTP connector is configured.
	 *
	 * @return boolean true if HTTP connector is configured.
	 */
	public boolean getHTTP()
	{
		return _bHTTP;
	}

	/**
	 * Sets whether the standard HTTP connector is configured to allow chunking.
	 *
	 * @param bHTTPChunk boolean
	 */
	public void setHTTPChunck(boolean bHTTPChunk)
	{
		// The setter is spelled "Chunck" but the getter is getHTTPChunk. Callers and any
		// reflection-based binding must use these exact names.
		_bHTTPChunk = bHTTPChunk;
	}

	/**
	 * Gets whether the standard HTTP connector is configured to allow chunking.
	 *
	 * @return boolean true if chunking is allowed
	 */
	public boolean getHTTPChunk()
	{
		return _bHTTPChunk;
	}

	/**
	 * Sets whether the Bridge connector is configured.
	 *
	 * @param bBridge boolean
	 */
	public void setBridge(boolean bBridge)
	{
		_bBridge = bBridge;
	}

	/**
	 * Gets whether the Bridge connector is configured.
	 *
	 * @return boolean true if the Bridge connector is configured.
	 */
	public boolean getBridge()
	{
		return _bBridge;
	}

	/**
	 * Sets whether the Bridge connector is configured to allow chunking.
	 *
	 * @param bBridgeChunk boolean
	 */
	public void setBridgeChunk(boolean bBridgeChunk)
	{
		_bBridgeChunk = bBridgeChunk;
	}

	/**
	 * Gets whether the Bridge connector is configured to allow chunking.
	 *
	 * @return boolean true if chunking is allowed.
	 */
	public boolean getBridgeChunk()
	{
		return _bBridgeChunk;
	}

	/**
	 * Sets the host DNS name for ServletContext paths.
	 *
	 * @param sHostDNSName String
	 */
	public void setHostDNSName(String sHostDNSName)
	{
		// A null argument throws NullPointerException here. The full name is always kept as given;
		// the short name is the text before the first dot. For example, "web.example.com" gives
		// full "web.example.com" and short "web". With no dot, both names are the same. A leading
		// dot, as in ".local", gives an empty short name.
		if (sHostDNSName.indexOf(".") != -1) {
			_sFullHostDNSName = sHostDNSName;
			_sHostDNSName = _sFullHostDNSName.substring(0,sHostDNSName.indexOf("."));
		} else {
			_sFullHostDNSName = sHostDNSName;
			_sHostDNSName = sHostDNSName;
		}
	}

	/**
	 * Keeps the host DNS name the configuration had before.
	 *
	 * @param sPreviousHostDNSName String
	 */
	public void setPreviousHostDNSName(String sPreviousHostDNSName)
	{
		_sPreviousHostDNSName = sPreviousHostDNSName;
	}

	/**
	 * Gets the host DNS name for ServletContext paths.
	 *
	 * @return String The host DNS name.
	 */
	public String getHostDNSName()
	{
		return _sHostDNSName;
	}

	/**
	 * Gets the full host DNS name.
	 *
	 * @return String The full host DNS name.
	 */
	public String getFullHostDNSName()
	{
		return _sFullHostDNSName;
	}
}
