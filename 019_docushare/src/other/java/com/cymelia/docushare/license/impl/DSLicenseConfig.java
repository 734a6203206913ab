/*
 * Holds license configuration as a process-wide singleton whose state lives entirely in static
 * fields. getConfig creates the instance once and loads a properties file, collecting
 * docushare.license.key and its numbered followers .1, .2 and so on into a table indexed from "0";
 * initConfig instead starts with empty properties and loads nothing. Callers walk the loaded keys
 * with getLicenseKey, increment and reset, while setLicenseKey replaces the table with one key
 * that saveKey writes back to the same file. No method is synchronized, so concurrent callers
 * share one pointer and table.
 */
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

public class DSLicenseConfig
{
	/**
	 * Created by the first successful getConfig or initConfig; later calls with any other file
	 * name return it unchanged and keep the first path.
	 */
	private static DSLicenseConfig _dslConfig = null;
	private static String _sConfigFile = null;
	private static String _sLicenseKey = null;
	private static Properties _pProps = null;
	private static String _sKeyKey = "docushare.license.key";
	private static DSLogger _dslLogger = (DSLogger) DSLogger.getInstance (DSLicenseConfig.class);
	private static Hashtable _htLicenseKeys = null;
	/**
	 * Index into _htLicenseKeys used by getLicenseKey; doLoad and reset set it back to 0.
	 */
	private static int _iPointer = 0;

/**
 * License management configuration information.
 *
 */
	private DSLicenseConfig ()
	{
		String sDebug  = System.getProperty("com.cymelia.docushare.license.debug");

		// Any value of the property, even an empty one, switches the shared logger to DEBUG.
		if (sDebug != null)
			_dslLogger.setLevel (DSLevel.DEBUG);
		else
			_dslLogger.setLevel (DSLevel.INFO);

	}



/**
 * Returns current config file location
 *
 */
	public String getConfigFileLocation () {
		return _sConfigFile;
	}



/**
 * Gets the configuration with the properties from the specified file.
 *
 * @param sConfigFile		configuration file location
 */
	public static DSLicenseConfig getConfig (String sConfigFile) throws DSInvalidLicenseException
	{
		// A null path clears the key and path before failing, even if an instance already exists.
		if (sConfigFile == null) {
			_sLicenseKey = null;
			_sConfigFile = null; 
			throw new DSInvalidLicenseException (2100, "Could not find file"); 
		}

		if ((_dslConfig == null)) {
			_dslConfig = new DSLicenseConfig ();
			_sConfigFile = sConfigFile;

			_dslConfig.doLoad ();
		}

		return _dslConfig;
	}



/**
 * Inits the configuration for the specified file with empty properties,
 * without loading the file.
 *
 * @param sConfigFile		configuration file location
 */
	public static DSLicenseConfig initConfig (String sConfigFile) throws DSInvalidLicenseException
	{
		if (sConfigFile == null) {
			_sLicenseKey = null;
			_sConfigFile = null;
			throw new DSInvalidLicenseException (2100, "Could not find file"); 
		}

		if ((_dslConfig == null)) {
			_dslConfig = new DSLicenseConfig ();
			_sConfigFile = sConfigFile;

			_pProps = new Properties ();
		}

		return _dslConfig;
	}



/**
 * Returns the current license key.
 *
 */
	public String getLicenseKey () 
	{
		String sPointer = Integer.toString(_iPointer);

		// The single key is returned only while the table is null, as after setLicenseKey or
		// initConfig; once doLoad has run, lookup goes by pointer.
		if ((_htLicenseKeys == null) && (_sLicenseKey != null)) {
			return _sLicenseKey;
		}
		else
		if ((_htLicenseKeys == null) && (_sLicenseKey == null)) {
			return null;
		} 
		else
		if (_htLicenseKeys != null) {
			return (String) _htLicenseKeys.get(sPointer);
		}
		else
			return null;
	}


/**
 * Increments the index pointer.
 *
 */
	public void increment () throws DSInvalidLicenseException
	{
		// Example: with keys "0" and "1" (size 2), the pointer may move from 0 to 1 and from 1 to
		// 2, where getLicenseKey then returns null; the next call throws 2101.
		if ( (_iPointer+1) > _htLicenseKeys.size() )
			throw new DSInvalidLicenseException (2101, "no more keys!");

		_iPointer++;
	}


/**
 * Resets the counter.
 *
 */
	public void reset ()
	{
		_iPointer = 0;
	}

/**
 * Sets the current license key.
 *
 */
	public void setLicenseKey (String sLicenseKey) throws DSInvalidLicenseException
	{
		_dslLogger.debug ("DSLicenseConfig.setLicenseKey: sLicenseKey = >"+(sLicenseKey == null ? null : "***")+"<");
		// Dropping the table makes getLicenseKey return this key regardless of the pointer.
		_htLicenseKeys = null;
		_sLicenseKey = sLicenseKey;
	}



/**
 * Saves the current key
 *
 */
	public void saveKey () throws DSInvalidLicenseException
	{
		_dslLogger.debug ("DSLicenseConfig.saveKey: _sKeyKey     = >"+_sKeyKey+"<");
		_dslLogger.debug ("DSLicenseConfig.saveKey: _sLicenseKey = >"+(_sLicenseKey == null ? null : "***")+"<");
		_dslLogger.debug ("DSLicenseConfig.saveKey: _sConfigFile = >"+_sConfigFile+"<");

		if (_pProps == null)
			_dslLogger.debug ("DSLicenseConfig.saveKey: _pProps is null");

		try {

			// Properties rejects a null value, so a key must have been set or loaded first;
			// storing rewrites the whole file with every property held in _pProps.
			_pProps.setProperty (_sKeyKey, _sLicenseKey);

			FileOutputStream fos = new FileOutputStream (_sConfigFile);
			_pProps.store (fos, null);
		}
		catch (IOException ioe) {
			throw new DSInvalidLicenseException (2102, "Failed to save key", (Throwable) ioe);
		}

	}


/**
 * Loads config file.
 *
 */
	private void doLoad () throws DSInvalidLicenseException
	{
		
		try {

			_pProps = new Properties ();

			FileInputStream fis = new FileInputStream (_sConfigFile);
	
			_pProps.load (fis);

			_sLicenseKey = _pProps.getProperty (_sKeyKey);

			_htLicenseKeys = new Hashtable ();

			boolean bOK = true;
			int iCount = 0;
			_iPointer = 0;
			String sSearchKey = null;
			String sKey = null;

			//
			// look for _sKeyKey first
			// if not found then look for: _sKeyKey+"."+iCount
			// search until we get no more keys.
			//
			while (bOK) {

				// Count 0 looks up the bare property name; later counts append ".1", ".2" and so
				// on.
				if (iCount == 0)
					sSearchKey = _sKeyKey;
				else
					sSearchKey = _sKeyKey+"."+Integer.toString(iCount);

				sKey = _pProps.getProperty (sSearchKey);

				_dslLogger.debug ("DSLicenseConfig.doLoad: for >"+sSearchKey+"< we got >"+(sKey == null ? null : "***")+"<");

				// A missing or empty value ends the search, so if .2 is absent then .3 and beyond
				// are never read.
				if ((sKey != null) && (! sKey.equals(""))) {
					_htLicenseKeys.put (Integer.toString(iCount), sKey);
					_dslLogger.debug ("DSLicenseConfig.doLoad: adding key to hashtable with key >"+Integer.toString(iCount)+"<");
				}
				else
					bOK = false;

				iCount++;
			}
		}
		catch (FileNotFoundException fnfe) {
			throw new DSInvalidLicenseException (2101, "Failed to load key", (Throwable) fnfe);
		}
		catch (IOException ioe) {
			throw new DSInvalidLicenseException (2101, "Failed to load key", (Throwable) ioe);
		}

	}
}
