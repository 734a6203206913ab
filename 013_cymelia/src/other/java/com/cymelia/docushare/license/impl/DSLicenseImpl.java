/*
 * Validates a product license key and exposes its limits, dates and module flags through one
 * shared instance. getLicense builds that instance, loads the key from the license configuration
 * and runs init, which derives a crypto seed from a database hash, decrypts the key and checks its
 * embedded host id against this machine. The decoded key is a fixed-offset text record, and the
 * parseKeyFor* helpers slice it and unpack each hex field into static fields. Almost all state is
 * static, so every caller sees the result of the most recent init, and the special install key
 * fills in fixed defaults instead of decoding anything.
 */
package com.cymelia.docushare.license.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.authentication.impl.Crypto;
import com.cymelia.docushare.impl.util.DSHostID;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class DSLicenseImpl
{
    /**
     * Shared instance returned by getLicense and getLicenseObj; setLicenseKey also calls init
     * through it, so it must already exist.
     */
    protected static DSLicenseImpl _dsLicense = null;
    /**
     * True only after init or initInstallKey completes; set back to false on every failure path in
     * init.
     */
    protected static boolean _bValidLicense = false;
    private static com.cymelia.docushare.impl.util.DSLogger _dslLogger = 
        (com.cymelia.docushare.impl.util.DSLogger) com.cymelia.docushare.impl.util.DSLogger.getInstance(DSLicenseImpl.dsLicenseImplClass==null?(DSLicenseImpl.dsLicenseImplClass=DSLicenseImpl.classForName("com.cymelia.docushare.license.impl.DSLicenseImpl")):DSLicenseImpl.dsLicenseImplClass);
    protected static String _sDefaultConfig              = "LicenseKey.properties";
    protected static DSLicenseConfig _dslConfig          = null;
    protected static String _sLicenseConfig              = null;
    protected static String _sLicenseKey                 = null;
    protected static String _sVersion                    = null;
    protected static String _sCreationDate               = null;
    protected static String _sEndDate                    = null;
    protected static int _iMaxUsers                      = 0;
    protected static int _iMaxReadOnly                   = 0;
    protected static int _iMaxConcurrentGuests           = 0;
    protected static int _iMaxConcurrentUsers            = 0;
    protected static int _iMaxInteractUsers              = 0;
    protected static int _iMaxRecManUsers                = 0;
    protected static String _sHostID                     = null;
    protected static byte[] _bLicenseKey                 = null;
    protected static byte[] _bHostID                     = null;
	protected static String _sHostIDFromKey				 = null;
    /**
     * Created lazily on the first decode by this instance and then reused; the seed is applied
     * only when it is created.
     */
    protected transient Crypto _cCrypto				 = null;
    protected static Calendar _calCreationDate           = null;
    protected static Calendar _calEndDate                = null;
    protected static Boolean[] _bOptions                 = null;
    /**
     * Short date style, used only to format the unpacked dates for debug logging.
     */
    protected static DateFormat _dfDateFormat            = DateFormat.getDateInstance( DateFormat.SHORT );
    protected static final int _iSeed                    = 5234125;
    /**
     * Offset in the decoded key where the host id field starts, right after the six fixed-width
     * limit fields ending at 53.
     */
    protected static final int _iHostIDIndex             = 53;
    protected static final String _sLicenseVersion       = "02.00.00"; 
    /**
     * Option slots allocated by getLicense; isLicensed accepts module codes 1 to 64, which map to
     * indexes 0 to 63.
     */
    protected static final int _iOptionLength            = new Long( 64L ).intValue();
    /**
     * Literal key value that makes init and clusterEnabled skip decryption and load default
     * values.
     */
    private static final String _sInstallKey             = "install-key";
    /**
     * Cache for the Class object used when the logger is created; it is filled by classForName in
     * the logger's initializer.
     */
    static Class dsLicenseImplClass;
    
    protected DSLicenseImpl()
    {
        // The logger is shared and static, so each construction resets its level: DEBUG whenever
        // the debug system property exists with any value, otherwise INFO.
        String sDebug = System.getProperty("com.cymelia.docushare.debug");
        if( sDebug != null )
        {
            _dslLogger.setLevel(com.cymelia.docushare.impl.util.DSLevel.DEBUG);
        }
        else
        {
            _dslLogger.setLevel(com.cymelia.docushare.impl.util.DSLevel.INFO);
        }
    }

    /**
     * Looks up this machine's host id and delegates to the two-argument init; any exception,
     * including one thrown by that init, becomes a 2103 with the cause attached and clears the
     * valid flag.
     */
    protected void init( String newKey )
    	throws DSInvalidLicenseException
    {
		try
		{
			_dslLogger.debug("DSLicenseImpl.init(String): start");

			// get the host id of this machine
			DSHostID dsHID = new DSHostID();
			String sHostID = dsHID.getHostID();
			_dslLogger.debug("DSLicenseImpl.init(String): sHostID >"+sHostID+"<");
		
			// delegate to init method with host id check
			init( newKey, sHostID );
		}
		catch ( Exception e )
		{
			_bValidLicense = false;
			throw new DSInvalidLicenseException(
				2103, 
				"initialization failed", e);
		}
	}


    /**
     * Decodes and checks a key for the given host id, filling the static limit fields only after
     * every field has parsed. The install key bypasses decoding but still requires the seed
     * derivation below to succeed.
     */
    protected void init( String newKey, String sHostID )
    	throws DSInvalidLicenseException
    {
        _dslLogger.debug("DSLicenseImpl.init(String, String): start sHostID >"+sHostID+"<");
        
		// derive the crypto seed from the database hash
        String sFile = System.getProperty("com.cymelia.docushare.install");
        // The install property is read without a null check; if it is unset, the concatenation
        // yields the text "null" followed by the config path.
        sFile+=File.separator+"config"+File.separator+"Database.properties";
		String sBack = null;
		try
		{
			// Any failure here stops init with 2103 before the key is examined, because the seed
			// for Crypto comes from the returned string.
			sBack = com.cymelia.docushare.scan.impl.Driver.how("DatabaseHash", 8, sFile );
		}
		catch(Exception e)
		{
			throw new DSInvalidLicenseException(2103,"failed to prime pump");
		}
	 
		// Keeps seven characters, those at positions 0-1, 3-4, 6-7 and 9, and drops positions 2, 5
		// and 8, so the returned string must have at least ten characters.
		sBack = sBack.substring(0, 2) + sBack.substring(3, 5) +
		    sBack.substring(6, 8) + sBack.substring(9, 10);
	 
		// The seven kept characters must parse as a decimal integer; a NumberFormatException here
		// is unchecked and escapes init unless it is called through init(String), which wraps it.
		int iBack = (new Integer(sBack)).intValue();
 
 		// initialize fields if install key is used
		if( newKey.equals( _sInstallKey ) == true )
		{
			// use install key to initialize
			initInstallKey();
		}
		else
		{
			// not using install key
			_dslLogger.debug("DSLicenseImpl.init: load crypto");
			
			// set crypto once
			try
			{
				// The seed only matters the first time; later calls on the same instance reuse the
				// existing Crypto even if the hash has changed.
				if( _cCrypto == null )
				{
					_cCrypto = new Crypto();
					_cCrypto.init( iBack );
				}

				// decrypt the key
				String sLicenseHex = fromCouplets( newKey );
				_dslLogger.debug("DSLicenseImpl.init: sLicenseHex = >"+sLicenseHex+"<");
			
				// fromCouplets turns the dashed key into colon-separated byte pairs, which Crypto
				// converts to bytes and decrypts.
				byte[] bFromHexKey = _cCrypto.toByteArray( sLicenseHex );
				byte[] bDecodeKey = _cCrypto.decrypt( bFromHexKey );
		   
				// let's make sure the decode worked
				_sLicenseKey = new String( bDecodeKey );
				// Drops padding characters so that the fixed offsets used by the parse helpers
				// line up with the decoded text.
				_sLicenseKey = removePad( _sLicenseKey );
				
				// is the HostID in the key?
				_dslLogger.debug("DSLicenseImpl.init: sHostID        = >"+sHostID+"<");
				// Must run after _sLicenseKey is set, because parseKeyForHostID reads that static
				// field rather than taking a parameter.
				_sHostIDFromKey = parseKeyForHostID();
				_dslLogger.debug("DSLicenseImpl.init: _sHostIDFromKey = >"+_sHostIDFromKey+"<");
				
				_dslLogger.debug("DSLicenseImpl.init: _sLicenseKey    = >"+_sLicenseKey+"<");
		
				// no hostid OR non-matching hostid in key is invalid
				if( _sHostIDFromKey == null || !( sHostID.equals( _sHostIDFromKey ) ) )
				{
					// invalid hostid in key
					_dslLogger.debug("DSLicenseImpl.init: invalid key!");
					// This 2104 is thrown inside the try, so the catch below turns it into a 2103
					// that carries the 2104 as its cause.
					_bValidLicense = false;
					throw new DSInvalidLicenseException(2104, "invalid key");
				}
				else
				{
					// i am good to go
					_dslLogger.debug("DSLicenseImpl.init: valid key!");
					
					// hold this hostid for later
					_sHostID = sHostID;
		
					// extract the goodies
					String sVersion = parseKeyForVersion();
					
					// these key versions are rejected
					if( sVersion.equals( "03.00.00" ) == true )
					{
						throw new DSInvalidLicenseException(
							2104, "invalid key");
					}
					else if( sVersion.equals( "03.00.01" ) == true )
					{
						throw new DSInvalidLicenseException(
							2104, "invalid key");
					}
					else if( sVersion.equals( "03.00.02" ) == true )
					{
						throw new DSInvalidLicenseException(
							2104, "invalid key");
					}
					else if( sVersion.equals( "03.01.00" ) == true )
					{
						throw new DSInvalidLicenseException(
							2104, "invalid key");
					}
					else
					{
						// Every field is parsed into locals first, so a parse failure leaves the
						// previously stored limits, dates and options unchanged.
						Calendar[] cals = parseKeyForDates();
						int iMaxUsers = parseKeyForMaxUsers();
						int iMaxReadOnly = parseKeyForMaxReadOnly();
						int iMaxConcurrentGuests = parseKeyForMaxConcurrentGuests();
						int iMaxConcurrentUsers = parseKeyForMaxConcurrentUsers();
						int iMaxInteractUesrs = parseKeyForMaxInteractUsers();
						int iMaxRecManUsers = parseKeyForMaxRecordsManagementUsers();
						Boolean[] bOptions = parseKeyForOptions();
						
						// we made it this far
						_dslLogger.debug("DSLicenseImpl.init: all validated");
		
						// save key stuff for later
						_calCreationDate = cals[0];
						_calEndDate = cals[1];
						_sVersion = sVersion;
						_iMaxUsers = iMaxUsers;
						_iMaxReadOnly = iMaxReadOnly;
						_iMaxConcurrentGuests = iMaxConcurrentGuests;
						_iMaxConcurrentUsers = iMaxConcurrentUsers;
						_iMaxInteractUsers = iMaxInteractUesrs;
						_iMaxRecManUsers = iMaxRecManUsers;
						_bOptions = bOptions;
						
						// and yippee! we are done
						_bValidLicense = true;
					}
				}
			}
			catch ( Exception e )
			{
				// The catch covers decryption errors, substring or hex-parse errors from malformed
				// keys, and the host and version rejections above.
				_bValidLicense = false;
				throw new DSInvalidLicenseException(
				    2103, 
				    "initialization failed", e);
			}
		}
    }

	/**
	 * Decodes the key the way init does but skips the host and version checks, returning the flag
	 * at option index 37. getLicense uses it after a failed init to decide whether to move to the
	 * next key. Any decode or parse failure returns false.
	 */
	private boolean clusterEnabled( String newKey )
		throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicenseImpl.clusterEnabled: start");
		_dslLogger.debug("DSLicenseImpl.clusterEnabled: key >"+newKey+"<");
		boolean bResult = false;
		
		// derive the crypto seed from the database hash
        String sFile = System.getProperty("com.cymelia.docushare.install");
        sFile+=File.separator+"config"+File.separator+"Database.properties";
		String sBack = null;
		try
		{
			sBack = com.cymelia.docushare.scan.impl.Driver.how("DatabaseHash", 8, sFile );
		}
		catch(Exception e)
		{
			throw new DSInvalidLicenseException(2103,
				"failed to prime pump");
		}
	 
		sBack = sBack.substring(0, 2) + sBack.substring(3, 5) +
		    sBack.substring(6, 8) + sBack.substring(9, 10);
	 
		int iBack = (new Integer(sBack)).intValue();
 		
		// install key: initialize defaults and return false
		if( newKey.equals( _sInstallKey ) == true )
		{
			// For the install key, defaults are loaded, which also marks the license valid, and
			// the method returns false.
			initInstallKey();
		}
		else
		{
			// test initialize the key
			_dslLogger.debug("DSLicenseImpl.clusterEnabled: load crypto");
			
			// set crypto once
			try
			{
				if( _cCrypto == null )
				{
					_cCrypto = new Crypto();
					_cCrypto.init( iBack );
				}
				
				String sLicenseHex = fromCouplets( newKey );
				_dslLogger.debug("DSLicenseImpl.clusterEnabled: sLicenseHex = >"+sLicenseHex+"<");
				_dslLogger.debug("DSLicense.clusterEnabled: sLicenseHex = >"+sLicenseHex+"<");
			
				byte[] bFromHexKey = _cCrypto.toByteArray( sLicenseHex );
				byte[] bDecodeKey = _cCrypto.decrypt( bFromHexKey );
		   
				// let's make sure the decode worked
				String sLicenseKey = new String( bDecodeKey );
				sLicenseKey = removePad( sLicenseKey );
				_dslLogger.debug("DSLicenseImpl.clusterEnabled: key decoded!");
				_dslLogger.debug("DSLicense.clusterEnabled: key decoded!");
				
				// is the HostID in the key?
				_sHostIDFromKey = parseKeyForHostID();
				_dslLogger.debug("DSLicenseImpl.clusterEnabled: _sHostIDFromKey = >"+_sHostIDFromKey+"<");
				_dslLogger.debug("DSLicense.clusterEnabled: _sHostIDFromKey = >"+_sHostIDFromKey+"<");
		
				// let's parse the options
			    Boolean[] bOptions = parseKeyForOptions();
			    _dslLogger.debug("DSLicense.clusterEnabled: we parsed the options");
			    
				// check the cluster module flag (module 38)
				int iModuleCode = new Long( 38L ).intValue() - 1;
				_dslLogger.debug("DSLicense.clusterEnabled: iModuleCode = >"+Integer.toString(iModuleCode)+"<");
				// Unboxing the Boolean; if the decoded options hold fewer than 38 flags, the array
				// access throws and the catch returns false.
				bResult = bOptions[ iModuleCode ];
				_dslLogger.debug("DSLicense.clusterEnabled: bResult = >"+Boolean.toString(bResult)+"<");
			}
			catch( Exception e )
			{
				// A false result here makes getLicense rethrow the original init failure.
				_dslLogger.debug("DSLicense.clusterEnabled: exception "+e.getMessage());
				bResult = false;
			}
		}
		
		return bResult;
	}

	/**
	 * Fills temporary defaults that run for two days from now and enable only modules 1 and 30.
	 * _bOptions must already be allocated, which getLicense does, and the interact and
	 * records-management limits keep whatever values they already had.
	 */
	private void initInstallKey()
	{
		// swag license values
		_dslLogger.debug("DSLicenseImpl.initInstallKey: start");
		_calCreationDate = Calendar.getInstance();
		_calEndDate = Calendar.getInstance();
		// The end date is two days after the current moment, and it keeps the current time of day.
		_calEndDate.add( Calendar.DATE, 2 );
		_sVersion = "03.01.00";
		_iMaxUsers = 10;
		_iMaxReadOnly = 10;
		_iMaxConcurrentGuests = 5;
		_iMaxConcurrentUsers = 5;

		// set all module flags false
		for( int i = 0; i < _iOptionLength; i++ )
		{
			_bOptions[ i ] = new Boolean( false );
		}

		// set module 1 flag true
		int iModuleCode = new Long( 1L ).intValue() - 1;
		_bOptions[ iModuleCode ] = new Boolean( true );
		
		// set module 30 flag true
		iModuleCode = new Long( 30L ).intValue() - 1;
		_bOptions[ iModuleCode ] = new Boolean( true );
		
		// and we are good to go
		_bValidLicense = true;
		_dslLogger.debug("DSLicenseImpl.initInstallKey: end");
	}

    /**
     * Resolves the license configuration location through DSUtil and loads it into the static
     * _dslConfig; only a DSException is converted, into a 2100.
     */
    private void loadConfig()
    	throws DSInvalidLicenseException
    {
        _dslLogger.debug("DSLicenseImpl.loadConfig: start");
        _dslLogger.debug("DSLicenseImpl.loadConfig: default" +
            " configuration file is >"+_sDefaultConfig+"<");
        
        try
        {
            _sLicenseConfig = DSUtil.getConfigLocation( _sDefaultConfig );
            _dslLogger.debug("DSLicenseImpl.loadConfig: will attempt" +
                " to load configuration from "+_sLicenseConfig);
            
            _dslConfig = DSLicenseConfig.
                getConfig( _sLicenseConfig );

            _dslLogger.debug("DSLicenseImpl.loadConfig: Loaded configuration from " + 
                _dslConfig.getConfigFileLocation());

        } 
        catch ( DSException dse )
        {
            _dslLogger.debug("DSLicenseImpl.loadConfig: (DSException) Unable to" +   
                " find configuration file ");

            throw new DSInvalidLicenseException(
        		    2100, 
        		    "Could not find file", dse);
        }
        _dslLogger.debug("DSLicenseImpl.loadConfig: end");
    }

	/**
	 * Builds and initializes the shared instance on the first call only. _dsLicense is assigned
	 * before init runs, so once this block has executed, later calls return the same object
	 * whether or not init succeeded, and callers use isValid to tell.
	 */
	public static DSLicenseImpl getLicense()
		throws DSInvalidLicenseException
	{
	    // if not loaded, load it
	    if( _dsLicense == null )
	    {
			// do this stuff once
			_dsLicense = new DSLicenseImpl();
			_dslLogger.debug("DSLicenseImpl.constructor: loading config");
			// Allocated before init because initInstallKey writes into this array rather than
			// creating one.
			_bOptions = new Boolean[ _iOptionLength ];
			
			// set all the bits false
			for( int i = 0; i < _iOptionLength; i++ )
			{
				_bOptions[ i ] = new Boolean( false );
			}

			// load config and get my hands on the license key
			_dsLicense.loadConfig();
			_dslLogger.debug("DSLicenseImpl.constructor: >"+_dslConfig.getLicenseKey()+"<");

			// retry with the next key while the key is cluster-enabled
		    boolean bOK = true;
		    // Keeps retrying until init succeeds; it ends either by a successful init or by
		    // rethrowing when the current key does not have the cluster flag set.
		    while( bOK == true )
		    {
                try
                {
					_dslLogger.debug("DSLicenseImpl.getLicense(): try license");
					_dsLicense.init( _dslConfig.getLicenseKey() );
					bOK = false;
                }
				catch( DSInvalidLicenseException dsil )
				{
				    // system may be clustered
				    _dslLogger.debug("DSLicenseImpl.getLicense(): not good - clustered?");
				    // Runs on the same key that just failed; only a set flag at index 37 leads to
				    // another attempt.
				    boolean bClusteredEnabled = _dsLicense.clusterEnabled( _dslConfig.getLicenseKey() );
				    _dslLogger.debug("DSLicenseImpl.getLicense(): bClusteredEnabled >" + 
				        Boolean.toString(bClusteredEnabled)+"<");
				    
				    if( bClusteredEnabled == true )
				    {
				        // reload the key and call init again
						_dslConfig.increment();
				    }
				    else
				    {
				        // A non-clustered failure propagates, leaving _dsLicense set and
				        // _bValidLicense false.
				        throw dsil;
				    }
				}
		    }
	    }
	    
		// return the license
		return _dsLicense;
	}

	/**
	 * Always replaces the shared instance and initializes it against the supplied host id instead
	 * of this machine's; there is no cluster retry, so the first init failure propagates.
	 */
	public static DSLicenseImpl getLicense( String sHostID )
		throws DSInvalidLicenseException
	{
		_dsLicense = new DSLicenseImpl();
		_dslLogger.debug("DSLicenseImpl.constructor: loading config");
		_bOptions = new Boolean[ _iOptionLength ];
		
		// set all the bits false
		for( int i = 0; i < _iOptionLength; i++ )
		{
			_bOptions[ i ] = new Boolean( false );
		}

		// load config and get my hands on the license key
		_dsLicense.loadConfig();
		_dslLogger.debug("DSLicenseImpl.constructor: >"+_dslConfig.getLicenseKey()+"<");

		// initialize against the given host id
		_dsLicense.init( _dslConfig.getLicenseKey(), sHostID );
		return _dsLicense;
	}

	/**
	 * Returns the shared instance, creating it without loading configuration or running init, so
	 * its getters reflect only whatever static state already exists.
	 */
	public static DSLicenseImpl getLicenseObj()
		throws DSInvalidLicenseException
	{
	    if( _dsLicense == null )
	    {
			_dsLicense = new DSLicenseImpl();
	    }
	    
		return _dsLicense;
	}

	/**
	 * Module codes are 1-based: code 1 reads index 0, which is the lowest bit of the last hex
	 * digit in the options field. Codes outside 1 to 64 return false without touching the array.
	 */
	public boolean isLicensed( long moduleCode )
	{
	    // do some bounds on the parameter value
	    if( ( moduleCode < 1 ) || 
	        ( moduleCode > 64L ) )
	    {
	        return false;
	    }

		// only search through bits that represent modules
		int iModuleCode = new Long( moduleCode ).intValue() - 1;
		return _bOptions[ iModuleCode ].booleanValue();
	}

	/**
	 * Maps the fixed limit codes 16 to 19, 51 and 52 to their parsed counts; any other code
	 * returns 0.
	 */
	public int getLimit( long moduleCode )
	{
		if( moduleCode == 16L )
		{
			return _iMaxUsers;
		}
		else if( moduleCode == 17L )
		{
			return _iMaxReadOnly;
		}
		else if( moduleCode == 18L )
		{
			return _iMaxConcurrentGuests;
		}
        else if( moduleCode == 19L )
        {
            return _iMaxConcurrentUsers;
        }
		else if( moduleCode == 51L )
		{
			return _iMaxInteractUsers;
		}
		else if( moduleCode == 52L )
		{
			return _iMaxRecManUsers;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Requires a prior successful init or install-key setup, since it dereferences both calendars.
	 */
	public Date[] getEffectiveDate()
	{
	    Date dBegin = _calCreationDate.getTime();
	    Date dEnd = _calEndDate.getTime();
	    
		return new Date[] { dBegin, dEnd };
	}

    public boolean isValid()
    {
        return _bValidLicense;
    }
	
	public String getEffectiveVersion()
	{
	    return _sVersion;
	}
	
	/**
	 * Returns null until loadConfig or setLicenseKey has created the configuration.
	 */
	public String getLicenseKey()
	{
	    if( _dslConfig == null )
	    {
	        return null;
	    }
	    
	    return _dslConfig.getLicenseKey();
	}
	
	/**
	 * Validates the trimmed key through the shared instance's init before storing it, so an
	 * invalid key throws and leaves the saved configuration unchanged.
	 */
	public void setLicenseKey( String sEncodedLicenseKey )
		throws DSInvalidLicenseException
	{
	    _dslLogger.debug("DSLicenseImpl.setLicenseKey: sEncodedLicenseKey >"+
	        sEncodedLicenseKey+"<");
	    
		if( _dslConfig == null )
		{
		    _dslLogger.debug("DSLicenseImpl.setLicenseKey: _dslConfig is null");
			try
			{
				// A lookup failure is only logged, so initConfig below then receives whatever
				// _sLicenseConfig already held.
				_sLicenseConfig = DSUtil.checkConfigLocation(_sDefaultConfig);
			}
			catch ( DSException dse )
			{
				_dslLogger.error("DSLicense.setLicenseKey: exception 1 "+dse.getMessage());
			}
			
			_dslLogger.debug("DSLicenseImpl.setLicenseKey: _sLicenseConfig = >"+_sLicenseConfig+"<");
		    _dslConfig = DSLicenseConfig.initConfig( _sLicenseConfig );
	        _dslLogger.debug("DSLicenseImpl.setLicenseKey: _dslConfig = >"+_dslConfig+"<");
		}
		
	    // do a minimal check - if it is not valid we cannot read it
	    String key = sEncodedLicenseKey.trim();
	    
		// a little bit of sanity
		_dsLicense.init( key );
		// Reached only when init did not throw; the key is stored and saved to the configuration
		// file.
		_dslConfig.setLicenseKey( key );
		_dslConfig.saveKey();
	}
	
// utility methods

	protected String fromCouplets( String sLicenseString )
	{
		String sResult = "";

		// join the dash separated pieces, then split into two character pieces
		StringTokenizer st = new StringTokenizer( sLicenseString, "-" );
		
		while( st.hasMoreTokens() )
        {
		    sResult += st.nextToken();
        }
		
		StringBuffer sb = new StringBuffer( sResult );
		// Steps by three because every inserted colon shifts the rest of the text right by one.
		for( int i = 2; i < sb.length(); i += 3 )
        {  
		    sb.insert( i, ':' );
        }
		sResult = sb.toString();
		return sResult;
	}
	
	/**
	 * Keeps only characters with codes 48 to 122, that is '0' through 'z', and deletes everything
	 * else, including spaces and control characters.
	 */
	protected String removePad( String sLicenseString )
	{
		String sResult = "";
		StringBuffer sb = new StringBuffer( sLicenseString );
		int iChar = 0;
		
		_dslLogger.debug("DSLicenseImpl.removePad: " +
			"sb.length = "+(new Integer(sb.length()).toString()));

		for( int i = 0; i < sb.length(); i++ )
		{   
			iChar = new Integer( sb.charAt( i ) );
			if( ( iChar < 48 ) || ( iChar > 122 ) )
			{
				sb.deleteCharAt( i );
                // Deleting shifts the next character into position i, so i is stepped back so that
                // character is checked too.
                i--;
			}
		}
		
		sResult = sb.toString();
		return sResult;
	}
	
	/**
	 * Returns the characters starting at offset 53, with a length equal to the stored host id's
	 * length, or 14 when none is stored yet. A key shorter than that end offset throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String parseKeyForHostID()
	{
		_dslLogger.debug("DSLicenseImpl.parseKeyForHostID: _sHostID        = "+_sHostID);
		_dslLogger.debug("DSLicenseImpl.parseKeyForHostID: _sLicenseKey    = "+_sLicenseKey);
		
		// key is empty
		if( ( _sLicenseKey == null ) || ( _sLicenseKey.length() == 0 ) )
		{
		    return null;
		}

		// init stuff - assume no space for HostID is set legnth to 14
		int iHostIDLength = 0;
		// _sHostID is set only after a successful host match, so on the first init the fixed
		// length of 14 is used.
		if( _sHostID == null )
		{
			iHostIDLength = 14;
		}
		else
		{
			iHostIDLength = _sHostID.length();
		}
		int iKeyLength = _sLicenseKey.length();
		int iStartIndex = _iHostIDIndex;
		int iEndIndex = _iHostIDIndex + iHostIDLength;
		_dslLogger.debug("DSLicenseImpl.parseKeyForHostID: iHostIDLength = "+(new Integer(iHostIDLength)).toString());
		_dslLogger.debug("DSLicenseImpl.parseKeyForHostID: iKeyLength    = "+(new Integer(iKeyLength)).toString());
		_dslLogger.debug("DSLicenseImpl.parseKeyForHostID: iStartIndex   = "+(new Integer(iStartIndex)).toString());
		
		return _sLicenseKey.substring( iStartIndex, iEndIndex );
	}
	
	protected String parseKeyForVersion()
	{
		_dslLogger.debug("DSLicenseImpl.parseKeyForVersion: start first version");
		// Characters 0 to 4 hold the version. Each numeric field that follows has six characters:
		// dates at 5-11 and 11-17, then the limits from 17 up to 53.
		return unpackVersion( _sLicenseKey.substring(0, 5) );
	}

	protected Calendar[] parseKeyForDates()
	{
		_dslLogger.debug("DSLicenseImpl.parseKeyForDates: now creation date");
		Calendar calCreationDate = unpackDate( _sLicenseKey.substring(5, 11) );
		_dslLogger.debug("DSLicenseImpl.parseKeyForDates: now end date");
		Calendar calEndDate = unpackDate( _sLicenseKey.substring(11, 17) );
		return new Calendar[] { calCreationDate, calEndDate };
	}

	protected int parseKeyForMaxUsers()
	{
		_dslLogger.debug("DSLicenseImpl.parseKeyForMaxUsers: now max users");
		return unpackInteger( _sLicenseKey.substring(17, 23) );
	}

	protected int parseKeyForMaxReadOnly()
	{
		_dslLogger.debug("DSLicenseImpl.parseKeyForMaxReadOnly: now max read only");
		return unpackInteger( _sLicenseKey.substring(23, 29) );
	}

	protected int parseKeyForMaxConcurrentGuests()
	{
		_dslLogger.debug("DSLicenseImpl.parseKeyForMaxConcurrentGuests:" +
		    " now max concurrent guests");
		return unpackInteger( _sLicenseKey.substring(29, 35) );
	}

    protected int parseKeyForMaxConcurrentUsers()
    {
        _dslLogger.debug("DSLicenseImpl.parseKeyForMaxConcurrentUsers:" +
            " now max concurrent users");
        return unpackInteger( _sLicenseKey.substring(35, 41) );
    }

	protected int parseKeyForMaxInteractUsers()
	{
		_dslLogger.debug("DSLicenseImpl.parseKeyForMaxInteractUsers:" +
		    " now max interact users");
		return unpackInteger( _sLicenseKey.substring(41, 47) );
	}

	protected int parseKeyForMaxRecordsManagementUsers()
	{
		_dslLogger.debug("DSLicDSLicenseImplense.parseKeyForMaxRecordsManagementUsers:" +
		    " now max records management users");
		return unpackInteger( _sLicenseKey.substring(47, 53) );
	}	
	
	/**
	 * The options field follows the host id, so its start is 53 plus the host id length, using the
	 * stored host id or, failing that, the one read from the key.
	 */
	protected Boolean[] parseKeyForOptions()
	{
	    _dslLogger.debug("DSLicenseImpl.parseKeyForOptions: start");
	    
		_dslLogger.debug("DSLicenseImpl.parseKeyForOptions: now options");
		String sHostID = _sHostID;
		if( sHostID == null )
		{
			sHostID = _sHostIDFromKey;
		}
		
		_dslLogger.debug("DSLicenseImpl.parseKeyForOptions: sHostID >"+sHostID+"<");
		
		return unpackOptions( _sLicenseKey.substring(
		    53+sHostID.length() ) );
	}

	/**
	 * Unpacks a six-character hex field into a calendar. The hex value is read as a decimal number
	 * whose digits are MMDDYYYY after padding to eight digits, and the month has 5 subtracted
	 * before it goes to Calendar.
	 */
	private Calendar unpackDate( String sPackedDate )
	{
		_dslLogger.debug("DSLicenseImpl.unpackDate: sPackedDate          = >"+sPackedDate+"<");
		
		// strip the padding
		String sPackedVersionNoPadding = removeKeyPadding( sPackedDate );
		_dslLogger.debug("DSLiDSLicenseImplcense.unpackVersion: " +
			"sPackedVersionNoPadding = >"+sPackedVersionNoPadding+"<");
		
		// convert from hex to string
		Integer iDate = new Integer( Integer.parseInt( sPackedVersionNoPadding, 16 ) );
		_dslLogger.debug("DSLicenseImpl.unpackVersion: iVersion  = >"+iDate.toString()+"<");
		
		// decimal digits hold month, day and year
		String sDate = iDate.toString();
		
		// 0 pad the date if necessary
		if( sDate.length() == 7 )
		{
			// A seven-digit value has a single-digit month, so a leading zero keeps the two-digit
			// slices aligned.
			sDate = "0" + sDate;
		}
		
		_dslLogger.debug("DSLicenseImpl.unpackVersion: sDate     = >"+sDate+"<");
		String sMonth = sDate.substring(0, 2);
		_dslLogger.debug("DSLicenseImpl.unpackVersion: sMonth    = >"+sMonth+"<");
		String sDay = sDate.substring(2, 4);
		_dslLogger.debug("DSLicenseImpl.unpackVersion: sDay      = >"+sDay+"<");
		String sYear = sDate.substring(4);
		_dslLogger.debug("DSLicenseImpl.unpackVersion: sYear     = >"+sYear+"<");
		
		Calendar calResult = Calendar.getInstance();
		// Calendar months are zero-based, so a stored month field of 06 becomes Calendar month 1.
		// The hour, minute and second stay at the current time because only the date is set.
		int iMonth = Integer.parseInt( sMonth ) - 5;
		_dslLogger.debug("DSLicenseImpl.unpackVersion: iMonth    = >"+(new Integer(iMonth)).toString()+"<");
		int iDay = Integer.parseInt( sDay );
		_dslLogger.debug("DSLicenseImpl.unpackVersion: iDay      = >"+(new Integer(iDay)).toString()+"<");
		int iYear = Integer.parseInt( sYear );
		_dslLogger.debug("DSLicenseImpl.unpackVersion: iYear     = >"+(new Integer(iYear)).toString()+"<");
		calResult.set( iYear, iMonth, iDay );

		// check the format for the return
		String sFormatedDate = _dfDateFormat.format( calResult.getTime() );
		_dslLogger.debug("DSLicenseImpl.unpackVersion: calResult = >"+sFormatedDate+"<");
		
		return calResult;
	}
	
	/**
	 * Reads the field as hex, writes the value in decimal and splits it as d.dd.dd, padded to two
	 * leading digits. For example, a decimal value of 30100 becomes "3.01.00" and then "03.01.00".
	 * A value with fewer than five decimal digits throws.
	 */
	private String unpackVersion( String sPackedVersion )
	{
		_dslLogger.debug("DSLicenseImpl.unpackVersion: sPackedVersion          = >"+sPackedVersion+"<");

		// strip the padding
		String sPackedVersionNoPadding = removeKeyPadding( sPackedVersion );
		_dslLogger.debug("DSLicenseImpl.unpackVersion: sPackedVersionNoPadding = >"+sPackedVersionNoPadding+"<");
		
		// convert from hex to string
		Integer iVersion = new Integer( Integer.parseInt( sPackedVersionNoPadding, 16 ) );
		_dslLogger.debug("DSLicenseImpl.unpackVersion: iVersion = >"+iVersion.toString()+"<");
		String sResult = iVersion.toString();
		sResult = sResult.substring(0, 1) + "." + sResult.substring(1, 3) +
		    "." + sResult.substring(3, 5);

		// pad this as well
		if( sResult.length() == 7 )
		{
			sResult = "0" + sResult;
		}
		
		_dslLogger.debug("DSLicenseImpl.unpackVersion: sResult = >"+sResult+"<");
		return sResult;
	}
	
	/**
	 * Expands each hex digit into four flags, working from the rightmost digit and taking each
	 * digit's lowest bit first. For example, "81" gives '1' as 0001, so index 0 is true and 1 to 3
	 * are false, then '8' as 1000, so 4 to 6 are false and 7 is true. The array is four times the
	 * field length.
	 */
	private Boolean[] unpackOptions( String sPackedOptions )
	{
		_dslLogger.debug("DSLicenseImpl.unpackOptions: sPackedOptions          = >"+sPackedOptions+"<");
		int iOptionLength = sPackedOptions.length();
		_dslLogger.debug("DSLicenseImpl.unpackOptions: number of packed options  >"+Integer.toString(iOptionLength)+"<");
		Boolean[] bOptions = new Boolean[ iOptionLength * 4 ];
		String sBitHex = null;
		String sBits = null;
		String sBit = null;
		int iBitCount = 0;
		
		// loop right to left through the options
		for( int i = iOptionLength - 1; i >= 0; i-- )
		{
			sBitHex = sPackedOptions.substring( i, i + 1 );
			_dslLogger.debug("DSLicenseImpl.unpackOptions: working on char         = >"+sBitHex+"<");
			// A character that is not a hex digit throws NumberFormatException, which init reports
			// as 2103.
			sBits = Integer.toBinaryString( Integer.parseInt( sBitHex, 16 ) );
			_dslLogger.debug("DSLicenseImpl.unpackOptions: char bithex is          = >"+sBits+"<");
			int iBitsLength = sBits.length();
			
			// pad out prefix with 0s
			if( iBitsLength < 4 )
			{
				// toBinaryString drops leading zeros, for example 2 becomes "10", so the value is
				// padded to four bits to keep every digit at exactly four slots.
				for( int j = 0; j < 4 - iBitsLength; j++ )
				{
					sBits = "0" + sBits;
				}
			}
			
			// reevaluate length
			iBitsLength = sBits.length();
			_dslLogger.debug("DSLicenseImpl.unpackOptions: char bithex is          = >"+sBits+"<");
			_dslLogger.debug("DSLicenseImpl.unpackOptions: number of bits          = >"+Integer.toString(iBitsLength)+"<");
			
			for( int j = iBitsLength - 1; j >= 0; j-- )
			{
				sBit = sBits.substring( j, j + 1 );
				
				// one means on and everything else is off
				if( sBit.equals( "1" ) == true )
				{
					bOptions[ iBitCount ] = new Boolean( true );
				}
				else
				{
					bOptions[ iBitCount ] = new Boolean( false );
				}
				
				_dslLogger.debug("DSLicenseImpl.unpackOptions: _pOtions["+Integer.toString(iBitCount)+"]          = >"+bOptions[ iBitCount ].toString()+"<");
				
				// as we move left the count of options increases
				iBitCount++;
			}
		}
				
		return bOptions;
	}
	
	/**
	 * Parses a padded six-character hex field; for example, "1fhhhh" is cut to "1f" and returns
	 * 31.
	 */
	private int unpackInteger( String sPackedInteger )
	{
		_dslLogger.debug("DSLicenseImpl.unpackInteger: sPackedInteger          = >"+sPackedInteger+"<");

		// strip the padding
		String sPackedIntegerNoPadding = removeKeyPadding( sPackedInteger );
		_dslLogger.debug("DSLicenseImpl.unpackVersion: sPackedIntegerNoPadding = >"+sPackedIntegerNoPadding+"<");
		
		// convert from hex to string
		Integer iInteger = new Integer( Integer.parseInt( sPackedIntegerNoPadding, 16 ) );
		_dslLogger.debug("DSLicenseImpl.unpackVersion: iInteger = >"+iInteger.toString()+"<");
		return iInteger.intValue();
	}
	
	/**
	 * Padding starts at the first 'h', which is not a hex digit; everything from there on is
	 * dropped, and a field without one is returned whole.
	 */
	private String removeKeyPadding( String sPaddedKey )
	{
		int iPad = sPaddedKey.indexOf("h");
		if( iPad == -1 )
		{
			return sPaddedKey;
		}
		else
		{
			return sPaddedKey.substring( 0, iPad );
		}
	}

	/**
	 * Converts a checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can
	 * be called from a static field initializer.
	 */
	static Class classForName(String className)
	{
		try { return Class.forName(className); }
		catch (java.lang.ClassNotFoundException e) { throw new java.lang.NoClassDefFoundError(e.getMessage());}
	}
}
