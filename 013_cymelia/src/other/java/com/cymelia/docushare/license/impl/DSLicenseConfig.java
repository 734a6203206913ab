package com.cymelia.docushare.license.impl;

import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Represents a config instance
 * Designed as a singleton
 */
public class DSLicenseConfig
{
	/**
	 * Single shared instance; every field below is static, so all callers see the same key list
	 * and pointer.
	 */
	private static DSLicenseConfig  _dslConfig = null;

	private static String           _sConfigFile = null;
	private static String           _sLicenseKey = null;
	private static Properties       _pProps      = null;
	/**
	 * Base property name; extra keys are read from this name plus ".1", ".2" and so on.
	 */
	private static String           _sKeyKey     = "docushare.license.key";
	private static DSLogger         _dslLogger   = (DSLogger)DSLogger.getInstance(DSLicenseConfig.class);
    private static Hashtable        _htLicenseKeys = null;
    private static int              _iPointer      = 0;

	/**
	 * Create new config instance
	 */
	private DSLicenseConfig ()
	{
        // Any value for this system property, even an empty one, turns on debug logging.
        String sDebug = System.getProperty("com.cymelia.docushare.debug");
        if(sDebug!=null)
		    _dslLogger.setLevel(DSLevel.DEBUG);
        else 
            _dslLogger.setLevel(DSLevel.INFO);
	} // ctor

	/**
	 * Get the config file location currently in use
	 * @return String representing config full filename
	 */
	public String getConfigFileLocation()
	{
		return _sConfigFile;
	} // getConfigFileLocation()

	/**
	 * Get instance of config
	 * @param sConfigFile representing full filespec to config file
	 * @return instance of DSLicenseConfig
	 */
	public static DSLicenseConfig getConfig ( String sConfigFile )
		throws DSInvalidLicenseException
	{
		// A null path clears the cached key and path before failing, so later getters return null.
		if (sConfigFile == null) {
			_sLicenseKey = null;
			_sConfigFile = null;
			throw new DSInvalidLicenseException( 2100,
												 "Could not find file" );
		}
		else if (_dslConfig == null) {
			_dslConfig = new DSLicenseConfig();
			_sConfigFile = sConfigFile;
			// The path must be assigned first because doLoad reads it from the static field.
			_dslConfig.doLoad(); // could throw
		}

		return _dslConfig;
	} // getConfig()

	/**
	 * Get instance of config, but do not attempt to load file
	 * @param sConfigFile representing full filespec to config file
	 * @return instance of DSLicenseConfig
	 */
	public static DSLicenseConfig initConfig ( String sConfigFile )
		throws DSInvalidLicenseException
	{
		// Same rules as getConfig, but the file is never read.
		if (sConfigFile == null) {
			_sLicenseKey = null;
			_sConfigFile = null;
			throw new DSInvalidLicenseException( 2100,
												 "Could not find file" );
		}
		else if (_dslConfig == null) {
			_dslConfig = new DSLicenseConfig();
			_sConfigFile = sConfigFile;
			// Starts empty, so a later saveKey writes a file holding only the license key
			// property.
			_pProps = new Properties();
		}

		return _dslConfig;
	} // initConfig()


	/**
	 * Get the 'current' license file key
	 */
	public String getLicenseKey()
	{
        // The key table is indexed by the decimal string of the pointer: "0", "1", and so on.
        String sPointer = Integer.toString(_iPointer);
       
        // The single key is used only when no key table was ever built, as after initConfig.
        if(_htLicenseKeys==null && _sLicenseKey != null)
            return _sLicenseKey;
        else if(_htLicenseKeys==null && _sLicenseKey == null)
            return null;
        else if(_htLicenseKeys!=null)
            return (String)_htLicenseKeys.get(sPointer);

        return null;
	} // getLicenseKey()

    /**
     * Advance to the next key from the file
     */    
    public void increment() 
            throws DSInvalidLicenseException
    {
        // The pointer may reach size(), one past the last key, where getLicenseKey returns null.
        // With two keys, the pointer goes 0 to 1 to 2, and a third call throws.
        if (_iPointer + 1 <= _htLicenseKeys.size() )
        {        
            _iPointer++;
        }
        else
        {
            throw new DSInvalidLicenseException( 2101,
                     "no more keys!" );
        }
        
    } // increment()

    /**
     * Go back to the first key from the file
     */    
    public void reset() 
    {  
        _iPointer = 0;        
    } // reset()

	/**
	 * Set the license key - note that this does not persist it
	 */
	public void setLicenseKey( String sLicenseKey )
		throws DSInvalidLicenseException
	{
		// The key itself is masked in the log.
		_dslLogger.debug("DSLicenseConfig.setLicenseKey: sLicenseKey = >" + (sLicenseKey == null ? null : "****") + "<");
		_sLicenseKey = sLicenseKey;
	} // setLicenseKey()

	/**
	 * Persist the license key to disk
	 */
	public void saveKey()
		throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicenseConfig.saveKey: _sKeyKey     = >" + _sKeyKey + "<");
		_dslLogger.debug("DSLicenseConfig.saveKey: _sLicenseKey = >" + (_sLicenseKey == null ? null : "****") + "<");
		_dslLogger.debug("DSLicenseConfig.saveKey: _sConfigFile = >" + _sConfigFile + "<");

		if (_pProps == null) {
			_dslLogger.debug("DSLicenseConfig.saveKey: _pProps is null");
		}

		try {
			// Writes every loaded property back and replaces the whole file, not just the key
			// line.
			_pProps.setProperty( _sKeyKey, _sLicenseKey );
			FileOutputStream fos = new FileOutputStream( _sConfigFile );
			_pProps.store(fos, null);
		}
		catch(IOException ioe) {
			throw new DSInvalidLicenseException( 2102,
												 "Failed to save key",
												 ioe );
		}
	} // saveKey()

	/**
	 * Load the properties from disk
	 */
	private void doLoad()
		throws DSInvalidLicenseException
	{
		try {
			_pProps = new Properties();
			FileInputStream fis = new FileInputStream( _sConfigFile );
			_pProps.load( fis );
			_sLicenseKey = _pProps.getProperty( _sKeyKey );
        
            // Entries map "0" to the base property and "n" to the property with suffix ".n".
            _htLicenseKeys = new Hashtable();
            
            boolean bOK = true;
            int     iCount = 0;  
            _iPointer = 0;
            
            String sSearchKey = null;
            String sKey = null;
            
            // Stops at the first missing or empty entry. With key, key.1 and key.3 present, only
            // "0" and "1" are loaded.
            while(bOK)
            {
                if(iCount == 0)
                    sSearchKey = _sKeyKey;
                else
                    sSearchKey = _sKeyKey + "." + Integer.toString(iCount);
                
                sKey = _pProps.getProperty(sSearchKey);
                
                _dslLogger.debug("DSLicenseConfig.doLoad: for >" + sSearchKey + "< we got >" + (sKey == null ? null : "****") + "<");
                
                if(sKey != null && !sKey.equals(""))
                {
                    _htLicenseKeys.put(Integer.toString(iCount), sKey);
                    _dslLogger.debug("DSLicenseConfig.doLoad: adding key to hashtable with key >" + Integer.toString(iCount) + "<");
                }
                else
                    bOK = false;
                
                iCount++;
            } // while
            
		}
		catch(FileNotFoundException fnfe) {
			throw new DSInvalidLicenseException( 2101,
												 "Failed to load key",
												 fnfe );
		}
		catch(IOException ioe) {
			throw new DSInvalidLicenseException( 2101,
												 "Failed to load key",
												 ioe );
		}
	} // doLoad()
} // class DSLicenseConfig
