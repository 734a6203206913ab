package com.cymelia.docushare.license.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.impl.Crypto;
import com.cymelia.docushare.impl.util.DSHostID;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.scan.impl.Driver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class DSLicense6Impl implements DSLicenseImplInf {

	// Interface to main object
	protected static DSLicense6Impl _dsLicense = null;
	protected static boolean _bValidLicense = false;

	private static DSLogger _dslLogger = DSLogger.getInstance(DSLicense6Impl.class);

	// Configuration file for the license key
	protected static String _sDefaultConfig = "LicenseKey.properties";
	protected static DSLicenseConfig _dslConfig = null;
	protected static String _sLicenseConfig = null;
	protected static String _sLicenseKey = null;

	// Values specific to this license
	protected static String _sVersion = null;
	protected static String _sCreationDate = null;
	protected static String _sEndDate = null;
	protected static int _iMaxUsers = 0;
	protected static int _iMaxReadOnly = 0;
	protected static int _iMaxConcurrentGuests = 0;
	protected static int _iMaxConcurrentUsers = 0;
	protected static int _iMaxInteractUsers = 0;
	protected static int _iMinimumLevel = 0;
	protected static int _iConnectKeyLimitLevel = 0;
	protected static int _iDSLimitLevel = 0;
	protected static int _iDSFullLevel = 0;
	protected static int _iCPXLevel = 0;
	protected static int _iVA1Level = 0;	// showing licensed document count
	protected static int _iVA2Level = 0;	// showing licensed document count
	protected static int _iVA3Level = 0;	// show only count left
	protected static int _iMaxRecManCoor = 0;
	protected static int _iMaxRecManCon = 0;
	protected static int _iMaxRecManAdmin = 0;
	protected static String _sHostID = null;
	protected static byte[] _bLicenseKey = null;
	protected static byte[] _bHostID = null;
	protected static String _sHostIDFromKey = null;
	protected transient Crypto _cCrypto = null;
	protected static Calendar _calCreationDate = null;
	protected static Calendar _calEndDate = null;

	// Array to hold the options of the license
	protected static Boolean[] _bOptions = null;

	// date format to display
	protected static DateFormat _dfDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

	protected static final int _iSeed = 5234125;
	protected static final int _iHostIDIndex = 113;

	protected static final int _iHostIDIndexSmall = 53;

        protected static final String _sLicenseVersion66 = "06.06.00";
        protected static final String _sLicenseVersion70 = "07.00.00";
	protected static final String _sLicenseVersion75 = "07.05.00";

	protected static final int _iOptionLength75 = new Long(256).intValue();
	protected static final int _iOptionLength70 = new Long(128).intValue();
	protected static int _iOptionLengthInUse = _iOptionLength70;

	private static final String _sInstallKey = "install-key";

	// small key is one without records management options, connectkey or new vendor applications
	private static boolean _bSmallKey = false;
	private static boolean _bUseLicenseVersion75 = false;

	protected DSLicense6Impl()
	{
		// check for debug setting
		String sDebug = System.getProperty("com.cymelia.docushare.license.debug");
		if (sDebug != null) {
			_dslLogger.setLevel(DSLevel.DEBUG);
		} else {
			_dslLogger.setLevel(DSLevel.INFO);
		}
	}

		public void useLicenseVersion75()
		{
			_bUseLicenseVersion75 = true;
			_iOptionLengthInUse = _iOptionLength75;
		}

		public boolean licenseVersion75()
		{
			return _bUseLicenseVersion75;
		}

	protected void init(String sNewKey) throws DSInvalidLicenseException
	{
		try {
			_dslLogger.debug("DSLicense6Impl.init(String): start");
			_dslLogger.debug("DSLicense6Impl.init(String): sNewKey  >" + sNewKey + "<");
			_dslLogger.debug("DSLicense6Impl.init(String):  _dsLicense  >" + _dsLicense + "<");
			_dslLogger.debug("DSLicense6Impl.init(String):  get a DSHostID object ");
			DSHostID dsHID = new DSHostID();
			_dslLogger.debug("DSLicense6Impl.init(String):  got a DSHostID object " + dsHID);
			_dslLogger.debug("DSLicense6Impl.init(String): sNewKey  >" + sNewKey + "<");
			_dslLogger.debug("DSLicense6Impl.init(String):  _dsLicense  >" + _dsLicense + "<");
			String sHostID = dsHID.getHostID();
			_dslLogger.debug("DSLicense6Impl.init(String): sHostID >" + sHostID + "<");
			_dslLogger.debug("DSLicense6Impl.init(String): sNewKey  >" + sNewKey + "<");
			_dslLogger.debug("DSLicense6Impl.init(String):  _dsLicense  >" + _dsLicense + "<");
			_dslLogger.debug("DSLicense6Impl.init(String): now call init(Sring, String) with >" + sNewKey + "< >" + sHostID + "<");
			init(sNewKey, sHostID);
		} catch (Exception e) {
			_bValidLicense = false;
			_dslLogger.debug("DSLicense6Impl.init(String): caught exception " + e.getMessage());
			throw new DSInvalidLicenseException(2103, "initialization failed", e);
		}
	}

	/**
	* Validates a license key and initializes all parameters from
	* the license key. Keys are disallowed if the machine id can
	* not be generated
	*/
	protected void init(String newKey, String sHostID) throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicense6Impl.init(String, String): start newKey  >" + newKey + "<");
		_dslLogger.debug("DSLicense6Impl.init(String, String): start sHostID >" + sHostID + "<");
		String sFile = System.getProperty("com.cymelia.docushare.install");
		_dslLogger.debug("DSLicense6Impl.init(String, String): sFile >" + sFile + "<");
		sFile += File.separator + "config" + File.separator + "Database.properties";
		_dslLogger.debug("DSLicense6Impl.init(String, String): sFile >" + sFile + "<");
		String sBack = null;
		_dslLogger.debug("DSLicense6Impl.init(String, String): sBack >" + sBack + "<");
		try {
			sBack = Driver.how("DatabaseHash", 8, sFile);
			_dslLogger.debug("DSLicense6Impl.init(String, String): sBack >" + sBack + "<");
		} catch (Exception e) {
			throw new DSInvalidLicenseException(2103, "failed to prime pump");
		}
		_dslLogger.debug("DSLicense6Impl.init(String, String): sBack >" + sBack + "<");
		sBack = sBack.substring(0, 2) + sBack.substring(3,5) + sBack.substring(6, 8) + sBack.substring(9, 10);
		_dslLogger.debug("DSLicense6Impl.init(String, String): sBack >" + sBack + "<");
		int iBack = new Integer(sBack).intValue();
		_dslLogger.debug("DSLicense6Impl.init(String, String): iBack >" + iBack + "<");
		_dslLogger.debug("DSLicense6Impl.init(String, String): _sInstallKey >" + _sInstallKey + "<");
		if (newKey != null && newKey.equals(_sInstallKey)) {
			initInstallKey();
		} else {
			_dslLogger.debug("DSLicense6Impl.init: load crypto");
			try {
				// check if crypto loaded
				if (_cCrypto == null) {
					_cCrypto = new Crypto();
					_cCrypto.init(false);
				}
				String sLicenseHex = fromCouplets(newKey);
				_dslLogger.debug("DSLicense6Impl.init: sLicenseHex = >" + sLicenseHex + "<");
				byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
				byte[] bDecodeKey = _cCrypto.decrypt(bFromHexKey);
				_sLicenseKey = new String(bDecodeKey);
				// get rid of any added padding!
				_sLicenseKey = removePad(_sLicenseKey);
				// set flag if small key
				if (_sLicenseKey.length() == 83) {
					_bSmallKey = true;
				} else {
					_bSmallKey = false;
				}
				_dslLogger.debug("DSLicense6Impl.init: _sLicenseKey    = >" + _sLicenseKey + "< length >" + Integer.toString(_sLicenseKey.length()) + "<");
				_dslLogger.debug("DSLicense6Impl.init: sHostID        = >" + sHostID + "<");
				_sHostIDFromKey = parseKeyForHostID();
				_dslLogger.debug("DSLicense6Impl.init: _sHostIDFromKey = >" + _sHostIDFromKey + "<");
				_dslLogger.debug("DSLicense6Impl.init: _sLicenseKey    = >" + _sLicenseKey + "<");
				_bValidLicense = false;
				if (_sHostIDFromKey == null) {
					_dslLogger.debug("DSLicense6Impl.init: invalid key - host id from key is null!");
					_bValidLicense = false;
				} else if (sHostID.equals(_sHostIDFromKey)) {
					_dslLogger.debug("DSLicense6Impl.init: valid key from host id!");
					_bValidLicense = true;
				} 
				if (!_bValidLicense) {
					_dslLogger.debug("DSLicense6Impl.init: invalid key!");
					throw new DSInvalidLicenseException(2104, "invalid key");
				}
				_dslLogger.debug("DSLicense6Impl.init: valid key!");
				_sHostID = sHostID;
				// check if key version is 66, 70 or 75
				String sVersion = parseKeyForVersion();
				_dslLogger.debug("DSLicense6Impl.init: key version " + sVersion + " _sLicenseVersion " + _sLicenseVersion66 + " or " + _sLicenseVersion70 + " or " + _sLicenseVersion75);
				if (sVersion.equals(_sLicenseVersion66)) {
					_dslLogger.debug("DSLicense6Impl.init: key version " + sVersion + " _sLicenseVersion " + _sLicenseVersion66);

					// Obtain current time as my system would view it
					String sDate = _dslConfig.getDate();
					long current = System.currentTimeMillis();
					_dslLogger.debug("DSLicense6Impl.init: sDate = " + sDate + " current =  " + current);
					if (sDate == null) 
					{
						// no date stored yet - start the grace period now
						String sCurrent = new Long(current).toString();
						_dslConfig.setDate(sCurrent);
						_dslConfig.saveKey();
						_dslLogger.info("DSLicense6Impl.init: current 6.6.0 license - start of 30 day grace period");
					} 
					else 
					{
						long updateDate = Long.parseUnsignedLong(sDate);
						//30 days from the last time we updated the config
						String THIRTY_DAYS_MS = "2592000000";
						long thirtyDays = Long.parseUnsignedLong(THIRTY_DAYS_MS);
						_dslLogger.debug("DSLicense6Impl.init: current 6.6.0 license - updateDate = " + updateDate);
						updateDate += thirtyDays;
						_dslLogger.debug("DSLicense6Impl.init: current 6.6.0 license - updateDate = " + updateDate);
						_dslLogger.debug("DSLicense6Impl.init: current 6.6.0 license - current    = " + current);
						if (updateDate <= current) 
						{
							_dslLogger.info("DSLicense6Impl.init: current 6.6.0 license - 30 day grace period expired");
							throw new DSInvalidLicenseException(2104, "invalid key");
						} 
						else 
						{
							_dslLogger.info("DSLicense6Impl.init: current 6.6.0 license - within 30 day grace period");
						}
					}
				} else if (sVersion.equals(_sLicenseVersion70)) {
					_dslLogger.debug("DSLicense6Impl.init: key version " + sVersion + " _sLicenseVersion " + _sLicenseVersion70);

					// Obtain current time as my system would view it
					String sDate = _dslConfig.getDate();
					long current = System.currentTimeMillis();
					_dslLogger.debug("DSLicense6Impl.init: sDate = " + sDate + " current =  " + current);
					if (sDate == null) 
					{
						// no date stored yet - start the grace period now
						String sCurrent = new Long(current).toString();
						_dslConfig.setDate(sCurrent);
						_dslConfig.saveKey();
						_dslLogger.info("DSLicense6Impl.init: current 7.0.0 license - start of 30 day grace period");
					} 
					else 
					{
						long updateDate = Long.parseUnsignedLong(sDate);
						//30 days from the last time we updated the config
						String THIRTY_DAYS_MS = "2592000000";
						long thirtyDays = Long.parseUnsignedLong(THIRTY_DAYS_MS);
						_dslLogger.debug("DSLicense6Impl.init: current 7.0.0 license - updateDate = " + updateDate);
						updateDate += thirtyDays;
						_dslLogger.debug("DSLicense6Impl.init: current 7.0.0 license - updateDate = " + updateDate);
						_dslLogger.debug("DSLicense6Impl.init: current 7.0.0 license - current    = " + current);
						if (updateDate <= current) 
						{
							_dslLogger.info("DSLicense6Impl.init: current 7.0.0 license - 30 day grace period expired");
							throw new DSInvalidLicenseException(2104, "invalid key");
						} 
						else 
						{
							_dslLogger.info("DSLicense6Impl.init: current 7.0.0 license - within 30 day grace period");
						}
					}

				} else if (sVersion.equals(_sLicenseVersion75)) {
					useLicenseVersion75();
				} else {	// this key is really invalid as in declared version incorrect
					throw new DSInvalidLicenseException(2104, "invalid key");
				}
				_dslLogger.debug("DSLicense6Impl.init: valid key from host version so parse\t");
				Calendar[] cals = parseKeyForDates();
				int iMaxUsers = parseKeyForMaxUsers();
				int iMaxReadOnly = parseKeyForMaxReadOnly();
				int iMaxConcurrentGuests = parseKeyForMaxConcurrentGuests();
				int iMaxConcurrentUsers = parseKeyForMaxConcurrentUsers();
				int iMaxInteractUesrs = parseKeyForMaxInteractUsers();
				int iMaxRecManCoor = parseKeyForMaxRecordsManagementCoordinators();
				int iMaxRecManCon = parseKeyForMaxRecordsManagementContributors();
				int iMaxRecManAdmin = parseKeyForMaxRecordsManagementAdmins();
				int iMinimumLevel = parseKeyForMinimumLevel();
				int iConnectKeyLimitLevel = parseKeyForConnectKeyLevel();
				int iDSLimitLevel = parseKeyForDSLimitLevel();
				int iDSFullLevel = parseKeyForDSFullLevel();
				int iCPXLevel = parseKeyForCPXLevel();
				int iVA1Level = parseKeyForVA1Level();
				int iVA2Level = parseKeyForVA2Level();
				int iVA3Level = parseKeyForVA3Level();
				Boolean[] bOptions = parseKeyForOptions();
				_dslLogger.debug("DSLicense6Impl.init: all validated");
				// if we made it here then set all values and return!
				_calCreationDate = cals[0];
				_calEndDate = cals[1];
				_sVersion = sVersion;
				_iMaxUsers = iMaxUsers;
				_iMaxReadOnly = iMaxReadOnly;
				_iMaxConcurrentGuests = iMaxConcurrentGuests;
				_iMaxConcurrentUsers = iMaxConcurrentUsers;
				_iMaxInteractUsers = iMaxInteractUesrs;
				_iMaxRecManCoor = iMaxRecManCoor;
				_iMaxRecManCon = iMaxRecManCon;
				_iMaxRecManAdmin = iMaxRecManAdmin;
				_iMinimumLevel = iMinimumLevel;
				_iConnectKeyLimitLevel = iConnectKeyLimitLevel;
				_iDSLimitLevel = iDSLimitLevel;
				_iDSFullLevel = iDSFullLevel;
				_iCPXLevel = iCPXLevel;
				_iVA1Level = iVA1Level;
				_iVA2Level = iVA2Level;
				_iVA3Level = iVA3Level;
				_bOptions = bOptions;
				if (isLicensed(104)) {
					try{
						InetAddress inetAddress = InetAddress.getLocalHost();
						String sAddress = inetAddress.getHostAddress();
						if (!sAddress.startsWith("203.0.113")) {
							throw new DSInvalidLicenseException(2103,"initialization failed - non local address");
						} else {
							_dslLogger.info("DSLicense6Impl.init: passed local address check");
						}
					} catch (Exception eLocal) {
						throw new DSInvalidLicenseException(2103, "initialization failed - local address check setup failed", eLocal);
					}
				}
				_bValidLicense = true;
			} catch (Exception e) {
				_bValidLicense = false;
				throw new DSInvalidLicenseException(2103, "initialization failed", e);
			}
		}
	}

	// these are just for testing and should NOT be used
			public int getUserLimitFromTestKey(String sEncodedKey, String sHostID, long moduleCode) throws DSInvalidLicenseException
			{
				if (sHostID == null || sHostID.equals("")) {
					_sHostID = "XXXXXXXXXXXXXXXXXXXXXXXXXXX";
				} else {
					_sHostID = sHostID;
				}
				_dslLogger.debug("DSLicenseGenerator6Impl.getUserLimitFromTestKey: load crypto");
				_cCrypto = new Crypto();
				try{
					_cCrypto.init(false);
				} catch (AuthenticationException ae) {
					throw new DSInvalidLicenseException(2103, "initialization failed", ae);
				}
				String sLicenseHex = fromCouplets(sEncodedKey);
				_dslLogger.debug("DSLicenseGenerator6Impl.getUserLimitFromTestKey: sLicenseHex = >" + sLicenseHex + "<");
				try{
					byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
					byte[] bDecodeKey = _cCrypto.decrypt(bFromHexKey);
					_sLicenseKey = new String(bDecodeKey);
					_sLicenseKey = removePad(_sLicenseKey);
				} catch (AuthenticationException ae) {
					throw new DSInvalidLicenseException(2103, "initialization failed", ae);
				}
				String sHostIDFromKey = parseKeyForHostID();
				_dslLogger.debug("DSLicenseGenerator6Impl.DSLicenseGenerator6Impl: sHostIDFromKey = >" + sHostIDFromKey + "<");
				_dslLogger.debug("DSLicenseGenerator6Impl.DSLicenseGenerator6Impl: _sLicenseKey    = >" + _sLicenseKey + "<");
				int iMaxUsers = parseKeyForMaxUsers();
				int iMaxReadOnly = parseKeyForMaxReadOnly();
				int iMaxConcurrentGuests = parseKeyForMaxConcurrentGuests();
				int iMaxConcurrentUsers = parseKeyForMaxConcurrentUsers();
				int iMaxInteractUsers = parseKeyForMaxInteractUsers();
				int iMaxRecManCoor = parseKeyForMaxRecordsManagementCoordinators();
				int iMaxRecManCon = parseKeyForMaxRecordsManagementContributors();
				int iMaxRecManAdmin = parseKeyForMaxRecordsManagementAdmins();
				int iMinimumLevel = parseKeyForMinimumLevel();
				int iConnectKeyLimitLevel = parseKeyForConnectKeyLevel();
				int iDSLimitLevel = parseKeyForDSLimitLevel();
				int iDSFullLevel = parseKeyForDSFullLevel();
				int iCPXLevel = parseKeyForCPXLevel();
				int iVA1Level = parseKeyForVA1Level();
				int iVA2Level = parseKeyForVA2Level();
				int iVA3Level = parseKeyForVA3Level();
				if (moduleCode == 16) {			// 16	// Number of users
					return iMaxUsers;
				} else if (moduleCode == 17) {	// 17	// Total readonly user allowed
					return iMaxReadOnly;
				} else if (moduleCode == 18) {	// 18	// Total concurrent guest allowed
					return iMaxConcurrentGuests;
				} else if (moduleCode == 19) {	// 19	// Total concurrent user allowed
					return iMaxConcurrentUsers;
				} else if (moduleCode == 52) {	// 52	// Max Records Management Administrators
					return iMaxRecManAdmin;
				} else if (moduleCode == 49) {	// 49	// Max Records Management Contributors
					return iMaxRecManCon;
				} else if (moduleCode == 50) {	// 50	// Max Records Management Coordinators
					return iMaxRecManCoor;
				} else if (moduleCode == 51) {	// 51	// Maximum Interact Users
					return iMaxInteractUsers;
				} else if (moduleCode == 76) {	// 76	// Maximum Interact Devices
					return iMaxInteractUsers;
				} else if (moduleCode == 90) {	// 90	// Minimum Level
					return iMinimumLevel;
				} else if (moduleCode == 91) {	// 91	// Bitwise Maximum Level for ConnectKey 
					return iConnectKeyLimitLevel;
				} else if (moduleCode == 92) {	// 92	// Bitwise Level for Base DS 
					return iDSLimitLevel;
				} else if (moduleCode == 93) {	// 93	// Bitwise Level for Full DS 
					return iDSFullLevel;
				} else if (moduleCode == 94) {	// 94	// Bitwise Level for CPX 
					return iCPXLevel;
				} else if (moduleCode == 95) {	// 95	// Bitwise Level for vendor app 1 '95' 
					return iVA1Level;
				} else if (moduleCode == 96) {	// 96	// Bitwise Level for vendor app 2' 
					return iVA2Level;
				} else if (moduleCode == 98) {	// 98	// Bitwise Level for vendor app 1 for DS 
					return iVA1Level;
				} else if (moduleCode == 99) {	// 99	// Bitwise Level for vendor app 2 for CPX 
					return iVA2Level;
				} else if (moduleCode == 97) {	// 97	// Bitwise Level for vendor app 3 
					return iVA3Level;
				} else if (moduleCode == 102) {	// 102	// Bitwise Level for vendor app 3 for CPX
					return iVA3Level;
				}
				return 0; 
		}
		private boolean clusterEnabled(String newKey) throws DSInvalidLicenseException {
			_dslLogger.debug("DSLicense6Impl.clusterEnabled: start");
			_dslLogger.debug("DSLicense6Impl.clusterEnabled: key >" + newKey + "<");
			boolean bResult = false;
			if (newKey == null) {
				return bResult;
			}
			String sFile = System.getProperty("com.cymelia.docushare.install");
			sFile += File.separator + "config" + File.separator + "Database.properties";
			String sBack = null;
			try {
				sBack = Driver.how("DatabaseHash", 8, sFile);
			} catch (Exception e) {
				throw new DSInvalidLicenseException(2103, "failed to prime pump");
			}
			sBack = sBack.substring(0, 2) + sBack.substring(3,5) + sBack.substring(6, 8) + sBack.substring(9, 10);
			new Integer(sBack).intValue();
			if (newKey.equals(_sInstallKey)) {
				initInstallKey();
			} else {
				_dslLogger.debug("DSLicense6Impl.clusterEnabled: load crypto");
				try {
					// check if crypto loaded
					if (_cCrypto == null) {
						_cCrypto = new Crypto();
						_cCrypto.init(false);
					}
					String sLicenseHex = fromCouplets(newKey);
					_dslLogger.debug("DSLicense6Impl.clusterEnabled: sLicenseHex = >" + sLicenseHex + "<");
					_dslLogger.debug("DSLicense.clusterEnabled: sLicenseHex = >" + sLicenseHex + "<");
					byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
					byte[] bDecodeKey = _cCrypto.decrypt(bFromHexKey);
					String sLicenseKey = new String(bDecodeKey);
					// get rid of any added padding!
					sLicenseKey = removePad(sLicenseKey);
					_dslLogger.debug("DSLicense6Impl.clusterEnabled: key decoded!");
					_dslLogger.debug("DSLicense.clusterEnabled: key decoded!");
					_sHostIDFromKey = parseKeyForHostID();
					_dslLogger.debug("DSLicense6Impl.clusterEnabled: _sHostIDFromKey = >" + _sHostIDFromKey + "<");
					_dslLogger.debug("DSLicense.clusterEnabled: _sHostIDFromKey = >" + _sHostIDFromKey + "<");
					Boolean[] bOptions = parseKeyForOptions();
					_dslLogger.debug("DSLicense.clusterEnabled: we parsed the options");	
					int iModuleCode = new Long(38).intValue() -1;
					_dslLogger.debug("DSLicense.clusterEnabled: iModuleCode = >" + Integer.toString(iModuleCode)+ "<");	
					bResult = bOptions[iModuleCode].booleanValue();
					_dslLogger.debug("DSLicense.clusterEnabled: bResult = >" + Boolean.toString( bResult)+ "<");	
				} catch (Exception e) {
					_dslLogger.debug("DSLicense.clusterEnabled: exception " + e.getMessage());	
					bResult = false;
				}
			}
			return bResult;
		}

	private void initInstallKey()
	{
		_dslLogger.debug("DSLicense6Impl.initInstallKey: start");
		// must set license parameters
		_calCreationDate = Calendar.getInstance( new Locale( "en", "US" ) );
		_calEndDate = Calendar.getInstance( new Locale( "en", "US" ) );
		_calEndDate.add( Calendar.DAY_OF_MONTH, 2 );
		_sVersion = "05.00.00";
		_iMaxUsers = 10;
		_iMaxReadOnly = 10;
		_iMaxConcurrentGuests = 5;
		_iMaxConcurrentUsers = 5;
		for (int i = 0; i < _iOptionLengthInUse; i++) {
			_bOptions[i] = new Boolean(false);
		}
		// the install key enables options 1 and 30
		int iModuleCode = new Long(1).intValue() -1;	
		_bOptions[iModuleCode] = new Boolean(true);
		iModuleCode = new Long(30).intValue() -1;	
		_bOptions[iModuleCode] = new Boolean(true);
		_bValidLicense = true;
		_dslLogger.debug("DSLicense6Impl.initInstallKey: end");	
	}

	/**
	* Loads configuration and license key from the config file.
	*/
	private void loadConfig() throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicense6Impl.loadConfig: start");
		_dslLogger.debug("DSLicense6Impl.loadConfig: default configuration file is >" + _sDefaultConfig + "<");
		try{
			_sLicenseConfig = DSUtil.getConfigLocation(_sDefaultConfig);
			_dslLogger.debug("DSLicense6Impl.loadConfig: will attempt to load configuration from " + _sLicenseConfig );
			_dslConfig = DSLicenseConfig.getConfig(_sLicenseConfig);
			_dslLogger.debug("DSLicense6Impl.loadConfig: Loaded configuration from " + _dslConfig.getConfigFileLocation() );
		} catch (DSException dse) {
			_dslLogger.debug("DSLicense6Impl.loadConfig: (DSException) Unable to find configuration file ");
			throw new DSInvalidLicenseException( 2100, "Could not find file", dse );
		}
		_dslLogger.debug("DSLicense6Impl.loadConfig: end");

	}

	/**
	* Gets an instance of itself and loads the key values from
	* the key file.
	*/
	public static DSLicense6Impl getLicense() throws DSInvalidLicenseException {
		// Load the configuration file
		if (_dsLicense == null) {
			_dsLicense = new DSLicense6Impl();
			_dslLogger.debug("DSLicense6Impl.getLicense(): loading config");
			_bOptions = new Boolean[_iOptionLengthInUse];
			for (int i = 0; i < _iOptionLengthInUse; i++)
			{
				_bOptions[i] = new Boolean(false);
			}
			_dsLicense.loadConfig();
			_dslLogger.debug("DSLicense6Impl.getLicense(): >" + _dslConfig.getLicenseKey() + "<");
			boolean bOK = true;
			boolean bClusteredEnabled = false;
			while (bOK) {
				try {
					_dslLogger.debug("DSLicense6Impl.getLicense(): try license");
					_dsLicense.init(_dslConfig.getLicenseKey());
					bOK = false;
				} catch (DSInvalidLicenseException dsil) {
					_dslLogger.debug("DSLicense6Impl.getLicense(): not good - clustered?");
					bClusteredEnabled = _dsLicense.clusterEnabled( _dslConfig.getLicenseKey());
					_dslLogger.debug("DSLicense6Impl.getLicense(): bClusteredEnabled >" + Boolean.toString(bClusteredEnabled) + "<");
					if (bClusteredEnabled) {
						_dslConfig.increment();
					} else {
						// not clustered?
						throw dsil;
					}
				}
			}
		}	
		return _dsLicense;
	}

	public static DSLicense6Impl getLicense(String sHostID) throws DSInvalidLicenseException {
		// Load the configuration file
		_dsLicense = new DSLicense6Impl();
		_dslLogger.debug("DSLicense6Impl.getLicense(String sHostID): loading config");
			_bOptions = new Boolean[_iOptionLength75];
			for (int i = 0; i < _iOptionLength75; i++)
			{
				_bOptions[i] = new Boolean(false);
			}
		_dsLicense.loadConfig();
		_dslLogger.debug("DSLicense6Impl.getLicense(String sHostID): >" + _dslConfig.getLicenseKey() + "<");
		_dsLicense.init(_dslConfig.getLicenseKey(), sHostID);
		return _dsLicense;
	}

	// returns the instance without loading the configuration
	public static DSLicense6Impl getLicenseObj() throws DSInvalidLicenseException 
	{
		if (_dsLicense == null)
		{
			_dsLicense = new DSLicense6Impl();
		}
		return _dsLicense;
	}
		
	@Override
	public boolean isLicensed(long moduleCode) {
		if (_bUseLicenseVersion75) {
			if (moduleCode < 1 || moduleCode > 256) {
				return false;
			}
		} else {
			if (moduleCode < 1 || moduleCode > 128) {
				return false;
			}
		}
		int iModuleCode = new Long(moduleCode).intValue() - 1;
		return _bOptions[iModuleCode].booleanValue();
	}

	@Override
	public int getLimit(long moduleCode) {
		if (moduleCode == 16) {			// 16	// Number of users
			return _iMaxUsers;
		} else if (moduleCode == 17) {	// 17	// Total readonly user allowed
			return _iMaxReadOnly;
		} else if (moduleCode == 18) {	// 18	// Total concurrent guest allowed
			return _iMaxConcurrentGuests;
		} else if (moduleCode == 19) {	// 19	// Total concurrent user allowed
			return _iMaxConcurrentUsers;
		} else if (moduleCode == 51) {// 51	// Max Interact Users
			return _iMaxInteractUsers;
		} else if (moduleCode == 76) {// 76	// Max Interact Devices
			return _iMaxInteractUsers;
		} else if (moduleCode == 52) {	// 52	// Max Records Management Administrators
			return _iMaxRecManAdmin;
		} else if (moduleCode == 49) {	// 49	// Max Records Management Contributors
			return _iMaxRecManCon;
		} else if (moduleCode == 50) {	// 50	// Max Records Management Coordinators
			return _iMaxRecManCoor;
		} else if (moduleCode == 90) {// 90	// Minimum Level
			return _iMinimumLevel;
		} else if (moduleCode == 91) {// 91	// Bitwise Maximum Level for ConnectKey 
			return _iConnectKeyLimitLevel;
		} else if (moduleCode == 92) {// 92	// Bitwise Level for Base DS 
			return _iDSLimitLevel;
		} else if (moduleCode == 93) {// 93	// Bitwise Level for Full DS 
			return _iDSFullLevel;
		} else if (moduleCode == 94) {// 94	// Bitwise Level for CPX 
			return _iCPXLevel;
		} else if (moduleCode == 95) {// 95	// Bitwise Level for vendor app 1
			return _iVA1Level;
		} else if (moduleCode == 96) {// 96	// Bitwise Level for vendor app 2 
			return _iVA2Level;
		} else if (moduleCode == 98) {// 98	// Bitwise Level for vendor app 1 for DS
			return _iVA1Level;
		} else if (moduleCode == 99) {// 99	// Bitwise Level for vendor app 2 for CPX 
			return _iVA2Level;
		} else if (moduleCode == 97) {// 97	// Bitwise Level for vendor app 3 
			return _iVA3Level;
		} else if (moduleCode == 102) {// 102	// Bitwise Level for vendor app 3 for CPX 
			return _iVA3Level;
		}
		return 0; 
	}

	@Override
	public Date[] getEffectiveDate() {
		Date dBegin = _calCreationDate.getTime();
		Date dEnd = _calEndDate.getTime();
		return new Date[] {dBegin, dEnd};
	}

	@Override
	public boolean isValid()
	{
		return _bValidLicense;
	}

	@Override
	public String getEffectiveVersion() 
	{
		return _sVersion;
	}

	@Override
	public String getLicenseKey()
	{
		if (_dslConfig == null) {
			return null;
		} else {
			return _dslConfig.getLicenseKey();
		}
	}

	@Override
	public void setLicenseKey(String sEncodedLicenseKey) throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: sEncodedLicenseKey >" + sEncodedLicenseKey + "<");
		if (_dslConfig == null)
		{
			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _dslConfig is null");	
			try{
				_sLicenseConfig = DSUtil.checkConfigLocation(_sDefaultConfig);
			} catch (DSException dse) {
				_dslLogger.error("DSLicense.setLicenseKey: exception 1 " + dse.getMessage());
			}
			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _sLicenseConfig = >" + _sLicenseConfig + "<");
			_dslConfig = DSLicenseConfig.initConfig(_sLicenseConfig);
			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _dslConfig = >" + _dslConfig + "<");
		}
		// remove any padding!
		String key = sEncodedLicenseKey.trim();
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: now init with key >" + key + "<");
		_dsLicense.init(key);
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: now set key >" + key + "<");
		_dslConfig.setLicenseKey(key);
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: now save key >" + key + "<");
		_dslConfig.saveKey();
		// check if the site style needs updating
		_dslLogger.info("DSLicense6Impl.setLicenseKey: now update amber.properties for style");
		String sHomeDir = System.getProperty("com.cymelia.docushare.install");
		_dslLogger.info("DSLicense6Impl.setLicenseKey: now update amber.properties for style - sHomeDir >" + sHomeDir + "<");
		if (sHomeDir != null) {
			String sAmberFile =  sHomeDir + File.separator + "config" + File.separator + "amber.properties";
			_dslLogger.info("DSLicense6Impl.setLicenseKey: now update amber.properties for style - sFile >" + sAmberFile + "<");
			File fAmberFile = new File(sAmberFile);
			boolean bExists = fAmberFile.exists();
			boolean bWrite = fAmberFile.canWrite();
			_dslLogger.info("DSLicense6Impl.setLicenseKey: fAmberFile >" + fAmberFile + "<");
			_dslLogger.info("DSLicense6Impl.setLicenseKey: fAmberFile >" + fAmberFile.getName() + "<");
			_dslLogger.info("DSLicense6Impl.setLicenseKey: bExists >" + bExists + "<");
			_dslLogger.info("DSLicense6Impl.setLicenseKey: bWrite >" + bWrite + "<");
			if (bExists && bWrite) {
				_dslLogger.info("DSLicense6Impl.setLicenseKey: found " +  sAmberFile + " update style");
			 	try {
			 		FileInputStream is = new FileInputStream(fAmberFile);
			 		Properties pAmber = new Properties();
			 		pAmber.load(is);
					boolean bCPX = isLicensed(46);
					boolean bDocuShare = isLicensed(47);
					if (bCPX) {
						pAmber.setProperty("site_style","CPX");
					} else if (bDocuShare) {
						pAmber.setProperty("site_style","DocuShare");
					}
			 		FileOutputStream os = new FileOutputStream(fAmberFile);
			 		pAmber.store(os,"DocuShare Program Generated - DO NOT EDIT");
			 	} catch (FileNotFoundException fnfe) {
					_dslLogger.info("DSLicense6Impl.setLicenseKey: caught FileNotFoundException on " + sAmberFile + " did not update style");
			 	} catch (IOException ioe) {
					_dslLogger.info("DSLicense6Impl.setLicenseKey: caught IOException on " + sAmberFile + " did not update style");
			 	}
			} else {
				_dslLogger.info("DSLicense6Impl.setLicenseKey: did not find " +  sAmberFile + " did not update style");
			}

		}
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: end of line");
	}

	/**
	* a method to remove the "-" from the key string
	*/
	protected String fromCouplets(String sLicenseString)
	{
		
		String sResult = "";
		StringTokenizer st = new StringTokenizer(sLicenseString, "-");
		while((st.hasMoreTokens() ) ) {
			sResult = sResult + st.nextToken();
		}
		// colon every second by adding colon every third char
		StringBuffer sb = new StringBuffer(sResult);
		for (int i = 2; i < sb.length(); i += 3) {
			sb.insert(i, ':');
		}
		sResult = sb.toString();
		return sResult;
	}

	/**
	* a method to remove every character outside '0'..'z' from the key string
	*/
	protected String removePad(String sLicenseString)
	{
		String sResult = "";
		StringBuffer sb = new StringBuffer(sLicenseString);
		int iChar = 0;
		_dslLogger.debug("DSLicense6Impl.removePad: sb.length = " + new Integer(sb.length()).toString() );
		for (int i = 0; i < sb.length(); i++) {
			iChar = new Integer(sb.charAt(i)).intValue();
			if (iChar < 48 || iChar > 122) {
				sb.deleteCharAt(i);
				i--;
			}
		}
		sResult = sb.toString();
		return sResult;
	}

	/**
	* a method to pick out the host id embedded in the key string
	* depends on length of _sHostID retireved by calling
	* DSHostID() above
	*/
	protected String parseKeyForHostID()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForHostID: _sHostID        = " + _sHostID );
		_dslLogger.debug( "DSLicense6Impl.parseKeyForHostID: _sLicenseKey    = " + _sLicenseKey );

		if ((_sLicenseKey == null) || (_sLicenseKey.length() == 0) )
			return null;

		int iHostIDLength = 0;
		if (_sHostID == null) {
			iHostIDLength = 27;
		} else {
			iHostIDLength = _sHostID.length();
		}
		int iKeyLength = _sLicenseKey.length();
		int iStartIndex = _iHostIDIndex;
		if (_bSmallKey) {
			iStartIndex = _iHostIDIndexSmall;
		}
		int iEndIndex = _iHostIDIndex + iHostIDLength;
		if (_bSmallKey) {
			iEndIndex = _iHostIDIndexSmall + iHostIDLength;
		}
		_dslLogger.debug( "DSLicense6Impl.parseKeyForHostID: iHostIDLength = " + new Integer(iHostIDLength).toString() );
		_dslLogger.debug( "DSLicense6Impl.parseKeyForHostID: iKeyLength    = " + new Integer(iKeyLength).toString() );
		_dslLogger.debug( "DSLicense6Impl.parseKeyForHostID: iStartIndex   = " + new Integer(iStartIndex).toString() );
		return _sLicenseKey.substring(iStartIndex, iEndIndex);
	}

	/**
	* a method to pick out the major.minor.maintenance values embedded in the key string
	*/
	protected String parseKeyForVersion()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForVersion: start first version");
		// return version in form 06.06.00
		return unpackVersion(_sLicenseKey.substring(0, 5));
	}

	/**
	* a method to pick out the created date and end date embedded in the key string
	*/
	protected Calendar[] parseKeyForDates()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForDates: now creation date");
		Calendar calCreationDate = unpackDate(_sLicenseKey.substring(5, 11));
		_dslLogger.debug( "DSLicense6Impl.parseKeyForDates: now end date");
		Calendar calEndDate = unpackDate(_sLicenseKey.substring(11, 17));
		return new Calendar[] {calCreationDate, calEndDate};
	}

	/**
	* a method to pick out the max values for specific items
	*/
	protected int parseKeyForMaxUsers()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForMaxUsers: now max users");
		return unpackInteger(_sLicenseKey.substring(17, 23));
	}

	protected int parseKeyForMaxReadOnly()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForMaxReadOnly: now max read only");
		return unpackInteger(_sLicenseKey.substring(23, 29));
	}

	protected int parseKeyForMaxConcurrentGuests()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForMaxConcurrentGuests: now max concurrent guests");
		return unpackInteger(_sLicenseKey.substring(29, 35));
	}

	protected int parseKeyForMaxConcurrentUsers()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForMaxConcurrentUsers: now max concurrent users");
		return unpackInteger(_sLicenseKey.substring(35, 41));
	}

	protected int parseKeyForMaxInteractUsers()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForMaxInteractUsers: now max interact users");
		return unpackInteger(_sLicenseKey.substring(41, 47));
	}

	protected int parseKeyForMaxRecordsManagementAdmins()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementAdmins: now max records management admins");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(47, 53));
	}

	protected int parseKeyForMaxRecordsManagementCoordinators()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementCoordinators: now max records management coordinators");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(53, 59));
	}

	protected int parseKeyForMaxRecordsManagementContributors()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management contributors");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(59, 65));
	}

	protected int parseKeyForMinimumLevel()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForMinimumLevel: now minumum level");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(65, 71));
	}

	protected int parseKeyForConnectKeyLevel()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForConnectKeyLevel: now max Maximum ConnectKey Devices");
		if (_bSmallKey) {
			return 0;
		}
		_dslLogger.debug( "DSLicense6Impl.parseKeyForConnectKeyLevel: " +  _sLicenseKey.substring(71, 77));
		return unpackInteger(_sLicenseKey.substring(71, 77));
	}

	protected int parseKeyForDSLimitLevel()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForDSLimitLevel:");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(77, 83));
	}

	protected int parseKeyForDSFullLevel()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForDSFullLevel:");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(83, 89));
	}

	protected int parseKeyForCPXLevel()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForCPXLevel:");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(89, 95));
	}

	protected int parseKeyForVA1Level()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForVA1Level: now used for licensed document count for cpx users");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(95, 101));
	}

	protected int parseKeyForVA2Level()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForVA2Level: now used for licensed document count for docushare users");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(101, 107));
	}

	protected int parseKeyForVA3Level()
	{
		_dslLogger.debug( "DSLicDSLicense6Implense.parseKeyForVA3Level: now only count left for vendor applications");
		if (_bSmallKey) {
			return 0;
		}
		return unpackInteger(_sLicenseKey.substring(107, 113));
	}

	/**
	* a method to parse and decode the hex characters that represent
	* flags for each of the options in the key
	*/
	protected Boolean[] parseKeyForOptions()
	{
		_dslLogger.debug( "DSLicense6Impl.parseKeyForOptions: start");
		_dslLogger.debug( "DSLicense6Impl.parseKeyForOptions: now options");
		String sHostID = _sHostID;
		if (sHostID == null) {
			sHostID = _sHostIDFromKey;
		}
		_dslLogger.debug( "DSLicense6Impl.parseKeyForOptions: sHostID >" + sHostID + "<");
		if (_bSmallKey) {
			return unpackOptions(_sLicenseKey.substring(_iHostIDIndexSmall + sHostID.length()));
		} else {
			return unpackOptions(_sLicenseKey.substring(_iHostIDIndex + sHostID.length()));
		}
	}

	private Calendar unpackDate(String sPackedDate)
	{
		// packed value is a hex number whose decimal digits are MMDDYYYY
		_dslLogger.debug( "DSLicense6Impl.unpackDate: sPackedDate          = >" + sPackedDate + "<");
		String sPackedVersionNoPadding = removeKeyPadding(sPackedDate);
		_dslLogger.debug( "DSLiDSLicense6Implcense.unpackVersion: sPackedVersionNoPadding = >" + sPackedVersionNoPadding + "<");
		Integer iDate = new Integer(Integer.parseInt(sPackedVersionNoPadding, 16));
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: iVersion  = >" + iDate.toString() + "<");
		String sDate = iDate.toString();
		if (sDate.length() == 7) {
			sDate = "0" + sDate;
		}
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: sDate     = >" + sDate + "<");
		String sMonth = sDate.substring(0, 2);
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: sMonth    = >" + sMonth + "<");
		String sDay = sDate.substring(2, 4);
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: sDay      = >" + sDay + "<");
		String sYear = sDate.substring(4);
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: sYear     = >" + sYear + "<");
		Calendar calResult = Calendar.getInstance( new Locale( "en", "US" ) );
		// packed month is offset by 5 from the zero based Calendar month
		int iMonth = Integer.parseInt(sMonth) - 5;
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: iMonth    = >" + new Integer(iMonth).toString() + "<");
		int iDay = Integer.parseInt(sDay);
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: iDay      = >" + new Integer(iDay).toString() + "<");
		int iYear = Integer.parseInt(sYear);
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: iYear     = >" + new Integer(iYear).toString() + "<");
		calResult.set(iYear, iMonth, iDay);
		String sFormatedDate = _dfDateFormat.format(calResult.getTime());
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: calResult = >" + sFormatedDate + "<");

		return calResult;
	}

	private String unpackVersion(String sPackedVersion)
	{
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: sPackedVersion          = >" + sPackedVersion + "<");
		String sPackedVersionNoPadding = removeKeyPadding(sPackedVersion);
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: sPackedVersionNoPadding = >" + sPackedVersionNoPadding + "<");
		Integer iVersion = new Integer(Integer.parseInt(sPackedVersionNoPadding, 16));
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: iVersion = >" + iVersion.toString() + "<");
		String sResult = iVersion.toString();
		sResult = sResult.substring(0, 1) + "." + sResult.substring(1, 3) + "."  + sResult.substring(3, 5) ;
		if (sResult.length() == 7) {
			sResult = "0" + sResult;
		}
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: sResult = >" + sResult + "<");

		return sResult;
	}

	private Boolean[] unpackOptions(String sPackedOptions)
	{
		_dslLogger.debug( "DSLicense6Impl.unpackOptions: sPackedOptions          = >" + sPackedOptions + "<");
		// each hex character holds four option flags
		int iOptionLength = sPackedOptions.length();
		_dslLogger.debug( "DSLicense6Impl.unpackOptions: number of packed options  >" + Integer.toString(iOptionLength) + "<");
		Boolean[] bOptions = new Boolean[iOptionLength * 4] ;
		String sBitHex = null;
		String sBits = null;
		String sBit = null;
		int iBitCount = 0; 
		for (int i = iOptionLength - 1; i >= 0; i--) {
			sBitHex = sPackedOptions.substring(i, i+1);
			_dslLogger.debug( "DSLicense6Impl.unpackOptions: working on char         = >" + sBitHex + "<");
			sBits = Integer.toBinaryString(Integer.parseInt(sBitHex, 16));
			_dslLogger.debug( "DSLicense6Impl.unpackOptions: char bithex is          = >" + sBits + "<");
			// pad with leading zeros to four bits
			int iBitsLength = sBits.length();
			if (iBitsLength < 4) {
				for (int j = 0; j < 4 - iBitsLength; j++) {
					sBits = "0" + sBits;
				}
			}
			iBitsLength = sBits.length();
			_dslLogger.debug( "DSLicense6Impl.unpackOptions: char bithex is          = >" + sBits + "<");
			_dslLogger.debug( "DSLicense6Impl.unpackOptions: number of bits          = >" + Integer.toString(iBitsLength) + "<");
			//assume that the Bits are in increasing order going right to left
			// as in highest bit on left! Thus start from end 
			for (int j = iBitsLength - 1; j >= 0; j--) {
				sBit = sBits.substring(j, j+1);
				if (sBit.equals("1")) {
					bOptions[iBitCount] = new Boolean(true);
				} else {
					bOptions[iBitCount] = new Boolean(false);
				}
				_dslLogger.debug( "DSLicense6Impl.unpackOptions: _pOtions[" + Integer.toString(iBitCount) + "]          = >" + bOptions[iBitCount].toString() + "<");
				iBitCount++;
			}
		}
			
		return bOptions;
	}

	private int unpackInteger(String sPackedInteger)
	{
		_dslLogger.debug( "DSLicense6Impl.unpackInteger: sPackedInteger          = >" + sPackedInteger + "<");
		String sPackedIntegerNoPadding = removeKeyPadding(sPackedInteger);
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: sPackedIntegerNoPadding = >" + sPackedIntegerNoPadding + "<");
		Integer iInteger = new Integer(Integer.parseInt(sPackedIntegerNoPadding, 16));
		_dslLogger.debug( "DSLicense6Impl.unpackVersion: iInteger = >" + iInteger.toString() + "<");
		
		return iInteger.intValue();
	}

	private String removeKeyPadding(String sPaddedKey)
	{
		int iPad = sPaddedKey.indexOf("h");
		if (iPad == -1) {
			return sPaddedKey;
		} else {
			return sPaddedKey.substring(0, iPad);
		}
	}

}
