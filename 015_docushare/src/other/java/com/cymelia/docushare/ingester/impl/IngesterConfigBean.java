/*
 * Stores ingester settings: log level, thread count and wait time, log file limits and a set of
 * plugins. Plugins are registered by name with addPlugin, which must come before setPluginEnabled
 * or setPluginPackage for that name. Enabled flags and package names live in separate maps keyed
 * by the plugin name.
 */
package com.cymelia.docushare.ingester.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class IngesterConfigBean implements Serializable {
    /**
     * These defaults apply until a setter replaces them.
     */
    private String logLevel = "INFO";
    private int threadCount = 4;
    private long threadWaitTime = 250L;

    private String maxLogFileSize = "10MB";
    private int maxLogBackupIndex = 10;

    private ArrayList pluginNames = new ArrayList();
    private HashMap pluginEnabled = new HashMap();
    private HashMap pluginPackages = new HashMap();

    public void setLogLevel(String newLogLevel)
    {
        logLevel = newLogLevel;
    }
    public String getLogLevel()
    {
        return logLevel;
    }

    public void setThreadCount(int newThreadCount)
    {
        threadCount = newThreadCount;
    }
    public int getThreadCount()
    {
        return threadCount;
    }
    
    public void setThreadWaitTime(long newThreadWaitTime)
    {
        threadWaitTime = newThreadWaitTime;
    }
    public long getThreadWaitTime()
    {
        return threadWaitTime;
    }
    
    public void setmaxLogFileSize(String newLogFileSize)
    {
        maxLogFileSize = newLogFileSize;
    }
    public String getmaxLogFileSize()
    {
        return maxLogFileSize;
    }

    public void setmaxLogBackupIndex(int newLogBackupIndex)
    {
        maxLogBackupIndex = newLogBackupIndex;
    }
    public int getmaxLogBackupIndex()
    {
        return maxLogBackupIndex;
    }
    
    /**
     * Names are appended without a duplicate check, so the same name can appear more than once.
     */
    public void addPlugin(String pluginName)
    {
        pluginNames.add(pluginName);
    }

    public String[] getPluginNames()
    {
        // Returns a new array in insertion order; changing it does not change the stored list.
        return (String[]) pluginNames.toArray(new String[pluginNames.size()]);
    }

    public void removePlugin(String pluginName)
    {
        // Removes only the first occurrence; after adding "x" twice and removing it once, "x" is
        // still listed but has no enabled flag or package left.
        if(pluginNames.indexOf(pluginName) != -1) {
            pluginNames.remove(pluginNames.indexOf(pluginName));
        }
        pluginEnabled.remove(pluginName);
        pluginPackages.remove(pluginName);
    }

    public void setPluginEnabled(String pluginName, boolean yes) {
        // Throws IllegalArgumentException for any name not registered through addPlugin; the same
        // check guards setPluginPackage.
        if(!pluginNames.contains(pluginName)) {
            throw new IllegalArgumentException("Plugin '" + pluginName + "' does not exist in a 'setPluginEnabled' configuration call -- somebody's configuration is broken");
        }
        pluginEnabled.put(pluginName, new Boolean(yes));
    }

    public boolean isPluginEnabled(String pluginName)
    {
        // A plugin with no enabled flag set, including an unknown name, reads as disabled.
        Boolean enabled = (Boolean) pluginEnabled.get(pluginName);
        if(enabled == null) {
            return false;
        } else {
            return enabled.booleanValue();
        }
    }

    public void setPluginPackage(String pluginName, String packageName) {
        if(!pluginNames.contains(pluginName)) {
            throw new IllegalArgumentException("Plugin '" + pluginName + "' does not exist in a 'setPluginPackage' configuration call -- somebody's configuration is broken");
        }
        pluginPackages.put(pluginName, packageName);
    }

    public String getPluginPackage(String pluginName) {
        String packageName = (String) pluginPackages.get(pluginName);
        // Unlike isPluginEnabled, a missing entry throws, which also happens for a registered
        // plugin whose package was never set.
        if(packageName == null) {
            throw new IllegalArgumentException("Plugin '" + pluginName + "' does not exist in a 'getPluginPackage' configuration call -- somebody's configuration is broken");
        }
        return packageName;
    }
}
