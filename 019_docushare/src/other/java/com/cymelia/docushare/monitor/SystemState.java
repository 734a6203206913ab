/*
 * Serializable snapshot of a monitored system: its state label, version and update, ports, HTTP
 * and bridge flags, host ID, restart flag, start time, logging level, and a list of per-service
 * ServiceStatus entries. The whole object, including that list, can travel over RMI as a
 * statusSystem result, which works because ServiceStatus is serializable as well. The setters and
 * getters simply store and return values.
 */
package com.cymelia.docushare.monitor;

import com.cymelia.docushare.impl.util.DSLevel;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class SystemState implements Serializable
{
	private String _sSystemState 		= "Unknown";
	private String _sCurrentVersion 	= null;
	private String _sCurrentUpdate 		= null;
	private String _sRMIPort			= null;
	private String _sTomcatPort			= null;
	private boolean _bTomcatRunning		= false;
	private String _sBridgePort			= null;
	private boolean _bHTTP				= false;
	private boolean _bHTTPChunked		= false;
	private boolean _bBridge			= false;
	private boolean _bBridgeChunked		= false;
	private String _sImqPort			= null;

	/**
	 * Holds the ServiceStatus entries added through addSubcomponent, in insertion order.
	 */
	private Vector _vSystemState 		= null;
	private String _sHostID				= null;
	private String _sLevel				= null;
	private boolean _bSystemRestart		= false;
	private Date	_dDate				= null;
	
	
		/**
		 * Field initializers have already run and left the vector null, so a new empty list is
		 * always made here; addSubcomponent and getStatus rely on it being non-null.
		 */
		public SystemState (String sSystemState)
		{
			_sSystemState = sSystemState;
			if (_vSystemState == null)
				_vSystemState = new Vector();
		}
		
		public String getSystemState ()
		{
			return _sSystemState;
		}

		public void setTomcatRunning(boolean bTomcatRunning) {
			_bTomcatRunning = bTomcatRunning;
		}

		public boolean getTomcatRunning () { return _bTomcatRunning; }
		public void setSystemState (String sSystemState) { _sSystemState = sSystemState; }
		public void setCurrentVersion (String sCurrentVersion) { _sCurrentVersion = sCurrentVersion; }
		public String getCurrentVersion () { return _sCurrentVersion; }
		public void setCurrentUpdate (String sCurrentUpdate) { _sCurrentUpdate = sCurrentUpdate; }
		public String getCurrentUpdate () { return _sCurrentUpdate; }
		public void setHostID (String sHostID) { _sHostID = sHostID; }
		public String getHostID () { return _sHostID; }
		public boolean getSystemRestart () { return _bSystemRestart; }
		public void setSystemRestart (boolean bSystemRestart) { _bSystemRestart = bSystemRestart; }
		public void addSubcomponent (ServiceStatus ssStatus) { _vSystemState.add (ssStatus); }
		/**
		 * Returns the live vector, so entries the caller adds or removes change this object.
		 */
		public Vector getStatus ()
		{
			return _vSystemState;
		}

		public void setRMIPort (String sRMIPort) { _sRMIPort = sRMIPort; }
		public String getRMIPort () { return _sRMIPort; }
		public void setTomcatPort (String sTomcatPort) { _sTomcatPort = sTomcatPort; }
		public String getTomcatPort () { return _sTomcatPort; }
		public void setBridgePort (String sBridgePort) { _sBridgePort = sBridgePort; }
		public String getBridgePort() { return _sBridgePort; }
		public void setHTTP (boolean bHTTP) { _bHTTP = bHTTP; }
		public boolean getHTTP () { return _bHTTP; }
		public void setHTTPChunked (boolean bHTTPChunked) { _bHTTPChunked = bHTTPChunked; }
		public boolean getHTTPChunked () { return _bHTTPChunked; }
		public void setBridge (boolean bBridge) { _bBridge = bBridge; }
		public boolean getBridge () { return _bBridge; }
		public void setBridgeChunked (boolean bBridgeChunked) { _bBridgeChunked = bBridgeChunked;}
		public boolean getBridgeChunked () { return _bBridgeChunked; }
		/**
		 * Stored as the level's string form and turned back by DSLevel.toDSLevel in
		 * getLoggingLevel; a null argument throws NullPointerException.
		 */
		public void setLoggingLevel (DSLevel dslLevel) { _sLevel = dslLevel.toString(); }
		public DSLevel getLoggingLevel () {
			DSLevel dsLevel = DSLevel.toDSLevel (_sLevel);
			return dsLevel;
		}
		public void setImqPort (String sImqPort) { _sImqPort = sImqPort; }
		public String getImqPort () { return _sImqPort; }
		/**
		 * Keeps the caller's Date object itself, so later changes to it show through getStartTime.
		 */
		public void setStartTime (Date dDate) { _dDate = dDate; }
		public Date getStartTime () { return _dDate; }
		
};
