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
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is the DocuShare 6 implementation of the DSLicenseImplInf interface.
 */
@SuppressWarnings("nls")
public class DSLicense6Impl implements DSLicenseImplInf {

	protected static DSLicense6Impl _dsLicense = null;

	protected static boolean _bValidLicense = false;

	// attach a logger to the class
	private static DSLogger _dslLogger;
	static {
		_dslLogger = (DSLogger) DSLogger.getInstance(DSLicense6Impl.class);
	}

	// by default we use the following configuration file
	protected static String _sDefaultConfig = "LicenseKey.properties";

	// the holder of the configuration file
	protected static DSLicenseConfig _dslConfig = null;

	// some configuration and other keep parms
	protected static String _sLicenseConfig = null;
	protected static String _sLicenseKey = null;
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
	protected static int _iVA1Level = 0;
	protected static int _iVA2Level = 0;
	protected static int _iVA3Level = 0;
	protected static int _iMaxRecManCoor = 0;
	protected static int _iMaxRecManCon = 0;
	protected static int _iMaxRecManAdmin = 0;
	protected static String _sHostID = null;
	protected static byte[] _bLicenseKey = null;
	protected static byte[] _bHostID = null;
	protected static String _sHostIDFromKey = null;
	protected transient Crypto _cCrypto = null;

	// formatted date information
	protected static Calendar _calCreationDate = null;
	protected static Calendar _calEndDate = null;

	protected static Boolean[] _bOptions = null;
	protected static DateFormat _dfDateFormat =
		java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);

	protected static final int _iSeed = 5234125;

	// start of the host id in a full size key
	protected static final int _iHostIDIndex = 113;

	// start of the host id in a small key
	protected static final int _iHostIDIndexSmall = 53;

	protected static final String _sLicenseVersion = "06.06.00";

	protected static final int _iOptionLength =
		new Long(128L).intValue();

	private final static String _sInstallKey = "install-key";

	private static boolean _bSmallKey = false;

	/**
	 * Construct DSLicense6Impl object.
	 */
	protected DSLicense6Impl() {
		String sDebug =
			System.getProperty("com.cymelia.docushare.license.debug");
		if (sDebug != null) {
			_dslLogger.setLevel(DSLevel.DEBUG);
		}
		else {
			_dslLogger.setLevel(DSLevel.INFO);
		}
	}

	protected void init(String sNewKey)
		throws com.cymelia.docushare.DSInvalidLicenseException {
		try {
			_dslLogger.debug("DSLicense6Impl.init(String): start");
			_dslLogger.debug("DSLicense6Impl.init(String): sNewKey  >"
				+ sNewKey
				+ "<");
			_dslLogger.debug("DSLicense6Impl.init(String):  _dsLicense  >"
				+ _dsLicense
				+ "<");

			_dslLogger.debug("DSLicense6Impl.init(String):  get a DSHostID object ");
			DSHostID dsHID = new DSHostID();
			_dslLogger.debug("DSLicense6Impl.init(String):  got a DSHostID object "
				+ dsHID);
			_dslLogger.debug("DSLicense6Impl.init(String): sNewKey  >"
				+ sNewKey
				+ "<");
			_dslLogger.debug("DSLicense6Impl.init(String):  _dsLicense  >"
				+ _dsLicense
				+ "<");
			String sHostID = dsHID.getHostID();
			_dslLogger.debug("DSLicense6Impl.init(String): sHostID >"
				+ sHostID
				+ "<");
			_dslLogger.debug("DSLicense6Impl.init(String): sNewKey  >"
				+ sNewKey
				+ "<");
			_dslLogger.debug("DSLicense6Impl.init(String):  _dsLicense  >"
				+ _dsLicense
				+ "<");
			_dslLogger.debug("DSLicense6Impl.init(String): now call init(Sring, String) with >"
				+ sNewKey
				+ "< >"
				+ sHostID
				+ "<");

			init(sNewKey, sHostID);
		}
		catch (Exception e) {
			// something didn't work - make the read be "invalid"
			_bValidLicense = false;
			_dslLogger.debug("DSLicense6Impl.init(String): caught exception "
				+ e.getMessage());
			throw new com.cymelia.docushare.DSInvalidLicenseException(
				2103,
				"initialization failed",
				e);
		}
	}

	protected void init(String newKey, String sHostID)
		throws com.cymelia.docushare.DSInvalidLicenseException {
		_dslLogger.debug("DSLicense6Impl.init(String, String): start newKey  >"
			+ newKey
			+ "<");
		_dslLogger.debug("DSLicense6Impl.init(String, String): start sHostID >"
			+ sHostID
			+ "<");

		String sFile = System.getProperty("com.cymelia.docushare.install");
		_dslLogger.debug("DSLicense6Impl.init(String, String): sFile >"
			+ sFile
			+ "<");
		sFile =
			sFile + File.separator + "config" + File.separator + "Database.properties";
		_dslLogger.debug("DSLicense6Impl.init(String, String): sFile >"
			+ sFile
			+ "<");

		String sBack = null;
		_dslLogger.debug("DSLicense6Impl.init(String, String): sBack >"
			+ sBack
			+ "<");
		int iBack;

		//get the encrypted invalues from config
		try {
			sBack = Driver.how("DatabaseHash", (byte) 0x08, sFile);
			_dslLogger.debug("DSLicense6Impl.init(String, String): sBack >"
				+ sBack
				+ "<");
		}
		catch (Exception e) {
			throw new DSInvalidLicenseException(
				2103,
				"failed to prime pump");
		}

		//get useful bits
		_dslLogger.debug("DSLicense6Impl.init(String, String): sBack >"
			+ sBack
			+ "<");
		sBack =
			sBack.substring(0, 2)
				+ sBack.substring(3, 5)
				+ sBack.substring(6, 8)
				+ sBack.substring(9, 10);
		_dslLogger.debug("DSLicense6Impl.init(String, String): sBack >"
			+ sBack
			+ "<");

		//check numeric value
		iBack = new Integer(sBack).intValue();
		_dslLogger.debug("DSLicense6Impl.init(String, String): iBack >"
			+ iBack
			+ "<");

		_dslLogger.debug("DSLicense6Impl.init(String, String): _sInstallKey >"
			+ _sInstallKey
			+ "<");
		if (newKey != null && newKey.equals(_sInstallKey)) {
			initInstallKey();
		}
		else {

			// else we have to try the key given to see if the license is useable, etc.

			_dslLogger.debug("DSLicense6Impl.init: load crypto");
			try {
				if (_cCrypto == null) {
					_cCrypto = new Crypto();
					_cCrypto.init(false);
				}

				String sLicenseHex = this.fromCouplets(newKey);
				_dslLogger.debug("DSLicense6Impl.init: sLicenseHex = >"
					+ sLicenseHex
					+ "<");

				byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
				byte[] bDecodeKey = _cCrypto.decrypt(bFromHexKey);
				_sLicenseKey = new String(bDecodeKey);
				_sLicenseKey = this.removePad(_sLicenseKey);

				// an 83 character key is the small key format
				if (_sLicenseKey.length() == 83) {
					_bSmallKey = true;
				}
				else {
					_bSmallKey = false;
				}

				_dslLogger.debug("DSLicense6Impl.init: _sLicenseKey    = >"
					+ _sLicenseKey
					+ "< length >"
					+ Integer.toString(_sLicenseKey.length())
					+ "<");
				_dslLogger.debug("DSLicense6Impl.init: sHostID        = >"
					+ sHostID
					+ "<");
				_sHostIDFromKey = this.parseKeyForHostID();
				_dslLogger.debug("DSLicense6Impl.init: _sHostIDFromKey = >"
					+ _sHostIDFromKey
					+ "<");
				_dslLogger.debug("DSLicense6Impl.init: _sLicenseKey    = >"
					+ _sLicenseKey
					+ "<");
				_bValidLicense = false;

				if (_sHostIDFromKey == null) {
					_dslLogger.debug("DSLicense6Impl.init: invalid key - host id from key is null!");
					_bValidLicense = false;
				}
				else {
					if (sHostID.equals(_sHostIDFromKey)) {
						_dslLogger.debug("DSLicense6Impl.init: valid key from host id!");
						_bValidLicense = true;
					}
				}

				if (!_bValidLicense) {
					_dslLogger.debug("DSLicense6Impl.init: invalid key!");
					throw new DSInvalidLicenseException(
						2104,
						"invalid key");

				}
				_dslLogger.debug("DSLicense6Impl.init: valid key!");

				// if the host id is good then set it - otherwise it will throw an exception.
				_sHostID = sHostID;

				// check version
				//
				String sVersion = this.parseKeyForVersion();
				_dslLogger.debug("DSLicense6Impl.init: key version "
					+ sVersion
					+ " _sLicenseVersion "
					+ _sLicenseVersion);
				if (!sVersion.equals(_sLicenseVersion)) {
					throw new DSInvalidLicenseException(
						2104,
						"invalid key");
				}
				_dslLogger.debug("DSLicense6Impl.init: valid key from host version!");

				// need the dates first
				Calendar cals[] = this.parseKeyForDates();

				// next get the rest of the data
				//
				int iMaxUsers = this.parseKeyForMaxUsers();
				int iMaxReadOnly = this.parseKeyForMaxReadOnly();
				int iMaxConcurrentGuests =
					this.parseKeyForMaxConcurrentGuests();
				int iMaxConcurrentUsers = this.parseKeyForMaxConcurrentUsers();
				int iMaxInteractUesrs = this.parseKeyForMaxInteractUsers();
				int iMaxRecManCoor =
					this.parseKeyForMaxRecordsManagementCoordinators();
				int iMaxRecManCon =
					this.parseKeyForMaxRecordsManagementContributors();
				int iMaxRecManAdmin =
					this.parseKeyForMaxRecordsManagementAdmins();
				int iMinimumLevel = this.parseKeyForMinimumLevel();
				int iConnectKeyLimitLevel = this.parseKeyForConnectKeyLevel();
				int iDSLimitLevel = this.parseKeyForDSLimitLevel();
				int iDSFullLevel = this.parseKeyForDSFullLevel();
				int iCPXLevel = this.parseKeyForCPXLevel();
				int iVA1Level = this.parseKeyForVA1Level();
				int iVA2Level = this.parseKeyForVA2Level();
				int iVA3Level = this.parseKeyForVA3Level();
				Boolean bOptions[] = this.parseKeyForOptions();

				_dslLogger.debug("DSLicense6Impl.init: all validated");

				// looks good to me!

				// member sets
				//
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

				// ok if local is enabled check the local address
				//
				if (this.isLicensed(104L)) {
					try {
						InetAddress inetAddress = InetAddress.getLocalHost();
						String sAddress = inetAddress.getHostAddress();
						if (!sAddress.startsWith("203.0.113")) {
							throw new DSInvalidLicenseException(
								2103,
								"initialization failed - non local address");
						}
						else {
							_dslLogger.info("DSLicense6Impl.init: passed local address check");
						}
					}
					catch (Exception eLocal) {
						throw new DSInvalidLicenseException(
							2103,
							"initialization failed - local address check setup failed",
							eLocal);
					}
				}

				// we got here - well then we have a valid license
				//
				_bValidLicense = true;
			}
			catch (Exception e) {
				// something didn't work - make the read be "invalid"
				_bValidLicense = false;
				throw new com.cymelia.docushare.DSInvalidLicenseException(
					2103,
					"initialization failed",
					e);
			}
		}
	}

	public int getUserLimitFromTestKey(
		String sEncodedKey,
		String sHostID,
		long moduleCode)
		throws com.cymelia.docushare.DSInvalidLicenseException {

		if (sHostID == null || sHostID.equals("")) {
			_sHostID = "XXXXXXXXXXXXXXXXXXXXXXXXXXX";
		}
		else {
			_sHostID = sHostID;
		}
		_dslLogger.debug("DSLicenseGenerator6Impl.getUserLimitFromTestKey: load crypto");
		_cCrypto = new Crypto();
		try {
			_cCrypto.init(false);
		}
		catch (AuthenticationException ae) {
			throw new com.cymelia.docushare.DSInvalidLicenseException(
				2103,
				"initialization failed",
				ae);
		}
		String sLicenseHex = this.fromCouplets(sEncodedKey);
		_dslLogger.debug("DSLicenseGenerator6Impl.getUserLimitFromTestKey: sLicenseHex = >"
			+ sLicenseHex
			+ "<");
		try {
			byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
			byte[] bDecodeKey = _cCrypto.decrypt(bFromHexKey);
			_sLicenseKey = new String(bDecodeKey);
			_sLicenseKey = this.removePad(_sLicenseKey);
		}
		catch (AuthenticationException ae) {
			throw new com.cymelia.docushare.DSInvalidLicenseException(
				2103,
				"initialization failed",
				ae);
		}

		String sHostIDFromKey = parseKeyForHostID();

		_dslLogger.debug("DSLicenseGenerator6Impl.DSLicenseGenerator6Impl: sHostIDFromKey = >"
			+ sHostIDFromKey
			+ "<");
		_dslLogger.debug("DSLicenseGenerator6Impl.DSLicenseGenerator6Impl: _sLicenseKey    = >"
			+ _sLicenseKey
			+ "<");

		// next get the rest of the data
		//
		int iMaxUsers = this.parseKeyForMaxUsers();
		int iMaxReadOnly = this.parseKeyForMaxReadOnly();
		int iMaxConcurrentGuests = this.parseKeyForMaxConcurrentGuests();
		int iMaxConcurrentUsers = this.parseKeyForMaxConcurrentUsers();
		int iMaxInteractUsers = this.parseKeyForMaxInteractUsers();
		int iMaxRecManCoor =
			this.parseKeyForMaxRecordsManagementCoordinators();
		int iMaxRecManCon =
			this.parseKeyForMaxRecordsManagementContributors();
		int iMaxRecManAdmin = this.parseKeyForMaxRecordsManagementAdmins();
		int iMinimumLevel = this.parseKeyForMinimumLevel();
		int iConnectKeyLimitLevel = this.parseKeyForConnectKeyLevel();
		int iDSLimitLevel = this.parseKeyForDSLimitLevel();
		int iDSFullLevel = this.parseKeyForDSFullLevel();
		int iCPXLevel = this.parseKeyForCPXLevel();
		int iVA1Level = this.parseKeyForVA1Level();
		int iVA2Level = this.parseKeyForVA2Level();
		int iVA3Level = this.parseKeyForVA3Level();

		if (moduleCode == 16L) {
			return iMaxUsers;
		}
		else if (moduleCode == 17L) {
			return iMaxReadOnly;
		}
		else if (moduleCode == 18L) {
			return iMaxConcurrentGuests;
		}
		else if (moduleCode == 19L) {
			return iMaxConcurrentUsers;
		}
		else if (moduleCode == 52L) {
			return iMaxRecManAdmin;
		}
		else if (moduleCode == 49L) {
			return iMaxRecManCon;
		}
		else if (moduleCode
			== 50L) {
			return iMaxRecManCoor;
		}
		else if (moduleCode == 51L) {
			return iMaxInteractUsers;
		}
		else if (moduleCode == 76L) {
			return iMaxInteractUsers;
		}
		else if (moduleCode == 90L) {
			return iMinimumLevel;
		}
		else if (moduleCode == 91L) {
			return iConnectKeyLimitLevel;
		}
		else if (moduleCode == 92L) {
			return iDSLimitLevel;
		}
		else if (moduleCode == 93L) {
			return iDSFullLevel;
		}
		else if (moduleCode == 94L) {
			return iCPXLevel;
		}
		else if (moduleCode == 95L) {
			return iVA1Level;
		}
		else if (moduleCode == 96L) {
			return iVA2Level;
		}
		else if (moduleCode == 98L) {
			return iVA1Level;
		}
		else if (moduleCode == 99L) {
			return iVA2Level;
		}
		else if (moduleCode == 97L) {
			return iVA3Level;
		}
		else if (moduleCode == 102L) {
			return iVA3Level;
		}
		else {
			return 0;
		}

	}

	private boolean clusterEnabled(String newKey)
		throws com.cymelia.docushare.DSInvalidLicenseException {

		_dslLogger.debug("DSLicense6Impl.clusterEnabled: start");
		_dslLogger.debug("DSLicense6Impl.clusterEnabled: key >"
			+ newKey
			+ "<");
		boolean bResult = false;

		if (newKey == null) {
			return bResult;
		}

		String sFile = System.getProperty("com.cymelia.docushare.install");
		sFile =
			sFile + File.separator + "config" + File.separator + "Database.properties";

		String sBack = null;
		int iBack;

		//get the encrypted invalues from config
		try {
			sBack = Driver.how("DatabaseHash", (byte) 0x08, sFile);
		}
		catch (Exception e) {
			throw new DSInvalidLicenseException(
				2103,
				"failed to prime pump");
		}

		//get useful bits
		sBack =
			sBack.substring(0, 2)
				+ sBack.substring(3, 5)
				+ sBack.substring(6, 8)
				+ sBack.substring(9, 10);

		//check numeric value
		iBack = new Integer(sBack).intValue();

		if (newKey.equals(_sInstallKey)) {
			initInstallKey();
		}
		else {

			// else we have to try the key given to see if the license is useable, etc.

			_dslLogger.debug("DSLicense6Impl.clusterEnabled: load crypto");

			try {
				if (_cCrypto == null) {
					_cCrypto = new Crypto();
					_cCrypto.init(false);
				}

				String sLicenseHex = this.fromCouplets(newKey);
				_dslLogger.debug("DSLicense6Impl.clusterEnabled: sLicenseHex = >"
					+ sLicenseHex
					+ "<");
				_dslLogger.debug("DSLicense.clusterEnabled: sLicenseHex = >"
					+ sLicenseHex
					+ "<");

				byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
				byte[] bDecodeKey = _cCrypto.decrypt(bFromHexKey);
				String sLicenseKey = new String(bDecodeKey);
				sLicenseKey = this.removePad(sLicenseKey);

				_dslLogger.debug("DSLicense6Impl.clusterEnabled: key decoded!");
				_dslLogger.debug("DSLicense.clusterEnabled: key decoded!");

				_sHostIDFromKey = this.parseKeyForHostID();
				_dslLogger.debug("DSLicense6Impl.clusterEnabled: _sHostIDFromKey = >"
					+ _sHostIDFromKey
					+ "<");
				_dslLogger.debug("DSLicense.clusterEnabled: _sHostIDFromKey = >"
					+ _sHostIDFromKey
					+ "<");

				Boolean bOptions[] = this.parseKeyForOptions();

				_dslLogger.debug("DSLicense.clusterEnabled: we parsed the options");

				int iModuleCode =
					new Long(38L).intValue() - 1;
				_dslLogger.debug("DSLicense.clusterEnabled: iModuleCode = >"
					+ Integer.toString(iModuleCode)
					+ "<");
				bResult = bOptions[iModuleCode].booleanValue();
				_dslLogger.debug("DSLicense.clusterEnabled: bResult = >"
					+ Boolean.toString(bResult)
					+ "<");

			}
			catch (Exception e) {
				// we really don't care here
				_dslLogger.debug("DSLicense.clusterEnabled: exception "
					+ e.getMessage());
				bResult = false;
			}

		}

		return bResult;
	}

	private void initInstallKey() {

		// the install key gets a short lived license with a minimal set of options

		_dslLogger.debug("DSLicense6Impl.initInstallKey: start");
		_calCreationDate = Calendar.getInstance();
		_calEndDate = Calendar.getInstance();
		_calEndDate.add(Calendar.DATE, 2);
		_sVersion = "05.00.00";
		_iMaxUsers = 10;
		_iMaxReadOnly = 10;
		_iMaxConcurrentGuests = 5;
		_iMaxConcurrentUsers = 5;
		for (int i = 0; i < _iOptionLength; i++) {
			_bOptions[i] = new Boolean(false);
		}
		int iModuleCode = new Long(1L).intValue() - 1;
		_bOptions[iModuleCode] = new Boolean(true);
		iModuleCode = new Long(30L).intValue() - 1;
		_bOptions[iModuleCode] = new Boolean(true);
		_bValidLicense = true;
		_dslLogger.debug("DSLicense6Impl.initInstallKey: end");
	}
	private void loadConfig() throws DSInvalidLicenseException {
		_dslLogger.debug("DSLicense6Impl.loadConfig: start");

		_dslLogger.debug("DSLicense6Impl.loadConfig: default configuration file is >"
			+ _sDefaultConfig
			+ "<");
		try {
			// check for configuration file on local machine
			_sLicenseConfig = DSUtil.getConfigLocation(_sDefaultConfig);

			_dslLogger.debug("DSLicense6Impl.loadConfig: will attempt to load configuration from "
				+ _sLicenseConfig);

			// try and load configuration
			_dslConfig = DSLicenseConfig.getConfig(_sLicenseConfig);
			_dslLogger.debug("DSLicense6Impl.loadConfig: Loaded configuration from "
				+ _dslConfig.getConfigFileLocation());
		}
		catch (DSException dse) {
			_dslLogger.debug("DSLicense6Impl.loadConfig: (DSException) Unable to find configuration file ");
			throw new com
				.cymelia
				.docushare
				.DSInvalidLicenseException(
				2100,
				"Could not find file",
				dse);

		}
		_dslLogger.debug("DSLicense6Impl.loadConfig: end");

	}

	/**
	* Returns the shared license, loading and validating it on the first call.
	*/
	public static DSLicense6Impl getLicense()
		throws DSInvalidLicenseException {

		if (_dsLicense == null) {
			_dsLicense = new DSLicense6Impl();

			_dslLogger.debug("DSLicense6Impl.getLicense(): loading config");

			_bOptions = new Boolean[_iOptionLength];
			for (int i = 0; i < _iOptionLength; i++) {
				_bOptions[i] = new Boolean(false);
			}

			_dsLicense.loadConfig();
			_dslLogger.debug("DSLicense6Impl.getLicense(): >"
				+ _dslConfig.getLicenseKey()
				+ "<");

			// now try it!
			boolean bOK = true;
			while (bOK) {
				try {
					_dslLogger.debug("DSLicense6Impl.getLicense(): try license");
					_dsLicense.init(_dslConfig.getLicenseKey());
					bOK = false;
					// we were good so get out of the loop
				}
				catch (com
					.cymelia
					.docushare
					.DSInvalidLicenseException dsil) {
					// key was bad - check to see if it is for clustered enabled...
					// if it is, increment the key and reloop
					// if not rethrow
					_dslLogger.debug("DSLicense6Impl.getLicense(): not good - clustered?");
					boolean bClusteredEnabled =
						_dsLicense.clusterEnabled(
							_dslConfig.getLicenseKey());
					_dslLogger.debug("DSLicense6Impl.getLicense(): bClusteredEnabled >"
						+ Boolean.toString(bClusteredEnabled)
						+ "<");
					if (bClusteredEnabled) {
						// try the next key!
						_dslConfig.increment();
						continue; // loop!
					}
					else {
						throw dsil;
					}
				}
			}
		}

		return _dsLicense;
	}
	
	public static DSLicense6Impl getLicense(String sHostID)
		throws DSInvalidLicenseException {

		_dsLicense = new DSLicense6Impl();

		_dslLogger.debug("DSLicense6Impl.getLicense(String sHostID): loading config");

		_bOptions = new Boolean[_iOptionLength];
		for (int i = 0; i < _iOptionLength; i++) {
			_bOptions[i] = new Boolean(false);
		}

		_dsLicense.loadConfig();
		_dslLogger.debug("DSLicense6Impl.getLicense(String sHostID): >"
			+ _dslConfig.getLicenseKey()
			+ "<");

		// now try it!
		_dsLicense.init(_dslConfig.getLicenseKey(), sHostID);

		return _dsLicense;
	}	

	public static DSLicense6Impl getLicenseObj()
		throws DSInvalidLicenseException {

		if (_dsLicense == null) {
			_dsLicense = new DSLicense6Impl();
		}

		return _dsLicense;
	}
	@Override
	public boolean isLicensed(long moduleCode) {
		if (moduleCode < 1 || moduleCode > _iOptionLength) {
			// not in our list of licensed features
			return false;
		}
		int iModuleCode = new Long(moduleCode).intValue() - 1;
		return _bOptions[iModuleCode].booleanValue();
	}

	@Override
	public int getLimit(long moduleCode) {
	    
	    if (moduleCode == 16L)
	        return _iMaxUsers;
	    else if (moduleCode == 17L)
	        return _iMaxReadOnly;
	    else if (moduleCode == 18L)
	        return _iMaxConcurrentGuests;
	    else if (moduleCode == 19L)
	        return _iMaxConcurrentUsers;
	    else if (moduleCode == 51L)
	        return _iMaxInteractUsers;
	    else if (moduleCode == 76L)
	        return _iMaxInteractUsers;	        	    
	    else if (moduleCode == 52L)
	        return _iMaxRecManAdmin;
	    else if (moduleCode == 49L)
	        return _iMaxRecManCon;
	    else if (moduleCode == 50L)
	        return _iMaxRecManCoor;
	    else if (moduleCode == 90L)
	        return _iMinimumLevel;
	    else if (moduleCode == 91L)
	        return _iConnectKeyLimitLevel;	        	        
	    else if (moduleCode == 92L)
	        return _iDSLimitLevel;
	    else if (moduleCode == 93L)
	        return _iDSFullLevel;
	    else if (moduleCode == 94L)
	        return _iCPXLevel;        
	    else if (moduleCode == 95L)
	        return _iVA1Level;	        	        	        
	    else if (moduleCode == 96L)
	        return _iVA2Level;
	    else if (moduleCode == 98L)
	        return _iVA1Level;
	    else if (moduleCode == 99L)
	        return _iVA2Level;	        
	    else if (moduleCode == 97L)
	        return _iVA3Level;
	    else if (moduleCode == 102L)
	        return _iVA3Level;	        
	    else
	        return 0;
	}

	@Override
	public Date[] getEffectiveDate() {
		Date dBegin = _calCreationDate.getTime();
		Date dEnd = _calEndDate.getTime();
		Date dResult[] = new Date[] { dBegin, dEnd };
		return dResult;
	}

	@Override
	public boolean isValid() {
		return _bValidLicense;
	}

	@Override
	public String getEffectiveVersion() {
		return _sVersion;
	}

	@Override
	public String getLicenseKey() {
		if (_dslConfig == null) {
			return null;
		}
		else {
			return _dslConfig.getLicenseKey();
		}
	}

	@Override
	public void setLicenseKey(String sEncodedLicenseKey)
		throws com.cymelia.docushare.DSInvalidLicenseException {
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: sEncodedLicenseKey >"
			+ sEncodedLicenseKey
			+ "<");
		if (_dslConfig == null) {
			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _dslConfig is null");
			try {
				_sLicenseConfig = DSUtil.checkConfigLocation(_sDefaultConfig);
			}
			catch (DSException dse) {
				_dslLogger.error("DSLicense.setLicenseKey: exception 1 "
					+ dse.getMessage());
			}
			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _sLicenseConfig = >"
				+ _sLicenseConfig
				+ "<");
			_dslConfig = DSLicenseConfig.initConfig(_sLicenseConfig);
			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _dslConfig = >"
				+ _dslConfig
				+ "<");
		}
		String key = sEncodedLicenseKey.trim();

		_dslLogger.debug("DSLicense6Impl.setLicenseKey: now init with key >"
			+ key
			+ "<");
		_dsLicense.init(key);
		// only get here if it works
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: now set key >"
			+ key
			+ "<");
		_dslConfig.setLicenseKey(key);
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: now save key >"
			+ key
			+ "<");
		_dslConfig.saveKey();

		// now update style

		_dslLogger.info("DSLicense6Impl.setLicenseKey: now update amber.properties for style");
		String sHomeDir = System.getProperty("com.cymelia.docushare.install");
		_dslLogger.info("DSLicense6Impl.setLicenseKey: now update amber.properties for style - sHomeDir >"
			+ sHomeDir
			+ "<");

		if (sHomeDir != null) {

			String sAmberFile =
				sHomeDir
					+ File.separator
					+ "config"
					+ File.separator
					+ "amber.properties";
			_dslLogger.info("DSLicense6Impl.setLicenseKey: now update amber.properties for style - sFile >"
				+ sAmberFile
				+ "<");
			File fAmberFile = new File(sAmberFile);
			boolean bExists = fAmberFile.exists();
			boolean bWrite = fAmberFile.canWrite();

			_dslLogger.info("DSLicense6Impl.setLicenseKey: fAmberFile >"
				+ fAmberFile
				+ "<");
			_dslLogger.info("DSLicense6Impl.setLicenseKey: fAmberFile >"
				+ fAmberFile.getName()
				+ "<");
			_dslLogger.info("DSLicense6Impl.setLicenseKey: bExists >"
				+ bExists
				+ "<");
			_dslLogger.info("DSLicense6Impl.setLicenseKey: bWrite >"
				+ bWrite
				+ "<");

			if (bExists && bWrite) {
				_dslLogger.info("DSLicense6Impl.setLicenseKey: found "
					+ sAmberFile
					+ " update style");
				try {
					// load it up
					FileInputStream is =
						new FileInputStream(fAmberFile);
					Properties pAmber = new Properties();

					// load up amber
					pAmber.load(is);
					is.close();

					// and mess with stuff

					boolean bCPX = this.isLicensed(46L);
					boolean bDocuShare =
						this.isLicensed(47L);
					if (bCPX) {
						pAmber.setProperty("site_style", "CPX");
					}
					else if (bDocuShare) {
						pAmber.setProperty("site_style", "DocuShare");
					}

					// and write it back
					FileOutputStream os =
						new FileOutputStream(fAmberFile);
					pAmber.store(
						os,
						"DocuShare Program Generated - DO NOT EDIT");
					os.close();

				}
				catch (FileNotFoundException fnfe) {
					_dslLogger.info("DSLicense6Impl.setLicenseKey: caught FileNotFoundException on "
						+ sAmberFile
						+ " did not update style");
				}
				catch (IOException ioe) {
					_dslLogger.info("DSLicense6Impl.setLicenseKey: caught IOException on "
						+ sAmberFile
						+ " did not update style");
				}
			}
			else {
				_dslLogger.info("DSLicense6Impl.setLicenseKey: did not find "
					+ sAmberFile
					+ " did not update style");

			}
		}
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: end of line");
	}

	protected String fromCouplets(String sLicenseString) {
		String sResult = "";
		StringTokenizer st = new StringTokenizer(sLicenseString,"-");
		while (st.hasMoreTokens()) {
			sResult  +=  st.nextToken().toString();
		}

		StringBuffer sb = new StringBuffer(sResult);
		for (int i = 2; i < sb.length(); i+=3) {
			sb.insert(i, ':');
		}
		sResult  =  sb.toString();

		return sResult;
	}

	/**
	 *  After we decrypt the license we might have an end of string pad fragment
	 *  in the key.  Every character outside '0'..'z' is dropped.
	 **/
	protected String removePad(String sLicenseString) {
		String sResult = "";
		StringBuffer sb = new StringBuffer(sLicenseString);
		int iChar = 0;
		_dslLogger.debug("DSLicense6Impl.removePad: sb.length = "
			+ (new Integer(sb.length()).toString()));
		for (int i = 0; i < sb.length(); i++) {
			iChar = new Integer(sb.charAt(i));
			if (iChar < '0' || iChar > 'z') {
				sb.deleteCharAt(i);
				i--;
			}
		}
		sResult  =  sb.toString();
		return sResult;
	}

	protected String parseKeyForHostID() {

		// _sHostID can be null; then a 27 character host id is assumed

		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: _sHostID        = "
			+ _sHostID);
		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: _sLicenseKey    = "
			+ _sLicenseKey);

		if (_sLicenseKey == null || _sLicenseKey.length() == 0) {
			return null;
		}

		int iHostIDLength = 0;
		if (_sHostID == null) {
			iHostIDLength = 27;
		}
		else {
			iHostIDLength = _sHostID.length();
		}
		int iKeyLength = _sLicenseKey.length();
		int iStartIndex = _iHostIDIndex;

		// small keys keep the host id further to the left
		iStartIndex = _bSmallKey ? _iHostIDIndexSmall : _iHostIDIndex;

		int iEndIndex = _iHostIDIndex + iHostIDLength;

		iEndIndex = _bSmallKey ? _iHostIDIndexSmall + iHostIDLength : _iHostIDIndex + iHostIDLength;

		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: iHostIDLength = "
			+ (new Integer(iHostIDLength).toString()));
		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: iKeyLength    = "
			+ (new Integer(iKeyLength).toString()));
		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: iStartIndex   = "
			+ (new Integer(iStartIndex).toString()));

		return _sLicenseKey.substring(iStartIndex, iEndIndex);
	}

	protected String parseKeyForVersion() {
		_dslLogger.debug("DSLicense6Impl.parseKeyForVersion: start first version");
		return unpackVersion(_sLicenseKey.substring(0, 5));
	}

	protected Calendar[] parseKeyForDates() {
		_dslLogger.debug("DSLicense6Impl.parseKeyForDates: now creation date");
		Calendar calCreationDate =
			unpackDate(_sLicenseKey.substring(5, 11));
		_dslLogger.debug("DSLicense6Impl.parseKeyForDates: now end date");
		Calendar calEndDate =
			unpackDate(_sLicenseKey.substring(11, 17));
		return new Calendar[] { calCreationDate, calEndDate };
	}

	protected int parseKeyForMaxUsers() {
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxUsers: now max users");
		return unpackInteger(_sLicenseKey.substring(17, 23));
	}

	protected int parseKeyForMaxReadOnly() {
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxReadOnly: now max read only");
		return unpackInteger(_sLicenseKey.substring(23, 29));
	}

	protected int parseKeyForMaxConcurrentGuests() {
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxConcurrentGuests: now max concurrent guests");
		return unpackInteger(_sLicenseKey.substring(29, 35));
	}

	protected int parseKeyForMaxConcurrentUsers() {
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxConcurrentUsers: now max concurrent users");
		return unpackInteger(_sLicenseKey.substring(35, 41));
	}

	protected int parseKeyForMaxInteractUsers() {
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxInteractUsers: now max interact users");
		return unpackInteger(_sLicenseKey.substring(41, 47));
	}

	protected int parseKeyForMaxRecordsManagementAdmins() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementAdmins: now max records management admins");
		// small keys have no such field
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(47, 53));
	}

	protected int parseKeyForMaxRecordsManagementCoordinators() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementCoordinators: now max records management coordinators");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(53, 59));
	}

	protected int parseKeyForMaxRecordsManagementContributors() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management contributors");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(59, 65));
	}

	protected int parseKeyForMinimumLevel() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMinimumLevel: now minumum level");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(65, 71));
	}

	protected int parseKeyForConnectKeyLevel() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForConnectKeyLevel: now max Maximum ConnectKey Devices");
		if (_bSmallKey) {
			return 0;
		}
		else {
			_dslLogger.debug("DSLicense6Impl.parseKeyForConnectKeyLevel: "
				+ _sLicenseKey.substring(71, 77));
			return unpackInteger(_sLicenseKey.substring(71, 77));
		}
	}

	protected int parseKeyForDSLimitLevel() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForDSLimitLevel:");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(77, 83));
	}

	protected int parseKeyForDSFullLevel() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForDSFullLevel:");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(83, 89));
	}

	protected int parseKeyForCPXLevel() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForCPXLevel:");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(89, 95));
	}

	protected int parseKeyForVA1Level() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForVA1Level: now used for licensed document count for cpx users");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(95, 101));
	}

	protected int parseKeyForVA2Level() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForVA2Level: now used for licensed document count for docushare users");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(101, 107));
	}

	protected int parseKeyForVA3Level() {
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForVA3Level: now only count left for vendor applications");
		return _bSmallKey ? 0 : unpackInteger(_sLicenseKey.substring(107, 113));
	}

	protected Boolean[] parseKeyForOptions() {
		_dslLogger.debug("DSLicense6Impl.parseKeyForOptions: start");
		_dslLogger.debug("DSLicense6Impl.parseKeyForOptions: now options");
		String sHostID = (_sHostID == null) ? _sHostIDFromKey : _sHostID;
		_dslLogger.debug("DSLicense6Impl.parseKeyForOptions: sHostID >"
			+ sHostID
			+ "<");

		// the options follow the host id
		return _bSmallKey ? unpackOptions(_sLicenseKey.substring(_iHostIDIndexSmall + sHostID.length())) : unpackOptions(_sLicenseKey.substring(_iHostIDIndex + sHostID.length()));
	}

	private Calendar unpackDate(String sPackedDate) {
		_dslLogger.debug("DSLicense6Impl.unpackDate: sPackedDate          = >"
			+ sPackedDate
			+ "<");

		String sPackedVersionNoPadding = removeKeyPadding(sPackedDate);
		_dslLogger.debug("DSLiDSLicense6Implcense.unpackVersion: sPackedVersionNoPadding = >"
			+ sPackedVersionNoPadding
			+ "<");

		Integer iDate =
			new Integer(
				Integer.parseInt(sPackedVersionNoPadding, 16));

		_dslLogger.debug("DSLicense6Impl.unpackVersion: iVersion  = >"
			+ iDate.toString()
			+ "<");

		String sDate = iDate.toString();
		// pad a one digit month
		if (sDate.length() == 7) {
			sDate = "0" + sDate;
		}

		_dslLogger.debug("DSLicense6Impl.unpackVersion: sDate     = >"
			+ sDate
			+ "<");

		String sMonth = sDate.substring(0, 2);
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sMonth    = >"
			+ sMonth
			+ "<");

		String sDay = sDate.substring(2, 4);
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sDay      = >"
			+ sDay
			+ "<");

		String sYear = sDate.substring(4);
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sYear     = >"
			+ sYear
			+ "<");

		// then form the date this takes months from 0 to 11
		// where 0 is January
		//
		Calendar calResult = Calendar.getInstance();
		// the month is stored offset by 5
		int iMonth = Integer.parseInt(sMonth) - 5;
		_dslLogger.debug("DSLicense6Impl.unpackVersion: iMonth    = >"
			+ new Integer(iMonth).toString()
			+ "<");

		int iDay = Integer.parseInt(sDay);
		_dslLogger.debug("DSLicense6Impl.unpackVersion: iDay      = >"
			+ new Integer(iDay).toString()
			+ "<");

		int iYear = Integer.parseInt(sYear);
		_dslLogger.debug("DSLicense6Impl.unpackVersion: iYear     = >"
			+ new Integer(iYear).toString()
			+ "<");

		calResult.set(iYear, iMonth, iDay);

		String sFormatedDate = _dfDateFormat.format(calResult.getTime());

		_dslLogger.debug("DSLicense6Impl.unpackVersion: calResult = >"
			+ sFormatedDate
			+ "<");
		return calResult;
	}

	/**
	* This method unpacks a hexidecimal number and calculates a version out of the result
	*
	* @param sPackedVersion the number to calculate the version from
	* @return the string value
	*/
	private String unpackVersion(String sPackedVersion) {
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sPackedVersion          = >"
			+ sPackedVersion
			+ "<");

		String sPackedVersionNoPadding = removeKeyPadding(sPackedVersion);
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sPackedVersionNoPadding = >"
			+ sPackedVersionNoPadding
			+ "<");

		Integer iVersion =
			new Integer(
				Integer.parseInt(sPackedVersionNoPadding, 16));
		_dslLogger.debug("DSLicense6Impl.unpackVersion: iVersion = >"
			+ iVersion.toString()
			+ "<");

		String sResult = iVersion.toString();
		sResult =
			sResult.substring(0, 1)
				+ "."
				+ sResult.substring(1, 3)
				+ "."
				+ sResult.substring(3, 5);

		// pad the major version to two digits
		if (sResult.length() == 7) {
			sResult = "0" + sResult;
		}

		_dslLogger.debug("DSLicense6Impl.unpackVersion: sResult = >"
			+ sResult
			+ "<");

		return sResult;
	}

	/**
	* This method unpacks a hex string and returns the booleans it represents
	*
	* @param sPackedOptions the hex string to build the booleans from
	* @return the the values
	*/
	private Boolean[] unpackOptions(String sPackedOptions) {
		_dslLogger.debug("DSLicense6Impl.unpackOptions: sPackedOptions          = >"
			+ sPackedOptions
			+ "<");

		int iOptionLength = sPackedOptions.length();

		_dslLogger.debug("DSLicense6Impl.unpackOptions: number of packed options  >"
			+ Integer.toString(iOptionLength)
			+ "<");

		Boolean[] bOptions = new Boolean[iOptionLength * 4];

		String sBitHex = null;
		String sBits = null;
		String sBit = null;
		int iBitCount = 0;

		for (int i = iOptionLength - 1; i >= 0; i--) {

			// get the hex char
			sBitHex = sPackedOptions.substring(i, i + 1);

			_dslLogger.debug("DSLicense6Impl.unpackOptions: working on char         = >"
				+ sBitHex
				+ "<");

			// get the binary for that char remember the char is 4 bits
			sBits = Integer.toBinaryString(Integer.parseInt(sBitHex, 16));
			_dslLogger.debug("DSLicense6Impl.unpackOptions: char bithex is          = >"
				+ sBits
				+ "<");

			// fix for leading bits if there are less than 4 we need to fill out with 0's
			int iBitsLength = sBits.length();
			if (iBitsLength < 4) {
				for (int j = 0; j < 4 - iBitsLength; j++) {
					sBits = "0" + sBits;
				}
			}

			iBitsLength = sBits.length();
			_dslLogger.debug("DSLicense6Impl.unpackOptions: char bithex is          = >"
				+ sBits
				+ "<");
			_dslLogger.debug("DSLicense6Impl.unpackOptions: number of bits          = >"
				+ Integer.toString(iBitsLength)
				+ "<");

			// process each bit in the array right to left start pos pointed by j
			// taking into account the current offset iBitCount
			//
			for (int j = iBitsLength - 1; j >= 0; j--) {

				sBit = sBits.substring(j, j + 1);
				if (sBit.equals("1")) {
					bOptions[iBitCount] = new Boolean(true);
				}
				else {
					bOptions[iBitCount] = new Boolean(false);
				}

				_dslLogger.debug("DSLicense6Impl.unpackOptions: _pOtions["
					+ Integer.toString(iBitCount)
					+ "]          = >"
					+ bOptions[iBitCount].toString()
					+ "<");
				iBitCount++;
			}
		}
		return bOptions;
	}

	/**
	* This method unpacks a hexidecimal number and returns it as an int
	*
	* @param sPackedInteger the hex string to unpack
	* @return the int value
	*/
	private int unpackInteger(String sPackedInteger) {
		_dslLogger.debug("DSLicense6Impl.unpackInteger: sPackedInteger          = >"
			+ sPackedInteger
			+ "<");

		String sPackedIntegerNoPadding = removeKeyPadding(sPackedInteger);
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sPackedIntegerNoPadding = >"
			+ sPackedIntegerNoPadding
			+ "<");

		Integer iInteger =
			new Integer(
				Integer.parseInt(sPackedIntegerNoPadding, 16));
		_dslLogger.debug("DSLicense6Impl.unpackVersion: iInteger = >"
			+ iInteger.toString()
			+ "<");

		return iInteger.intValue();
	}
	
	private String removeKeyPadding(String sPaddedKey) {
	   int iPad = sPaddedKey.indexOf("h");
	   
	   if (iPad == -1) {
        return sPaddedKey;	       
	   }
	   else {
	       return sPaddedKey.substring(0, iPad);
	   }
	}
}
