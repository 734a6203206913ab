package com.cymelia.docushare.impl.util.corpus.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * <p>
 * This class is used to configure the TextCorpusService service.
 * 
 */

public class CorpusConfig
{
	// config keys
	private final String CONFIG_HOME = "home";
	private final String CONFIG_RMI_ADDR = "rmiAddress";
	private final String CONFIG_DATA_ROOT = "dataRoot";
	private final String CONFIG_CLASS_CORPUS_TEXT = "textCorpusClass";
	private final String CONFIG_PRINT_VERBOSE = "printVerbose";
	private final String CONFIG_PRINT_ERROR = "printError";
	private final String CONFIG_NAMES = "names";
	private final String CONFIG_START_REGISTRY = "startRegistry";

	/**
	 * Single shared instance; replaced only by getConfig(String, boolean) when it is null or force
	 * is true.
	 */
	private static CorpusConfig _config = null;
	/**
	 * Static, so it outlives each CorpusConfig. A forced reload loads into the same Properties:
	 * keys in the new file overwrite old values, and keys missing from it keep their earlier
	 * values.
	 */
	private static Properties _configData = new Properties();
	private final String CLASS_HEADER = "CorpusConfig.";


	/**
	 * 	This method accesses the Config holding the configuration for the Crawler.
	 * 
	 * @param configFile the fully qualified path and filename to the properties file describing the configuration 
	 * 		for the Crawler.
	 * @param force if set to true then a new copy of Config will be loaded
	 * 		even if an old copy was previously loaded
	 * @return the Crawler config.
	 * 		This method also instantiates a new config if
	 * 		the old one is null or force is set to true.
	 */

	public static CorpusConfig getConfig(String configFile, boolean force)
	{
		// force true builds a new wrapper even when one exists. The loaded keys still go into the
		// shared _configData.
		if (_config == null || force)
		{
			_config = new CorpusConfig();

			// load the config data
			_config.loadConfig(configFile);

			// Runs after loadConfig so the file's print settings apply. If loading failed and the
			// keys are absent, verbose ends up off and error printing on.
			_config.setPrintLevels();
		}

		return _config;
	}


	/**
	 * 	Accesses Config holding the configuration for the Corpus engine.
	 * 		The Config must have already been loaded before calling this method.
	 * 
	 * @return the Corpus engine config.
	 */

	public static CorpusConfig getConfig()
	{
		// Returns null until getConfig(String, boolean) has been called at least once.
		return _config;
	}


	/**
	 * Access the home directory specified in the config.  The home is the root directory for the CorpusEngine.
	 * 
	 * @return the home directory.
	 */

	public String getHome()
	{
		return (String)_configData.get(CONFIG_HOME);
	}

	
	/**
	 * Access the rmi address used to create the rmi registry.
	 * 
	 * @return the rmi address.
	 */
	
	public String getRmiAddress()
	{
		return (String)_configData.get(CONFIG_RMI_ADDR);
	}

	
	/**
	 * Access the data root - the directory containing all the data files.
	 * 
	 * @return the data root.
	 */
	
	public String getDataRoot()
	{
		return (String)_configData.get(CONFIG_DATA_ROOT);
	}

	
	/**
	 * Access the class name of the specific Text Corpus.  This allows the Text Corpus component to be a pluggable 
	 * 		component.
	 * 
	 * @return the text corpus class name.
	 */
	
	public String getTextCorpusClass()
	{
		return (String)_configData.get(CONFIG_CLASS_CORPUS_TEXT);
	}
	
	
	/**
	 * Access the file containing a list of names, one name per line.
	 * 
	 * @return the name of the file containing name data.
	 */
	
	public String getNamefile()
	{
		return (String)_configData.get(CONFIG_NAMES);
	}

	
	/**
	 * Specifies if the rmiRegistry should be started on the specified port.  
	 * 		By default the RMI address contains the host name and port ("host_name:port").  If the port is absent it 
	 * 		defaults to 1099.
	 * 
	 * @return true - start the rmiRegistry; false - do not start the rmiRegistry.
	 */
	
	public boolean isStartRegistry()
	{
		boolean start = false;
		
		String s = (String)_configData.get(CONFIG_START_REGISTRY);
		
		// A missing key or any value other than "true" (case ignored) means the registry is not
		// started.
		if (s != null && "true".equalsIgnoreCase(s))
		{
			start = true;
		}
		
		return start;
	}

	
	/**
	 * This method loads all the configuration data from the config file.
	 * 
	 * @param config the fully qualified path and filename to the properties file 
	 * 		describing the configuration for the Crawler. Cannot be null
	 */

	private void loadConfig(String config)
	{
		final String h = CLASS_HEADER + "loadConfig: ";
		
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(new File(config));
			
			Utils.printMsg(h, "Loading config...");
            
			// A failure here is caught below and only printed. The getters then return null for
			// every key the file did not supply.
			_configData.load(fis);

			Iterator iter = _configData.keySet().iterator();

			Utils.printMsg(h, "Config values:");
			
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				String value = (String)_configData.get(key);
				
				Utils.printMsg(h, "Key: " + key + ", Value: " + value);
			}

			fis.close();
		}

		catch(Exception e)
		{
			Utils.printError(h, "Exception while attempting to load the config");
			e.printStackTrace();
		}
	}

	
	/**
	 * 	This method sets the level of printing on/off based on the values specified in the config.
	 */
	
	private void setPrintLevels()
	{
		/*
		 * set printing levels based on config
		 */

		if ("true".equalsIgnoreCase((String)_configData.get(CONFIG_PRINT_VERBOSE)))
		{
			Utils.setVerbose(true);
		}
		else
		{
			Utils.setVerbose(false);
		}

		// Error printing stays on unless the key is exactly "false" (case ignored). A missing key
		// leaves it on.
		if ("false".equalsIgnoreCase((String)_configData.get(CONFIG_PRINT_ERROR)))
		{
			Utils.setError(false);
		}
		else
		{
			Utils.setError(true);
		}
	}


}
