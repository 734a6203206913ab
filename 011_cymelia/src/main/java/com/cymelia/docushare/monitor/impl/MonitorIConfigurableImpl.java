package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

/**
 * IConfigurable implementation for the Monitor configuration.
 * 
 */
public class MonitorIConfigurableImpl extends UnicastRemoteObject implements
        IConfigurable {

    /** Listeners notified when the configuration changes. */
    private ArrayList mListeners= new ArrayList();   
    
     /**
     * Creates a MonitorIConfigurableImpl object and exports it with RMI
     * 
     * @throws Exception
     *             Exporting the object failed
     */
    public MonitorIConfigurableImpl() throws Exception {
	// Export the object
	DSConnect.export("monitor", ServiceLocator.CONFIG, this);

    }

    /**
     * Returns the MonitorServicePropertyBean with the existing properties
     * 
     * @return Object The MonitorServicePropertyBean
     * @throws Exception
     *             on error
     */
    public Object getConfig(Object credential) throws Exception {
	// The credential is checked before any configuration is read, so a rejected caller gets an
	// exception and no values.
	if (!DSUtil.verifyPassword(credential)) {
	    throw new Exception("Invalid credential object.");
	}

	// get the existing configuration data
	MonitorConfig mcConfig = MonitorConfig.getConfig();

	// Create a bean and return
	MonitorServicePropertyBean mspBean = new MonitorServicePropertyBean();
	mspBean.setConfigDir(mcConfig.getConfigDir());
	mspBean.setHostID(mcConfig.getHostID());
	mspBean.setLicenseKey(mcConfig.getLicenseKey());	
	
	//set mspBean Log dir to default if Monitor doesnt have one set
	String logDir= mcConfig.getLogDir();
	// With no log directory configured, the bean reports the install property plus separator plus
	// "logs". For example, "/opt/ds" gives "/opt/ds/logs" on Unix. If the property is unset,
	// concatenation yields "null" + separator + "logs".
	if(logDir == null){
	    logDir= System.getProperty("com.cymelia.docushare.install")+File.separator+"logs";
	}
	mspBean.setLogDir(logDir);
	// The bean carries the logging level in its string form.
	mspBean.setLoggingLevel(mcConfig.getLoggingLevel().toString());
	mspBean.setLoggingMaxFileSize(mcConfig.getLoggingMaxFileSize());
	mspBean.setLoggingMaxBackupIndex(mcConfig.getLoggingMaxBackupIndex());
	return mspBean;
    }

    /**
     * @param configData
     *            Object The new MonitorServicePropertyBean containing all
     *            the configuration properties
     * @throws Exception
     *              on error
     */
    public void setConfig(Object configData, Object credential)
	    throws Exception {
	if (!DSUtil.verifyPassword(credential)) {
	    throw new Exception("Invalid credential object.");
	}

	MonitorConfig mcConfig = MonitorConfig.getConfig();

	// A configData of any other type fails here with ClassCastException before any setting is
	// changed.
	MonitorServicePropertyBean mspBean = (MonitorServicePropertyBean) configData;

	mcConfig.setConfigDir(mspBean.getConfigDir());
	mcConfig.setLicenseKey(mspBean.getLicenseKey());
	mcConfig.setLogDir(mspBean.getLogDir());
	mcConfig.setLoggingLevel(mspBean.getLoggingLevel());
	mcConfig.setLoggingMaxFileSize(mspBean.getLoggingMaxFileSize());
	mcConfig.setLoggingMaxBackupIndex(mspBean.getLoggingMaxBackupIndex());

	// Write the new values to disk
	mcConfig.save();

	// Listeners run only after save(), so they see values already written to disk. They are called
	// in registration order, all with the same MonitorConfig instance.
	mcConfig.iconfigurableUpdated();
	for (int i=0; i< mListeners.size(); i++)
	{
	   MonitorIConfigurableListener l= (MonitorIConfigurableListener)
	       mListeners.get(i);
	   
	   l.configChanged(mcConfig);
	}
    }

    /**
     * Tests if the config can be saved.  Ensures the credentials are correct as well
     * as returing if the service supports config testing.  If it does not support
     * it then it will always return true.
     *
     * @param p_oConfigData Some configuration data
     * @return <code>true</code> if the configuration can be set
     * @exception Exception Throw when an exception occurs.
     */
    public boolean testConfig( Object p_oConfigData, Object p_oCredential )
      throws Exception
    {
      if ( !DSUtil.verifyPassword(p_oCredential) )
      {
        throw new Exception( "Invalid credential" );
      }
	// Config testing is not supported, so any valid credential gets true.
	return true;
    
     
    }

    /**
     * Verifies that the user credential passed is valid and also returns whether
     * service supports the testConfig call
     *
     * @param p_oCredential A credential
     * @exception Exception Throw when an exception occurs.
     */
    public boolean canTestConfig( Object p_oCredential )
      throws Exception
    {
      if ( !DSUtil.verifyPassword(p_oCredential) )
      {
        throw new Exception( "Invalid credential" );
      }
      
        // False tells callers that testConfig does no real check.
        return false;
    }

    /**
     * @return MonitorConfig
     * @throws Exception
     *              on error
     */
    private MonitorConfig getConfig() throws Exception {
	// Get the location of the configuration data
	String sFileName = DSUtil.getConfigLocation(
		"com.cymelia.docushare.monitor.config", "Monitor.xml");

	return MonitorConfig.getConfig(sFileName);
    }
    
     public void addMonitorIConfigurableListener(MonitorIConfigurableListener listener)
    {
	// Duplicates, as judged by equals, are skipped, so each listener is told once per setConfig.
	if (!mListeners.contains(listener))
	{
	    mListeners.add(listener);
	}
    }
}
