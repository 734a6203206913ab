/*
 * Reads and updates DSCommon.properties in the config directory of the install path. Every field
 * is static, so constructors and setters change values shared by all instances. Most setters only
 * stage a value; update later writes the staged values into the loaded bean and stores the file,
 * adding an instance id if none is present. Getters load the file lazily into one shared bean on
 * first use and read that cached bean afterwards, returning null, false or 0 when loading fails.
 * getIdleMinutes is the exception and reloads on every call.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DSCommonProperties {
	private static final String _sConfigFileName = "DSCommon.properties";
	private static String _sHome = System.getProperty("com.cymelia.docushare.install");
	private static boolean _bDS22CookiesSupport = false;
	private static boolean _bDebug = false;
	private static boolean _bSubscriptions = false;
	private static boolean _bThreePermissionMode = false;
	private static String _sAdminEmail = null;
	/**
	 * Cached file contents. Null until the first successful load, and set back to null when a load
	 * fails, which is what makes each accessor retry the load.
	 */
	private static DSCommonPropsBean _dscpb = null;
	private static String _sUnixUser = "nobody";
	private static String _sUnixGroup = "nobody";
	private static String _sConfigFile = null;
	/**
	 * Default written by update unless it is replaced with null through setOSArchitecture.
	 */
	private static String _sOSArchitecture = "32";
	private static String _sSMTPServer   = null;
	private static String _sSMTPPort  = null;
	private static int _idleMinutes = 10;
	private static String _sAmberStyle = null;
	private static String _sMarket = null;
	private static String _sMarketName = null;

	/**
	 * Builds the config path from the given home, so later reads and writes use that home rather
	 * than the system property.
	 */
	private DSCommonProperties(String sHome, String sAdminEmail, boolean bSubscriptions, boolean bDS22CookiesSupport, String sAmberStyle) {
		_sHome = sHome;
		_sAdminEmail = sAdminEmail;
		_bSubscriptions = bSubscriptions;
		_bDS22CookiesSupport = bDS22CookiesSupport;
		_sConfigFile = _sHome + File.separator + "config" + File.separator + _sConfigFileName;
		_sAmberStyle = sAmberStyle;
	}
   
	/**
	 * Chains to the private constructor for the shared values, then stages the SMTP host and port.
	 */
	public DSCommonProperties(String sHome, String sAdminEmail, boolean bSubscriptions, boolean bDS22CookiesSupport, String sSMTPServer, String sSMTPPort, String sAmberStyle) {
		this(sHome, sAdminEmail, bSubscriptions, bDS22CookiesSupport, sAmberStyle);
		_sSMTPServer   = sSMTPServer;
		_sSMTPPort  = sSMTPPort;
	}
		    
	/**
	 * Uses the home read from the install property when the class loaded, or whatever home an
	 * earlier constructor stored, since the field is static.
	 */
	public DSCommonProperties() {
		_sConfigFile = _sHome + File.separator + "config" + File.separator + _sConfigFileName;
	}
	    
	public DSCommonProperties(String sHome) {
		_sHome = sHome;
		_sConfigFile = _sHome + File.separator + "config" + File.separator + _sConfigFileName;
	}
	    
	public void setUnixUser(String sUnixUser) {
		_sUnixUser = sUnixUser;
	}
	    
	public String getUnixUser() {
		return _sUnixUser;
	}
	
	public void setMarket(String sMarket) {
		// A value equal to XRX in any case is staged as an empty string; update still writes it,
		// because only null skips the write.
		if( (sMarket != null) && (sMarket.equalsIgnoreCase("XRX"))) {
			sMarket = "";
		}
		_sMarket = sMarket;
	}
	
	public void setMarketName(String sMarketName) {
		_sMarketName = sMarketName;
	}
	
	public String getMarketName() {  
		return _sMarketName ; 
	}
	
	public String getMarket() {  return _sMarket ; }
	    
	public void setUnixGroup(String sUnixGroup) {
		_sUnixGroup = sUnixGroup;
	}

	public String getUnixGroup() {
		return _sUnixGroup;
	}
	
	public void setThreePermissionMode(boolean bThreePermissionMode) {
		_bThreePermissionMode = bThreePermissionMode;
	}
	
	public boolean getThreePermissionMode() {
		boolean sResult = _bThreePermissionMode;
		boolean bResult = true;
		
		// If the load fails, the value last passed to setThreePermissionMode is returned (false by
		// default). After a successful load, the file's value wins even over a staged value that
		// update has not yet written.
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}
		
		if (bResult) {
			sResult = _dscpb.getThreePermissionMode();
		}		
		return sResult;
	}	
	
	public void setSMTP_HOST(String sSMTPServer) {
		_sSMTPServer = sSMTPServer;
	}
		
	public void setSMTP_PORT(String sSMTPPort) {
		_sSMTPPort  = sSMTPPort;
	}

	public void  setOSArchitecture(String sOSArchitecture) {
		_sOSArchitecture = sOSArchitecture;
	}

	/**
	 * Call after staging values; returns false when the file cannot be loaded or stored.
	 */
	public boolean update() {
		
		// check for debug flag
		String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		// Boolean's string constructor gives true only for the text true in any case; an unset
		// property keeps the earlier value.
		if (sDebug != null) { 
			_bDebug = new Boolean(sDebug); 
		}
		boolean bResult = parseFile();
		
		return bResult;
	}

	/**
	 * Always creates a new bean before loading and clears it again if the load fails, so later
	 * calls retry the load.
	 */
	private boolean loadConfigFile() {
		boolean bResult = false;
			_dscpb = new DSCommonPropsBean();
		try {
			_dscpb.load(_sConfigFile);
			bResult = true;
		} catch (FileNotFoundException fnfe) {
			System.out.println("DSCommonProperties.loadConfigFile: caught FileNotFoundException " + fnfe.getMessage());
		} catch (IOException ioe) {
			System.out.println("DSCommonProperties.loadConfigFile: caught IOException " + ioe.getMessage());
		}
		if (!bResult) _dscpb = null;

		return bResult;
	}
	
	private boolean saveConfigFile() {
		boolean bResult = false;
		try {
			
			// generate an instance id if none is set yet
			String sInstanceID = _dscpb.getInstanceID();
			// An id counts as missing when it is null, empty or the text no value in any case; the
			// new id joins the results of two Utility.uniqueID calls.
			if( (sInstanceID == null) || (sInstanceID.equals("")) || (sInstanceID.equalsIgnoreCase("no value"))) {
				String sID = Utility.uniqueID();
				sID = sID + Utility.uniqueID();  // double length
				_dscpb.setInstanceID(sID);
			}
			// Writes to the same path the bean was loaded from. Both callers reach this only after
			// a successful load, so the bean is present here.
			_dscpb.store(_sConfigFile);
			bResult = true;
		} catch (FileNotFoundException fnfe) {
			System.out.println("DSCommonProperties.saveConfigFile: caught FileNotFoundException " + fnfe.getMessage());
		} catch (IOException ioe) {
			System.out.println("DSCommonProperties.saveConfigFile: caught IOException " + ioe.getMessage());
		}

		return bResult;
	}

	private boolean parseFile() {
		boolean bResult = true;
		
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}
		
		if (bResult) {
			// Admin email, market, architecture and market name are written only when non-null.
			// Subscriptions, cookies, owner user and group, SMTP values and permission mode always
			// overwrite the file, even when the SMTP values are null.
			if (_sAdminEmail != null) _dscpb.setAdminEmail(_sAdminEmail);
			_dscpb.setEnableSubscriptions(_bSubscriptions);
			_dscpb.setDs22Cookies(_bDS22CookiesSupport);
			_dscpb.setDSFileOwnerUser(_sUnixUser);
			_dscpb.setDSFileOwnerGroup(_sUnixGroup);

			_dscpb.setSMTP_HOST(_sSMTPServer);
			_dscpb.setSMTP_PORT(_sSMTPPort);

			_dscpb.setThreePermissionMode(_bThreePermissionMode);
		    if (_sMarket != null) _dscpb.setMarket(_sMarket);
			// The staged market is written both as the market and as the company brand.
			if (_sMarket != null) _dscpb.setCompanyBrand(_sMarket);
			if (_sOSArchitecture != null) _dscpb.setOSArchitecture(_sOSArchitecture);
			if (_sMarketName != null) _dscpb.setMarketName(_sMarketName);
			bResult = saveConfigFile();
		}
		return bResult;
	}
	
	public boolean getDS22CookiesSupport() {
		boolean bResult = true;

		if (_dscpb == null) {
			bResult = loadConfigFile();
		}
		
		if (bResult) {
			// A failed load returns false, the same result as a stored false.
			bResult = _dscpb.getDs22Cookies();
		}
		return bResult;
	}
	
	public boolean setDS22CookiesSupport(boolean bDS22CookiesSupport) {
		boolean bResult = true;

		if (_dscpb == null) {
			bResult = loadConfigFile();
		}
		
		if (bResult) {
			// Unlike the staging setters, this one changes the bean and stores the file at once;
			// it returns false if either the load or the save fails.
			_dscpb.setDs22Cookies(bDS22CookiesSupport);
			bResult = saveConfigFile();
		}
		return bResult;
	}
	
	public String getAdminEmail() {
		String sResult = null;
		boolean bResult = true;
		
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
	
		if (bResult) {
			sResult = _dscpb.getAdminEmail();
		}
		return sResult;
	}
	
	public String getSMTP_HOST() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getSMTP_HOST();
		}
		return sResult;
	}
		
	public String getSMTP_PORT() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getSMTP_PORT();
		}
		return sResult;
	}

	public String getOSArchitecture() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getOSArchitecture();
		}
		return sResult;
	}
	
	public String getCurrentVersion() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getVersion();
		}
		return sResult;
	}

	public String getSystemDomainName() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.systemDomainName();
		}
		return sResult;
	}

	public String getCurrentUpdates() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getPatchesInstalled();
		}
		return sResult;
	}

	public boolean getEnabledSubscriptions() {
		boolean bResult = true;		
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}
		if (bResult) {
			bResult = _dscpb.getEnableSubscriptions();
		}
		return bResult;
	}

	public String getSiteAccess() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getSiteAccess();
		}
		return sResult;
	}

	public String getSiteName() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getSiteName();
		}
		return sResult;
	}
	
	public String getInstanceID() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getInstanceID();
		}
		return sResult;
	}
	
	public String getGroupCreation() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getGroupAuthority();
		}
		return sResult;
	}
	
	public String getAccountCreationAuthority() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getAccountAuthority();
		}
		return sResult;
	}
	
	public boolean getEnabledUndelete() {
		boolean bResult = true;		
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}
		if (bResult) {
			bResult = _dscpb.getEnableUndelete();
		}
		return bResult;
	}

	public int getTrashExpiration() {
		// 0 is returned when the file cannot be loaded.
		int iResult = 0;		
		boolean bResult = true;		
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}
		if (bResult) {
			iResult = _dscpb.getTrashExpiration();
		}
		return iResult;
	}

	/**
	 * Reads the same bean field as getSMTP_HOST, just as getSMTPPort reads the same field as
	 * getSMTP_PORT.
	 */
	public String getSMTPServer() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getSMTP_HOST();
		}
		return sResult;
	}

	public String getSMTPPort() {
		String sResult = null;
		boolean bResult = true;	
		if (_dscpb == null) {
			bResult = loadConfigFile();
		}		
		if (bResult) {
			sResult = _dscpb.getSMTP_PORT();
		}
		return sResult;
	}
	public void setIdleMinutes(int idleMinutes) {
		_idleMinutes = idleMinutes;
	}

	public int getIdleMinutes() {
		// 10 is the result when the reload fails, and the failed reload also clears the cached
		// bean used by the other getters.
		int iResult = 10;
		boolean bResult = true;	
		// always reload so the value currently on disk is returned
			bResult = loadConfigFile();
			
		if (bResult) {
			iResult = _dscpb.getIdleMinutes();
		}
		return iResult;
	}
}
