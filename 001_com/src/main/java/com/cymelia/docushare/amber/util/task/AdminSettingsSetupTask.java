/*
 * Loads the admin property map from a pluggable datastore and builds an AdminSettingsBean from it.
 * It then points the admin logger at a rolling log file and exposes the bean over RMI as "Admin".
 * The property map is stored on the shared AmberUtility, where the menu and class-icon setup tasks
 * read it. setConfig writes changed settings back into that same map before persisting it. Both
 * createBean and setConfig call setupLogger after installing a bean, so the logger follows the
 * current settings.
 */
package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.jmx.admin.AdminSettingsBean;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.IAdminPropertyDatastore;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import com.cymelia.docushare.config.ServiceLocator;

public class AdminSettingsSetupTask implements ISetupTask, IConfigurable {
	
	private AdminSettingsBean mBean;
	private AmberUtility mAmberUtility;
	/**
	 * Created with the task itself, before setup, so setupLogger has a logger to reconfigure on
	 * its first call.
	 */
	private DSLogger mLogger = DSLogger
			.getInstance("com.cymelia.docushare.amber");

	

	@Override
	public void setup(AmberUtility amberUtility) throws Exception {
		mAmberUtility = amberUtility;
		createBean();
	
		UnicastRemoteObject.exportObject(this, 0);
		DSConnect.export("Admin", ServiceLocator.CONFIG,this); // register/bind
	}

	private AdminSettingsBean createBean() throws Exception {
		ServletConfig config = mAmberUtility.getServletConfig();
		// The datastore class name comes from a servlet init parameter and falls back to the XML
		// implementation when absent.
		String amberPropClass = 
			config.getInitParameter("com.cymelia.docushare.amber.util.IAmberPropertyDatastore");
		HashMap adminProps = null;

		if ( amberPropClass == null) 
			amberPropClass = "com.cymelia.docushare.amber.util.XMLAdminPropertyDatastoreImpl";
		try {
			IAdminPropertyDatastore dataStore = (IAdminPropertyDatastore) Class.forName(amberPropClass).newInstance();
			// The datastore receives all JVM system properties, and the returned map is then
			// shared through AmberUtility.
			adminProps = dataStore.createAdminProperties(System.getProperties());
			mAmberUtility.setAdminProperties(adminProps);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("error instantiating instance of " + amberPropClass);
			// Any failure, including a bad class name, aborts setup as a ServletException after
			// the stack trace is printed.
			throw new ServletException("error instantiating instance of " + 
					amberPropClass);
		}	
		mBean = new AdminSettingsBean();
		// Integer.parseInt throws NumberFormatException for both null and non-numeric text, so a
		// missing or bad MAX_LOG_SIZE keeps 1000000 bytes and a bad ROLLING_LOG_INDEX keeps 1.
		int logSize = 1000000;
		try {
			logSize = Integer.parseInt((String) adminProps.get("MAX_LOG_SIZE"));
		} catch (NumberFormatException ex) {
		}
		int rollingIndex = 1;
		try {
			rollingIndex = Integer.parseInt((String) adminProps
					.get("ROLLING_LOG_INDEX"));
		} catch (NumberFormatException ex) {
		}

		System.out.println("AdminSettingSetupTask.createBean: DOCUSHARE_LOG_KEY         >"+System.getProperty("com.cymelia.docushare.log")+"<");
		System.out.println("AdminSettingSetupTask.createBean: DOCUSHARE_HOME_KEY        >"+System.getProperty("com.cymelia.docushare.install")+"<");
		System.out.println("AdminSettingSetupTask.createBean: DSMainConstants.ADMIN_LOG >Admin.log<");

        // The resolved path also goes into the property map, so it travels with the map that
        // setConfig later persists.
        String lFile = DSUtil.checkLogLocation("Admin.log");
        adminProps.put("LOG_FILE",lFile);
        
		mBean.setLogFile(lFile);
		mBean.setMaxLogSize(logSize);
		mBean.setRollingLogIndex(rollingIndex);
		mBean.setPatternLayout((String) adminProps.get("PATTERN_LAYOUT"));
		mBean.setPriorityLevel((String) adminProps.get("LOG_LEVEL"));
		// Boolean.valueOf gives false for null or for any text other than "true" in any letter
		// case.
		mBean.setJavascriptMenu(Boolean.valueOf((String)adminProps
				 .get("JavascriptMenu")));

		mAmberUtility.setAdminSettingsBean(mBean);
		setupLogger();
		return mBean;
	}

	/** IConfigurable methods */

	
	@Override
	public Object getConfig(Object credential) throws Exception {
		if(mBean == null)  mBean = createBean();
		return mBean;
	}
	

	@Override
	public void setConfig(Object data, Object credential) throws Exception {
		testConfig(data, credential);
		AdminSettingsBean bean = (AdminSettingsBean) data;
		// The incoming bean's log file is replaced by the current one, so a remote caller cannot
		// move the log; with no current bean, it keeps whatever the caller sent.
		if (mBean != null)
			bean.setLogFile(mBean.getLogFile());
		mBean = bean;
		mAmberUtility.setAdminSettingsBean(mBean);
		setupLogger();
		HashMap map = mAmberUtility.getAdminProperties();
		// Only the level, the layout and the menu flag are copied into the map before it is
		// stored.
		map.put("LOG_LEVEL", mBean.getPriorityLevel());
		map.put("PATTERN_LAYOUT", mBean.getPatternLayout());
		map.put("JavascriptMenu", String.valueOf(mBean.getJavascriptMenu()));
		
		ServletConfig config = mAmberUtility.getServletConfig();
		String amberPropClass = config
				.getInitParameter("com.cymelia.docushare.amber.util.IAdminPropertyDatastore");
		if (amberPropClass == null)
			amberPropClass = "com.cymelia.docushare.amber.util.XMLAdminPropertyDatastoreImpl";
		try {
			IAdminPropertyDatastore dataStore = (IAdminPropertyDatastore) Class
					.forName(amberPropClass).newInstance();
			dataStore.storeAdminProperties(map);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("error instantiating instance of "	+ amberPropClass);
			throw new ServletException("error instantiating instance of "
					+ amberPropClass);
		}
	}

	
	@Override
	public boolean testConfig(Object configData, Object credential) throws Exception{
		if ("123".equals(credential))
			return true;
		else
			throw new Exception("Invalid credential");
	}
	
	public boolean canTestConfig(Object credential) throws Exception{
		if ("123".equals(credential))
		   return false;
		else
			throw new Exception("Invalid credential");
	}
    

	/**
	 * Replaces mLogger's appenders with a rolling file appender built from the settings bean.
	 */ 
	private void setupLogger() throws IOException {
		// Removing the existing appenders first keeps repeated calls from stacking appenders and
		// writing each line more than once.
		mLogger.removeAllAppenders();
		// Opening the file here can throw IOException, which propagates out of createBean or
		// setConfig.
		RollingFileAppender appender = new RollingFileAppender(new PatternLayout(
				mBean.getPatternLayout()), mBean.getLogFile());
		
		appender.setMaximumFileSize(mBean.getMaxLogSize());
		// With an index of 1, log4j keeps the current file plus one backup ending in .1 once the
		// size limit is passed.
		appender.setMaxBackupIndex(mBean.getRollingLogIndex());
		
		mLogger.setLevel(DSLevel.toLevel(mBean.getPriorityLevel()));
		mLogger.addAppender(appender);
	
		mAmberUtility.setAdminLogger(mLogger);
		

	}
    
}
