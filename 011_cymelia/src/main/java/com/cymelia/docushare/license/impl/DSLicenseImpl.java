package com.cymelia.docushare.license.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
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
 * The license class handles all license key interactions with the DocuShare
 * system.
 */
public class DSLicenseImpl implements DSLicenseImplInf {
    /**
     * All license state is static and shared by every instance. Each init overwrites it.
     */
    protected static DSLicenseImpl _dsLicense                      = null;
    protected static boolean       _bValidLicense                  = false; // by default, not valid

    private static DSLogger   _dslLogger                   = (DSLogger)DSLogger.getInstance (DSLicenseImpl.class);

    protected static String _sDefaultConfig = "LicenseKey.properties";
    protected static DSLicenseConfig _dslConfig                    = null;

    protected static String _sLicenseConfig                        = null; // name of the config file
    protected static String _sLicenseKey                           = null; // key
    protected static String _sVersion                              = null; // version
    protected static String _sCreationDate                         = null; // creation date
    protected static String _sEndDate                              = null; // end date
    protected static int _iMaxUsers                                = 0;
    protected static int _iMaxReadOnly                             = 0;
    protected static int _iMaxConcurrentGuests                     = 0;
    protected static int _iMaxConcurrentUsers                      = 0;
    protected static int _iMaxInteractUsers                        = 0;

    protected static int _iMaxRecManCoor                      = 0;
    protected static int _iMaxRecManCon                      = 0;
    protected static int _iMaxRecManAdmin                         = 0;

    protected static String _sHostID                               = null;

    protected static byte[] _bLicenseKey                           = null;
    protected static byte[] _bHostID                               = null;
    protected static String _sHostIDFromKey                        = null;
    protected transient Crypto _cCrypto                            = null; // load crypto object
    protected static Calendar _calCreationDate                     = null; // creation date Calendar object
    protected static Calendar _calEndDate                          = null; // end date Calendar object
    protected static Boolean[] _bOptions                           = null; // options
    protected static DateFormat _dfDateFormat                      = DateFormat.getDateInstance(DateFormat.SHORT);

    protected final static int _iSeed                        = 5234125;
    protected final static int _iHostIDIndex                 = 65; // for regular keys
    protected final static int _iHostIDIndexSmall            = 53; // for small keys, w/o minimum
    protected final static String _sLicenseVersion           = "05.00.00";
    /**
     * The option table always holds 128 module flags, one for each module code from 1 to 128.
     */
    protected final static int _iOptionLength                = new Long(128L).intValue();

    private final static String _sInstallKey                 = "install-key";
    private static boolean _bSmallKey                        = false; // is the install-key a small one (no minimum)?


	protected DSLicenseImpl() {
		String sDebug = System.getProperty("com.cymelia.docushare.license.debug");
		if (sDebug != null) {
			_dslLogger.setLevel(DSLevel.DEBUG);
		} else {
			_dslLogger.setLevel (DSLevel.INFO);
		}
	}
    /**
     * this initializes the License subsystem; throws an exception to inform if the license is good or not
     */
    protected void init (String sNewKey) throws DSInvalidLicenseException {
        try {
            _dslLogger.debug("DSLicenseImpl.init(String):" + " start");

            // get HostID of machine
            DSHostID dsHID = new DSHostID();

            // get the host ID
            String sHostID = dsHID.getHostID();

            _dslLogger.debug("DSLicenseImpl.init(String):" + " sHostID >" + sHostID + "<");

            init (sNewKey, sHostID);
		} catch (Exception e) {
			_bValidLicense = false;
			throw new DSInvalidLicenseException(2103, "initialization failed", e);
		}
    }
    /**
     * this initializes the License subsystem; throws an exception to inform if the license is good or not
     */
    protected void  init (String sNewKey, String sHostID) throws DSInvalidLicenseException {
        _dslLogger.debug("DSLicenseImpl.init(String, String): start sHostID >" + sHostID + "<");

        String sFile = System.getProperty("com.cymelia.docushare.install");
        sFile = sFile + File.separator + "config" + File.separator + "Database.properties";
        String sBack = null;
        try {
            sBack = Driver.how("DatabaseHash", 8, sFile);
        } catch (Exception e) {
            throw new DSInvalidLicenseException(2103, "failed to prime pump");
        }

        // Keeps characters 0-1, 3-4, 6-7 and 9 of the returned string, e.g. "12x34x56x7" gives
        // "1234567". The string must be at least 10 characters long and those positions must be
        // digits, or substring or Integer parsing throws.
        sBack = sBack.substring(0,2) + sBack.substring(3,5) + sBack.substring(6,8) + sBack.substring(9,10);

        int  iBack = new Integer(sBack).intValue();

        if (sNewKey.equals(_sInstallKey)) {
            // install key
            initInstallKey();
        } else {
            _dslLogger.debug("DSLicenseImpl.init: load crypto");
            try {
                // The Crypto object is created and seeded only once, with the value from the first
                // call. Later calls reuse it and ignore the newly computed iBack.
                if (_cCrypto == null) {
                    _cCrypto = new Crypto();
                    _cCrypto.init(iBack);
                    }
        
                // the license key comes in as hex digits, 2 hex digits, separated by a "-"
                String sLicenseHex = fromCouplets(sNewKey);
        
                _dslLogger.debug("DSLicenseImpl.init: sLicenseHex = >" + sLicenseHex + "<");
        
                // now make our byte array
                byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
        
                // now decrypt this key to get string
                byte[] bDecodeKey = _cCrypto.decrypt(bFromHexKey);
        
                // now make a string from the encrypted numbers
                _sLicenseKey = new String(bDecodeKey);
        
                // some characters can be removed as we know they are not valid
                _sLicenseKey = removePad (_sLicenseKey);

                // is the install-key a small one (i.e. no concept of day minimum)?
                if (_sLicenseKey.length() == 83) {
                    _bSmallKey = true;
                } else {
                    _bSmallKey = false;
                }
        
                _dslLogger.debug("DSLicenseImpl.init: _sLicenseKey    = >" + _sLicenseKey + "< length >" + Integer.toString(_sLicenseKey.length()) + "<");
                _dslLogger.debug("DSLicenseImpl.init: sHostID        = >" + sHostID + "<");
        
                // now we read the host id from the key
                _sHostIDFromKey = parseKeyForHostID();
        
                _dslLogger.debug("DSLicenseImpl.init: _sHostIDFromKey = >" + _sHostIDFromKey + "<");
                _dslLogger.debug("DSLicenseImpl.init: _sLicenseKey    = >" + _sLicenseKey + "<");
        
                // Validity is cleared before the host ID comparison. Only a non-null, equal host
                // ID sets it back to true.
                _bValidLicense = false;
        
                if (_sHostIDFromKey == null) {
                    // invalid key - host id from key is bad
                    _dslLogger.debug("DSLicenseImpl.init: invalid key - host id from key is null!");
        
                    _bValidLicense = false;
                } else if (sHostID.equals(_sHostIDFromKey)) {
                    // valid key - match host id from this host
                    _dslLogger.debug("DSLicenseImpl.init: valid key from host id!");
        
                    _bValidLicense = true;
                }
        
                if (_bValidLicense == false) {
                    // invalid key
                    _dslLogger.debug("DSLicenseImpl.init: invalid key!");
        
                    throw new DSInvalidLicenseException (2104, "invalid key");
                }
        
                _dslLogger.debug("DSLicenseImpl.init: valid key!");
        
                // valid key
                _sHostID = sHostID;

    
                // now we figure out the license version
                String sVersion = parseKeyForVersion ();
        
                // keys of older versions are rejected
                if ((sVersion.equals("03.00.00")) ||
                    (sVersion.equals("03.00.01")) ||
                    (sVersion.equals("03.00.02")) ||
                    (sVersion.equals("03.01.00")) ||
                    (sVersion.equals("04.00.00")) ||
                    (sVersion.equals("04.00.01")) ||
                    (sVersion.equals("04.00.02")) ||
                    (sVersion.equals("04.01.00"))) {
                    throw new DSInvalidLicenseException (2104, "invalid key");
                }

                // now we get the creation and end dates by parsing them
                Calendar[] cals = parseKeyForDates();

                // now we read the different limits from the key
                int iMaxUsers = parseKeyForMaxUsers();
                int iMaxReadOnly = parseKeyForMaxReadOnly();
                int iMaxConcurrentGuests = parseKeyForMaxConcurrentGuests();
                int iMaxConcurrentUsers = parseKeyForMaxConcurrentUsers();
                int iMaxInteractUesrs = parseKeyForMaxInteractUsers();
                
                int iMaxRecManCoor = parseKeyForMaxRecordsManagementCoordinators();
                int iMaxRecManCon = parseKeyForMaxRecordsManagementContributors();
                int iMaxRecManAdmin = parseKeyForMaxRecordsManagementAdmins();

                // unpack module options
                Boolean[] bOptions = parseKeyForOptions ();
        
                // key is good by now if we get here
                _dslLogger.debug("DSLicenseImpl.init: all validated");
        
                // Static fields are assigned only after every parse has succeeded. A failure
                // part-way through leaves the earlier limits and dates in place and only clears
                // _bValidLicense.
                _calCreationDate = cals[0];
                _calEndDate      = cals[1];

                // set the DSLicense variables
                _sVersion = sVersion;
                _iMaxUsers = iMaxUsers;
                _iMaxReadOnly = iMaxReadOnly;
                _iMaxConcurrentGuests = iMaxConcurrentGuests;
                _iMaxConcurrentUsers = iMaxConcurrentUsers;
                _iMaxInteractUsers = iMaxInteractUesrs;

                _iMaxRecManCoor = iMaxRecManCoor;
                _iMaxRecManCon = iMaxRecManCon;
                _iMaxRecManAdmin = iMaxRecManAdmin;

                _bOptions = bOptions;
        
                _bValidLicense = true;
            } catch (Exception e) {
                _bValidLicense = false;
                
                throw new DSInvalidLicenseException(2103, "initialization failed", e);
            }
        }
        
        return;
    }

    private boolean clusterEnabled (String newKey) throws DSInvalidLicenseException {
        _dslLogger.debug("DSLicenseImpl.clusterEnabled: start");
        _dslLogger.debug("DSLicenseImpl.clusterEnabled: key >" + newKey + "<");

        // default return value;
        boolean bResult = false;

        // if no license or not a valid one
        if (newKey == null)
            return bResult;

        String sFile = System.getProperty("com.cymelia.docushare.install");
        sFile = sFile + File.separator + "config" + File.separator + "Database.properties";
        String sBack = null;
        try {
            sBack = Driver.how("DatabaseHash", 8, sFile);
        } catch (Exception e) {
            throw new DSInvalidLicenseException(2103, "failed to prime pump");
        }

        sBack = sBack.substring(0,2) + sBack.substring(3,5) + sBack.substring(6,8) + sBack.substring(9,10);

        int  iBack = new Integer(sBack).intValue();
        if (newKey.equals(_sInstallKey)) {
            // install key
            initInstallKey();
        } else {            
            _dslLogger.debug("DSLicenseImpl.clusterEnabled: load crypto");
    
            try {
                if (_cCrypto == null) {
                    _cCrypto = new Crypto();
                    _cCrypto.init(iBack);
                    }
        
                // the license key comes in as hex digits, 2 hex digits, separated by a "-"
                String sLicenseHex = fromCouplets(newKey);
        
                _dslLogger.debug("DSLicenseImpl.clusterEnabled: sLicenseHex = >" + sLicenseHex + "<");
                _dslLogger.debug("DSLicense.clusterEnabled: sLicenseHex = >" + sLicenseHex + "<");
        
                // now make our byte array
                byte[] bFromHexKey = _cCrypto.toByteArray(sLicenseHex);
        
                // now decrypt this key to get string
                byte[] bDecodeKey = _cCrypto.decrypt(bFromHexKey);
        
                // now make a string from the encrypted numbers
                String sLicenseKey = new String(bDecodeKey);
        
                // some characters can be removed as we know they are not valid
                sLicenseKey = removePad (sLicenseKey);
        
                _dslLogger.debug("DSLicenseImpl.clusterEnabled: key decoded!");
                _dslLogger.debug("DSLicense.clusterEnabled: key decoded!");
        
                // now we read the host id from the key
                _sHostIDFromKey = parseKeyForHostID();
        
                _dslLogger.debug("DSLicenseImpl.clusterEnabled: _sHostIDFromKey = >" + _sHostIDFromKey + "<");
                _dslLogger.debug("DSLicense.clusterEnabled: _sHostIDFromKey = >" + _sHostIDFromKey + "<");
        
                // now we read the options from the key
                Boolean[] bOptions = parseKeyForOptions ();
        
                _dslLogger.debug("DSLicense.clusterEnabled: we parsed the options");
    
                // cluster module code
                int  iModuleCode = new Long(38L).intValue() - 1;
    
                _dslLogger.debug("DSLicense.clusterEnabled: iModuleCode = >" + Integer.toString(iModuleCode) + "<");
        
                // If the options array is shorter than 38 entries, this throws, and the catch
                // below turns it into false.
                bResult = bOptions[iModuleCode].booleanValue();
        
                _dslLogger.debug("DSLicense.clusterEnabled: bResult = >" + Boolean.toString(bResult) + "<");
            } catch (Exception e) {
                // some type of problem
                _dslLogger.debug("DSLicense.clusterEnabled: exception " + e.getMessage());
        
                bResult = false;
            }
        }
        
        return bResult;
    }

    private void initInstallKey() {
        _dslLogger.debug("DSLicenseImpl.initInstallKey: start");

        // install key - set values
        _calCreationDate  = Calendar.getInstance();
        _calEndDate       = Calendar.getInstance();
        // An install key is valid from now until two days later.
        _calEndDate.add(Calendar.DATE, 2);
                        
        _sVersion = _sLicenseVersion;
        _iMaxUsers = 10;
        _iMaxReadOnly = 10;
        _iMaxConcurrentGuests = 5;
        _iMaxConcurrentUsers = 5;

        // Relies on _bOptions having already been allocated with 128 entries, as getLicense does
        // before init. Otherwise this loop throws NullPointerException.
        for (int i = 0; i < _iOptionLength; i++) {
            _bOptions[i] = new Boolean (false);
        }
            
        // set simple authentication and DocuShare module
        int iModuleCode = new Long(1L).intValue() - 1;
        _bOptions[iModuleCode] = new Boolean(true);
                
        iModuleCode = new Long(30L).intValue() - 1;
        _bOptions[iModuleCode] = new Boolean(true);
                
        _bValidLicense = true;

        _dslLogger.debug("DSLicenseImpl.initInstallKey: end");
    }

    private void loadConfig () throws DSInvalidLicenseException {
        _dslLogger.debug ("DSLicenseImpl.loadConfig: start");

        _dslLogger.debug ("DSLicenseImpl.loadConfig: default configuration file is >" + _sDefaultConfig + "<");

        try {
            // first get the config file from the DS installation directory
            _sLicenseConfig = DSUtil.getConfigLocation (_sDefaultConfig);

            _dslLogger.debug ("DSLicenseImpl.loadConfig: will attempt to load configuration from " +
                              _sLicenseConfig);

            // load the values from the file
            _dslConfig  = DSLicenseConfig.getConfig(_sLicenseConfig);

            // give out some debug info
            _dslLogger.debug ("DSLicenseImpl.loadConfig: Loaded configuration from " +
                              _dslConfig.getConfigFileLocation());
        } catch (DSException dse) {
            // some sort of problem reading the license - it likely doesn't exist!
            _dslLogger.debug ("DSLicenseImpl.loadConfig: (DSException) Unable to find configuration file ");

            throw new DSInvalidLicenseException (2100, "Could not find file", dse);
        }

        _dslLogger.debug ("DSLicenseImpl.loadConfig: end");
    }

    public static DSLicenseImpl getLicense() throws DSInvalidLicenseException {
        int i;

        // The license is built and validated only on the first call. Later calls return the same
        // object without re-reading the configuration.
        if(_dsLicense==null) {
            _dsLicense = new DSLicenseImpl();

            _dslLogger.debug("DSLicenseImpl.constructor: loading config");

            // declare license options
            _bOptions = new Boolean[_iOptionLength];

            // initialize
            for (i = 0; i < _iOptionLength; i++) {
                _bOptions[i] = new Boolean (false);
            }

            // load the license configuration
            _dsLicense.loadConfig();

            _dslLogger.debug("DSLicenseImpl.constructor: >" + _dslConfig.getLicenseKey() + "<");

            // key valid
            boolean bOK = true;

            // loop until invalid or loaded
            while (bOK) {
                try {
                    _dslLogger.debug("DSLicenseImpl.getLicense(): try license");

                    // get the license - this sets a bunch of info
                    _dsLicense.init(_dslConfig.getLicenseKey());

                    // key is good!
                    bOK = false;
                } catch ( DSInvalidLicenseException dsil) {
                    _dslLogger.debug("DSLicenseImpl.getLicense(): not good - clustered?");

                    // license invalid - maybe try multiple hosts license?
                    boolean bClusteredEnabled = _dsLicense.clusterEnabled(_dslConfig.getLicenseKey());

                    _dslLogger.debug("DSLicenseImpl.getLicense(): bClusteredEnabled >" + Boolean.toString(bClusteredEnabled) + "<");

                    if (bClusteredEnabled) {
                        _dslConfig.increment ();
                    } else {
                        // not clustered - just fail
                        throw dsil;
                    }
                }
            }
        }

        return (_dsLicense);
    }

    public static DSLicenseImpl getLicense(String sHostID) throws DSInvalidLicenseException {
        int i;

        // Unlike getLicense(), this always replaces the shared instance and checks the key against
        // the given host ID, with no cluster retry.
        _dsLicense = new DSLicenseImpl();

        _dslLogger.debug("DSLicenseImpl.constructor: loading config");

        // declare license options
        _bOptions = new Boolean[_iOptionLength];

        // initialize
        for (i = 0; i < _iOptionLength; i++) {
            _bOptions[i] = new Boolean (false);
        }

        // load the license configuration
        _dsLicense.loadConfig();

        _dslLogger.debug("DSLicenseImpl.constructor: >" + _dslConfig.getLicenseKey() + "<");

        // get the license - this sets a bunch of info
        _dsLicense.init(_dslConfig.getLicenseKey(), sHostID);

        return (_dsLicense);
    }
	/**
	 * Returns the license object, creating it if needed.
	 */
	public static DSLicenseImpl getLicenseObj() throws DSInvalidLicenseException {
		if(_dsLicense==null){
			_dsLicense = new DSLicenseImpl();
		} 
		return(_dsLicense);
    }
    /**
     * <p>Determine whether a module code is licensed and available for
     * use.</p>
     *
     * @param moduleCode the module code for the specific capability as
     * defined in <tt>DSLicense</tt>
     *
     * @return <Code>true</Code> if the user is licensed
     *         and <Code>false</Code> otherwise.
     */
    @Override
    public boolean isLicensed (long moduleCode) {
        // return true or false
        if ((moduleCode < 1L) || (moduleCode > 128L)) {
            return (false);
        }

        // array is offset by 1 - yeah, ugly
        int iModuleCode = new Long(moduleCode).intValue() - 1;

        return (_bOptions[iModuleCode].booleanValue());
    }
    /**
     * <p>Returns the maximum limit for a given module code or <code>0</code>
     * if not limited or no such code exists.
     *
     * @param moduleCode the module code for the specific capability as
     * defined in <tt>DSLicense</tt>
     *
     * @return the maximum limit for a given module code or <code>0</code>
     * if not limited or no such code exists.
     */
    @Override
    public int getLimit (long moduleCode) {
        // Limit codes 16-19 and 49-52 map to the parsed user limits. Any other code returns 0.
        if (moduleCode == 16L) {
            return _iMaxUsers;
        } else if (moduleCode == 17L) {
            return _iMaxReadOnly;
        } else if (moduleCode == 18L) {
            return _iMaxConcurrentGuests;
        } else if (moduleCode == 19L) {
            return _iMaxConcurrentUsers;
        } else if (moduleCode == 51L) {
            return _iMaxInteractUsers;
        } else if (moduleCode == 52L) {
            return _iMaxRecManAdmin;
        } else if (moduleCode == 49L) {
            return _iMaxRecManCon;
        } else if (moduleCode == 50L) {
            return _iMaxRecManCoor;
        } else {
            return 0;
        }
    }
    /**
     * <p>Returns the begin/end dates of this license as a
     * two element array.</p>
     *
     * @return a two element array of Date for the start and end.
     */
    @Override
    public Date[] getEffectiveDate() {
        Date dBegin = _calCreationDate.getTime();
        Date dEnd = _calEndDate.getTime();

        return (new Date[]{dBegin,dEnd});
    }
    /**
     * <p>Determine if the key is valid</p>
     *
     * @return <code>true</code> if the license is valid
     *         and <code>false</code> otherwise.
     */
    @Override
    public boolean isValid() {
        return(_bValidLicense);
    }
    /**
     * <p>The version associated with this license key.</p>
     *
     * @return the string (xx.xx.xx); for example '04.00.00'
     */
    @Override
    public String getEffectiveVersion() {
        return(_sVersion);
    }
    /**
     * <p>The license key associated with this license.</p>
     *
     * @return the license key that is encoded
     */
    @Override
    public String getLicenseKey() {
        if (_dslConfig == null) {
            return null;
        }

        return (_dslConfig.getLicenseKey());
    }

    @Override
    public void setLicenseKey(String sEncodedLicenseKey) throws DSInvalidLicenseException {
        _dslLogger.debug("DSLicenseImpl.setLicenseKey: sEncodedLicenseKey >" + sEncodedLicenseKey + "<");

        // if the license configuration is not set
        if (_dslConfig == null) {
            _dslLogger.debug("DSLicenseImpl.setLicenseKey: _dslConfig is null");

            // get the config file location
            try {
                // A lookup failure is only logged, and initConfig then runs with the previous
                // _sLicenseConfig value, which may be null.
                _sLicenseConfig = DSUtil.checkConfigLocation (_sDefaultConfig);
            } catch (DSException dse) {
                // this is pretty bad...
                _dslLogger.error("DSLicense.setLicenseKey: exception 1 " + dse.getMessage());
            }

            _dslLogger.debug("DSLicenseImpl.setLicenseKey: _sLicenseConfig = >" + _sLicenseConfig + "<");

            // init the configuration
            _dslConfig = DSLicenseConfig.initConfig(_sLicenseConfig);

            _dslLogger.debug("DSLicenseImpl.setLicenseKey: _dslConfig = >" + _dslConfig + "<");
        }

        // trim the key
        String key = sEncodedLicenseKey.trim();

        // validate the license key
        _dsLicense.init(key);

        _dslConfig.setLicenseKey(key);

        _dslConfig.saveKey();
    } // setLicenseKey END

    protected String fromCouplets(String sLicenseString) {
        String sResult = "";

        StringTokenizer st = new StringTokenizer (sLicenseString, "-");

        while (st.hasMoreTokens()){
            sResult += st.nextToken();
        }

        StringBuffer sb = new StringBuffer (sResult);

        // The dashes are removed and then a colon is inserted after every two characters. For
        // example, "AB-CD-EF" becomes "ABCDEF" and then "AB:CD:EF". Each insert lengthens the
        // buffer, so the step is 3.
        for (int i = 2; i < sb.length(); i += 3) {
            sb.insert(i, ':');
        }

        sResult = sb.toString();

        return sResult;
    }

    protected String removePad (String sLicenseString) {
        String sResult = "";
        StringBuffer sb = new StringBuffer (sLicenseString);
        int iChar = 0;

        _dslLogger.debug("DSLicenseImpl.removePad: sb.length = " + (new Integer(sb.length()).toString()));

        for (int i = 0; i < sb.length (); i++) {
            // need to out replacement chars that are not valid
            iChar = (new Integer(sb.charAt(i))).intValue();

            // if this an invalid character
            if ((iChar < 48) || (iChar > 122)) {
                sb.deleteCharAt (i);

                // Deleting shifts the next character into position i, so i is stepped back to
                // examine it.
                i--; // so we don't miss a following one
            }
        }

        sResult = sb.toString();

        return sResult;
    }

    protected String  parseKeyForHostID() {
        _dslLogger.debug("DSLicenseImpl.parseKeyForHostID: _sHostID        = " + _sHostID);
        _dslLogger.debug("DSLicenseImpl.parseKeyForHostID: _sLicenseKey    = " + _sLicenseKey);
    
        if ((_sLicenseKey == null) || (_sLicenseKey.length() == 0))
            return (null); // invalid key
            
        int iHostIDLength = 0;
        
        if (_sHostID == null) {
            // not provided, must be a slave server
            iHostIDLength = 27; // use old one
        } else {
            iHostIDLength = _sHostID.length();
        }
        
        int iKeyLength = _sLicenseKey.length();
    
        int iStartIndex = _iHostIDIndex;
        
        if (_bSmallKey == true) {
            iStartIndex = _iHostIDIndexSmall;
        }        
        
        int iEndIndex = _iHostIDIndex + iHostIDLength;
    
        if (_bSmallKey == true) {
            iEndIndex = _iHostIDIndexSmall + iHostIDLength;
        }        
        
        _dslLogger.debug("DSLicenseImpl.parseKeyForHostID: iHostIDLength = " + (new Integer(iHostIDLength).toString()));
        _dslLogger.debug("DSLicenseImpl.parseKeyForHostID: iKeyLength    = " + (new Integer(iKeyLength).toString()));
        _dslLogger.debug("DSLicenseImpl.parseKeyForHostID: iStartIndex   = " + (new Integer(iStartIndex).toString()));
    
        String sTest = _sLicenseKey.substring (iStartIndex, iEndIndex);
        
        return (sTest);
    
    }

    protected String  parseKeyForVersion() {
        _dslLogger.debug("DSLicenseImpl.parseKeyForVersion: start first version");

        // The first 5 characters hold the version in hex. For example, 7a120 is 500000, which
        // becomes "5.00.00" and then "05.00.00". The decimal value must have at least 5 digits.
        return (unpackVersion (_sLicenseKey.substring (0, 5)));
    }

    protected Calendar[]  parseKeyForDates() {
        _dslLogger.debug("DSLicenseImpl.parseKeyForDates: now creation date");

        // Characters 5-10 hold the creation date and 11-16 the end date, each a hex number whose
        // decimal digits read as MMDDYYYY.
        Calendar calCreationDate = unpackDate (_sLicenseKey.substring (5, 11));

        _dslLogger.debug("DSLicenseImpl.parseKeyForDates: now end date");

        Calendar calEndDate = unpackDate (_sLicenseKey.substring (11, 17));
        return (new Calendar[]{calCreationDate, calEndDate});
    }

    protected int  parseKeyForMaxUsers() {
        _dslLogger.debug("DSLicenseImpl.parseKeyForMaxUsers: now max users");

        // Each limit is a 6-character hex field at a fixed offset. The fields run back to back
        // from 17 up to 65, where the regular-key host ID begins.
        return (unpackInteger (_sLicenseKey.substring (17, 23)));
    }

    protected int  parseKeyForMaxReadOnly() {
        _dslLogger.debug("DSLicenseImpl.parseKeyForMaxReadOnly: now max read only");

        return (unpackInteger (_sLicenseKey.substring (23, 29)));
    }

    protected int  parseKeyForMaxConcurrentGuests() {
        _dslLogger.debug("DSLicenseImpl.parseKeyForMaxConcurrentGuests: now max concurrent guests");
        return (unpackInteger (_sLicenseKey.substring (29, 35)));
    }

    protected int  parseKeyForMaxConcurrentUsers() {
        _dslLogger.debug("DSLicenseImpl.parseKeyForMaxConcurrentUsers: now max concurrent users");

        return (unpackInteger (_sLicenseKey.substring (35, 41)));
    }

    protected int  parseKeyForMaxInteractUsers() {
        _dslLogger.debug("DSLicenseImpl.parseKeyForMaxInteractUsers: now max interact users");
        return (unpackInteger (_sLicenseKey.substring (41, 47)));
    }

    protected int  parseKeyForMaxRecordsManagementAdmins() {
        _dslLogger.debug("DSLicDSLicenseImplense.parseKeyForMaxRecordsManagementAdmins: now max records management users");

        // Small keys have no records-management fields, so these limits are 0.
        if (_bSmallKey == true) {
            return 0; // not in small, no concept of minimum
        }
        
        return (unpackInteger (_sLicenseKey.substring (47, 53)));
    }

    protected int  parseKeyForMaxRecordsManagementCoordinators() {
        _dslLogger.debug("DSLicDSLicenseImplense.parseKeyForMaxRecordsManagementCoordinators: now max records management users");

        if (_bSmallKey == true) {
            return 0; // not in small, no concept of minimum
        }
        
        return (unpackInteger (_sLicenseKey.substring (53, 59)));
    }

    protected int  parseKeyForMaxRecordsManagementContributors() {
        _dslLogger.debug("DSLicDSLicenseImplense.parseKeyForMaxRecordsManagementContributors: now max records management users");

        if (_bSmallKey == true) {
            return 0; // not in small, no concept of minimum
        }
        
        return (unpackInteger (_sLicenseKey.substring (59, 65)));
    }

    protected Boolean[]  parseKeyForOptions() {
        // load the options
        _dslLogger.debug("DSLicenseImpl.parseKeyForOptions: start");
        _dslLogger.debug("DSLicenseImpl.parseKeyForOptions: now options");
    
        String sHostID = _sHostID; // default to what host ID is
    
        if (sHostID == null) {
            //  must be called on a host without the host ID (i.e. slave servers)
            // this info is read from the key
            sHostID = _sHostIDFromKey;
        }
    
        _dslLogger.debug("DSLicenseImpl.parseKeyForOptions: sHostID >" + sHostID + "<");
    
        if (_bSmallKey == true) {
            // The options are everything after the host ID, so they start at the host ID offset
            // plus the host ID's length.
            return (unpackOptions (_sLicenseKey.substring (_iHostIDIndexSmall + sHostID.length())));
        } else {
            return (unpackOptions (_sLicenseKey.substring (_iHostIDIndex + sHostID.length())));
        }
        
    }

    private Calendar  unpackDate(String sPackedDate) {
        _dslLogger.debug("DSLicenseImpl.unpackDate: sPackedDate          = >" + sPackedDate + "<");
    
        // remove padding from string
        String sPackedVersionNoPadding = removeKeyPadding (sPackedDate);
    
        _dslLogger.debug("DSLiDSLicenseImplcense.unpackVersion: sPackedVersionNoPadding = >" + sPackedVersionNoPadding + "<");
        // now do conversion to get back a string
        Integer iDate = new Integer(Integer.parseInt(sPackedVersionNoPadding, 16));
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: iVersion  = >" + iDate.toString() + "<");
        
        String sDate = iDate.toString();
    
        // A 7-digit value means a single-digit month, which is restored by prefixing a zero.
        if (sDate.length() == 7)
            sDate = "0" + sDate;
    
        _dslLogger.debug("DSLicenseImpl.unpackVersion: sDate     = >" + sDate + "<");
        
        String sMonth = sDate.substring (0, 2);
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: sMonth    = >" + sMonth + "<");
    
        String sDay = sDate.substring (2, 4);
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: sDay      = >" + sDay + "<");
    
        String sYear = sDate.substring (4);
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: sYear     = >" + sYear + "<");
    
        Calendar calResult = Calendar.getInstance ();
    
        // the stored month is offset; shift it to the Calendar month numbering
        int iMonth = Integer.parseInt(sMonth)- 5;
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: iMonth    = >" + (new Integer(iMonth)).toString()+ "<");
    
        int iDay = Integer.parseInt(sDay);
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: iDay      = >" + (new Integer(iDay)).toString() + "<");
    
        int iYear = Integer.parseInt(sYear);
    
        _dslLogger.debug("DSLicenseImpl.unpackVersion: iYear     = >" + (new Integer(iYear)).toString()+ "<");
    
        // Only the date fields are set, so the result keeps the current time of day.
        calResult.set (iYear, iMonth, iDay);
    
        String sFormatedDate = _dfDateFormat.format(calResult.getTime());
    
        _dslLogger.debug("DSLicenseImpl.unpackVersion: calResult = >" + sFormatedDate + "<");
    
        return (calResult);
    }

    private String  unpackVersion(String sPackedVersion) {
        _dslLogger.debug("DSLicenseImpl.unpackVersion: sPackedVersion          = >" + sPackedVersion + "<");
    
        // remove padding from string
        String sPackedVersionNoPadding = removeKeyPadding (sPackedVersion);
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: sPackedVersionNoPadding = >" + sPackedVersionNoPadding + "<");
    
        // now do conversion to get back a string
        Integer iVersion = new Integer(Integer.parseInt(sPackedVersionNoPadding, 16));
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: iVersion = >" + iVersion.toString() + "<");
        
        String sResult = iVersion.toString();
    
        sResult = sResult.substring (0, 1) + "." + sResult.substring (1, 3) + "." + sResult.substring (3, 5);
    
        // A decimal value of 5 digits gives a 7-character result. The single-digit major version
        // is padded to two digits.
        if (sResult.length() == 7) // pad the single digit major version
            sResult = "0" + sResult;
    
        _dslLogger.debug("DSLicenseImpl.unpackVersion: sResult = >" + sResult + "<");
        
        return (sResult);
    }

    private Boolean[]  unpackOptions(String sPackedOptions) {
        _dslLogger.debug("DSLicenseImpl.unpackOptions: sPackedOptions          = >" + sPackedOptions + "<");
    
        int iOptionLength = sPackedOptions.length();
    
        _dslLogger.debug("DSLicenseImpl.unpackOptions: number of packed options  >" + Integer.toString(iOptionLength) + "<");
        // each character represents 4 bits
        Boolean bOptions[] = new Boolean[iOptionLength * 4];
    
        String sBitHex = null;
        String sBits   = null;
        String sBit    = null;
        int    iBitCount = 0; // reset bit count
    
        // Characters are read from last to first, and within each character from the lowest bit
        // up. For example, a final "5" (0101) sets options 0 and 2 true and options 1 and 3 false.
        for (int i = iOptionLength - 1; i >= 0; i--) {
            sBitHex = sPackedOptions.substring(i, i + 1);
            
            _dslLogger.debug("DSLicenseImpl.unpackOptions: working on char         = >" + sBitHex + "<");
    
            sBits = Integer.toBinaryString(Integer.parseInt(sBitHex, 16));
    
            _dslLogger.debug("DSLicenseImpl.unpackOptions: char bithex is          = >" + sBits + "<");
    
            int iBitsLength = sBits.length();
            // toBinaryString drops leading zeros, so "1" is padded to "0001" to keep every
            // character at 4 positions.
            if (iBitsLength < 4) {
                for (int j = 0; j < 4 - iBitsLength; j++)
                    sBits = "0" + sBits;
                }
    
            iBitsLength = sBits.length();
            
            _dslLogger.debug("DSLicenseImpl.unpackOptions: char bithex is          = >" + sBits + "<");
            _dslLogger.debug("DSLicenseImpl.unpackOptions: number of bits          = >" + Integer.toString(iBitsLength) + "<");
    
            for (int j = iBitsLength - 1; j >= 0; j--) {
                sBit    = sBits.substring(j, j + 1);
    
                if (sBit.equals("1")) {
                    bOptions[iBitCount] = new Boolean(true);
                } else {
                    bOptions[iBitCount] = new Boolean(false);
                }
                
                _dslLogger.debug("DSLicenseImpl.unpackOptions: _pOtions[" + Integer.toString(iBitCount) + "]          = >" +  bOptions[iBitCount].toString() + "<");
    
                // advance the count
                iBitCount++;
            }
        }
        
        return(bOptions);
    }

    private int  unpackInteger(String sPackedInteger) {
        _dslLogger.debug("DSLicenseImpl.unpackInteger: sPackedInteger          = >" + sPackedInteger + "<");
        
        // remove padding from string
        String sPackedIntegerNoPadding = removeKeyPadding (sPackedInteger);
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: sPackedIntegerNoPadding = >" + sPackedIntegerNoPadding + "<");
    
        // now do conversion to get back a string
        Integer iInteger = new Integer (Integer.parseInt(sPackedIntegerNoPadding, 16));
        
        _dslLogger.debug("DSLicenseImpl.unpackVersion: iInteger = >" + iInteger.toString() + "<");
        
        return iInteger.intValue();
    }

    private String  removeKeyPadding(String sPaddedKey) {
        // padding starts at the first "h"
        int iPad = sPaddedKey.indexOf ("h");
    
        if (iPad == -1) {
            // no padding
            return (sPaddedKey);
        }
    
        // remove padded characters
        return (sPaddedKey.substring (0, iPad));
    }

}
