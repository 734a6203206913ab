package com.cymelia.docushare.ingester.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the Ingester service settings; plugin settings are kept in maps keyed by plugin name,
 * alongside a list of the names.
 */
public class IngesterConfigBean implements Serializable {
	
	private String 						logLevel = "INFO";
	private int							threadCount = 4;
	private long						threadWaitTime = 250;
	private String						maxLogFileSize = "10MB";
	private int							maxLogBackupIndex = 10;
	/**
	 * Keeps insertion order, and duplicates are allowed, so adding a name twice stores it twice.
	 */
	private ArrayList					pluginNames = new ArrayList();
	/**
	 * Only holds names passed to setPluginEnabled; a name with no entry reads as disabled.
	 */
	private HashMap						pluginEnabled = new HashMap();
	/**
	 * Only holds names passed to setPluginPackage; a name with no entry makes getPluginPackage
	 * throw.
	 */
	private HashMap						pluginPackages = new HashMap();

	
	/**
	 * This is the log level. The log level enum is defined in DSLevel
	 */
	public void setLogLevel( String loglevel ) {
		this.logLevel = loglevel;
	}
	
	public String getLogLevel() {
		return this.logLevel;
	}
	
	/**
	 * This is the number of threads configured for the Ingester
	 * service to spawn
	 */
	public void setThreadCount( int threadCount ) {
		this.threadCount = threadCount;
	}
	
	public int getThreadCount() {
		return this.threadCount;
	}
	
	/**
	 * The thread wait time
	 */
	public void setThreadWaitTime( long wait ) {
		this.threadWaitTime = wait;
	}
	
	public long getThreadWaitTime() {
		return this.threadWaitTime;
	}
	
	/**
	 * The maximum log file size.  Suffix values include "KB", "MB" and "GB".
	 * The default value is "10MB".
	 */
	public void setmaxLogFileSize( String maxLogFileSize ) {
		this.maxLogFileSize = maxLogFileSize;
	}
	
	public String getmaxLogFileSize() {
		return this.maxLogFileSize;
	}
	
	/**
	 * The maximum number of backup log files.  The default value is 10.  Set to
	 * 0 if there are to be no backups, just one active log.
	 */
	public void setmaxLogBackupIndex( int maxLogBackupIndex ) {
		this.maxLogBackupIndex = maxLogBackupIndex;
	}
	
	public int getmaxLogBackupIndex() {
		return this.maxLogBackupIndex;
	}
	
	
	/**
	 * Add a plugin name
	 */
	public void addPlugin( String pluginName ) {
		this.pluginNames.add( pluginName );
	}
	
	
	/**
	 * Get all the plugin names currently stored (whether they're enabled or not)
	 */
	public String[] getPluginNames() {
		// Returns a new array on each call, in the order the names were added, so changing the
		// array does not change the stored list.
		return (String[])this.pluginNames.toArray( new String[ this.pluginNames.size() ] );
	}
	
	
	/**
	 * Remove a plugin name.  If the plugin does not exist, this call is ignored (no exception thrown).
	 */
	public void removePlugin( String pluginName ) {
		// first, remove the plugin -- but don't complain if it is called for a plugin that does not exist.
		if ( this.pluginNames.indexOf( pluginName ) != -1 ) {
			// Removes only the first occurrence, so a name added twice stays listed once.
			this.pluginNames.remove( this.pluginNames.indexOf( pluginName ) );
		}
		
		// Other configuration settings (e.g. enabledness) may not be set.  So don't throw an exception if one of
		// them is not found.
		this.pluginEnabled.remove( pluginName );
		// Both map removals run even when the name was never listed, so removal never throws.
		this.pluginPackages.remove( pluginName );
	}
	
	
	/**
	 * Set the enabledness of the plugin.  If the plugin does not exist, then we throw an IllegalArgumentException
	 * to indicate a programming error.
	 */
	public void setPluginEnabled( String pluginName, boolean isEnabled ) {
		// Enabledness can only be set after addPlugin has been called for that name.
		if ( !this.pluginNames.contains( pluginName ) ) {
			throw new IllegalArgumentException( "Plugin '" + pluginName +
				"' does not exist in a 'setPluginEnabled' configuration call -- somebody's configuration is broken" );
		}
		// A later call for the same name replaces the earlier value.
		this.pluginEnabled.put( pluginName, new Boolean( isEnabled ) );
	}
	
	
	/**
	 * Return true if the plugin is enabled, false otherwise.  If the configuration has not been altered for the
	 * given plugin, then it's disabled.
	 */
	public boolean isPluginEnabled( String pluginName ) {
		// Names that were never set, and names removed with removePlugin, both give null here.
		Boolean pluginEnabled = (Boolean)this.pluginEnabled.get( pluginName );
		// A missing entry counts as disabled rather than raising an error.
		if ( pluginEnabled == null ) return false;
		return pluginEnabled.booleanValue();
	}
	
	
	/**
	 * Set the qualified name of the plugin's base class package.  If the plugin does not exist, throw
	 * an IllegalArgumentException.
	 */
	public void setPluginPackage( String pluginName, String pluginPackage ) {
		if ( !this.pluginNames.contains( pluginName ) ) {
			throw new IllegalArgumentException( "Plugin '" + pluginName +
				"' does not exist in a 'setPluginPackage' configuration call -- somebody's configuration is broken" );
		}
		this.pluginPackages.put( pluginName, pluginPackage );
	}
	
	
	/**
	 * Get the qualified name of the plugin's base class package.  If the plugin does not exist,
	 * throw an IllegalArgumentException.
	 */
	public String getPluginPackage( String pluginName ) {
		// A listed plugin with no package set fails the same way as an unknown plugin.
		String pluginPackage = (String)this.pluginPackages.get( pluginName );
		if ( pluginPackage == null ) {
			throw new IllegalArgumentException( "Plugin '" + pluginName +
				"' does not exist in a 'getPluginPackage' configuration call -- somebody's configuration is broken" );
		}
		return pluginPackage;
	}
}
