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
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 *  License implementation for version 6 license keys
 *
 */
public class DSLicense6Impl implements DSLicenseImplInf
{
	/** License code object */
	protected static DSLicense6Impl _dsLicense = null;

    /** Is the license valid? */
	protected static boolean _bValidLicense = false;

	/** Logger */
    private static DSLogger _dslLogger = (DSLogger) DSLogger.getInstance(DSLicense6Impl.class);

    /** Default configuration file name */
    protected static String _sDefaultConfig = "LicenseKey.properties";
    
    /** Configuration object */
    protected static DSLicenseConfig _dslConfig = null;
	/** File for configuraiton */
	protected static String _sLicenseConfig = null;
    
	/** The license key - after decoding */
	protected static String _sLicenseKey = null;
    /** Effective version */
	protected static String _sVersion = null;
    /** Creation date */
	protected static String _sCreationDate = null;
	/** End date */
	protected static String _sEndDate = null;
	/** Maximum users */
	protected static int _iMaxUsers = 0;
	/** Maximum read-only users */
	protected static int _iMaxReadOnly = 0;
	/** Maximum concurrent guests */
	protected static int _iMaxConcurrentGuests = 0;
	/** Maximum concurrent users */
	protected static int _iMaxConcurrentUsers = 0;
	/** Maximum interact users */
	protected static int _iMaxInteractUsers = 0;
	
	/** Records Management minimum level */
	protected static int _iMinimumLevel = 0;
	/** Records Management image store limit level */
	protected static int _iImageStoreLimitLevel = 0;
	/** Records Management DocuShare limit level */
	protected static int _iDSLimitLevel = 0;
	/** Records Management DocuShare full limit level */
	protected static int _iDSFullLevel = 0;
	/** Records Management CPX limit level */
	protected static int _iCPXLevel = 0;
	/** Records Management VA1 limit level */
	protected static int _iVA1Level = 0;
	/** Records Management VA2 limit level */
	protected static int _iVA2Level = 0;
	/** Records Management VA3 limit level */
	protected static int _iVA3Level = 0;
	
	/** The max number of coordinators */
	protected static int _iMaxRecManCoor = 0;
	/** The max number of contributors */
	protected static int _iMaxRecManCon = 0;
	/** The max number of admins */
	protected static int _iMaxRecManAdmin = 0;	
	
	/** The host id */ 
    protected static String _sHostID = null;
    /** The encoded key */
	protected static byte[] _bLicenseKey = null;
    /** The encoded host id */ 
	protected static byte[] _bHostID = null;

    /** The host id from the key */ 
	protected static String _sHostIDFromKey = null;
    /** The encoder */
	protected transient Crypto _cCrypto = null;
	
	/** The effective creation date as a Calendar */
	protected static Calendar _calCreationDate = null;
	/** The effective end date as a Calendar */
	protected static Calendar _calEndDate =  null;
    /** The product option lookup */
	protected static Boolean[] _bOptions = null;
	/** The Date instance */
	protected static DateFormat _dfDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    /** The seed */
    protected final static int _iSeed = 5234125;

    /** The start index in the key for the host id  */
    protected final static int _iHostIDIndex = 113;
    /** The start index in the key for the host id  */
    protected final static int _iHostIDIndexSmall = 53;
    /** Supported license key version */
	protected final static String _sLicenseVersion = "06.00.00";
    /** Maximum options supported by this API */
	protected final static int _iOptionLength    = new Long(128).intValue();



    /**
     * Default constructor - for object generation and initialization. 
     *
     */
    protected DSLicense6Impl()
    {
		// The property only has to be present; any value turns on debug. The logger is shared, so
		// each new instance resets its level.
		String sDebug = System.getProperty("com.cymelia.docushare.license.debug");

	    if (sDebug != null)
	    {
            _dslLogger.setLevel(DSLevel.DEBUG);
	    }
	    else
	    {
            _dslLogger.setLevel(DSLevel.INFO);
	    }
    }

    /**
	* Does all the initialization for the class.
	*/
	protected void init(String sNewKey) throws DSInvalidLicenseException
	{
		try
		{
			_dslLogger.debug("DSLicense6Impl.init(String): start");
			
			DSHostID dsHID = new DSHostID();
			String sHostID = dsHID.getHostID();
			
			_dslLogger.debug("DSLicense6Impl.init(String): sHostID >" + sHostID + "<");
			
			// Any failure, including a DSInvalidLicenseException from the two-argument init, is
			// rewrapped as 2103.
			init(sNewKey, sHostID);
		}
		catch (Exception e)
		{
			_bValidLicense = false;
			
			throw new DSInvalidLicenseException(2103, "initialization failed", e);
		}
	}

   /**
	* Does all the initialization for the class.
	*/
	protected void init(String sNewKey, String sHostID) throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicense6Impl.init(String, String): start sHostID >" + sHostID + "<");
		
		String sFile   = System.getProperty("com.cymelia.docushare.install");
		sFile         += File.separator + "config" + File.separator + "Database.properties"; 

		String sBack = null;
		
		try
		{
		  sBack = Driver.how("DatabaseHash", 8, sFile);
		}
		catch (Exception e)
		{
			// No cause is attached here, so the reason the hash could not be read is not carried
			// in the exception.
			throw new DSInvalidLicenseException(2103, "failed to prime pump");
		}
		
		// Keeps characters 0-1, 3-4, 6-7 and 9 of the hash, so "12a34b56c7" becomes "1234567". A
		// hash shorter than 10 characters throws StringIndexOutOfBoundsException. This line and
		// the parse below sit outside any try, so their runtime exceptions leave this method
		// unwrapped; init(String) wraps them as 2103.
		sBack         = sBack.substring(0, 2)+sBack.substring(3, 5)+sBack.substring(6, 8)+sBack.substring(9, 10);
		
		// fails with a NumberFormatException if the hash block is not numeric
		new Integer(sBack).intValue();
		
		// The fixed install key skips decryption and the host ID and version checks.
		if (sNewKey.equals(_sInstallKey))
		{
			initInstallKey();
		}
		else
		{
			_dslLogger.debug("DSLicense6Impl.init: load crypto");
			
			try
			{			
				// Built once per instance and reused by later calls on it.
				if (_cCrypto == null)
				{			
					_cCrypto = new Crypto();
					_cCrypto.init(false);
				}
				
				String sLicenseHex = fromCouplets(sNewKey);
				
				_dslLogger.debug("DSLicense6Impl.init: sLicenseHex = >" + sLicenseHex + "<");
				
				byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
				byte[] bDecodeKey  = _cCrypto.decrypt(bFromHexKey);

				_sLicenseKey  = new String(bDecodeKey);
				
				_sLicenseKey = removePad(_sLicenseKey); 
				
				// A decoded key of exactly 83 characters uses the short layout. Its host ID starts
				// at 53 instead of 113, and every records-management and level field reads as 0.
				if (_sLicenseKey.length() == 83)
				{
					_bSmallKey = true;
				}
				else
				{
					_bSmallKey = false;
				}
				
				_dslLogger.debug("DSLicense6Impl.init: _sLicenseKey    = >" + _sLicenseKey + "< length >" + Integer.toString(_sLicenseKey.length()) + "<");
				_dslLogger.debug("DSLicense6Impl.init: sHostID        = >" + sHostID        + "<");
				
				// The slice length comes from _sHostID, which is set below only after a match. On
				// the first call it is null and 27 characters are taken; later calls use the
				// length of the host ID that last matched.
				_sHostIDFromKey = parseKeyForHostID();
				
				_dslLogger.debug("DSLicense6Impl.init: _sHostIDFromKey = >" + _sHostIDFromKey + "<");
				_dslLogger.debug("DSLicense6Impl.init: _sLicenseKey    = >" + _sLicenseKey    + "<");
				
				_bValidLicense = false;
				
				if (_sHostIDFromKey == null)
				{
				    _dslLogger.debug("DSLicense6Impl.init: invalid key - host id from key is null!");
					
				    _bValidLicense = false;
				}
				else if (sHostID.equals(_sHostIDFromKey) == true)
				{
					_dslLogger.debug("DSLicense6Impl.init: valid key from host id!");
					
					_bValidLicense = true;
				}
				
				if (_bValidLicense == false)
				{
				    _dslLogger.debug("DSLicense6Impl.init: invalid key!");
					
					throw new DSInvalidLicenseException(2104, "invalid key");
				}
				else
				{
					_dslLogger.debug("DSLicense6Impl.init: valid key!");
					
					_sHostID = sHostID;
				}
				
				String sVersion = parseKeyForVersion();
				
				// Only these exact version strings are refused; any other value passes.
				if (sVersion.equals("03.00.00"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}

				if (sVersion.equals("03.00.01"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}

				if (sVersion.equals("03.00.02"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}
				
				if (sVersion.equals("03.01.00"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}
				
				if (sVersion.equals("04.00.00"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}

				if (sVersion.equals("04.00.01"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}

				if (sVersion.equals("04.00.02"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}
				
				if (sVersion.equals("04.01.00"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}

				if (sVersion.equals("05.00.00"))
				{
					throw new DSInvalidLicenseException(2104, "invalid key");				
				}

				// All fields are parsed into locals and copied to the statics only after every
				// parse has succeeded, so a malformed field leaves the previous dates, limits and
				// options in place. The key text, the small-key flag and both host IDs have
				// already been overwritten by this point.
				Calendar[] cals             = parseKeyForDates();
				int iMaxUsers               = parseKeyForMaxUsers();
				int iMaxReadOnly            = parseKeyForMaxReadOnly();
				int iMaxConcurrentGuests    = parseKeyForMaxConcurrentGuests();
				int iMaxConcurrentUsers     = parseKeyForMaxConcurrentUsers();
				int iMaxInteractUesrs       = parseKeyForMaxInteractUsers();

				int iMaxRecManCoor          = parseKeyForMaxRecordsManagementCoordinators();
				int iMaxRecManCon           = parseKeyForMaxRecordsManagementContributors();
				int iMaxRecManAdmin         = parseKeyForMaxRecordsManagementAdmins();

				int iMinimumLevel           = parseKeyForMinimumLevel();
				int iImageStoreLimitLevel   = parseKeyForImageStoreLevel();
				int iDSLimitLevel           = parseKeyForDSLimitLevel();
				int iDSFullLevel            = parseKeyForDSFullLevel();
				int iCPXLevel               = parseKeyForCPXLevel();
				int iVA1Level               = parseKeyForVA1Level();
				int iVA2Level               = parseKeyForVA2Level();
				int iVA3Level               = parseKeyForVA3Level();
				
				Boolean[] bOptions = parseKeyForOptions();

				_dslLogger.debug("DSLicense6Impl.init: all validated");

				_calCreationDate      = cals[0];
				_calEndDate           = cals[1];
				_sVersion             = sVersion;
				_iMaxUsers            = iMaxUsers;
				_iMaxReadOnly         = iMaxReadOnly;
				_iMaxConcurrentGuests = iMaxConcurrentGuests;
				_iMaxConcurrentUsers  = iMaxConcurrentUsers;
				_iMaxInteractUsers    = iMaxInteractUesrs;

				_iMaxRecManCoor          = iMaxRecManCoor;
				_iMaxRecManCon           = iMaxRecManCon;
				_iMaxRecManAdmin         = iMaxRecManAdmin;

				_iMinimumLevel          = iMinimumLevel;
				_iImageStoreLimitLevel  = iImageStoreLimitLevel;
				_iDSLimitLevel          = iDSLimitLevel;
				_iDSFullLevel           = iDSFullLevel;
				_iCPXLevel              = iCPXLevel;
				_iVA1Level              = iVA1Level;
				_iVA2Level              = iVA2Level;
				_iVA3Level              = iVA3Level;
				
				_bOptions             = bOptions;

				_bValidLicense        = true;			
			}
			catch (Exception e)
			{
				_bValidLicense = false;
				
				throw new DSInvalidLicenseException(2103, "initialization failed", e);
			}
		}
	}
    
   /**
	* Gets a limit for the given module code from a test key.
	*/
	public int getUserLimitFromTestKey(String sEncodedKey, String sHostID, long moduleCode) throws DSInvalidLicenseException
	{
		if (sHostID == null || sHostID.equals("") == true)
		{
			// A missing host ID is replaced by 27 placeholder characters. parseKeyForHostID then
			// takes a 27-character slice, and parseKeyForOptions skips 27 characters. This
			// overwrites the shared _sHostID used by the installed license.
			_sHostID = "XXXXXXXXXXXXXXXXXXXXXXXXXXX";
		}
		else
		{
			_sHostID = sHostID;
		}

		_dslLogger.debug("DSLicenseGenerator6Impl.getUserLimitFromTestKey: load crypto");

		// Always a fresh Crypto, replacing the one this instance had cached.
		_cCrypto = new Crypto();

		try
		{
			_cCrypto.init(false);
		}
		catch (AuthenticationException ae)
		{
			throw new DSInvalidLicenseException(2103, "initialization failed", ae);
		}

		String sLicenseHex = fromCouplets(sEncodedKey);

		_dslLogger.debug("DSLicenseGenerator6Impl.getUserLimitFromTestKey: sLicenseHex = >" + sLicenseHex + "<");

		try
		{
			byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
			byte[] bDecodeKey  = _cCrypto.decrypt(bFromHexKey);

			// Writes the shared _sLicenseKey, replacing the decoded text of the installed license.
			_sLicenseKey  = new String(bDecodeKey);
			_sLicenseKey = removePad(_sLicenseKey);
		}
		catch (AuthenticationException ae)
		{
			throw new DSInvalidLicenseException(2103, "initialization failed", ae);
		}

		// The host ID is only logged, not compared, and the version is not checked. _bSmallKey is
		// not recomputed, so field offsets follow the flag left by the last init.
		String sHostIDFromKey = parseKeyForHostID();

		_dslLogger.debug("DSLicenseGenerator6Impl.DSLicenseGenerator6Impl: sHostIDFromKey = >" + sHostIDFromKey + "<");
		_dslLogger.debug("DSLicenseGenerator6Impl.DSLicenseGenerator6Impl: _sLicenseKey    = >" + _sLicenseKey    + "<");

		int iMaxUsers               = parseKeyForMaxUsers();
		int iMaxReadOnly            = parseKeyForMaxReadOnly();
		int iMaxConcurrentGuests    = parseKeyForMaxConcurrentGuests();
		int iMaxConcurrentUsers     = parseKeyForMaxConcurrentUsers();
		int iMaxInteractUsers       = parseKeyForMaxInteractUsers();

		int iMaxRecManCoor          = parseKeyForMaxRecordsManagementCoordinators();
		int iMaxRecManCon           = parseKeyForMaxRecordsManagementContributors();
		int iMaxRecManAdmin         = parseKeyForMaxRecordsManagementAdmins();

		int iMinimumLevel          = parseKeyForMinimumLevel();
		int iImageStoreLimitLevel  = parseKeyForImageStoreLevel();
		int iDSLimitLevel          = parseKeyForDSLimitLevel();
		int iDSFullLevel           = parseKeyForDSFullLevel();
		int iCPXLevel              = parseKeyForCPXLevel();
		int iVA1Level              = parseKeyForVA1Level();
		int iVA2Level              = parseKeyForVA2Level();
		int iVA3Level              = parseKeyForVA3Level();

		// Codes 16-19, 49-52 and 90-97 map to the same fields as in getLimit; any other code
		// returns 0.
		if (moduleCode == 16L)
		{
			return iMaxUsers;
		}
		else if (moduleCode == 17L)
		{
			return iMaxReadOnly;
		}
		else if (moduleCode == 18L)
		{
			return iMaxConcurrentGuests;
		}
		else if (moduleCode == 19L)
		{
			return iMaxConcurrentUsers;
		}
		else if (moduleCode == 52L)
		{
			return iMaxRecManAdmin;
		}
		else if (moduleCode == 49L)
		{
			return iMaxRecManCon;
		}
		else if (moduleCode == 50L)
		{
			return iMaxRecManCoor;
		}
		else if (moduleCode == 51L)
		{
			return iMaxInteractUsers;
		}
		else if (moduleCode == 90L)
		{
			return iMinimumLevel;
		}
		else if (moduleCode == 91L)
		{
			return iImageStoreLimitLevel;
		}
		else if (moduleCode == 92L)
		{
			return iDSLimitLevel;
		}
		else if (moduleCode == 93L)
		{
			return iDSFullLevel;
		}
		else if (moduleCode == 94L)
		{
			return iCPXLevel;
		}
		else if (moduleCode == 95L)
		{
			return iVA1Level;
		}
		else if (moduleCode == 96L)
		{
			return iVA2Level;
		}
		else if (moduleCode == 97L)
		{
			return iVA3Level;
		}
		
		return 0;
	}

   /** 
	* Clustered enabled 
	*/
	private boolean clusterEnabled(String newKey) throws DSInvalidLicenseException
	{
		// Returns false for a null key, for the install key and for any exception while decoding
		// or parsing. For the install key, that makes getLicense rethrow instead of advancing.
		_dslLogger.debug("DSLicense6Impl.clusterEnabled: start");
		_dslLogger.debug("DSLicense6Impl.clusterEnabled: key >" + newKey + "<");
		
		boolean bResult = false;
		
		if (newKey == null)
		{
			return bResult;
		}
		
		String sFile   = System.getProperty("com.cymelia.docushare.install");
		sFile         += File.separator + "config" + File.separator + "Database.properties"; 

		String sBack = null;
		
		try
		{
		  sBack = Driver.how("DatabaseHash", 8, sFile);
		}
		catch (Exception e)
		{
			throw new DSInvalidLicenseException(2103, "failed to prime pump");
		}
		
		sBack         = sBack.substring(0, 2)+sBack.substring(3, 5)+sBack.substring(6, 8)+sBack.substring(9, 10);
		
		// fails with a NumberFormatException if the hash block is not numeric
		new Integer(sBack).intValue();
		
		if (newKey.equals(_sInstallKey))
		{
			initInstallKey();
		}
		else
		{
			_dslLogger.debug("DSLicense6Impl.clusterEnabled: load crypto");
			
			try
			{
				if (_cCrypto == null)
				{
					_cCrypto = new Crypto();
					_cCrypto.init(false);
				}

				String sLicenseHex = fromCouplets(newKey);
				
				_dslLogger.debug("DSLicense6Impl.clusterEnabled: sLicenseHex = >" + sLicenseHex + "<");
				_dslLogger.debug("DSLicense.clusterEnabled: sLicenseHex = >" + sLicenseHex + "<");
				
				byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
				byte[] bDecodeKey  = _cCrypto.decrypt(bFromHexKey);

				String sLicenseKey  = new String(bDecodeKey);
				sLicenseKey = removePad(sLicenseKey);

				_dslLogger.debug("DSLicense6Impl.clusterEnabled: key decoded!");
				_dslLogger.debug("DSLicense.clusterEnabled: key decoded!");

				_sHostIDFromKey = parseKeyForHostID();
				
				_dslLogger.debug("DSLicense6Impl.clusterEnabled: _sHostIDFromKey = >" + _sHostIDFromKey + "<");
				_dslLogger.debug("DSLicense.clusterEnabled: _sHostIDFromKey = >" + _sHostIDFromKey + "<");

				Boolean[] bOptions = parseKeyForOptions();
				_dslLogger.debug("DSLicense.clusterEnabled: we parsed the options");
				
				// cluster option
				int iModuleCode = new Long(38L).intValue() - 1;

				_dslLogger.debug("DSLicense.clusterEnabled: iModuleCode = >" + Integer.toString(iModuleCode) + "<");
				
				// Option code 38 maps to index 37. If the parsed array has fewer than 38 entries,
				// the exception is caught below and the result is false.
				bResult = bOptions[iModuleCode].booleanValue();
				_dslLogger.debug("DSLicense.clusterEnabled: bResult = >" + Boolean.toString(bResult) + "<");
			}
            catch(Exception e)
            {
				_dslLogger.debug("DSLicense.clusterEnabled: exception " + e.getMessage());    
				bResult = false;
            }
		}
		
		return bResult;
	}
	
   /**
	* Suports an install key
	*/
	private void initInstallKey()
	{
		// Needs _bOptions already allocated, as both getLicense methods do; otherwise the loop
		// below throws NullPointerException. The interact-user, records-management and level
		// limits keep whatever values they held before. The end date is two days from now, and
		// only option codes 1 and 30 (indices 0 and 29) are enabled.
		_dslLogger.debug("DSLicense6Impl.initInstallKey: start");
		
	    _calCreationDate = Calendar.getInstance();
		_calEndDate =  Calendar.getInstance();
		_calEndDate.add(Calendar.DAY_OF_MONTH,2);
		_sVersion = "05.00.00";

		_iMaxUsers            = 10;
		_iMaxReadOnly         = 10;
		_iMaxConcurrentGuests = 5;
		_iMaxConcurrentUsers  = 5;
		
		for (int i = 0; i < _iOptionLength; i++)
		{
		    _bOptions[i] = new Boolean(false);
		}
		
		int iModuleCode = new Long(1L).intValue() - 1;
		_bOptions[iModuleCode] = new Boolean(true);
		
		iModuleCode = new Long(30L).intValue() - 1;
		_bOptions[iModuleCode] = new Boolean(true);
		
		_bValidLicense = true;
		
		_dslLogger.debug("DSLicense6Impl.initInstallKey: end");
	}
	
   /**
    *  Loads the configuration file.
    */
	private void loadConfig() throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicense6Impl.loadConfig: start");
		_dslLogger.debug("DSLicense6Impl.loadConfig: default configuration file is >" + _sDefaultConfig + "<");
	
		try
		{
			_sLicenseConfig = DSUtil.getConfigLocation(_sDefaultConfig);
			_dslLogger.debug("DSLicense6Impl.loadConfig: will attempt to load configuration from " + _sLicenseConfig);
		
			_dslConfig = DSLicenseConfig.getConfig(_sLicenseConfig);
			_dslLogger.debug("DSLicense6Impl.loadConfig: Loaded configuration from " + _dslConfig.getConfigFileLocation());
		}
		catch(DSException dse)
		{
			_dslLogger.debug("DSLicense6Impl.loadConfig: (DSException) Unable to find configuration file ");
			
			throw new DSInvalidLicenseException(2100, "Could not find file", dse);
		}
		_dslLogger.debug("DSLicense6Impl.loadConfig: end");
	}
	
   /**
	* Gets the license object - if it doesn't exists creates the license object.
	* 
	* @return a DSLicense6Impl
	*/
	public static DSLicense6Impl getLicense() throws DSInvalidLicenseException
	{
		// All license state is static and no method is synchronized, so concurrent first calls can
		// each build and initialize an instance.
		if (_dsLicense ==  null)
		{
			// The singleton is stored before init runs, so when init fails a non-null _dsLicense
			// stays behind. Later calls then return that object without retrying, and isValid
			// reports false.
			_dsLicense = new DSLicense6Impl();
		
			_dslLogger.debug("DSLicense6Impl.getLicense(): loading config");
			
			// Allocated before init so the install-key path has an array to fill; a parsed key
			// replaces it with an array sized by the key.
			_bOptions = new Boolean[_iOptionLength];
		
			for (int i = 0; i < _iOptionLength; i++)
			{
			    _bOptions[i] = new Boolean(false);
			}

			_dsLicense.loadConfig();
			
			_dslLogger.debug("DSLicense6Impl.getLicense(): >" + _dslConfig.getLicenseKey() + "<");
		
			boolean bOK = true;
            
			// A failed key is retried only when its options carry the cluster flag. In that case
			// the config is advanced with increment() and whatever key it then returns is tried.
			// The loop ends when init succeeds or when a key without that flag fails; that failure
			// is rethrown.
			while (bOK)
			{
				try
				{
					_dslLogger.debug("DSLicense6Impl.getLicense(): try license");
    			    _dsLicense.init(_dslConfig.getLicenseKey());
					bOK = false;
				}
				catch (DSInvalidLicenseException dsil)
				{
					_dslLogger.debug("DSLicense6Impl.getLicense(): not good - clustered?");
					boolean bClusteredEnabled =_dsLicense.clusterEnabled(_dslConfig.getLicenseKey());
					
					_dslLogger.debug("DSLicense6Impl.getLicense(): bClusteredEnabled >" + Boolean.toString(bClusteredEnabled) + "<");
					
					if (bClusteredEnabled)
					{
						_dslConfig.increment();
					}
					else
					{
						throw dsil;
					}
				}
			}
		}
		
		return _dsLicense;
	}

   /**
	* Creates the license object for the given host id.
	* 
	* @return a DSLicense6Impl
	*/
	public static DSLicense6Impl getLicense(String sHostID) throws DSInvalidLicenseException
	{
		// Always replaces the singleton and resets every option to false before parsing, even when
		// one already exists.
		_dsLicense = new DSLicense6Impl();
	
		_dslLogger.debug("DSLicense6Impl.getLicense(String sHostID): loading config");
		
		_bOptions = new Boolean[_iOptionLength];
		
		for (int i = 0; i < _iOptionLength; i++)
		{
		    _bOptions[i] = new Boolean(false);
		}
			
		_dsLicense.loadConfig();
		_dslLogger.debug("DSLicense6Impl.getLicense(String sHostID): >" + _dslConfig.getLicenseKey() + "<");
		_dsLicense.init(_dslConfig.getLicenseKey(), sHostID);
		
		return _dsLicense;
	}

    /**
	* Gets the license object - if it doesn't exist it is constructed
	* without initialization.
	* 
	* @return a DSLicense6Impl
	*/
	public static DSLicense6Impl getLicenseObj()  throws DSInvalidLicenseException
	{
		// The object returned here may have no config and no options array; isLicensed and
		// getEffectiveDate need getLicense to have run.
		if (_dsLicense ==  null)
		{
			_dsLicense = new DSLicense6Impl();
		}
		
		return _dsLicense;
	}
	
   /**
	* Is a particular feature licensed?
	* 
	* @param moduleCode Integer representing the feature being checked (key)
	* @return boolean representing if the feature is licensed or not
	*/
	public boolean isLicensed(long moduleCode)
	{
        // Codes run from 1 to 128 and map to index code - 1. After a key is parsed, _bOptions
        // holds four entries per option character, so a code past that count throws
        // ArrayIndexOutOfBoundsException. Before getLicense allocates the array it is null.
        if ((moduleCode < 1) || (moduleCode > _iOptionLength))
        {
            return false;
        }
        
        int iModuleCode = new Long(moduleCode).intValue() - 1;
        
		return _bOptions[iModuleCode].booleanValue();
	}

   /**
	* Gets the license limit for a particular feature - users
	* 
	* @param moduleCode Integer representing the feature being checked (key)
	* @return int representing the limit for the feature, 0 if unknown
	*/
	public int getLimit(long moduleCode)
	{
		if (moduleCode == 16L)
		{			
			return _iMaxUsers;
		}
		else if (moduleCode == 17L)
		{
			return _iMaxReadOnly;
		}
		else if (moduleCode == 18L)
		{
			return _iMaxConcurrentGuests;
		}
		else if (moduleCode == 19L)
		{
			return _iMaxConcurrentUsers;
		}
		else if (moduleCode == 51L)
		{
			return _iMaxInteractUsers;
		}
		else if (moduleCode == 52L)
		{
			return _iMaxRecManAdmin;
		}
		else if (moduleCode == 49L)
		{
			return _iMaxRecManCon;
		}
		else if (moduleCode == 50L)
		{
			return _iMaxRecManCoor;
		}
		else if (moduleCode == 90L)
		{
			return _iMinimumLevel;
		}
		else if (moduleCode == 91L)
		{
			return _iImageStoreLimitLevel;
		}
		else if (moduleCode == 92L)
		{
			return _iDSLimitLevel;
		}
		else if (moduleCode == 93L)
		{
			return _iDSFullLevel;
		}
		else if (moduleCode == 94L)
		{
			return _iCPXLevel;
		}
		else if (moduleCode == 95L)
		{
			return _iVA1Level;
		}
		else if (moduleCode == 96L)
		{
			return _iVA2Level;
		}
		else if (moduleCode == 97L)
		{
			return _iVA3Level;
		}
		
		return 0;
	}
	
	/** 
	 * Get the effective date range for the the license key
	 * 
	 * @return a Date array - with begin and end dates
	 */
	public Date[] getEffectiveDate()
	{
		// Until init or the install key has run, both calendars are null and this throws
		// NullPointerException.
		Date dBegin = ((_calCreationDate.getTime()));
		Date dEnd   = ((_calEndDate.getTime()));

		return new Date[] { dBegin, dEnd };
	}

   /**
	* Is the license valid?
	*
	* @return boolean representing if the feature is is licensed or not
	*/
	public boolean isValid()
	{
		return _bValidLicense;
	}

	/**
	 * Get the effective version for the the license key
	 * 
	 * @return a String representing the version - format MM.00.00
	 */	
	public String getEffectiveVersion()
	{
		return _sVersion;
	}
	
	/** 
	 * Get the effective license key
	 * 
	 * @return a String representing the license key
	 */
	public String getLicenseKey()
	{
		if (_dslConfig == null)
		{
			return null;
		}
		
		return _dslConfig.getLicenseKey();
	}
	
	/** 
	 * Set the effective license key 
	 * 
	 * @param sEncodedLicenseKey encoded key
	 */ 
	public void setLicenseKey(String sEncodedLicenseKey) throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicense6Impl.setLicenseKey: sEncodedLicenseKey >" + sEncodedLicenseKey + "<");

		if (_dslConfig == null)
		{
			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _dslConfig is null");
			
			try
			{
				// When the location check fails, the error is only logged and _sLicenseConfig
				// keeps its earlier value.
				_sLicenseConfig = DSUtil.checkConfigLocation(_sDefaultConfig);
			}
		    catch(DSException dse)
			{
				_dslLogger.error("DSLicense.setLicenseKey: exception 1 " + dse.getMessage());    
		    }
			
			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _sLicenseConfig = >" + _sLicenseConfig + "<");

			_dslConfig = DSLicenseConfig.initConfig(_sLicenseConfig);

			_dslLogger.debug("DSLicense6Impl.setLicenseKey: _dslConfig = >" + _dslConfig + "<");
		}

		// init runs before the key is stored, so a key that fails validation throws and is never
		// saved. The call goes through the shared _dsLicense, not this, so getLicense or
		// getLicenseObj must have run first. A null argument throws NullPointerException.
		String key = sEncodedLicenseKey.trim();
		_dsLicense.init(key);
		_dslConfig.setLicenseKey(key);
		_dslConfig.saveKey();
	}

	/**
	  * From hex couplets to single string
	  */
	 protected String fromCouplets(String sLicenseString)
	 {
	  // Hyphens are dropped, then a colon goes after every two characters: "AB-CD-EF" becomes
	  // "ABCDEF", then "AB:CD:EF". An odd tail stays single, so "ABC" gives "AB:C"; an empty input
	  // gives "".
	  String sResult  = "";
	  String sHyphen  = "-";

	  StringTokenizer st = new StringTokenizer(sLicenseString, sHyphen);
	
	  while (st.hasMoreTokens())
	  {
	   sResult += st.nextToken();
	  }

    StringBuffer sb = new StringBuffer(sResult);

    // The step is 3 because each insert lengthens the buffer by one.
    for (int i = 2; i < sb.length(); i = i + 3)
    {
     sb.insert(i, ':');
    }

    sResult = sb.toString();

    return sResult;
   }

   /** 
     * Remove any padding characters, only characters from '0' (48)
     * to 'z' (122) are kept
     * return the cleaned string
     */
    protected String removePad(String sLicenseString)
    {
    	String sResult = "";
    	StringBuffer sb = new StringBuffer(sLicenseString);
    	
    	int iChar = 0;
    	
    	_dslLogger.debug("DSLicense6Impl.removePad: sb.length = " + (new Integer(sb.length())).toString());
    	
    	// i is stepped back after a delete so the character shifted into position i is also
    	// checked. The kept range 48-122 also includes ':', '@', '[' and '_', which lie between
    	// the digits and the letters.
    	for (int i = 0; i < sb.length(); i++)
    	{	
    		iChar = (new Integer(sb.charAt(i))).intValue();

    		if (iChar < 48 || iChar > 122)    // 48(0), 122(z)
    		{
    			sb.deleteCharAt(i);
    			i--;
    		}
    	}
    	
        sResult = sb.toString();
    	
        return sResult;
    }

	/** 
	 * Get the host ID from the key - strip the host id
     * out from the key, etc 
	 *
	 * @return a String representing the host id  - or null if something is wrong 
	 */
	protected String parseKeyForHostID()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: _sHostID        = " + _sHostID);
		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: _sLicenseKey    = " + _sLicenseKey);
		
		// Only a null or empty key gives null. A key shorter than the end index throws
		// StringIndexOutOfBoundsException instead.
		if ((_sLicenseKey == null) || (_sLicenseKey.length() ==0))
		{
			return null;
		}

		int iHostIDLength = 0;
		
		if (_sHostID == null)  // host id wasn't passed in by client for the check
		{
			iHostIDLength = 27;
		}
		else                   // host id WAS passed in by client for the check
		{
			iHostIDLength = _sHostID.length();
			
		}

		int iKeyLength = _sLicenseKey.length();
		int iStartIndex = _iHostIDIndex;
		
		if (_bSmallKey)
		{
			iStartIndex = _iHostIDIndexSmall;
		}
		
		// With the default length of 27, the slice is 113..140 for a full key and 53..80 for a
		// short one. An 83-character short key then has 3 characters, or 12 option bits, after the
		// host ID.
		int iEndIndex   = (_iHostIDIndex + iHostIDLength);
		
		if (_bSmallKey)
		{
			iEndIndex = (_iHostIDIndexSmall + iHostIDLength);
		}

		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: iHostIDLength = " + (new Integer(iHostIDLength)).toString());
		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: iKeyLength    = " + (new Integer(iKeyLength)).toString());
		_dslLogger.debug("DSLicense6Impl.parseKeyForHostID: iStartIndex   = " + (new Integer(iStartIndex)).toString());

		return _sLicenseKey.substring(iStartIndex, iEndIndex);
	}


	/** 
	 * Get the version from the key - strip it from the key, etc
	 *
	 * @return a String representing the handled version
	 */
	protected String parseKeyForVersion()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForVersion: start first version");
		
		return unpackVersion(_sLicenseKey.substring(0,5));
	}

	/** 
	 * Get the dates from the key - strip them out, etc
	 *
	 * @return a Calendar array - with creation and end dates
	 */
	protected Calendar[] parseKeyForDates()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForDates: now creation date");

	    // Layout: version in 0..5, dates in 5..11 and 11..17, then six-character integer fields
	    // from 17 in steps of 6 up to 113.
	    Calendar calCreationDate = unpackDate(_sLicenseKey.substring(5,11));

		_dslLogger.debug("DSLicense6Impl.parseKeyForDates: now end date");

		Calendar calEndDate = unpackDate(_sLicenseKey.substring(11,17));

		Calendar[] cals = new Calendar[2];

		cals[0]    = calCreationDate;
		cals[1]    = calEndDate;

        return cals;
	}

	/** 
	 * Get the maximum users - from the key - strip it out, etc
	 *
	 * @return an int representing maximum supported users
	 */
	protected int parseKeyForMaxUsers()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxUsers: now max users");
		
		return unpackInteger(_sLicenseKey.substring(17,23));
	}

	/** 
	 * Get the maximum read only users - from the key - strip it out, etc
	 *
	 * @return an int representing maximum supported users
	 */
	protected int parseKeyForMaxReadOnly()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxReadOnly: now max read only");
		
		return unpackInteger(_sLicenseKey.substring(23,29));
	}

	/** 
	 * Get the maximum concurrent guests - from the key - strip it out, etc
	 *
	 * @return an int representing maximum supported users
	 */
	protected int parseKeyForMaxConcurrentGuests()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxConcurrentGuests: now max concurrent guests");
		
		return unpackInteger(_sLicenseKey.substring(29,35));
	}

	/** 
	 * Get the maximum concurrent users - from the key - strip it out, etc
	 *
	 * @return an int representing maximum supported users
	 */
	protected int parseKeyForMaxConcurrentUsers()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxConcurrentUsers: now max concurrent users");
		
		return unpackInteger(_sLicenseKey.substring(35,41));
	}

	/** 
	 * Get the maximum interact users - from the key - strip it out, etc
	 *
	 * @return an int representing maximum supported users
	 */
	protected int parseKeyForMaxInteractUsers()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForMaxInteractUsers: now max interact users");
		
		return unpackInteger(_sLicenseKey.substring(41,47));
	}

	/** 
	 * Get the maximum records management admins - from the key - strip it out, etc
	 *
	 * @return an int representing maximum supported users
	 */
	protected int parseKeyForMaxRecordsManagementAdmins()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementAdmins: now max records management users");
		
		// Short keys report 0 for this and every later count or level field, whatever the key
		// holds there.
		if (_bSmallKey)
		{
			return 0;
		}
		
		return unpackInteger(_sLicenseKey.substring(47,53));
	}

	/** 
	 * Get the maximum records management coordinators - from the key - strip it out, etc
	 *
	 * @return an int representing maximum supported users
	 */
	protected int parseKeyForMaxRecordsManagementCoordinators()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementCoordinators: now max records management users");
		
		if (_bSmallKey)
		{
			return 0;
		}
		
		return unpackInteger(_sLicenseKey.substring(53,59));
	}

	/** 
	 * Get the maximum records management contributors - from the key - strip it out, etc
	 *
	 * @return an int representing maximum supported users
	 */
	protected int parseKeyForMaxRecordsManagementContributors()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
		
		if (_bSmallKey)
		{
			return 0;
		}
		
		return unpackInteger(_sLicenseKey.substring(59,65));
	}

	/** 
	 * Get the minimum level - from the key - strip it out, etc
	 *
	 * @return an int representing the level
	 */
	protected int parseKeyForMinimumLevel()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
	
		if (_bSmallKey)
		{
			return 0;
		}
	
		return unpackInteger(_sLicenseKey.substring(65,71));
	}

	/** 
	 * Get the ImageStore Limit level - from the key - strip it out, etc
	 *
	 * @return an int representing the level
	 */
	protected int parseKeyForImageStoreLevel()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
	
		if (_bSmallKey)
		{
			return 0;
		}
	
		return unpackInteger(_sLicenseKey.substring(71,77));
	}

	/** 
	 * Get the DocuShare Limit level - from the key - strip it out, etc
	 *
	 * @return an int representing the level
	 */
	protected int parseKeyForDSLimitLevel()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
	
		if (_bSmallKey)
		{
			return 0;
		}
	
		return unpackInteger(_sLicenseKey.substring(77,83));
	}

	/** 
	 * Get the DocuShare Full limit level - from the key - strip it out, etc
	 *
	 * @return an int representing the level
	 */
	protected int parseKeyForDSFullLevel()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
	
		if (_bSmallKey)
		{
			return 0;
		}
	
		return unpackInteger(_sLicenseKey.substring(83,89));
	}

	/** 
	 * Get the CPX level - from the key - strip it out, etc
	 *
	 * @return an int representing the level
	 */
	protected int parseKeyForCPXLevel()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
	
		if (_bSmallKey)
		{
			return 0;
		}
	
		return unpackInteger(_sLicenseKey.substring(89,95));
	}

	/** 
	 * Get the VA1 level - from the key - strip it out, etc
	 *
	 * @return an int representing the level
	 */
	protected int parseKeyForVA1Level()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
	
		if (_bSmallKey)
		{
			return 0;
		}
	
		return unpackInteger(_sLicenseKey.substring(95,101));
	}

	/** 
	 * Get the VA2 level - from the key - strip it out, etc
	 *
	 * @return an int representing the level
	 */
	protected int parseKeyForVA2Level()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
	
		if (_bSmallKey)
		{
			return 0;
		}
	
		return unpackInteger(_sLicenseKey.substring(101,107));
	}

	/** 
	 * Get the VA3 level - from the key - strip it out, etc
	 *
	 * @return an int representing the level
	 */
	protected int parseKeyForVA3Level()
	{
		_dslLogger.debug("DSLicDSLicense6Implense.parseKeyForMaxRecordsManagementContributors: now max records management users");
	
		if (_bSmallKey)
		{
			return 0;
		}
	
		return unpackInteger(_sLicenseKey.substring(107,113));
	}

	/** 
	 * Get the options for the key
	 *
	 * @return a Boolean[] whose length represents the maximum number of options that can be checked
	 */
	protected Boolean[] parseKeyForOptions()
	{
		_dslLogger.debug("DSLicense6Impl.parseKeyForOptions: start");
		_dslLogger.debug("DSLicense6Impl.parseKeyForOptions: now options");

		// Options start right after the host ID. Its length comes from _sHostID, or from the host
		// ID read from the key when none was passed; if both are null this throws
		// NullPointerException.
		String sHostID = _sHostID;

		if (sHostID == null)
		{
			sHostID = _sHostIDFromKey;
		}

		_dslLogger.debug("DSLicense6Impl.parseKeyForOptions: sHostID >" + sHostID + "<");

		if (_bSmallKey)
		{
			return unpackOptions(_sLicenseKey.substring(_iHostIDIndexSmall + sHostID.length()));
		}

		return unpackOptions(_sLicenseKey.substring(_iHostIDIndex + sHostID.length()));
	}

	/**
	 * Unpack a date from the license key
	 *
	 * @return a Calendar representing the date
	 */
    private Calendar unpackDate(String sPackedDate)
	{
 	    _dslLogger.debug("DSLicense6Impl.unpackDate: sPackedDate          = >" + sPackedDate + "<");

	    String sPackedVersionNoPadding = removeKeyPadding(sPackedDate);
 	    _dslLogger.debug("DSLiDSLicense6Implcense.unpackVersion: sPackedVersionNoPadding = >" + sPackedVersionNoPadding + "<");

		// At most 6 hex digits, so at most 16777215, which is 8 decimal digits read as MMDDYYYY.
		Integer iDate = new Integer(Integer.parseInt(sPackedVersionNoPadding,16));

		_dslLogger.debug("DSLicense6Impl.unpackVersion: iVersion  = >" + iDate.toString() + "<");

		String sDate = iDate.toString();

        // A seven-digit value has a one-digit month field; the padding keeps the month in the
        // first two characters.
        if (sDate.length() == 7)
        {
            sDate = "0" + sDate;
        }

		_dslLogger.debug("DSLicense6Impl.unpackVersion: sDate     = >" + sDate + "<");
		
		String sMonth = sDate.substring(0, 2);
		
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sMonth    = >" + sMonth + "<");
		
		String sDay = sDate.substring(2,4);
		
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sDay      = >" + sDay + "<");
		
		String sYear = sDate.substring(4);
		
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sYear     = >" + sYear + "<");
		
		Calendar calResult  = Calendar.getInstance();
		
		// The stored month is 5 above Calendar's zero-based month, so 05 gives month 0 and 16
		// gives 11. Calendar is lenient by default, so out-of-range months or days roll into
		// neighbouring months or years.
		int iMonth = Integer.parseInt(sMonth) - 5;
		
	 _dslLogger.debug("DSLicense6Impl.unpackVersion: iMonth    = >" + new Integer(iMonth).toString() + "<");
		
		int iDay   = Integer.parseInt(sDay);
		
		_dslLogger.debug("DSLicense6Impl.unpackVersion: iDay      = >" + new Integer(iDay).toString() + "<");
		
		int iYear  = Integer.parseInt(sYear);
		
		_dslLogger.debug("DSLicense6Impl.unpackVersion: iYear     = >" + new Integer(iYear).toString() + "<");
		
		// set() leaves the time of day at the moment getInstance was called.
		calResult.set(iYear, iMonth, iDay);
		
		String sFormatedDate =  _dfDateFormat.format(calResult.getTime());
		
		_dslLogger.debug("DSLicense6Impl.unpackVersion: calResult = >" + sFormatedDate + "<");

		return calResult;
	}
	
	/**
	 * Unpack the version string from the license key
	 *
	 * @return a String representing the handled version
	 */
    private String unpackVersion(String sPackedVersion)
	{
 	    _dslLogger.debug("DSLicense6Impl.unpackVersion: sPackedVersion          = >" + sPackedVersion + "<");

	    String sPackedVersionNoPadding = removeKeyPadding(sPackedVersion);
 	    _dslLogger.debug("DSLicense6Impl.unpackVersion: sPackedVersionNoPadding = >" + sPackedVersionNoPadding + "<");

		Integer iVersion = new Integer(Integer.parseInt(sPackedVersionNoPadding,16));

		_dslLogger.debug("DSLicense6Impl.unpackVersion: iVersion = >" + iVersion.toString() + "<");

		String sResult = iVersion.toString();

		// Only the first five decimal digits are used, so the major part is always one digit.
		// Decimal 60000 gives "6.00.00", then "06.00.00". Fewer than five digits throws
		// StringIndexOutOfBoundsException.
		sResult = sResult.substring(0, 1) + "." + sResult.substring(1, 3) + "." + sResult.substring(3, 5);

        if (sResult.length() == 7)
        {
           sResult = "0" + sResult;
        }

 	    _dslLogger.debug("DSLicense6Impl.unpackVersion: sResult = >" + sResult + "<");

		return sResult;
	}

	/**
	 * Unpack the options for the key
	 *
	 * @return a Boolean[] whose length represents the maximum number of options that can be checked.
	 */
    private Boolean[] unpackOptions(String sPackedOptions)
	{
 	    _dslLogger.debug("DSLicense6Impl.unpackOptions: sPackedOptions          = >" + sPackedOptions + "<");

		int iOptionLength = sPackedOptions.length();

		_dslLogger.debug("DSLicense6Impl.unpackOptions: number of packed options  >" + Integer.toString(iOptionLength) + "<");

		Boolean[] bOptions = new Boolean[iOptionLength * 4];

		String sBitHex = null;
		String sBits = null;
		String sBit = null;
		int iBitCount = 0;

		// Characters are read right to left, and each one's bits from lowest to highest, so bit 0
		// of the last character is index 0 (code 1). With "80", '0' fills indices 0-3 with false
		// and '8' (1000) sets only index 7, so only code 8 is licensed. A non-hex character throws
		// NumberFormatException.
		for (int i = iOptionLength - 1; i >= 0; i--)
		{
			sBitHex = sPackedOptions.substring(i, i + 1);

			_dslLogger.debug("DSLicense6Impl.unpackOptions: working on char         = >" + sBitHex + "<");

			sBits = Integer.toBinaryString(Integer.parseInt(sBitHex, 16));

			_dslLogger.debug("DSLicense6Impl.unpackOptions: char bithex is          = >" + sBits + "<");

			int iBitsLength = sBits.length();

			// toBinaryString drops leading zeros, so each group is padded to four bits to keep the
			// indices aligned.
			if (iBitsLength < 4)
			{
				for (int j = 0; j < 4 - iBitsLength; j++)
				{
					sBits = "0" + sBits;
				}
			}

			iBitsLength = sBits.length();

			_dslLogger.debug("DSLicense6Impl.unpackOptions: char bithex is          = >" + sBits + "<");
			_dslLogger.debug("DSLicense6Impl.unpackOptions: number of bits          = >" + Integer.toString(iBitsLength) + "<");

			for (int j = iBitsLength - 1; j >= 0; j--)
			{
				sBit = sBits.substring(j, j + 1);

				if (sBit.equals("1"))
				{
					bOptions[iBitCount] = new Boolean(true);
				}
				else
				{
					bOptions[iBitCount] = new Boolean(false);
				}
				
				_dslLogger.debug("DSLicense6Impl.unpackOptions: _pOtions[" + Integer.toString(iBitCount) + "]          = >" + bOptions[iBitCount].toString() + "<");

				iBitCount++;
			}
		}
		
       return bOptions;
	}

	/**
	 * Unpack a packed integer from the license key
	 *
	 * @return an int representing the integer value
	 */
    private int unpackInteger(String sPackedInteger)
	{
		_dslLogger.debug("DSLicense6Impl.unpackInteger: sPackedInteger          = >" + sPackedInteger + "<");

	    String sPackedIntegerNoPadding = removeKeyPadding(sPackedInteger);
		
		_dslLogger.debug("DSLicense6Impl.unpackVersion: sPackedIntegerNoPadding = >" + sPackedIntegerNoPadding + "<");

		// "1Fhhhh" is cut to "1F" and gives 31. A field that starts with 'h' leaves "", which
		// throws NumberFormatException.
		Integer iInteger = new Integer(Integer.parseInt(sPackedIntegerNoPadding,16));

		_dslLogger.debug("DSLicense6Impl.unpackVersion: iInteger = >" + iInteger.toString() + "<");

		return iInteger.intValue();
	}

    /** 
	 * Remove the padding from the key portion - strip it out, etc
	 *
	 * @return a String cleaned from padding
	 */
	private String removeKeyPadding(String sPaddedKey)
	{
		// 'h' is not a hex digit, so the first one ends the value and the rest is padding.
		int iPad = sPaddedKey.indexOf("h");

		if (iPad == -1)
		{
			return sPaddedKey;
		}

		return sPaddedKey.substring(0, iPad);
	}

	/**
	 * Shared by every instance and set only by the two-argument init; the parse helpers read it
	 * for their offsets.
	 */
	private static boolean _bSmallKey = false;

	private final static String _sInstallKey = "install-key";

}
