/*
 * Holds the settings of one market on one platform. These are its name and platform, default
 * database, language and locale file, market string, document paths, a set of allowed databases
 * and a map from monitor entry names to commands. The database and monitor tables are created
 * lazily on the first put, and querying either before any put throws.
 */
package com.cymelia.docushare.installer.is.impl;

import java.util.Hashtable;

public class Market {

	//
	// member variables
	//
	private String _sName = null;
	private String _sPlatform = null;
	/**
	 * Used as a set: the key is the database name and the value is always "true".
	 */
	private Hashtable<String,String> _htDatabases = null;
	private Hashtable<String,String> _htMonitor = null;
	private String _sDefaultDatabase = null;
	private String _sDefaultLanguage = null;
	private String _sDefaultLocaleFile = null;
	private String _sMarketString = null;
	private String _sEULA = null;
	private String _sReadMe = null;
	private String _sWelcomePage = null;

	//
	// constructors
	//
	
	public Market (String sValue, String sPlatform)
	{
		_sName = sValue;
		_sPlatform = sPlatform;
	}

	//
	// public methods
	//
	public String getName ()
	{
		return _sName;
	}
	
	public String getPlatform ()
	{
		return _sPlatform;
	}

	public void setEULA (String sEULA)
	{
		_sEULA = sEULA;
	}
	
	public String getEULA ()
	{
		return _sEULA;
	}

	public void setReadMe (String sReadme)
	{
		_sReadMe = sReadme;
	}
	
	public String getReadMe ()
	{
		return _sReadMe;
	}

	public void setWelcomePage (String sWelcomePage)
	{
		_sWelcomePage = sWelcomePage;
	}
	
	public String getWelcomePage ()
	{
		return _sWelcomePage;
	}

	/**
	 * Adding the same name twice just overwrites the entry. Hashtable rejects a null name with
	 * NullPointerException.
	 */
	public void putDatabase (String sDatabase)
	{
		if (_htDatabases == null)
		{
			_htDatabases = new Hashtable<String, String>();
		}
		_htDatabases.put(sDatabase, "true");
	}

	/**
	 * Throws instead of returning false when no database was ever added, so a market configured
	 * without databases fails this check outright.
	 */
	public boolean database (String sValue)
		throws Exception
	{
		if (_htDatabases == null)
		{
			throw new Exception ("not initalized");
		}

		return _htDatabases.containsKey(sValue);
	}

	/**
	 * A later put for the same name replaces its earlier command.
	 */
	public void putMonitor (String sName, String sCommand)
	{
		if (_htMonitor == null)
		{
			_htMonitor = new Hashtable<String, String>();
		}
		_htMonitor.put(sName, sCommand);
	}

	/**
	 * Returns null for an unknown name once any monitor entry exists, but throws if none was ever
	 * stored.
	 */
	public String monitorCommand (String sName)
		throws Exception
	{
		if (_htMonitor == null)
		{
			throw new Exception ("not initalized");
		}

		if (_htMonitor.containsKey(sName))
			return _htMonitor.get(sName);
		else
			return null;
	}

	public void setDefaultDatabase (String sValue)
	{
		_sDefaultDatabase = sValue;
	}

	public String getDefaultDatabase ()
	{
		return _sDefaultDatabase;
	}

	public void setDefaultLanguage (String sValue)
	{
		_sDefaultLanguage = sValue;
	}

	public String getDefaultLanguage ()
	{
		return _sDefaultLanguage;
	}

	public void setDefaultLocaleFile (String sValue)
	{
		_sDefaultLocaleFile = sValue;
	}

	public String getDefaultLocaleFile ()
	{
		return _sDefaultLocaleFile;
	}

	public void setMarketString (String sValue)
	{
		_sMarketString = sValue;
	}

	public String getMarketString ()
	{
		return _sMarketString;
	}
	
}
