/*
 * Exposes the monitor's settings as a remote object registered under the name monitor with type 2,
 * so a client with a valid credential can read or change them. getConfig copies the current
 * MonitorConfig into a MonitorServicePropertyBean, and setConfig copies a bean back, saves it,
 * then notifies the config and every registered listener. Each public config call checks the
 * credential with DSUtil.verifyPassword before anything else.
 */
package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

import org.apache.log4j.Level;

public class MonitorIConfigurableImpl extends UnicastRemoteObject implements IConfigurable{

    /**
     * Told in insertion order after each save in setConfig; addMonitorIConfigurableListener keeps
     * duplicates out.
     */
    private ArrayList<MonitorIConfigurableListener> mListeners = null; 

    public MonitorIConfigurableImpl() 
    throws Exception
    {
	// Created before the export, so the list exists once the object can be called remotely.
	mListeners = new ArrayList<MonitorIConfigurableListener>();
	DSConnect.export(
	    "monitor", 2, this);
    }

    @Override
    public Object getConfig(Object credential) throws Exception {
	
	// Verify password
	if (!DSUtil.verifyPassword(credential)) {
	    throw new Exception("Invalid credential object.");
	}

	MonitorConfig mcConfig = MonitorConfig.getConfig();
	MonitorServicePropertyBean bean = new MonitorServicePropertyBean();
        
	bean.setConfigDir(mcConfig.getConfigDir());
	bean.setHostID(mcConfig.getHostID());
	bean.setLicenseKey( mcConfig.getLicenseKey() );
	// With no log directory configured, the bean reports the install property plus a logs folder,
	// such as install/logs; if that property is unset the text starts with null.
	bean.setLogDir(
	       (mcConfig.getLogDir() == null)
		    ? System.getProperty("com.cymelia.docushare.install") +
			    File.separator + "logs"
		    : mcConfig.getLogDir()
		);
        bean.setLogLevel( mcConfig.getLoggingLevel().toString() );
        bean.setLoggingMaxFileSize(  mcConfig.getLoggingMaxFileSize() );
        bean.setLoggingMaxBackupIndex( mcConfig.getLoggingMaxBackupIndex() );      
        
        return bean;
    }

    public void setConfig(Object configData, Object credential) 
    throws Exception {
	
	// Verify password
	if (!DSUtil.verifyPassword(credential)) {
	    throw new Exception("Invalid credential object.");
	}

	MonitorConfig mcConfig = MonitorConfig.getConfig();
	// Any other type of configData fails this cast with ClassCastException before a field changes.
	MonitorServicePropertyBean bean = 
		(MonitorServicePropertyBean)configData;

	// The host ID is not copied back, and a log level string that Level.toLevel cannot parse
	// becomes DEBUG.
	mcConfig.setConfigDir(bean.getConfigDir());
	mcConfig.setLicenseKey(bean.getLicenseKey());
	mcConfig.setLogDir(bean.getLogDir());
	mcConfig.setLoggingLevel(Level.toLevel( bean.getLogLevel() ));
	mcConfig.setLoggingMaxFileSize( bean.getLoggingMaxFileSize() );
	mcConfig.setLoggingMaxBackupIndex(bean.getLoggingMaxBackupIndex());	
        
	// Save the new settings to the file system.
        mcConfig.save();
        
        // Runs after save, so if save throws, neither the config nor any listener is told.
        mcConfig.iconfigurableUpdated();
        
        // Tell our listeners
        MonitorIConfigurableListener l = null;
        for (int i = 0; i < mListeners.size(); i++) {
            l = (MonitorIConfigurableListener)mListeners.get(i);
            l.configChanged(mcConfig);
        }
    }

    public boolean testConfig(Object configData, Object credential) 
    throws Exception {
	// configData is not examined; only the credential decides the result.
	if(DSUtil.verifyPassword(credential)) {
	    return true;
	}
	throw new Exception("Invalid credential");
    }

    public boolean canTestConfig(Object credential) 
    throws Exception {
	// A valid credential returns false, meaning testing is not offered; an invalid one throws.
	if(DSUtil.verifyPassword(credential)) {
	    return false;
	}
	throw new Exception("Invalid credential");	    
    }

    private MonitorConfig getConfig() throws Exception {
	// Asks DSUtil for a location from this property key and file name, then loads MonitorConfig
	// from it.
	String configFile = DSUtil.getConfigLocation(
							"com.cymelia.docushare.monitor.config",
							"Monitor.xml");

	return MonitorConfig.getConfig(configFile);
    }


    /**
     * Adds a listener that is told when the config changes
     */
    public void addMonitorIConfigurableListener(
			MonitorIConfigurableListener listener) {
	// contains compares with equals, so a listener equal to one already held is not added again.
	if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
}
