package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.swing.SwingWizardUI;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.cli.UpdateConfigException;
import com.cymelia.docushare.cli.impl.DSManifest;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.impl.DSMainConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * "Choose Update Packs" class of ISJavaPlus
 * 
 * This builds the list of Patch Jar files
 * 
 * On silent install, this will set the site access value in the config
 * class. 
 */
public class DSUpdatePacksDialog extends DSWizardPanel {
	
	//access to DocuShare
	public final String USER_ACCESS_GUEST = "guest";
	public final String USER_ACCESS_USER  = "user";
	public final String USER_ACCESS_ADMIN = "admin";
	public final String[] userAccessValues = { USER_ACCESS_GUEST, USER_ACCESS_USER, USER_ACCESS_ADMIN };
	public final String USER_ACCESS_DEFAULT = USER_ACCESS_GUEST;
	/**
	 * Guest is the starting value and the fallback whenever setUserAccess gets a value outside
	 * userAccessValues.
	 */
	private String userAccess = USER_ACCESS_DEFAULT;

	/** 
	 * Set method for working with the SXL file
	 */
	public void setUserAccess( String sValue ) {
		//verify there is a default, guest be default if error
		userAccess = USER_ACCESS_DEFAULT;

		//save the new value if correct
		for( int i = 0; i < userAccessValues.length; i++ ) {
			// The match ignores case, but the caller's own spelling is what gets stored, so
			// "ADMIN" is kept as "ADMIN". Any unmatched value leaves the guest default set just
			// above.
			if( sValue.equalsIgnoreCase( userAccessValues[i] )) {
				userAccess = sValue;
				break;
			}
		}
	}

	/** 
	 *  Get method for working with the SXL file
	 */
	public String getUserAccess() {
		return userAccess;
	}

    /**
	 * Only set the display
     */
    public DSUpdatePacksDialog() {
        setDescription("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, generateDocushareEnv)");
    }

	// Use this flag to figure out if this is the first time into the 
	// dialog - don't want to keep building the values from the jar files
	// in the Update Packs directory again and again
	private boolean _bFirstTimeHere = true;
	
	/**
     * Search the update directories for patch jar files
	 * This code sets up the list of Patch Jars that are
	 * available
     */
    public boolean queryEnter(WizardBeanEvent wizardbeanevent) {
    	boolean rc = true;
		rc = super.queryEnter(wizardbeanevent);
        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: super.queryEnter >" + Boolean.toString( rc ) + "<" );

        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: start");
        
        //pull the config object - will have all the values we need already set
        InstallConfig icConfig = InstallConfig.getConfig();

        //create the data the FIRST time we enter here
        //when we back up, we only want to the values selected
        //we don't want the full list again
        if( _bFirstTimeHere ) {
	        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: first time - setup the jar file list");
	        
	        //now we are setup, won't re-do any more
	        _bFirstTimeHere = false;

	        //keyed by the display name of each patch
	        Hashtable<String,PatchEngineImplWrapper> htAllJarPical = new Hashtable<String,PatchEngineImplWrapper>();
	        PatchEngineImpl pei = null;

	        //directories to search, relative to the current directory
	        String sJarFiles;
	        String sControlFiles;
	        String sSearchDirectories;
	        Vector<String> vDirs = new Vector<String>();
	        // The search paths are relative to the working directory. This one is three levels up,
	        // for example "../../../langPacks" on Unix.
	        sJarFiles = ".." + File.separator + ".." + File.separator + ".." + File.separator + "langPacks";
			if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: search >" + sJarFiles + "<");
	        vDirs.add( sJarFiles );
	        sJarFiles = ".." + File.separator + ".." + File.separator + ".." + File.separator + "updates";
			if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: search >" + sJarFiles + "<");
	        vDirs.add( sJarFiles );
	        sJarFiles = ".";
			if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: search >" + sJarFiles + "<");
	        vDirs.add( sJarFiles );

	        //use the directory list now
	        Enumeration eVEnum = vDirs.elements();

	        //don't validate here
	        //the PatchEngineImpl will do that
	        sControlFiles = null;
	        
	        //use the install type here
	        if( icConfig.getInstallType().equals( "docushare_lang_pack" )) {
	        	//used ONLY for language patches
    	        //control file contents
    	        sControlFiles = "manifest/langControl.properties";
	        }
	        else if( icConfig.getInstallType().equals( "docushare_patch" )) {
	        	//used ONLY for normal patches
    	        //control file contents
    	        sControlFiles = "manifest/patchControl.properties";
	        }

			if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: now search the directory list");
	        //start looping to check for the jar files
	        while( eVEnum.hasMoreElements() ) {
		        sSearchDirectories = (String)eVEnum.nextElement();
		        
				if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: sJarFiles = >" + sSearchDirectories + "<");
		    
		        //just for processing the directories
		        String dir = sSearchDirectories;
		        File dirObj = new File(dir);
	            if( dirObj.exists() && dirObj.isDirectory() ) {
		            // The order of dirObj.list() depends on the platform. Within a single
		            // directory, which of two same-named patches wins is therefore not fixed.
		            String[] files = dirObj.list();
		    
		            //process each file in the directory
		            for( int ii = 0; ii < files.length; ii++ ) {
		                String sJarPath = sSearchDirectories + File.separator + files[ii];
				        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: checking = >" + sJarPath + "<");
		
		                //only work on jar files
		                File fJarFile = new File(sJarPath);
		                // The extension check ignores case, so "PATCH.JAR" counts as a jar.
		                // Subdirectories whose names end in ".jar" are excluded by the isDirectory
		                // test below.
		                boolean bCheckJars = sJarPath.toLowerCase().endsWith(".jar");
		                
		                //only do this for valid jar files - no subdirectories
		                if( ( !fJarFile.isDirectory() ) && bCheckJars ) {
				            try {
						        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: checking with >" + sControlFiles + "<");
						        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: sJarPath >" + sJarPath + "<");
						        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: icConfig.getHomeDir() >" + icConfig.getHomeDir() + "<");
						        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: icConfig.getTempDir() >" + icConfig.getTempDir() + "<");
		                    	pei = new PatchEngineImpl( sJarPath, sControlFiles, icConfig.getHomeDir(), icConfig.getTempDir());
						        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: pei = " + pei + "<");
				            	// A jar that fails against the control file for this install type
				            	// gets one more try against the other control file. A language
				            	// pack found during a patch install, or the reverse, can still be
				            	// listed.
				            	if( pei != null && !pei.isValid() && icConfig.getInstallType().equals( "docushare_patch" )) {
							        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: pei = " + pei + "< (second try - lang)");
									pei = new PatchEngineImpl( sJarPath, "manifest/langControl.properties", icConfig.getHomeDir(), icConfig.getTempDir());
				            	}
				            	else if( pei != null && !pei.isValid() && icConfig.getInstallType().equals( "docushare_lang_pack" )) {
							        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: pei = " + pei + "< (second try - patch)");
									pei = new PatchEngineImpl( sJarPath, "manifest/patchControl.properties", icConfig.getHomeDir(), icConfig.getTempDir());
				            	}
				            }
				            catch( IOException e) {
						        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: caught exception on " + sJarPath );
		                    	pei = null;
				            }
		                    
				            //verify this is a valid subset or the upgrader - if this object created and valid
		                    if( pei != null && ( pei.isValid() || icConfig.getUpgraderPatch() )) {
						        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: " + sJarPath + " is valid - adding to list" );
				            	PatchEngineImplWrapper peiWrap = new PatchEngineImplWrapper( pei );

				            	//get these values and avoid possible NullPointer

						        //get hide option
				                String sHideOption = ( pei.getHideOption() ).trim();
				                
				                //get language tag
				                String sLangTag = pei.getLanguageTag();
				                // A missing tag becomes the literal text "null". A hidden language
				                // pack with no tag is listed only if "null" appears among the
				                // installed languages.
				                if( sLangTag == null ) {
							        sLangTag = "null";
				                }
				                else {
							        sLangTag = pei.getLanguageTag().trim();
				                }

				                //get type
				                String sType = ( pei.getType() ).trim();
			                   
				                //hidden language packs are only listed if the language is already installed
				                if( sHideOption.equalsIgnoreCase("true") && sType.equalsIgnoreCase("ds_lang_pack")) {
				                 	//predefine the value
				                	boolean bSelected=false;
								
								    //check for the install files installed before
								    String sLangFile = icConfig.getHomeDir() + File.separator + "config" + File.separator + "amber.properties";
								
								    //system type lang file exists
								    try {
							       		Properties pLangProps=new Properties();
							       		pLangProps.load(new FileInputStream(sLangFile));
							       		// The value is a comma-separated list. For "en, fr" each
							       		// item is trimmed, so a tag of "fr" matches. If the
							       		// property or the file is missing, an exception is thrown
							       		// and caught below, and the pack is left out.
							       		String[] sInstalledLanguages=(pLangProps.getProperty("installed_languages")).split(",");
							       		for (int jj=0; jj<sInstalledLanguages.length; jj++ ) {
								       		if( sInstalledLanguages[jj].trim().equalsIgnoreCase( sLangTag )) {
								       			bSelected=true;
								       		}
								        }

								        //language installed before, so set this to selected Install Before
								        // then other patches will be able to be used for that language
								        if( bSelected ) {
								        	//install just the one language pack
										    peiWrap.setSelected( bSelected );
												htAllJarPical.put( pei.getDisplay(), peiWrap );
								        }
								    }
								    //just in case
								    catch (Exception e) { 
										if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: " + e.getMessage());
								    }
							    }
				                //add all other patches to the list
				                else {
							        htAllJarPical.put( pei.getDisplay(), peiWrap );
				                }
		                    }
		                    else {
						        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: " + sJarPath + " is not valid" );
		                    }
		                }
		            }
	            }
	        }
	        
	        //tell the config what it should install
	        //can be a blank list if we didn't want any of them
	        icConfig.setPatchJars( htAllJarPical );
        }
        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryEnter: end of line");
        // Entry is always allowed, whatever the superclass returned.
        return true;
    }
    
	/**
	 * Check if any selected jar wants the EULA shown
	 * and set the system property accordingly
	 */
    public boolean queryExit(WizardBeanEvent wizardbeanevent) {
    	boolean rc = true;
        rc = super.queryExit(wizardbeanevent);
        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryExit: super.queryExit >" + Boolean.toString( rc ) + "<" );
        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryExit: start check if show EULA");

        //pull stuff from config
        InstallConfig icConfig = InstallConfig.getConfig();

        //get the array of jar files and the show the values
        Hashtable htJarList = icConfig.getPatchJars();
        boolean bAtLeastOne = true;
        // With no jars in the table, the EULA system property is neither set nor cleared here, so
        // any earlier value stays.
        if( htJarList == null || htJarList.size() == 0 ) {
			if( _bDebug ) logMessage("DSUpdatePacksDialog.queryExit: No jar file selected, don't show EULA");
        	bAtLeastOne = false;
        }

        //skip if nothing to do
        if( bAtLeastOne ) {
	        //check each one to see if the Eula is part of the jar file
	        //if it is not, continue
	        boolean bShowEULA = false; //don't show Eula unless one of the jars has it
	        // The walk follows the display list, looking up each name in the table keyed by
	        // display name.
	        String[] sVector=DSInstallCheckDialog.getDisplayList();
	        int i=0;
	        for( i=0; i<sVector.length; i++) {
	            //get it from the table
	            PatchEngineImplWrapper peiWrap = (PatchEngineImplWrapper)htJarList.get(sVector[i]);
	
	            //check the value
	            if (peiWrap.getSelected()) {
	            	
					// Both branches together amount to an OR over the selected jars. One selected
					// jar that wants the EULA is enough.
					if( bShowEULA ) {
					    bShowEULA |= peiWrap.getPatchEngineImpl().getShowEULA();
					}
			
					else {
						bShowEULA = peiWrap.getPatchEngineImpl().getShowEULA();
					}
	            }
	        }
	  
	        if( bShowEULA ) {
	        	System.setProperty( "docushare.dsupdate.eula", "true" );
	        }
			else {
	        	// The property is cleared, not just left alone, so a true value from an earlier
	        	// pass does not survive after those jars are unselected.
	        	System.clearProperty( "docushare.dsupdate.eula" );
			}
            if( _bDebug ) logMessage("DSUpdatePacksDialog.queryExit: showEULA = " + new Boolean(bShowEULA).toString());
	    
	        if( _bDebug ) logMessage("DSUpdatePacksDialog.queryExit: start");
    	}

    	// Exit is always allowed, whatever the superclass returned.
    	return true;
    }

    public void build(WizardBuilderSupport wizardbuildersupport)
    {
        // This adds the log service and these classes to the build so they are there at install
        // time.
        super.build(wizardbuildersupport);
	    try {
		    wizardbuildersupport.putRequiredService("logService");
		    wizardbuildersupport.logEvent(this, "msg1", "added LogService for all platforms for DSUpdatePacksDialog");

	        //need this class
		    wizardbuildersupport.putClass( InstallConfig.class.getName());
		    wizardbuildersupport.logEvent(this, "msg1", "bundled InstallConfig for DSUpdatePacksDialog");

	        //need this class
		    wizardbuildersupport.putClass( TomcatConfig.class.getName());
		    wizardbuildersupport.logEvent(this, "msg1", "bundled TomcatConfig for DSUpdatePacksDialog");

	        //need this class
		    wizardbuildersupport.putClass( DSManifest.class.getName());
		    wizardbuildersupport.logEvent(this, "msg1", "bundled DSManifest for DSUpdatePacksDialog");

	        //need this class
		    wizardbuildersupport.putClass( DatabaseException.class.getName());
		    wizardbuildersupport.logEvent(this, "msg1", "bundled DatabaseException for DSUpdatePacksDialog");

	        //need this class
		    wizardbuildersupport.putClass( DSException.class.getName());
		    wizardbuildersupport.logEvent(this, "msg1", "bundled DSException for DSUpdatePacksDialog");

	        //need this class
		    wizardbuildersupport.putClass( UpdateConfigException.class.getName());
		    wizardbuildersupport.logEvent(this, "msg1", "bundled UpdateConfigException for DSUpdatePacksDialog");

	        //need this class
		    wizardbuildersupport.putClass( DSMainConstants.class.getName());
		    wizardbuildersupport.logEvent(this, "msg1", "bundled DSMainConstants for DSUpdatePacksDialog");
	    }
	    catch( IOException e )  {
		    wizardbuildersupport.logEvent(this, "err", e);
	    }
    }

	/**
	 * Add the user access to the silent options template 
	 */
	public OptionsTemplateEntry[] getOptionsTemplateEntries(int iMode )
	{
		// There is just one option, the user access, so one template entry is produced.
		String[] sOptionsTempletValues = { this.userAccess };

		//template mode uses the placeholder value
		if( iMode == 1 ) {
			// In mode 1 the current value is replaced by the template placeholder text instead of
			// the real setting.
			sOptionsTempletValues[0] = getOptionsFileTemplateValueStr();
		}

		//unload the values
		OptionsTemplateEntry oReturn[] = new OptionsTemplateEntry[sOptionsTempletValues.length];
		for( int i = 0; i < oReturn.length; i++ ) {
			String sLabelName = getTitle();
			String sClassName = "DSUpdatePacksDialog";
			// The resulting entry reads like "-W <beanId>.userAccess=guest", which is what
			// setUserAccess receives on a silent run.
			String sOptionName = "-W " + getBeanId() + ".userAccess=";
			String sOptionValue = sOptionName + sOptionsTempletValues[i];
			oReturn[i] = new OptionsTemplateEntry( sLabelName, sClassName, sOptionValue );
		}

		//return the values for this option
	    return( oReturn );
	}

	
	/**
	 * This dialog panel has no real execute code
	 * Just set the default attributes
	 */
    public void execute(WizardBeanEvent wizardbeanevent)
    {
        super.execute(wizardbeanevent);

        //get the config object
        InstallConfig icConfig = InstallConfig.getConfig();

        //write the values to the config object
        if( _bDebug ) logMessage("DSUpdatePacksDialog.execute: start");

        //save access
        if ( wizardbeanevent.getUserInterface() instanceof AWTWizardUI ) {
			logMessage("DSUpdatePacksDialog.execute: AWT Mode!");
        } else if ( wizardbeanevent.getUserInterface() instanceof SwingWizardUI ) {
			logMessage("DSUpdatePacksDialog.execute: Swing Mode!");
        } else if ( wizardbeanevent.getUserInterface() instanceof ConsoleWizardUI ) {
			logMessage("DSUpdatePacksDialog.execute: Console Mode!");
        } else {
		    //set the value from the sxl file
			logMessage("DSUpdatePacksDialog.execute: Silent Mode!");

	        if( _bDebug ) logMessage("DSUpdatePacksDialog.execute: update values for the silent install");

			//access
			if( userAccess.equalsIgnoreCase( USER_ACCESS_GUEST )) {
		        icConfig.setSiteAccess( "guest" );
			}
			else if( userAccess.equalsIgnoreCase( USER_ACCESS_ADMIN )) {
		        icConfig.setSiteAccess( "admin" );
			}
			else if( userAccess.equalsIgnoreCase( USER_ACCESS_USER )) {
		        icConfig.setSiteAccess( "user" );
			}
			else {
		        // Since setUserAccess only keeps listed values, this branch falls back to guest
		        // for anything else.
		        icConfig.setSiteAccess( "guest" );
			}
        }
        if( _bDebug ) logMessage("DSUpdatePacksDialog.execute: site access >" + icConfig.getSiteAccess() + "<" );

        if( _bDebug ) logMessage("DSUpdatePacksDialog.execute: end of line");
    }

	/**
	 * Not needed
	 * Just write message to log if needed
	 */
    public void exited(WizardBeanEvent wizardbeanevent)
    {
        super.exited(wizardbeanevent);
        if( _bDebug ) logMessage("DSUpdatePacksDialog.exited: exited");
    }

}
