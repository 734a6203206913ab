/*
 * A java.util.Properties subclass with named accessors for the IDOL indexer settings. Every value,
 * ports included, is stored as a string, and a getter returns null when its key is not set. name
 * and classname use literal keys. The other keys come from IndexerConstants, and IdolIndexer reads
 * the same install-dir key through IndexServerConfig.
 */
package com.cymelia.docushare.index.server.autonomy;

import java.util.Properties;

public class IdolIndexerProperties extends Properties
{
	public String getname()
	{ 
		return getProperty("name");
	}
	
	public void setname(String name)
	{
		setProperty("name", name);
	}
	
	public String getclassname()
	{
		return getProperty("classname");
	}
	
	public void setclassname(String classname)
	{
		setProperty("classname", classname);
	}

	/**
	 * getinstallDir and setinstalldir differ in case but share the INSTALL_DIR key.
	 */
	public String getinstallDir()
	{
		return getProperty(IndexerConstants.INSTALL_DIR);
	}

	public void setinstalldir(String path)
	{
		setProperty(IndexerConstants.INSTALL_DIR, path);
	}
	
	public String getIDOLServerHost()
	{
		return getProperty(IndexerConstants.IDOLSERVERHOST);
	}
	
	public void setIDOLServerHost(String hostname)
	{
		setProperty(IndexerConstants.IDOLSERVERHOST, hostname);
	}
	
	public String getFSFServerHost()
	{
		return getProperty(IndexerConstants.FSFSERVERHOST);
	}
	
	public void setFSFServerHost(String hostname)
	{
		setProperty(IndexerConstants.FSFSERVERHOST, hostname);
	}
	
	/**
	 * Ports are kept as text and never parsed here; callers must convert them and handle bad
	 * values.
	 */
	public String getaciPort()
	{
		return getProperty(IndexerConstants.ACIPORT);
	}
	
	public void setaciPort(String port)
	{
		setProperty(IndexerConstants.ACIPORT, port);
	}
	
	public String getndxPort()
	{
		return getProperty(IndexerConstants.NDXPORT);
	}
	
	public void setndxPort(String port)
	{
		setProperty(IndexerConstants.NDXPORT, port);
	}
	
	public String getfsfPort()
	{
		return getProperty(IndexerConstants.FSFPORT);
	}
	
	public void setfsfPort(String port)
	{
		setProperty(IndexerConstants.FSFPORT, port);
	}
	
	public String getDefaultLanguageType()
	{
		return getProperty(IndexerConstants.DEFAULT_LANGUAGE_TYPE);
	}
	
	public void setDefaultLanguageType(String lang)
	{
		setProperty(IndexerConstants.DEFAULT_LANGUAGE_TYPE, lang);
	}
	
	public String getDefaultEncoding()
	{
		return getProperty(IndexerConstants.DEFAULT_ENCODING);
	}
	
	public void setDefaultEncoding(String encoding)
	{
		setProperty(IndexerConstants.DEFAULT_ENCODING, encoding);
	}
}
