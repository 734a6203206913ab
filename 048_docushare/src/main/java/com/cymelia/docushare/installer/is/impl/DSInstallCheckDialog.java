package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.swing.SwingWizardUI;
import com.cymelia.docushare.common.impl.TomcatConfig;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Wizard panel that records the site access level; the level only reaches InstallConfig through
 * execute in silent mode, while interactive modes only log their mode.
 */
public class DSInstallCheckDialog extends DSWizardPanel 
{
	// final values specific for USER_ACCESS
	public final String USER_ACCESS_GUEST = "guest";  
	public final String USER_ACCESS_USER = "user";   
	public final String USER_ACCESS_ADMIN = "admin";   

	// list of acceptable values; array should be ordered 
	//	from least rights to most rights
	public final String[] userAccessValues = {USER_ACCESS_GUEST, USER_ACCESS_USER, USER_ACCESS_ADMIN};
	public final String USER_ACCESS_DEFAULT = USER_ACCESS_GUEST;
	
	// stores the user access value;	
	//	defaults to value in USER_ACCESS_DEFAULT;
	//	only accepts values in userAccessValues list
    private String userAccess = USER_ACCESS_DEFAULT;
    
    // convenience method to avoid bad inputs; unknown values fall back to the default
    public void setUserAccess(String userAccess) {
    	// Reset first so a value not in userAccessValues leaves the default rather than the
    	// previous setting; a null argument throws NullPointerException at the comparison below.
    	this.userAccess = USER_ACCESS_DEFAULT;		// forced default as safety net
    	for (int i = 0; i < userAccessValues.length; i++) {
    		if (userAccess.equalsIgnoreCase(userAccessValues[i])) {
    	    	// The caller's spelling is kept, so "ADMIN" is stored as given; execute compares
    	    	// case-insensitively and passes on the lower-case constant.
    	    	this.userAccess = userAccess;
    	    	break;
    		}
    	}
    }
    public String getUserAccess() {
        return this.userAccess;
    }

	/**
	 * Overrides the method defined in class WizardPanel
	 * Builds the options template entry for the userAccess property.
	 * 
	 * @param   optionsFormat     requested options format
	 * 
	 */	
	public com.installshield.wizard.OptionsTemplateEntry[] getOptionsTemplateEntries(int optionsFormat)
	{
		// Exactly one entry is produced, for the userAccess property, whatever the format.
		OptionsTemplateEntry entries[] = new OptionsTemplateEntry[1];

		// what to use as the title (the entry that will appear in the file)
		String title = getTitle();

		// the class id that should appear in the file
		String classId = "DSInstallCheckDialog";
		
		//---------------- handle API parameters
		String apiTemplateStr = "-W " + getBeanId() + ".userAccess=";
		// format 1: options file template
		if (optionsFormat == 1)
			apiTemplateStr += getOptionsFileTemplateValueStr();
		else 
			apiTemplateStr += this.userAccess;
		
		// Format 1 yields a template line such as "-W bean.userAccess=<template value>"; any other
		// format records the current value, e.g. "-W bean.userAccess=admin".
		entries[0] = new OptionsTemplateEntry(
				title
				, classId
				,  apiTemplateStr
		);
		return entries;
	}

	
	public DSInstallCheckDialog()
	{
		setDescription( "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, generateDocushareEnv)" );	
	}
    /**
     * Overrides the method defined in class WizardPanel
     *
     * Called when the wizard is about to enter this panel.
     */
	public boolean queryEnter(WizardBeanEvent event)
	{
		boolean result = super.queryEnter(event);
		
		if(_bDebug)logMessage("DSInstallCheckDialog.queryEnter: help!");

		if(_bDebug)logMessage("DSInstallCheckDialog.queryEnter: super.queryEnter >" + Boolean.toString(result) + "<");
		
		if(_bDebug) logMessage("DSInstallCheckDialog.queryEnter: start");

		if(_bDebug) logMessage("DSInstallCheckDialog: entered");

	    // Entry is always allowed; the result of super.queryEnter is only logged, not honoured.
	    return (true);	        

	}
	
    /**
     * Overrides the method defined in class WizardPanel
     *
     * Called when the wizard is about to exit ("finish") this panel.
     */
    public boolean queryExit(WizardBeanEvent event)
    {

        boolean result = super.queryExit(event);
		if(_bDebug)logMessage("DSInstallCheckDialog.queryEnter: super.queryExit >" + Boolean.toString(result) + "<");
        
        if(_bDebug) logMessage("DSInstallCheckDialog.queryExit: start");
        
        // Exit is always allowed, even if super.queryExit returned false.
        return (true);	           
        
    }

     /**
	 * Overrides the method defined in class WizardPanel
	 * Called when the wizard builds this WizardPanel bean. 
	 */
	public void build( WizardBuilderSupport support )
	{
		super.build( support );
        try
        {
            //--- put for all platforms
            //---Bundled Classes
            support.putRequiredService( "logService" );
            support.logEvent( this, "msg1", "added LogService for all platforms for DSInstallCheckDialog" );

            // InstallConfig and TomcatConfig are bundled here so they are present at install time
            // for this panel.
            support.putClass( InstallConfig.class.getName() );
            support.logEvent( this, "msg1", "bundled InstallConfig for DSInstallCheckDialog" );
            support.putClass( TomcatConfig.class.getName() );
            support.logEvent( this, "msg1", "bundled TomcatConfig for DSInstallCheckDialog" );
        }
        catch( IOException e )
        {
            support.logEvent( this, "err", e );
        }
	}
	
	 /**
	 * Overrides the method defined in class WizardPanel
     *
     * Logs the user interface mode; in silent mode the site access
     * is taken from the userAccess property.
     * <p>
     * @see #exited
     */
    public void execute(WizardBeanEvent event)
    {
        super.execute(event);
	
    	// Fetched before the mode checks because the silent branch writes the site access into it.
    	InstallConfig config = InstallConfig.getConfig();

        if(_bDebug) logMessage("DSInstallCheckDialog.execute: start");

		if (event.getUserInterface() instanceof AWTWizardUI)
	     {
	     		logMessage("DSInstallCheckDialog.execute: AWT Mode!");
	     }
		 else if (event.getUserInterface() instanceof SwingWizardUI)
		 {	
				logMessage("DSInstallCheckDialog.execute: Swing Mode!");
		 }
		 else if (event.getUserInterface() instanceof ConsoleWizardUI)
		 {		
				logMessage("DSInstallCheckDialog.execute: Console Mode!");
		 }
		 else
		 {	
				// Any interface that is not AWT, Swing or console is treated as silent, and only
				// then is userAccess applied.
				logMessage("DSInstallCheckDialog.execute: Silent Mode!");
				
				//update the values for the silent install
				if(_bDebug) logMessage("DSInstallCheckDialog.execute: update values for the silent install");
				//site access
				if (userAccess.equalsIgnoreCase(USER_ACCESS_GUEST))
					config.setSiteAccess(USER_ACCESS_GUEST);
				else if (userAccess.equalsIgnoreCase(USER_ACCESS_ADMIN))
					config.setSiteAccess(USER_ACCESS_ADMIN);
				else if (userAccess.equalsIgnoreCase(USER_ACCESS_USER))
					config.setSiteAccess(USER_ACCESS_USER);
				else	
					config.setSiteAccess(USER_ACCESS_GUEST);
		 }

		 if(_bDebug)logMessage("DSInstallCheckDialog.execute: site access >" + config.getSiteAccess() + "<");

		 if(_bDebug)logMessage("DSInstallCheckDialog.execute: end of line");
	}

	/**
     * Overrides the method defined in class WizardPanel
     *
     * Called when it is time to exit this WizardPanel bean.
     */
     public void exited(WizardBeanEvent event)
	{
         super.exited(event);

         if(_bDebug) logMessage("DSInstallCheckDialog: exited");
	}
    /**
     * Returns display names of all patch jars, sorted by display order and then by name.
     */
    public static String[] getDisplayList()
    {
        Hashtable hatPatchJars = InstallConfig.getConfig().getPatchJars();
        Enumeration enuPatchJars = hatPatchJars.elements();
        PatchEngineImplWrapper PatchEngineImplWrapperTmp = null;
        int iOrder = 0;
        // Four-digit zero padding makes string order match numeric order, e.g. order 7 becomes
        // "0007" and sorts before "0012".
        DecimalFormat df = new DecimalFormat("0000");
        ArrayList al = new ArrayList();
        String strOrderMax = "9999";
        // prefix each display name with its zero-padded order so sorting follows the display order
        while (enuPatchJars.hasMoreElements())
            {
                PatchEngineImplWrapperTmp = (PatchEngineImplWrapper)enuPatchJars.nextElement();
                String strDisplay = PatchEngineImplWrapperTmp.getPatchEngineImpl().getDisplay();
                String strOrder = PatchEngineImplWrapperTmp.getPatchEngineImpl().getDisplayOrder();
                try
                {
                    iOrder = Integer.parseInt(strOrder);
                }
                catch(Exception ex)
                {
                    // A missing or non-numeric order becomes 9999, placing such entries last.
                    iOrder = Integer.parseInt(strOrderMax);
                }
                // An order above 9999 or below zero no longer yields four characters, so its sort
                // position and the substring(4) strip below go wrong for it.
                String strTmp = df.format(iOrder);
                al.add(strTmp+strDisplay);
            }
        Collections.sort(al);
        Iterator it = al.iterator();

        String strTmp = "";
        // Sized from the table, which matches the list because every element was added once.
        String[] strDisplays = new String[hatPatchJars.size()];
        int iCount = 0;
        while (it.hasNext())
            {
               strTmp = (String) it.next();
               // Drops the four-digit order prefix added above.
               strDisplays[iCount++] = strTmp.substring(4);
            }
        return strDisplays;
    }
    /**
     * Lists only selected patch jars, one per line, each indented by five spaces.
     */
    public static String getDisplayText()
    {
        Hashtable hatPatchJars = InstallConfig.getConfig().getPatchJars();
        Enumeration enuPatchJars = hatPatchJars.elements();
        PatchEngineImplWrapper PatchEngineImplWrapperTmp = null;
        String strText = null;
        String strDisplay = null;

        while (enuPatchJars.hasMoreElements())
            {
                PatchEngineImplWrapperTmp = (PatchEngineImplWrapper)enuPatchJars.nextElement();
                if(PatchEngineImplWrapperTmp.getSelected() == false)
                    continue;
                strDisplay = PatchEngineImplWrapperTmp.getPatchEngineImpl().getDisplay();
                if(strText == null)
                    strText = "     " + strDisplay;
                else
                    strText += "\n     " + strDisplay;
            }
        // Null when nothing is selected or the table is empty; callers must check for null.
        return strText;
    }
    /**
     * Marks every patch jar in the table selected, with no validity test.
     */
    public static void selectAllValidPatchJars()
    {
        Hashtable hatPatchJars = InstallConfig.getConfig().getPatchJars();
        Enumeration enuPatchJars = hatPatchJars.elements();
        while (enuPatchJars.hasMoreElements())
            ((PatchEngineImplWrapper)enuPatchJars.nextElement()).setSelected(true);
    }
}
