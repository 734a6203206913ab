package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.FileUtils;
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
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * The DSUpdatePacksDialog bean is for listing all the patch and language pack
 * files and ask the user which ones user wants to install on top of DocuShare
 * installation.
 */
public class DSUpdatePacksDialog extends DSWizardPanel
{
	public final String USER_ACCESS_GUEST = "guest";
	public final String USER_ACCESS_USER = "user";
	public final String USER_ACCESS_ADMIN = "admin";

	/**
	 * String array for the site access values
	 */
	public final String[] userAccessValues = { USER_ACCESS_GUEST, USER_ACCESS_USER, USER_ACCESS_ADMIN };

	/**
	 * Default value for userAccess
	 */
	public final String USER_ACCESS_DEFAULT = USER_ACCESS_GUEST;

	/**
	 * Variable to keep the site access chosen
	 */
	private String userAccess = USER_ACCESS_GUEST;

	/**
	 * True until the jar file list has been set up in queryEnter
	 */
	private boolean _bFirstTimeHere = true;

	/**
	 * Accessor method to set the site access property for the product.
	 * 
	 * @param str the userAccess to set
	 */
	public void setUserAccess(String str)
	{
		// check the values
		this.userAccess = USER_ACCESS_GUEST;
		// A value that matches none of the allowed values leaves site access at guest. A match is
		// stored with the caller's letter case; execute compares without regard to case.
		for (int ii = 0; ii < userAccessValues.length; ii++)
		{
			if (str.equalsIgnoreCase(userAccessValues[ii]))
			{
				this.userAccess = str;
				break;
			}
		}
	}


	/**
	 * get the field value
	 * 
	 * @return the userAccess
	 */
	public String getUserAccess()
	{
		return userAccess;
	}


	/**
	 * When generating options template file, this class also needs to get user
	 * input data. But because we don't call super's getOptionsTemplateEntries,
	 * we have to manually get related options config here.
	 * 
	 * @param mode the options template mode
	 * @return an array of {@link OptionsTemplateEntry} objects.
	 */
	public OptionsTemplateEntry[] getOptionsTemplateEntries(int mode)
	{
		OptionsTemplateEntry[] entries = new OptionsTemplateEntry[1];

		// this entry uses the 'Prop Sheet' method

		String panelTitleLabel = getTitle();
		String optionName = "DSUpdatePacksDialog";
		// The key has the "-W <beanId>.userAccess=" form, so an options file can set the value
		// through setUserAccess.
		String keyAndValues = "-W " + getBeanId() + ".userAccess=";

		// check the mode
		if (mode == 1)
		{
			// include an options file value in the default section
			// of the options template
			keyAndValues += getOptionsFileTemplateValueStr();
		}
		else
		{
			// In this mode the template records the current userAccess value, which is guest
			// unless it was set.
			keyAndValues += userAccess;
		}
		entries[0] = new OptionsTemplateEntry(panelTitleLabel, optionName, keyAndValues);

		return entries;
	}


	/**
	 * Contructor of the class
	 */
	public DSUpdatePacksDialog()
	{
		setDescription("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, generateDocushareEnv)");
	}


	/*
	 * @see com.installshield.wizard.WizardListener#queryEnter(com.installshield.wizard .WizardBeanEvent)
	 */
	public boolean queryEnter(WizardBeanEvent event)
	{

		boolean bRC;
		bRC = super.queryEnter(event);
		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.queryEnter: super.queryEnter >" + Boolean.toString(bRC) + "<");
		}

		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.queryEnter: start");
		}
		InstallConfig icConfig = InstallConfig.getConfig();

		/** if this is our first time here - setup the jar file list */
		if (_bFirstTimeHere)
		{
			if (_bDebug)
			{
				logMessage("DSUpdatePacksDialog.queryEnter: first time - setup the jar file list");
			}
			// The flag is cleared before scanning, so later entries to this panel never rescan the
			// directories and keep the table built here, even if this scan ends early.
			_bFirstTimeHere = false;

			// the list of jars is a hash table containing the Display name
			// of the jar (the key) - and the PatchEngineImpl object

			Hashtable htJars = new Hashtable();	// holds key and PEIW
			Object objKey = null;			// keep it as a string
			Object objPEI = null;
			Vector vSearchDirs = new Vector();

			// start with the language pack location
			String sJarFiles = ".." + File.separator + ".." + File.separator + ".." + File.separator + "langPacks";
			// The search directories are relative to the working directory: three levels up for
			// langPacks and updates, then the current directory.
			if (_bDebug)
			{
				logMessage("DSUpdatePacksDialog.queryEnter: search >" + sJarFiles + "<");
			}
			vSearchDirs.add(sJarFiles);
			// the update jars
			sJarFiles = ".." + File.separator + ".." + File.separator + ".." + File.separator + "updates";
			if (_bDebug)
			{
				logMessage("DSUpdatePacksDialog.queryEnter: search >" + sJarFiles + "<");
			}
			vSearchDirs.add(sJarFiles);
			// and the current directory
			sJarFiles = ".";
			if (_bDebug)
			{
				logMessage("DSUpdatePacksDialog.queryEnter: search >" + sJarFiles + "<");
			}
			vSearchDirs.add(sJarFiles);

			Enumeration eSearch = vSearchDirs.elements();
			String sControlFile = null;
			// figure out which one of the control files to use - patch or lang
			// pack
			if (icConfig.getInstallType().equals("docushare_lang_pack"))
			{
				sControlFile = "manifest/langControl.properties";
			}
			else if (icConfig.getInstallType().equals("docushare_patch"))
			{
				sControlFile = "manifest/patchControl.properties";
			}

			if (_bDebug)
			{
				logMessage("DSUpdatePacksDialog.queryEnter: now search the directory list");
			}
			// loop on each directory to find files to install
			while (eSearch.hasMoreElements())
			{
				sJarFiles = (String) eSearch.nextElement();
				if (_bDebug)
				{
					logMessage("DSUpdatePacksDialog.queryEnter: sJarFiles = >" + sJarFiles + "<");
				}

				// see if this directory exists
				File fTest = new File(sJarFiles);
				// A missing search directory is skipped quietly, so any of the three may be
				// absent.
				if ((!fTest.exists()) || (!fTest.isDirectory()))
				{
					continue;	// go to the next one in the ordered list
				}
				// here because we have a valid directory to search for jar file patches
				// get the directory listing from the directory
				String[] sName = fTest.list();
				// now loop on each of the names to see if they are packs
				for (int i=0; i<sName.length; i++)
				{
					PatchEngineImpl pei = null;
					boolean bIsInstallable = false;
					String sJarPath = sJarFiles + File.separator + sName[i];
					if (_bDebug)
					{
						logMessage("DSUpdatePacksDialog.queryEnter: checking = >" + sJarPath + "<");
					}
					fTest = new File(sJarPath);
					// might be a directory - ignore those
					bIsInstallable = sJarPath.toLowerCase().endsWith(".jar");
					if (fTest.isDirectory())
					{
						continue;	// skip to the top of the loop
					}
					// not a directory
					if (bIsInstallable)
					{
						// the file is named like a jar - but is it one
						try
						{
							// try the control file for this pack type
							if (_bDebug)
							{
								logMessage("DSUpdatePacksDialog.queryEnter: checking with >" + sControlFile + "<");
							}
							if (_bDebug)
							{
								logMessage("DSUpdatePacksDialog.queryEnter: sJarPath >" + sJarPath + "<");
							}
							if (_bDebug)
							{
								logMessage("DSUpdatePacksDialog.queryEnter: icConfig.getHomeDir() >" + icConfig.getHomeDir() + "<");
							}
							if (_bDebug)
							{
								logMessage("DSUpdatePacksDialog.queryEnter: icConfig.getTempDir() >" + icConfig.getTempDir() + "<");
							}
							// The pack is first read with the control file that matches the
							// install type. If that gives no valid result, it is read once more
							// with the other control file. A patch install can therefore list
							// language packs, and the reverse.
							pei = new PatchEngineImpl(sJarPath, sControlFile, icConfig.getHomeDir(), icConfig.getTempDir());
							// for debugging
							if (_bDebug)
							{
								logMessage("DSUpdatePacksDialog.queryEnter: pei = " + pei + "<");
							}

							if ((pei == null) || (!pei.isValid()))
							{
								// could not process the jar manifest with the
								// control file of this install type
								if (icConfig.getInstallType().equals("docushare_patch"))
								{
									// try again as a language pack
									if (_bDebug)
									{
										logMessage("DSUpdatePacksDialog.queryEnter: pei = " + pei + "< (second try - lang)");
									}
									pei = new PatchEngineImpl(sJarPath, "manifest/langControl.properties", icConfig.getHomeDir(), icConfig.getTempDir());
								}
								else if (icConfig.getInstallType().equals("docushare_lang_pack"))
								{
									// try again as a patch
									if (_bDebug)
									{
										logMessage("DSUpdatePacksDialog.queryEnter: pei = " + pei + "< (second try - patch)");
									}
									pei = new PatchEngineImpl(sJarPath, "manifest/patchControl.properties", icConfig.getHomeDir(), icConfig.getTempDir());
								}
							}
						}
						// catch exceptions due to file error

						catch (IOException ioE)
						{
							if (_bDebug)
							{
								logMessage("DSUpdatePacksDialog.queryEnter: caught exception on " + sJarPath);
							}
							// A jar that cannot be read is left out of the list instead of
							// stopping the scan.
							pei = null;	// just make sure
						}

						// the pack is used if it is valid - or, even if not
						// valid, when the upgrader flag is true
						if ((pei != null) && (pei.isValid() || icConfig.getUpgraderPatch()))
						{
							if (_bDebug)
							{
								logMessage("DSUpdatePacksDialog.queryEnter: " + sJarPath + " is valid - adding to list");
							}
							// An invalid pack is still listed when the upgrader patch flag is set.
							// Any change to the validity test must keep that bypass.
							PatchEngineImplWrapper wpei = new PatchEngineImplWrapper(pei);
							// The table is keyed by display name, so a later jar with the same
							// display name replaces an earlier one. Directories are searched in
							// the order langPacks, updates, then ".", so a duplicate in the
							// current directory wins.
							htJars.put(pei.getDisplay(), wpei);
						}
						else
						{
							if (_bDebug)
							{
								logMessage("DSUpdatePacksDialog.queryEnter: " + sJarPath + " is not valid");
							}
						}
					}
				} // and check many files in a directory
			}	// and try many directories

			// The table is stored even when it is empty. queryExit treats an empty or null table
			// as "no packs" and skips the EULA check.
			icConfig.setPatchJars(htJars);
		} // end of first time here

		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.queryEnter: end of line");
		}
		// Entry is always allowed, whatever super.queryEnter returned and whatever the scan found.
		return true;
	} // end of queryEnter


	// this method is used to test for EULA interpretation
	@Override
	public boolean queryExit(WizardBeanEvent event)
	{
		boolean bRC;

		bRC = super.queryExit(event);
		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.queryExit: super.queryExit >" + Boolean.toString(bRC) + "<");
		}

		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.queryExit: start check if show EULA");
		}
		// first thing is to check if we have an EULA condition
		// first check to see if the jars actually exist
		Hashtable htPatchJ = InstallConfig.getConfig().getPatchJars();
		// With no packs found there is nothing to select, so the panel exits without touching the
		// EULA property.
		if ((htPatchJ == null) || (htPatchJ.size() == 0))
		{
			// no jars were selected - just carry on as if this didn't happen
			if (_bDebug)
			{
				logMessage("DSUpdatePacksDialog.queryExit: No jar file selected, don't show EULA");
			}
			return true;
		}
		String[] sDisplays = DSInstallCheckDialog.getDisplayList();
		PatchEngineImplWrapper wrapper;
		String showEULA = "";
		
		PatchEngineImpl pItem;
		for (int i=0; i<sDisplays.length; i++)
		{
			// Display names from the check dialog are used as keys into the table built in
			// queryEnter.
			wrapper = (PatchEngineImplWrapper) htPatchJ.get(sDisplays[i]);
			// if it is checked - we need to evaluate it
			if (wrapper.getSelected()) 
			{
				pItem = wrapper.getPatchEngineImpl();
				// Only the first selected pack whose EULA check succeeds sets showEULA. Later
				// selected packs are not checked, so their market folders never replace the EULA
				// content already loaded.
				if (!showEULA.isEmpty())
				{
					// already found 
					continue;
				}
				if (hasShowEULA(pItem))
				{
					//set EULA file and content
					showEULA = pItem.getShowEULA();	
				}				
			} // end of it is selected
			
		} // end of checking all list items
		
		if (!showEULA.isEmpty())
		{
			// The EULA choice is handed on through a JVM system property. It is cleared when no
			// selected pack asks for a EULA, so a value left from an earlier pass through this
			// panel does not linger.
			System.setProperty("docushare.dsupdate.eula", showEULA);
		}
		else
		{
			//remove all existing EULA property
			System.clearProperty("docushare.dsupdate.eula");
			
		}
		
		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.queryExit: showEULA = (" + showEULA + ")");
		}
		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.queryExit: start");
		}
		
		
		return true;
	} // end of check EULA

	private boolean hasShowEULA(PatchEngineImpl pItem)
	{
		String showEULA = pItem.getShowEULA();
		
		if (showEULA == null || showEULA.isEmpty())
		{
			return false;
		}

		// A value of "true" needs no market folder and loads no file content here. Any other
		// non-empty value is used only when the market folder exists.
		if (showEULA.equalsIgnoreCase("true"))
		{
			// OCR EULA
			if (_bDebug)
			{
				logMessage("DSUpdatePacksDialog.hasShowEULA: OCR EULA");
			}
			return true;
		}
		
		// check if market code directory exists in run folder
		String marketCode = pItem.getMarket();
		if (marketCode == null || marketCode.isEmpty())
		{
			// A pack without a market code is looked up under the "XRX" folder of the run
			// directory.
			marketCode = "XRX";
		}
		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.hasShowEULA: " + marketCode + " - " + showEULA);
		}
		
		// The path is relative to the process working directory, not to the DocuShare home
		// directory.
		File optionDir = new File("." + File.separator + marketCode);
		if (optionDir.exists() && optionDir.isDirectory())
		{
			setEULAContent(marketCode, showEULA);
			
			return true;
		}
		else
		{
			return false;
		}	
		
	}	// end of hasShowEULA


	/**
	 * This method searching /MARKET directory for EULA license files.
	 */
	private void setEULAContent(String marketCode, String showEULA)
	{
		String defaultEULA = "License.html";
		String eulaFile = defaultEULA;
		String locale = "en";

		// the EULA file name may be configured in ds_update.properties
		Properties props = new Properties();
		// A missing or unreadable ds_update.properties is not an error. Any exception falls back
		// to License.html.
		try (FileInputStream in = new FileInputStream("ds_update.properties"))
		{
			props.load(in);
			eulaFile = props.getProperty("EULA", defaultEULA);
		}
		catch (Exception e)
		{
			eulaFile = defaultEULA;
			if (_bDebug)
				logMessage("DSUpdatePacksDialog.setEULAContent: Exception " + e.getMessage());
		}

		// verify for an installation language
		locale = Locale.getDefault().toString();
		// Any default locale other than exactly "en" adds a suffix, including "en_US". For
		// example, with locale fr_FR, License.html becomes License_fr_FR.html, and with en_US it
		// becomes License_en_US.html.
		if (!locale.equalsIgnoreCase("en"))
		{
			// we need update the EULA file extention as an example:
			// License.html -> License_fr_FR.html
			if (eulaFile.indexOf(".h") > 0)
			{
				// replaceAll changes every ".h" in the name, not only the one before the
				// extension. The "> 0" test leaves a name that starts with ".h" unchanged.
				eulaFile = eulaFile.replaceAll("\\.h", "_" + locale + "\\.h");

			}
			if (eulaFile.indexOf(".H") > 0)
			{
				// This handles upper-case extensions the same way, so License.HTM becomes
				// License_fr_FR.HTM.
				eulaFile = eulaFile.replaceAll("\\.H", "_" + locale + "\\.H");

			}

		}

		File lisFile = null;

		String sFullName = "." + File.separator + marketCode + File.separator + eulaFile;
		if (_bDebug)
			logMessage("DSUpdatePacksDialog: external license file: " + sFullName);

		File fTest = new File(sFullName);

		if (fTest.exists())
		{
			lisFile = fTest;
		}

		InstallConfig icConfig = InstallConfig.getConfig();
		String contentOfFile = "";
		if (lisFile == null)
		{
			if (_bDebug)
				logMessage("DSUpdatePacksDialog: did not find external license file");
			// When the file is missing, this message becomes the EULA content, so the dialog shows
			// the path that was looked for instead of an empty license.
			contentOfFile = "Missing EULA file: " + sFullName;
		}
		else
		{
			if (_bDebug)
				logMessage("DSUpdatePacksDialog: found a external license file. It's location is " + lisFile.getAbsolutePath());
			// The license file is read as UTF-8, whatever the platform default encoding is.
			contentOfFile = FileUtils.readTextFromFile(lisFile.getAbsolutePath(), "UTF-8");
		}
		icConfig.setEULAContent(contentOfFile);
	}


	/**
	 * Build method. This method is called during the compile phase. Do whatever
	 * operations are necessary here to store the contents of a bean.
	 */
	public void build(WizardBuilderSupport support)
	{
		// Each class named below is bundled into the installer. These classes are loaded at
		// install time through InstallConfig and PatchEngineImpl.
		super.build(support);
		try
		{
			// put LogService object for all platforms
			support.putRequiredService("logService");
			support.logEvent(this, "msg1", "added LogService for all platforms for DSUpdatePacksDialog");

			// include the com.cymelia.docushare.installer.is.impl.InstallConfig
			// class
			support.putClass(InstallConfig.class.getName());
			support.logEvent(this, "msg1", "bundled InstallConfig for DSUpdatePacksDialog");

			// include the com.cymelia.docushare.common.impl.TomcatConfig class
			support.putClass(TomcatConfig.class.getName());
			support.logEvent(this, "msg1", "bundled TomcatConfig for DSUpdatePacksDialog");

			support.putClass(DSManifest.class.getName());
			support.logEvent(this, "msg1", "bundled DSManifest for DSUpdatePacksDialog");

			support.putClass(DatabaseException.class.getName());
			support.logEvent(this, "msg1", "bundled DatabaseException for DSUpdatePacksDialog");

			support.putClass(DSException.class.getName());
			support.logEvent(this, "msg1", "bundled DSException for DSUpdatePacksDialog");

			support.putClass(UpdateConfigException.class.getName());
			support.logEvent(this, "msg1", "bundled UpdateConfigException for DSUpdatePacksDialog");

			// include the com.cymelia.docushare.impl.DSMainConstants class
			support.putClass(DSMainConstants.class.getName());
			support.logEvent(this, "msg1", "bundled DSMainConstants for DSUpdatePacksDialog");
		}

		catch (IOException ioe)
		{
			// A bundling failure is only logged, so the build continues without the remaining
			// classes.
			support.logEvent(this, "err", ioe);
		}
	} // build


	/**
	 * Execute method. This method is called when the wizard enters the panel
	 * and the GUI is displayed. Do whatever operations are necessary here to
	 * get execution semantics.
	 */
	public void execute(WizardBeanEvent event)
	{
		super.execute(event);
		InstallConfig icConfig = InstallConfig.getConfig();

		// in silent mode the site access is taken from the userAccess property
		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.execute: start");
		}
		if (event.getUserInterface() instanceof AWTWizardUI)
		{
			logMessage("DSUpdatePacksDialog.execute: AWT Mode!");
		}
		else if (event.getUserInterface() instanceof SwingWizardUI)
		{
			logMessage("DSUpdatePacksDialog.execute: Swing Mode!");
		}
		else if (event.getUserInterface() instanceof ConsoleWizardUI)
		{
			logMessage("DSUpdatePacksDialog.execute: Console Mode!");
		}
		else
		{
			// Any interface that is not AWT, Swing or console is treated as silent. Only silent
			// mode copies userAccess into the site access.
			logMessage("DSUpdatePacksDialog.execute: Silent Mode!");
			if (_bDebug)
			{
				logMessage("DSUpdatePacksDialog.execute: update values for the silent install");
			}
			if (userAccess.equalsIgnoreCase(USER_ACCESS_GUEST))
			{
				icConfig.setSiteAccess("guest");
			}
			else if (userAccess.equalsIgnoreCase(USER_ACCESS_ADMIN))
			{
				icConfig.setSiteAccess("admin");
			}
			else if (userAccess.equalsIgnoreCase(USER_ACCESS_USER))
			{
				icConfig.setSiteAccess("user");
			}
			else
			{
				// Unrecognised values fall back to guest, the same default that setUserAccess
				// applies.
				icConfig.setSiteAccess("guest");
			}
		}

		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.execute: site access >" + icConfig.getSiteAccess() + "<");
		}
		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.execute: end of line");
		}
	} // execute


	/**
	 * Exited method. This method is called when the wizard exits the panel.
	 * Destroy all resources that were allocated when the bean was entered and
	 * executed.
	 */
	public void exited(WizardBeanEvent event)
	{
		super.exited(event);
		if (_bDebug)
		{
			logMessage("DSUpdatePacksDialog.exited: exited");
		}
		return;
	} // exited
}
