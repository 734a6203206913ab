package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.log.LogService;
import com.installshield.wizard.swing.SwingWizardUI;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;
import com.cymelia.docushare.common.impl.TomcatConfig;

import java.io.File;
import java.io.IOException;

/**
 * This class defines the implementation of 'DSInstallSummaryDialog' 
 * installer wizard panel.
 * <p>
 * @see DSInstallSummaryDialogAWTImpl
 * @see DSInstallSummaryDialogConsoleImpl
 *
 */
public class DSInstallSummaryDialog
    extends DSWizardPanel
{
    /**
     * The only accepted userAccess values; setUserAccess compares input against this list.
     */
    public final String USER_ACCESS_GUEST = "guest";
    public final String USER_ACCESS_USER = "user";
    public final String USER_ACCESS_ADMIN = "admin";
    public final String[] userAccessValues = {USER_ACCESS_GUEST, USER_ACCESS_USER, USER_ACCESS_ADMIN};
    /**
     * Guest is the fallback whenever no value or an unknown value is given.
     */
    public final String USER_ACCESS_DEFAULT = USER_ACCESS_GUEST;
    
    private String userAccess = USER_ACCESS_GUEST;
    
    public DSInstallSummaryDialog() {
        super();
        // Set panel title (see DSInstallLabels.properties for message)
        setDescription("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, generateDocushareEnv)");
    }
    
    
     /**
     * Returns the list of option templates that should be sent
     * to a control file when the options file is created.
     * Template allows DSInstallSummaryDialog to pass the userAccess value to a template
     * file at the time the silent installer is generated.
     * <p>
     * @param installType
     * @return option settings to be dumped
     */
    public OptionsTemplateEntry[] getOptionsTemplateEntries(int installType)
    {
        
        // A single entry carries userAccess into the generated options file.
        OptionsTemplateEntry[] entries = new OptionsTemplateEntry[1];
            // installType 1 writes the template placeholder; any other type writes the current
            // userAccess, for example "-W <beanId>.userAccess=guest".
            entries[0] = new OptionsTemplateEntry(
                getTitle(), "DSInstallSummaryDialog", "-W " + getBeanId() + ".userAccess=" + (installType == 1 ? getOptionsFileTemplateValueStr() : userAccess));
        return entries;

    }

    /**
     * Sets the site access; unknown values fall back to the default.
     *
     * @param access
     */
    public void setUserAccess(String access){
         
        // Reset to the default first, so any value not in the list ends up as guest.
        userAccess = USER_ACCESS_DEFAULT;
        for (int i=0; i<userAccessValues.length; i++) {
            // A null access throws here. A match keeps the caller's spelling, for example "ADMIN",
            // which is why execute compares without case.
            if (access.equalsIgnoreCase(userAccessValues[i])) {
                userAccess = access;
                break;
            }
        }
    }

    public String getUserAccess(){
        return (userAccess);
    }


    /**
     * This Bean has been added to a wizard panel.  The wizard is requesting permission to 
     * enter this Bean's panel.
     * 
     * @param evt The EnteringEvent containing user-specified options.
     * @return always true
     */
    public boolean queryEnter(WizardBeanEvent evt) {
        // Call super class version of method to allow inheriting classes to perform 
        // additional/different logic via inheritance.
        boolean queryEnter = super.queryEnter(evt);
        
        if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter: help!");

        if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter: super.queryEnter >" + Boolean.toString(queryEnter) + "<");

        if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter:start");

        // Before the summary shows, the installer log is copied to dsupdate.log under the install
        // home directory.
        InstallConfig icConfig = InstallConfig.getConfig();
	    String sInstallHomeDir = icConfig.getHomeDir();

        LogService logService = icConfig.getLogService();
		
        String tempLogPath = null;
        try {
        	// If the log output cannot be read, it is treated as having no log, and the copy is
        	// skipped.
        	tempLogPath = logService.getLogOutput();
		} catch (Exception e) {
			tempLogPath = null;
		}
			
        if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter: tempLogPath=" + tempLogPath);

        if (tempLogPath != null && tempLogPath.length() > 0) {
        	// we have a log file to copy
	        String dsUpdateLogPath = sInstallHomeDir + File.separator + "dsupdate.log";
	        // The path is stored before copying so the summary panel can name it even if the copy
	        // then fails.
	        icConfig.setDSUpdateLogPath(dsUpdateLogPath);

	        if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter: dsUpdateLogPath=" + dsUpdateLogPath);

        	// get the patchErrorMsg in PatchEngine
	        String patchErrorMsg = PatchEngineImpl.getPatchErrorMsg();
	        // This match only adds a debug message; the copy happens either way.
	        if (patchErrorMsg.indexOf("DSUpdateError:") >= 0) {
	                // have a log file that contains the error
	        	if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter: patchErrorMsg=" + patchErrorMsg);
	        }
	        
	        try{	
	        	if (logService != null) {
	        		// The second argument is passed as given to copyLogOutput.
	        		logService.copyLogOutput(dsUpdateLogPath, true);
	        		if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter: copyLogOutput logService=" + logService);
	        	}
	        } catch (Exception e){
	            // A failed copy is logged without a debug check and does not stop the panel from
	            // being entered.
	            logMessage("DSInstallSummaryDialog.queryEnter: met exception during copy log file from " + tempLogPath + " to " + dsUpdateLogPath + ". Exception:" + e.getMessage());
	        }	    	
        }
                
        if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter: entered");

        // Entry is always allowed, whatever super.queryEnter returned.
        return true;
    }
    
  
    /**
     * This Bean has been added to a wizard panel.  The wizard is requesting permission to 
     * exit this Bean's panel.
     * 
     * @param evt The ExitingEvent containing user-specified options.
     * @return always true
     */
    public boolean queryExit(WizardBeanEvent evt) {
        // Call super class version of method to allow inheriting classes to perform 
        // additional/different logic via inheritance.
        boolean queryExit = super.queryExit(evt);
		
        if (_bDebug) logMessage("DSInstallSummaryDialog.queryEnter: super.queryExit >" + Boolean.toString(queryExit) + "<");

        if (_bDebug) logMessage("DSInstallSummaryDialog.queryExit: start");

		// Exit is always allowed, whatever super.queryExit returned.
		return true;
	}
 
    /**
     * This method is invoked automatically at build time. This method
     * provides the opportunity for a bean to define all of the Java source code
     * and resource files required for runtime behavior.
     * 
     * @param bws The bean builder support interface provides a handle
     * to the bean's context, and provides methods used to include
     * class files and other resources.
     */
    public void build(WizardBuilderSupport bws)
    {
        // Call super class version of method to allow inheriting classes to perform 
        // additional/different build-time logic via inheritance
        super.build(bws);
		try
		{
			// start a log service
			bws.putRequiredService("logService");
			// LogService must be present at runtime, because queryEnter uses it to copy the log.
			bws.logEvent(this, "msg1", "added LogService for all platforms for DSInstallSummaryDialog");

			// need InstallConfig bundled in
			bws.putClass(InstallConfig.class.getName());
			bws.logEvent(this, "msg1", "bundled InstallConfig for DSInstallSummaryDialog");
	
			// need for Tomcat Info
			bws.putClass(TomcatConfig.class.getName());
			bws.logEvent(this, "msg1", "bundled TomcatConfig for DSInstallSummaryDialog");

		}
		catch(IOException e)
		{
			bws.logEvent(this, "err", e);
		}

    }
	
    /**
     * Performs the execution of the wizard bean. If this is a visual bean,
     * the back, next, and cancel buttons should be active.
     *
     * @param evt the WizardBeanEvent. The code receiving this event should
     * not hold on to a reference to this event beyond the life of the method.
     */
    public void execute(WizardBeanEvent evt)
    {
    	super.execute(evt);
    	
    	InstallConfig icConfig = InstallConfig.getConfig();        
    	if (_bDebug) logMessage("DSInstallSummaryDialog.execute: start");
    	
    	// let's figure out what install mode we are in

		/**
		 * The wizard is running in AWT mode.
		 */
        if (evt.getUserInterface() instanceof AWTWizardUI)
        {
            logMessage("DSInstallSummaryDialog.execute: AWT Mode!");
        }
        /**
         * The wizard is running in SWING mode.
         */
        else if (evt.getUserInterface() instanceof SwingWizardUI)
        {
            logMessage("DSInstallSummaryDialog.execute: Swing Mode!");
            
        }
        /**
         * The wizard is running in CONSOLE mode.
         */
        else if (evt.getUserInterface() instanceof ConsoleWizardUI)
        {
            logMessage("DSInstallSummaryDialog.execute: Console Mode!");
        }
        /**
         * SILENT mode: apply the userAccess option.
         */
        else
        {
            logMessage("DSInstallSummaryDialog.execute: Silent Mode!");

            if (_bDebug) logMessage("DSInstallSummaryDialog.execute: update values for the silent install");

            // No UI class matched, so this is a silent install, and site access comes from the
            // userAccess option. In the UI modes site access is left unchanged here.
            if(userAccess.equalsIgnoreCase(USER_ACCESS_GUEST)) {
                icConfig.setSiteAccess("guest");
            } else if (userAccess.equalsIgnoreCase(USER_ACCESS_ADMIN)) {
                icConfig.setSiteAccess("admin");
            } else if(userAccess.equalsIgnoreCase(USER_ACCESS_USER)) {
                icConfig.setSiteAccess("user");
            } else {
                // Not reached after setUserAccess, but a stray value still ends up as guest.
                icConfig.setSiteAccess("guest");
            }
        }

        
        if (_bDebug) logMessage("DSInstallSummaryDialog.execute: site access >" + icConfig.getSiteAccess() + "<");

        if (_bDebug) logMessage("DSInstallSummaryDialog.execute: end of line");

    }
	
	/**
	 * This gets called after this bean's exiting method has been invoked. Note that 
	 * this method is always called by the wizard regardless of the return value from exiting.
	 *
	 * @param event The ExitedEvent.
	 */
	public void exited(WizardBeanEvent event){
		super.exited(event);
	    if (_bDebug) logMessage("DSInstallSummaryDialog: exited");
	}

}
