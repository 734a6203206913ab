/*
 * Holds the settings for one ingester: log level and log file rotation limits, worker thread count
 * and wait time, and an ordered list of plugin names, each of which can have an enabled flag and a
 * package name. A plugin must be added with addPlugin before setPluginEnabled or setPluginPackage
 * will accept it; otherwise those calls throw IllegalArgumentException. removePlugin clears all
 * three records for a name.
 */
package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.config.LoggingSetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper class used to configure an instance of an ingester.
 *
 */
public class IngesterConfigBean implements LoggingSetter, Serializable {
	private String logLevel = "INFO";
	private int threadCount = 4;
	private long threadWaitTime = 250;
	private String maxLogFileSize = "10MB";
	private int maxLogBackupIndex = 10;
	// Kept in the order in which the plugins were added
	private ArrayList<String> pluginNames = new ArrayList<String>();
	/**
	 * Keyed by plugin name; a name with no entry reads as disabled in isPluginEnabled.
	 */
	private HashMap<String, Boolean> pluginEnabled = new HashMap<String, Boolean>();
	/**
	 * Keyed by plugin name; a name with no entry makes getPluginPackage throw.
	 */
	private HashMap<String, String> pluginPackages = new HashMap<String, String>();

	@Override
	public void setLogLevel(String ll) {
		logLevel = ll;
	} // Implements LoggingSetter

	@Override
	public String getLogLevel() {
		return logLevel;
	} // Implements LoggingSetter

	public void setThreadCount(int tc) {
		threadCount = tc;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadWaitTime(long twt) {
		threadWaitTime = twt;
	}

	public long getThreadWaitTime() {
		return threadWaitTime;
	}

	public void setmaxLogFileSize(String size) {
		maxLogFileSize = size;
	}

	public String getmaxLogFileSize() {
		return maxLogFileSize;
	}

	public void setmaxLogBackupIndex(int index) {
		maxLogBackupIndex = index;
	}

	public int getmaxLogBackupIndex() {
		return maxLogBackupIndex;
	}

	/**
	 * Call this method once for each plugin.
	 *
	 */
	public void addPlugin(String pluginName) {
		// Duplicates are not rejected, so adding a name twice lists it twice in getPluginNames.
		pluginNames.add(pluginName);
	}

	public String[] getPluginNames() {
		// Returns a new array on each call, so changing it does not change the stored list.
		return pluginNames.toArray(new String[pluginNames.size()]);
	}

	/**
	 * Removes a plugin together with its enabled flag and its package.
	 *
	 */
	public void removePlugin(String pluginName) {
		// indexOf finds only the first match, so for a name added twice one copy stays listed
		// while its flag and package are still removed below.
		if (pluginNames.indexOf(pluginName) != -1) {
			pluginNames.remove(pluginNames.indexOf(pluginName));
		}
		pluginEnabled.remove(pluginName);
		pluginPackages.remove(pluginName);
	}

	public void setPluginEnabled(String pluginName, boolean enabled) {
		if (!pluginNames.contains(pluginName)) {
			throw new IllegalArgumentException("Plugin '" + pluginName + "' does not exist in a 'setPluginEnabled' configuration call -- somebody's configuration is broken");
		}
		pluginEnabled.put(pluginName, new Boolean(enabled));
	}

	public boolean isPluginEnabled(String pluginName) {
		// pluginNames.contains() exception not needed for gettor
		Boolean enabled = pluginEnabled.get(pluginName);
		// A plugin never given a flag, or already removed, counts as disabled instead of failing.
		if (enabled == null) {
			return false;
		}
		return enabled.booleanValue();
	}

	public void setPluginPackage(String pluginName, String packageName) {
		if (!pluginNames.contains(pluginName)) {
			throw new IllegalArgumentException("Plugin '" + pluginName + "' does not exist in a 'setPluginPackage' configuration call -- somebody's configuration is broken");
		}
		pluginPackages.put(pluginName, packageName);
	}

	public String getPluginPackage(String pluginName) {
		String packageName = pluginPackages.get(pluginName);
		// There is no default package, so a plugin that was added but never given a package fails
		// here just like an unknown name.
		if (packageName == null) {
			throw new IllegalArgumentException("Plugin '" + pluginName + "' does not exist in a 'getPluginPackage' configuration call -- somebody's configuration is broken");
		}
		return packageName;
	}
}
