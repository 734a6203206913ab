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
 * Handles loading and saving of license keys in a properties
 * config file.
 */
public class DSLicenseConfig
{
	private static DSLicenseConfig _dslConfig = null;
	private static String _sConfigFile = null;
	private static String _sLicenseKey = null;
	private static Properties _pProps = null;
	private static String _sKeyKey = "docushare.license.key";
	private static DSLogger _dslLogger = (DSLogger) DSLogger.getInstance(DSLicenseConfig.class);
	
	private static Hashtable _htLicenseKeys = null;
	
	/**
	 * Special case pointer into the hash table
	 */
	private static int _iPointer = 0;
	
	/**
	 * Private default constructor. To get an instance, use
	 * {@link #getConfig(String sConfigFile)}.
	 */
	private DSLicenseConfig() 
	{
		// set up Debug
	  String sDebug = System.getProperty("com.cymelia.docushare.license.debug");
	  if (sDebug != null)
			_dslLogger.setLevel(DSLevel.DEBUG);
		else
			_dslLogger.setLevel(DSLevel.INFO);
	} 

	/**
	 *  Returns the config file location
	 * @return the config location
	 */
	public String getConfigFileLocation()
	{
		return _sConfigFile;
	}
	
	/**
	 * Creates a new  DSLicenseConfig object and loads the config file.
	 *
	 * @param sConfigFile The location of the config file.
	 *
	 * @return the DSLicenseConfig object
	 *
	 * @throws DSInvalidLicenseException if passed in string is null
	 */
	public static DSLicenseConfig getConfig(String sConfigFile) 
		throws DSInvalidLicenseException
	{
		if (sConfigFile == null)
		{
			_sLicenseKey = null;
			_sConfigFile = null;
			throw new DSInvalidLicenseException(2100,
					  "Could not find file");
		}
		if (_dslConfig == null)
		{
			_dslConfig = new	DSLicenseConfig();
			_sConfigFile = sConfigFile;
			_dslConfig.doLoad();
		}
		return _dslConfig;
	}
	
	/**
	 * Creates a new DSLicenseConfig object with empty properties,
	 * without loading the config file.
	 * @param sConfigFile The location of the config file.
	 *
	 * @return the DSLicenseConfig object
	 *
	 * @throws DSInvalidLicenseException if passed in string is null
	 */
	public static DSLicenseConfig initConfig(String sConfigFile)  
	  throws DSInvalidLicenseException
	{
		if (sConfigFile == null)
		{
			_sLicenseKey = null;
			_sConfigFile = null;
			throw new DSInvalidLicenseException(2100,
					  "Could not find file");
		}
		if (_dslConfig == null)
		{
			_dslConfig = new	DSLicenseConfig();
			_sConfigFile = sConfigFile;
			_pProps = new Properties();
		}
		return _dslConfig;
	}


	/**
	 * Gets the license key at the current pointer, or the single key
	 * if no table of keys was loaded.
	 * @return the requested key value
	 */
	public String getLicenseKey() 
	{
		String sPointer = Integer.toString(_iPointer);
		if (_htLicenseKeys == null && _sLicenseKey != null)
		{
			return _sLicenseKey;
		}
		else if (_htLicenseKeys == null && _sLicenseKey == null)
		{
			return null;
		}
		else if (_htLicenseKeys != null)
		{
		  	return (String) _htLicenseKeys.get(sPointer);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Moves to the next item in the hash table
	 * <br>
	 * If we are already at the end, then you get a DSInvalidLicenseException
	 * 
	 * @throws DSInvalidLicenseException if we are at the end
	 */
	public void increment() 
	  throws DSInvalidLicenseException
	{
		if ( (_iPointer + 1) > _htLicenseKeys.size())
		{
			throw new DSInvalidLicenseException(2101,
											    "no more keys!");
		} // If we are at the end
		else
		{
			_iPointer += 1;
		} // else
	}
	
	/**
	 * Helper method to reset the pointer
	 */
	public void reset() 
	{
		_iPointer = 0;
	}

	/**
	 * Sets the license key. It is not saved until {@link #saveKey()} is called.
	 * @param sLicenseKey the new key 
	 * @throws DSInvalidLicenseException
	 */
	public void setLicenseKey(String sLicenseKey) 
		throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicenseConfig.setLicenseKey: sLicenseKey is " + (sLicenseKey == null ? "null" : "set"));
		_htLicenseKeys = null;
		_sLicenseKey = sLicenseKey;
	}

	/**
	 * Saves the license key under the appropriate key, overwriting whatever
	 * might be there before.
	 * @throws DSInvalidLicenseException
	 */
	public void saveKey() 
		throws DSInvalidLicenseException
	{
		_dslLogger.debug("DSLicenseConfig.saveKey: _sKeyKey     = >" + _sKeyKey + "<");
		_dslLogger.debug("DSLicenseConfig.saveKey: _sLicenseKey is " + (_sLicenseKey == null ? "null" : "set"));
		_dslLogger.debug("DSLicenseConfig.saveKey: _sConfigFile = >" + _sConfigFile + "<");
		if (_pProps == null)
		{
			_dslLogger.debug("DSLicenseConfig.saveKey: _pProps is null");
		}
		try
		{
			_pProps.setProperty(_sKeyKey, _sLicenseKey);
      try (FileOutputStream fos = new FileOutputStream(_sConfigFile))
			{
				_pProps.store(fos, "DocuShare Program Generated - DO NOT EDIT");
			}
		}
		catch (IOException ioe)
		{
			throw new DSInvalidLicenseException(2102,
											    "Failed to save key", ioe);
		}
	}

	/**
	 * Loads the license keys from the config file
	 * @throws DSInvalidLicenseException if the config file can't be read
	 */
	private void doLoad()
		throws DSInvalidLicenseException
	{
		String sSearchKey = null;
		String sKey = null;
		_pProps = new Properties();
		try
		{
      try (FileInputStream fis = new FileInputStream(_sConfigFile))
			{
				_pProps.load(fis);
			}
			_sLicenseKey = _pProps.getProperty(_sKeyKey);
			_htLicenseKeys = new Hashtable();
			boolean bOK = true;
			int iCount = 0;
			_iPointer = 0;
			// keys are stored as the base key, then base key ".1", ".2", ... until one is missing
			while (bOK)
			{
				// get the first one
				if (iCount == 0)
				{
					sSearchKey = _sKeyKey;
				}
				else
				{
					sSearchKey = _sKeyKey + "." + Integer.toString(iCount);
				}
				sKey = _pProps.getProperty(sSearchKey);
				_dslLogger.debug("DSLicenseConfig.doLoad: for >" + sSearchKey + "< we got " + (sKey == null ? "null" : "a value"));
				if (sKey == null || sKey.equals(""))
				{
					bOK = false;
				}
				else
				{
					_htLicenseKeys.put((new Integer(iCount)).toString(), sKey);
					_dslLogger.debug("DSLicenseConfig.doLoad: adding key to hashtable with key >" + (new Integer(iCount)).toString() + "<");
				}
				++iCount;
			}
		}
		catch (FileNotFoundException fnfe)
		{
			throw new DSInvalidLicenseException(2101,
											    "Failed to load key", fnfe);
		}
		catch (IOException ioe)
		{
			throw new DSInvalidLicenseException(2101,
											    "Failed to load key", ioe);
		}
	}
		
}
