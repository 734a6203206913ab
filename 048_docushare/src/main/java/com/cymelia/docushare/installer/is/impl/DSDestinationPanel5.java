/*
 * Wizard panel that picks and checks the install home directory for a server, language-pack or
 * patch install. On first entry it seeds the destination from the product bean's
 * absoluteInstallLocation. On exit it rejects homes that contain a space or hold marker files of
 * an install it will not reuse, flags maintenance mode through system properties, validates and
 * probes writability, and publishes the location to the product tree. The same exit then scans
 * bundled jars for a DOTNET requirement, leaving flags in fields that exited reads later and may
 * use to stop the wizard. In silent mode execute repeats these checks with the options-file
 * installLocation and reports through exit codes instead of dialogs, and every mode may create the
 * resolved install directory.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.StringUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBeanExitEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.swing.SwingWizardUI;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;
import com.cymelia.docushare.common.impl.TomcatConfig;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/**
 * Debug and console flags, logging and service lookup come from the superclasses; the fields below
 * carry state across queryEnter, queryExit, exited and execute.
 */
public class DSDestinationPanel5 extends DSWizardPanel {

  /**
   * Engine for the jar most recently examined in doRequiredCheck; it is replaced for each jar and
   * set to null when construction throws IOException.
   */
  private PatchEngineImpl pei = null;
  /**
   * Set through setInstallLocation; execute uses it as both home directory and destination only in
   * silent mode.
   */
  private String          installLocation = "";
  /**
   * Starts true and is only changed by ANDing it with each valid requiring jar's result, so one
   * unmet requirement keeps it false for the rest of the panel's life; exited reads it.
   */
  private boolean         hasDONTNETVersion  = true;
  /**
   * Set once any valid jar asks for the DOTNET check and never cleared here, so exited still sees
   * it after later scans.
   */
  private boolean         needDOTNETCheck    = false;
  /**
   * Version text placed in the exited message; stays empty until a requiring jar fails.
   */
  private String          targetDOTNETVersion = "";

  /**
   * Key read from the wizard services' values; execute creates a missing install directory only
   * when this key maps to exactly "yes", compared case-sensitively.
   */
  private static final String CREATE_DIR = "createDirectoryResponse";
  private static final String YES_RESPONSE = "yes";
  private static final String NO_RESPONSE  = "no";
  /**
   * Bean path of the product root, used both to read absoluteInstallLocation and to write
   * installLocation.
   */
  private final String productURL = "/product.xml";

  private String destinationCaption = "";
  private String browseCaption = "";
  /**
   * Path checked by validateDestination and written to the product tree; interactive runs seed it
   * from the product bean, silent runs from installLocation.
   */
  private String destination = "";
  /**
   * Guards the one-time seeding in queryEnter so that revisiting the panel does not overwrite a
   * path already chosen.
   */
  private boolean destinationSet = false;

//
//
//
  public void setInstallLocation(String _sInstallLocation) {
    installLocation = _sInstallLocation;
  }


  public String getInstallLocation() {
    return installLocation;
  }


  /**
   * Builds a single -W entry for this bean's installLocation property. Type 1 writes the
   * placeholder from getOptionsFileTemplateValueStr, and any other type records the current value;
   * for example bean id dest and value /opt/ds give -W dest.installLocation=/opt/ds.
   */
  public OptionsTemplateEntry[] getOptionsTemplateEntries(int type) {

    OptionsTemplateEntry[] retVal = null;
    String sQualifier = "";

    retVal = new OptionsTemplateEntry[1];
    sQualifier = "-W " + getBeanId() + ".installLocation=";

    if (type == 1) {
      sQualifier += getOptionsFileTemplateValueStr();
    } else {
      sQualifier += installLocation;
    } 
    retVal[0] = new OptionsTemplateEntry(getTitle(),
      "DSDestinationPanel5", sQualifier);
    return retVal;
  }


//
//
//
  public DSDestinationPanel5() {
    // These are $L(...) and $P(...) references that the wizard resolves later, not display text.
    setDescription("$L(com.installshield.product.i18n.ProductResources,DestinationPanel.description,$P(displayName))");
    setDestinationCaption("$L(com.installshield.wizardx.i18n.WizardXResources,DirectoryInputComponent.DirectoryName)");
    setBrowseCaption("$L(com.installshield.wizard.i18n.WizardResources,browseWithMn)");
  }

//
//
//
  public void setDestinationCaption(String caption) {
    destinationCaption = caption;
    propertyChanged("destinationCaption");
  }


  public String getDestinationCaption() {
    return destinationCaption;
  }

//
//
//
  public void setBrowseCaption(String caption) {
    // Swaps the plain browse key for its mnemonic variant, so a caller passing the plain key still
    // gets the mnemonic; caption must not be null because equals is called on it.
    if (caption.equals("$L(com.installshield.wizard.i18n.WizardResources,browse)")) {
      caption = "$L(com.installshield.wizard.i18n.WizardResources,browseWithMn)";
    }
    browseCaption = caption;
    propertyChanged("browseCaption");
  } 


  public String getBrowseCaption() {
    return browseCaption;
  }

//
//
//
  void setDestination(String temp) {
    destination = temp;
  }


  String getDestination() {
    return destination;
  }


  /**
   * Reads the root bean's absoluteInstallLocation through the product service. If the service
   * cannot be obtained or queried, it logs the error and falls back to the current destination;
   * the result is null only when the property itself is null.
   */
  private String getProductInstallLocation() {
    String tmp;
    try {
      ProductService ps = (ProductService) getService("productService");
      tmp = (String) ps.getProductBeanProperty(productURL,null,"absoluteInstallLocation");
    } catch (ServiceException se) {
      logEvent(this, "err", se);
      return getDestination();
    }
    return tmp;
  }

//
//
//
  public boolean queryEnter(WizardBeanEvent wizardbeanevent) {
    // The superclass result is only logged; this panel always allows entry.
    boolean tmp = super.queryEnter(wizardbeanevent);
    if (_bDebug) logMessage("DSDestinationPanel5.queryEnter: super.queryEnter >"+ Boolean.toString(tmp) +"<");
    if (_bDebug) logMessage("DSDestinationPanel5.queryEnter: start");

    // Seeds the destination only on first entry. Any exception is logged and leaves destinationSet
    // false, so the next entry tries again.
    if (!destinationSet) {
      try {
        setDestination(getProductInstallLocation());
        destinationSet = true;
      } catch (Exception e) {
        logEvent(this, "err", e);
      }
    }
    return true;
  }


  /**
   * Looks for jars in ../../../langPacks, ../../../updates and the working directory. Each jar is
   * opened with the controller manifest chosen by install type and retried once with the other
   * manifest if the engine is invalid. Each valid jar that requires the DOTNET check updates the
   * shared fields. queryExit ignores the returned value; exited reads the fields.
   */
  private boolean doRequiredCheck() {
    if (_bDebug) logMessage("DSDestinationPanel5.doRequiredCheck: start");
    InstallConfig installConfig = InstallConfig.getConfig();
    String sReturn = "";
    Hashtable htMap = new Hashtable();
    String sProduct = null;

    Vector vLoc = new Vector();
    vLoc.add(".." + File.separator + ".."
             + File.separator + ".." + File.separator + "langPacks");
    vLoc.add(".." + File.separator + ".."
             + File.separator + ".." + File.separator + "updates");
    vLoc.add(".");

    File   fFolder = null;

    Enumeration eFiles      = vLoc.elements();
    String      sThisFile   = null;
    int         iFileCount  = 0;
    String      sFolderName = "";
    String      sPatchPath  = null;
    File        fFile       = null;
    String      sControllerFile = "";
    boolean     bLang = false;

    // Patch installs try patchControl first; language packs and every other install type try
    // langControl first.
    if (installConfig.getInstallType().equals("docushare_lang_pack")) {
      bLang = true;
      sControllerFile = "manifest/langControl.properties";
    } else if (installConfig.getInstallType().equals("docushare_patch")) {
      bLang = false;
      sControllerFile = "manifest/patchControl.properties";
    } else {
      bLang = true;
      sControllerFile = "manifest/langControl.properties";
    } 

    while (eFiles.hasMoreElements()) {
      sFolderName = (String) eFiles.nextElement();

      fFolder = new File(sFolderName);

      // Missing folders are skipped, and only regular files whose name ends in .jar, in any letter
      // case, are examined.
      if (fFolder.exists() && fFolder.isDirectory()) {
	String sFiles[] = fFolder.list();
	for (int i = 0; i < sFiles.length; i++) {
	  sPatchPath = sFolderName + File.separator + sFiles[i];
	  fFile      = new File(sPatchPath);
	  String sLowercase = sPatchPath.toLowerCase();
	  boolean bJar = sLowercase.endsWith(".jar");
	  if (!fFile.isDirectory() && bJar) { 
	    try {            
	      pei = new PatchEngineImpl(sPatchPath, 
		sControllerFile, installConfig.getHomeDir(),installConfig.getTempDir());
	      // The first branch holds exactly when the first controller was patchControl, so the
	      // retry uses langControl; the second branch covers the langControl case and retries with
	      // patchControl. Example: a language jar in a patch install fails with patchControl and
	      // is reopened with langControl.
	      if (pei != null && !pei.isValid() && (
		      installConfig.getInstallType().equals("docushare_patch") 
		    || sControllerFile.equalsIgnoreCase("manifest/patchControl.properties"))) {
		  pei = new PatchEngineImpl(sPatchPath, 
		          "manifest/langControl.properties", installConfig.getHomeDir(), installConfig.getTempDir());
	      } else if (pei != null && !pei.isValid() && (
		           installConfig.getInstallType().equals("docushare_lang_pack")
		        || sControllerFile.equalsIgnoreCase("manifest/langControl.properties"))) {
	          pei = new PatchEngineImpl(sPatchPath, 
	                  "manifest/patchControl.properties",
	                  installConfig.getHomeDir(),
	                  installConfig.getTempDir());
	      }
	    } catch (IOException ioe) {
		// A jar that cannot be read is skipped rather than ending the scan.
		pei = null;
	    }

	    // Only valid engines count; a jar still invalid after both tries, or one that threw,
	    // leaves the flags untouched.
	    if (pei != null && pei.isValid()) {
              if (_bDebug) logMessage("DSDestinationPanel5.doRequiredCheck Patch       : >" + sPatchPath + "<");
              if (_bDebug) logMessage("DSDestinationPanel5.doRequiredCheck .NET check  : >" + pei.requireDOTNETChecking() + "<");
              if (pei.requireDOTNETChecking()) {
                needDOTNETCheck = true;
                // ANDing makes the result sticky: jars that meet, fail, then meet the requirement
                // leave it false.
                hasDONTNETVersion = hasDONTNETVersion && pei.hasRequiredDOTNETVersion();
                // While the flag is false, every requiring jar overwrites the target, so after the
                // first failure the message shows the version of the last requiring jar scanned.
                if (!hasDONTNETVersion) targetDOTNETVersion = pei.getDOTNETVersionRequired();
                if (_bDebug) logMessage("DSDestinationPanel5.doRequiredCheck hasDONTNETVersion     : >" + hasDONTNETVersion + "<");
                if (_bDebug) logMessage("DSDestinationPanel5.doRequiredCheck targetDOTNETVersion   : >" + targetDOTNETVersion + "<");
	      } 
            }
          }
        }
      }
    }
    return hasDONTNETVersion;
  }



//
//
//
  public boolean queryExit(WizardBeanEvent wizardbeanevent) {
    if (_bDebug) logMessage("DSDestinationPanel5.queryExit: start");
    System.setProperty("docushare.install.maintenance","false");
    boolean returnVal = true;
    System.setProperty("docushare.upgrade","false");
    InstallConfig installConfig = InstallConfig.getConfig();
    String sHomeDir = installConfig.getHomeDir();

    // A home directory containing any space is refused: console mode uses a TTY prompt and other
    // modes a modal dialog, each with a single Ok option.
    if (sHomeDir.indexOf(" ") != -1) { 
      String[] options = {"Ok"};
      if (installConfig.getConsole()) { 
        TTYDisplay display = new TTYDisplay();
        TTYPrompt prompt = new TTYPrompt();
        prompt.setOptions(options);
        prompt.setDefaultValue("Ok");
        prompt.setIgnoreCase(true);
        prompt.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, notIncludeSpace)"));
        display.prompt(prompt);
      } else {
        new MessageDialog(new Frame(), getWizard()
            .getServices().resolveString(
            "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, notIncludeSpace)"),
            getWizard().getServices().resolveString(
            "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"),
            options).setVisible(true);
      } 
      return false;
    } 

    // Marker files under the home directory: bin/python (python.exe on Windows) triggers the
    // containsDocushare2x refusal, the amber directory marks an existing install, and
    // lib/upgrader.jar an upgrade-only one; dsftp.jar is only logged.
    File fDS2 = null;
    if (installConfig.isWindows()) {
      fDS2 = new File(sHomeDir + File.separator + "bin" + File.separator + "python.exe");
    } else {
      fDS2 = new File(sHomeDir + File.separator + "bin" + File.separator + "python");
    }   
    File fDS3 = new File(sHomeDir + File.separator + "amber");
    File fUpgrader = new File(sHomeDir + File.separator + "lib" + File.separator + "upgrader.jar");
    File fScan = new File(sHomeDir + File.separator + "lib" + File.separator + "dsftp.jar");

    if (_bDebug) logMessage("DSDestinationPanel5.queryExit: DS22 >" + fDS2.getAbsolutePath() + "< exists >" + (new Boolean(fDS2.exists())).toString() + "<");
    if (_bDebug) logMessage("DSDestinationPanel5.queryExit: amber >" + fDS3.getAbsolutePath() + "< exists >" + (new Boolean(fDS3.exists())).toString() + "<");
    if (_bDebug) logMessage("DSDestinationPanel5.queryExit: upgrader >" + fUpgrader.getAbsolutePath() + "< exists >" + (new Boolean(fUpgrader.exists())).toString() + "<");
    if (_bDebug) logMessage("DSDestinationPanel5.queryExit: scan >" + fScan.getAbsolutePath() + "< exists >" + (new Boolean(fScan.exists())).toString() + "<");
    if (_bDebug) logMessage("DSDestinationPanel5.queryExit: server install >" + (new Boolean(installConfig.getServerInstall())).toString() + "<");

    // For a server install, the bin marker refuses the location; upgrader.jar without amber
    // refuses it unless this is a patch install; otherwise amber or upgrader.jar switches
    // maintenance mode on.
    if (installConfig.getServerInstall()) {
      if (fDS2.exists()) {
        String[] options = {"Ok"};
        if (installConfig.getConsole()) {
          TTYDisplay display = new TTYDisplay(); 
          TTYPrompt prompt = new TTYPrompt();
          prompt.setOptions(options);
          prompt.setDefaultValue("Ok");
          prompt.setIgnoreCase(true);
          prompt.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsDocushare2x)"));
          display.prompt(prompt);
        } else {
          new MessageDialog(new Frame(), getWizard().getServices()
                .resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsDocushare2x)"),
	        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"),
                options).setVisible(true);
        } 
        return false;

      } else if (fUpgrader.exists() && !fDS3.exists() && !installConfig.getPatchInstall()) {
        String[] options = {"Ok"};
        if (installConfig.getConsole()) {
          TTYDisplay display = new TTYDisplay();
          TTYPrompt prompt = new TTYPrompt();
          prompt.setOptions(options);
          prompt.setDefaultValue("Ok");
          prompt.setIgnoreCase(true);
          prompt.setText(getWizard().getServices().resolveString(
            "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsUpgradeOnlyInstall)"));
          display.prompt(prompt);
        } else {
          new MessageDialog(new Frame(), getWizard().getServices()
                .resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsUpgradeOnlyInstall)"),
                getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"),
                options).setVisible(true);
	} 
	return false;

      } else {
        if (fDS3.exists()) {
          // This panel only ever sets docushare.upgrade to false; only the maintenance flag is
          // raised here.
          System.setProperty("docushare.install.maintenance","true");
	} else if (fUpgrader.exists()) {
          System.setProperty("docushare.install.maintenance","true");
        }

        // When the uninstaller cannot be prepared, the user is told to rename _uninst to
        // _uninst.bak and the wizard ends with code 1.
        if (!cleanUpUninstaller(fDS3, installConfig)) {

	  String sUninst = installConfig.getHomeDir() + File.separator + "_uninst";
          String sBakUninst = sUninst + ".bak";

	  String[] options = {"Ok"};
	  if (installConfig.getConsole()) {
	    TTYDisplay display = new TTYDisplay();
	    TTYPrompt prompt = new TTYPrompt();
            prompt.setOptions(options);
	    prompt.setDefaultValue("Ok");
	    prompt.setIgnoreCase(true);
	    prompt.setText(getWizard().getServices().resolveString(
	      "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSDestinationPanel5.renameUninst,"
              + sUninst + "," + sBakUninst + ")"));
	    display.prompt(prompt);
	  } else {
	    new MessageDialog(new Frame(), getWizard().getServices()
                    .resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSDestinationPanel5.renameUninst,"
                    + sUninst + "," + sBakUninst + ")"),
	            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"),
	            options).setVisible(true);
	  } 

	  // The wizard is told to end, and the exit query still returns false.
	  wizardbeanevent.getWizard().exit(1);

	  return false;
        } 
      } 

    } else if (installConfig.getLanguageInstall() || installConfig.getPatchInstall()) {
      if (!fDS3.exists()) {
        String[] options = {"Ok"};
        if (installConfig.getConsole()) {
          TTYDisplay display = new TTYDisplay();
	  TTYPrompt prompt = new TTYPrompt();
	  prompt.setOptions(options);
	  prompt.setDefaultValue("Ok");
	  prompt.setIgnoreCase(true);
	  prompt.setText(getWizard().getServices().resolveString(
		    "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, locNotContainDocushare)"));
	  display.prompt(prompt);
        } else {
          new MessageDialog(new Frame(), getWizard().getServices()
	        .resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, locNotContainDocushare)"),
		getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"),
		options).setVisible(true);
	} 
	return false;
      } 
    } 

    // The product tree gets the new location only after validateDestination accepts it; a failed
    // validation returns false and keeps the user on the panel.
    if (sHomeDir != null) {
      returnVal = validateDestination();
      // don't do this if not validated
      if (returnVal) updateProductTree();
    }

    String sMaintenance = System.getProperty("docushare.install.maintenance");
    if (_bDebug) logMessage("DSDestinationPanel5.queryExit: sMaintenance >" + sMaintenance + "<");

    // The DOTNET scan runs on each exit that passes the checks above, and its result does not
    // affect the return value.
    doRequiredCheck();

    return returnVal;
  }


  /**
   * Moves oldPath to newPath only when oldPath is a directory. A missing source is logged and
   * still reports true; false means the file service threw.
   */
  protected boolean renameDir(String oldPath, String newPath, FileService fs) {
    try {
      if (_bDebug) logMessage("DSDestinationPanel5.renameDir: " + oldPath);
      boolean isDir = fs.isDirectory(oldPath);
      if (isDir) {
        if (_bDebug) logMessage("DSDestinationPanel5.renameDir: rename " + oldPath + " to " + newPath);
        fs.moveFile(oldPath, newPath, true);
      } else {
        if (_bDebug) logMessage("DSDestinationPanel5.renameDir: " + oldPath + " does not exist");
      }
    } catch(Exception e) {
      if (_bDebug) logMessage("DSDestinationPanel5.renameDir: caught Exception " + e.getMessage());
      return false;
    }
    return true;
  }


  /**
   * Deletes a directory through the file service. A result of 1 is logged as deferred and 0 as
   * success, and neither changes the boolean: true covers deleted, deferred and absent
   * directories, and false only an exception.
   */
  protected boolean deleteDir(String _sDir, FileService fs) {
    try {
      if (_bDebug) logMessage("DSDestinationPanel5.deleteDir: " + _sDir);
      boolean isDir = fs.isDirectory(_sDir);
      if (isDir) {
        if (_bDebug) logMessage("DSDestinationPanel5.deleteDir: delete " + _sDir);
        int i = fs.deleteDirectory(_sDir,false,true); 
        if (_bDebug) logMessage("DSDestinationPanel5.deleteDir: delete returned " + i);
        if (i==1 && _bDebug) logMessage("DSDestinationPanel5.deleteDir: which is DEFERRED");
        if (i==0 && _bDebug) logMessage("DSDestinationPanel5.deleteDir: which is SUCCESS");
      } else {
        if (_bDebug) logMessage("DSDestinationPanel5.deleteDir: " + _sDir + " does not exist");
      }
    } catch(Exception e) {
      if (_bDebug) logMessage("DSDestinationPanel5.deleteDir: caught Exception " + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Same contract as deleteDir for a single regular file; the local isDir holds the isFile result.
   */
  protected boolean deleteFile(String _sDir, FileService fs) {
    try {
      if (_bDebug) logMessage("DSDestinationPanel5.deleteFile: " + _sDir);
      boolean isDir = fs.isFile(_sDir);
      if (isDir) {
        if (_bDebug) logMessage("DSDestinationPanel5.deleteFile: delete " + _sDir);
        int i = fs.deleteFile(_sDir); 
        if (_bDebug) logMessage("DSDestinationPanel5.deleteFile: delete returned " + i);
        if (i==1 && _bDebug) logMessage("DSDestinationPanel5.deleteFile: which is DEFERRED");
        if (i==0 && _bDebug) logMessage("DSDestinationPanel5.deleteFile: which is SUCCESS");
      } else {
        if (_bDebug) logMessage("DSDestinationPanel5.deleteFile: " + _sDir + " does not exist");
      }
    } catch(Exception e) {
      if (_bDebug) logMessage("DSDestinationPanel5.deleteFile: caught Exception " + e.getMessage());
      return false;
    }
    return true;
  }


//
//
//
  public void exited(WizardBeanEvent wizardbeanevent) {

    if (_bDebug) logMessage("DSDestinationPanel5.exited: has_target_license = " + hasDONTNETVersion);
    if (_bDebug) logMessage("DSDestinationPanel5.exited: needLicenseCheck = " + needDOTNETCheck);

    if (!hasDONTNETVersion && needDOTNETCheck) {
      // The cast requires the event to be a WizardBeanExitEvent whenever this branch is reached.
      if (((WizardBeanExitEvent) wizardbeanevent).getExitValue() == 0) {

        String[] options = {"Close"};

        // This uses the inherited _bConsole flag, while queryExit asks InstallConfig; the prompt's
        // answer is only logged.
        if (_bConsole) {
          TTYDisplay display = new TTYDisplay();
          String sReturn = display.prompt(
            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DOTNET.Required, " 
                     + targetDOTNETVersion + ")"), "Close",
            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DOTNET.Required, " 
                     + targetDOTNETVersion + ")")
           );
           if (_bDebug) logMessage("DSDestinationPanel5.exited: sReturn = "+ sReturn);

        } else {
          new MessageDialog(new Frame(), getWizard().getServices()
	        .resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DOTNET.Required, "
                + targetDOTNETVersion + ")"),
		getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installationError)"),
		options).setVisible(true);
        }    
        wizardbeanevent.getWizard().exit(1);
      }
    } else {
      updateProductTree();
    }
  }


//
//
//
  private boolean validateDestination() {

    // make sure user didn't leave field empty
    if (StringUtils.isWhitespace(destination)) {
      showLocalizedErrorMsg("com.installshield.product.i18n.ProductResources",
                            "DestinationPanel.destinationDirectory",
                            "DestinationPanel.specifyDirectory");
      return false;
    }
    
    // make sure user doesn't try a drive root for destination
    File testFile = new File(destination);
    // java.io.File reports no parent for a root such as C:\ or /, and also for a bare relative
    // name such as ds, so both are refused here.
    if(testFile.getParentFile() == null) {
      try {
        String title   = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSDestinationPanel.driveRootDestinationErrorTitle)");
        String message = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSDestinationPanel.driveRootDestinationErrorMsg)");
        getWizard().getServices().displayUserMessage(title,message,4);
        return false;
      } catch (Exception e) {
        // A failure while showing the message becomes an unchecked Error, which stops the caller
        // instead of returning.
        throw new Error();
      }  
    }
    
    try {
      FileService fs = (FileService)getService("fileService");
      fs.validateFileName(destination);

      if (isDirectoryWritable(fs, destination)) {
        return true;
      } else {
        showLocalizedErrorMsg("com.installshield.product.i18n.ProductResources",
                              "DestinationPanel.destinationDirectory",
                              "notWritable",
                              new String[] {destination});
        return false;
      }
    } catch (ServiceException exc) {
      // A ServiceException from getting the file service or from validateFileName is shown with
      // its own message.
      showErrorMsg(LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
                                                   "DestinationPanel.destinationDirectory"),
                   exc.getMessage());
      return false;
    }
  }


//
//
//
  private void showErrorMsg(String title,String msg) {
    // Shows a title and message that are already resolved; any display failure is rethrown as
    // Error.
    try {
      getWizard().getServices().displayUserMessage(title,msg,4);
    } catch (Exception e) {
      throw new Error();
    }
  }


//
//
//
  private void showLocalizedErrorMsg(String resourceBundle,String titleKey,String msgKey) {
    // Resolves both keys from the named bundle before display; a resolution or display failure
    // becomes Error.
    try {
      String title   = LocalizedStringResolver.resolve(resourceBundle, titleKey);
      String message = LocalizedStringResolver.resolve(resourceBundle, msgKey);
      getWizard().getServices().displayUserMessage(title,message,4);
    } catch (Exception e) {
      throw new Error();
    }
  }


//
//
//
  private void showLocalizedErrorMsg(String resourceBundle,String titleKey,String msgKey, String args[]) {
    // Same as the three-argument form, but passes args to the resolver for the message, as
    // validateDestination does with the path for notWritable.
    try {
      String title   = LocalizedStringResolver.resolve(resourceBundle, titleKey);
      String message = LocalizedStringResolver.resolve(resourceBundle, msgKey, args);
      getWizard().getServices().displayUserMessage(title,message,4);
    } catch (Exception e) {
      throw new Error();
    }
  }

//
//
//
  private void updateProductTree() {
    // Writes destination, passed through resolveString, into the root bean's installLocation; a
    // service failure is only logged, so the tree keeps its old value.
    try {
      // set install location
      ProductService ps = (ProductService)getService("productService");
      ps.setProductBeanProperty(productURL,
                                null,
                                "installLocation",
                                resolveString(destination));
    } catch (ServiceException se) {
      logEvent(this,"err",se);
    }
  }

//
//
//
  public void execute(WizardBeanEvent wizardbeanevent) {
	// The superclass runs first. The UI class then decides the mode: AWT, Swing and console count
	// as interactive, and anything else is treated as silent.
	super.execute(wizardbeanevent);

    if (_bDebug) logMessage("DSDestinationPanel5.execute: start");
    boolean silent = false;

    InstallConfig installConfig = InstallConfig.getConfig();
    if (wizardbeanevent.getUserInterface() instanceof AWTWizardUI) {
      logMessage("DSDestinationPanel5.execute: AWT Mode!");

    } else if (wizardbeanevent.getUserInterface() instanceof SwingWizardUI) {
      logMessage("DSDestinationPanel5.execute: Swing Mode!");

    } else if (wizardbeanevent.getUserInterface() instanceof ConsoleWizardUI) {
      logMessage("DSDestinationPanel5.execute: Console Mode!");

    } else {
      silent = true;
      logMessage("DSDestinationPanel5.execute: Silent Mode!");
    } 

    // In a silent install no panel was shown, so the options-file value becomes home directory and
    // destination, and the queryExit checks repeat with results reported through wizard exit
    // calls.
    if (silent) {
      if (_bDebug) logMessage("DSDestinationPanel5.execute: update values for the silent install");

      if (_bDebug) logMessage("DSDestinationPanel5.execute: installLocation >" + installLocation + "<");
      installConfig.setHomeDir(installLocation);
      setDestination(installLocation);

      System.setProperty("docushare.install.maintenance","false");
      int i = 1;
      String sOS = null;
    
      if (_bDebug) logMessage("DSDestinationPanel5.execute: setting docushare.upgrade to false");
      System.setProperty("docushare.upgrade","false");
      String sHomeDir = installConfig.getHomeDir();

      if (sHomeDir.indexOf(" ") != -1) { 

        if (_bDebug) logMessage("DSDestinationPanel5.execute: Please do not include spaces in the DocuShare installation path");
        // With no dialog available, the message goes with exit code 4.
        wizardbeanevent.getWizard().exit(4, getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, notIncludeSpace)"));
      }

      File fDS2 = null;
      if (installConfig.isWindows()) {
        fDS2 = new File(sHomeDir + File.separator + "bin" + File.separator + "python.exe");
      } else {
        fDS2 = new File(sHomeDir + File.separator + "bin" + File.separator + "python");
      }   
      File fDS3 = new File(sHomeDir + File.separator + "amber");
      File fUpgrader = new File(sHomeDir + File.separator + "lib" + File.separator + "upgrader.jar");
      File fScan = new File(sHomeDir + File.separator + "lib" + File.separator + "dsftp.jar");

      if (_bDebug) logMessage("DSDestinationPanel5.execute: DS22 >" + fDS2.getAbsolutePath() + "< exists >" + (new Boolean(fDS2.exists())).toString() + "<");
      if (_bDebug) logMessage("DSDestinationPanel5.execute: amber >" + fDS3.getAbsolutePath() + "< exists >" + (new Boolean(fDS3.exists())).toString() + "<");
      if (_bDebug) logMessage("DSDestinationPanel5.execute: upgrader >" + fUpgrader.getAbsolutePath() + "< exists >" + (new Boolean(fUpgrader.exists())).toString() + "<");
      if (_bDebug) logMessage("DSDestinationPanel5.execute: scan >" + fScan.getAbsolutePath() + "< exists >" + (new Boolean(fScan.exists())).toString() + "<");
      if (_bDebug) logMessage("DSDestinationPanel5.execute: server install >" + (new Boolean(installConfig.getServerInstall())).toString() + "<");

      if (installConfig.getServerInstall()) { 
        if (fDS2.exists()) {
          if (_bDebug) logMessage("DSDestinationPanel5.execute: This location contains a DocuShare 2.x installation.  Please select another directory");
          wizardbeanevent.getWizard().exit(4, getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsDocushare2x)"));

        } else if (fUpgrader.exists() && !fDS3.exists() && !installConfig.getPatchInstall()) {
          if (_bDebug) logMessage("DSDestinationPanel5.execute: This location contains an upgrade only installation of DocuShare.  Please select another directory");
          wizardbeanevent.getWizard().exit(4, getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsUpgradeOnlyInstall)"));

        } else {
          if (fDS3.exists()) {
            System.setProperty("docushare.install.maintenance","true");
          } else if (fUpgrader.exists()) {
            System.setProperty("docushare.install.maintenance","true");
          }
        }

        // Runs after whichever of the three server branches above was taken.
        if (!cleanUpUninstaller(fDS3, installConfig)) {

          String sUninst = installConfig.getHomeDir() + File.separator + "_uninst";
          String sBakUninst = sUninst + ".bak";
          if (_bDebug) logMessage("DSDestinationPanel5.execute: DocuShare installer can't rename " + sUninst + " to " 
            + sBakUninst + " due to file locking. Please rename it before run DocuShare installer."); 
	  wizardbeanevent.getWizard().exit(4, getWizard().getServices().resolveString(
	    "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSDestinationPanel5.renameUninst,"
            + sUninst + "," + sBakUninst + ")"));

	  wizardbeanevent.getWizard().exit(1);

        }

      } else if (installConfig.getLanguageInstall() && !fDS3.exists()) {
          if (_bDebug) logMessage("DSDestinationPanel5.execute: This location does not contain an installation of DocuShare.  Please select a DocuShare install directory");
          wizardbeanevent.getWizard().exit(4, getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, locNotContainDocushare)"));
      }

      // As in queryExit, the tree is updated only after validation passes.
      if (sHomeDir != null) {
        boolean boolVal = validateDestination();
        if (boolVal) updateProductTree();
      }

      String sMaintenance = System.getProperty("docushare.install.maintenance");
      if (_bDebug) logMessage("DSDestinationPanel5.execute: sMaintenance >" + sMaintenance + "<");
    }

    // In every mode, absoluteInstallLocation is read and resolved, and the directory is created if
    // it is non-blank, does not exist and CREATE_DIR is "yes". Service errors are logged, not
    // thrown.
    try {
      String tempStr = "";
      ProductService ps = (ProductService)getService("productService");

      String productInstallLocation = (String) ps.getProductBeanProperty(productURL, null, "absoluteInstallLocation");
      if (_bDebug) logMessage("DSDestinationPanel5.execute: productInstallLocation >" + productInstallLocation +  "<");

      FileService fs = (FileService)getService("fileService");
      String resolvedDestination = "";

      if (productInstallLocation != null) {
        resolvedDestination = resolveString(productInstallLocation);
      }
      if (_bDebug) logMessage("DSDestinationPanel5.execute: resolvedDestination >" + resolvedDestination +  "<");
      boolean date = false;

      if (resolvedDestination.trim().length() > 0 && !resolvedDestination.equals("")) {
        if (_bDebug) logMessage("DSDestinationPanel5.execute: resolvedDestination create >" + resolvedDestination +  "<");
        boolean exists = fs.fileExists(resolvedDestination);

        if (!exists && getWizard().getServices().getValue(CREATE_DIR) != null
          && ((String) getWizard().getServices().getValue(CREATE_DIR)).equals(YES_RESPONSE))
        {
          fs.createDirectory(resolvedDestination);
        }
      }
    } catch (ServiceException e) {
      logEvent(this, "err", e);
    }

    if (_bDebug) logMessage("DSDestinationPanel5.execute:installLocation = >" + installConfig.getHomeDir() + "<");
    if (_bDebug) logMessage("DSDestinationPanel5.execute: end of line");
  }


//
//
//
  private boolean cleanUpUninstaller(File fDS3, InstallConfig installConfig) {

    if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: fDS3.exists()=" + fDS3.exists());

    if (fDS3.exists()) {
      FileService fs = null;

      if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: lets get the FileService service");
      if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: get DSCommonProperties");
      Properties properties = new Properties();
      boolean dsCommonFound = false;
      String version = "06.00.00"; //if we can't read the dsCommon.properties we get the init string

      try {
        // A missing or unreadable properties file is ignored by the empty catch below.
        properties.load(new FileInputStream(installConfig.getHomeDir() + File.separator + "config" + File.separator + "DSCommon.properties"));
        version = properties.getProperty("version");
        if (version != null) {
          version = version.substring(0,8);
        }
      } catch (IOException e) {
      }

      Object o = null;
      try {
        // Failing to get the file service skips both the _jvm deletion and the launcher patch.
        fs = (FileService)getService("fileService");
        if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: got the FileService service");
        String sFiles = "";
        
        sFiles = installConfig.getHomeDir() + File.separator + "_jvm";
        if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: delete " + sFiles);
        boolean i =  deleteDir(sFiles,fs);
        if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: delete " + sFiles + " returned " + i);

        sFiles = "";
        // Windows patches doc_uninstall.exe, Linux patches doc_uninstall, and any other OS patches
        // doc_uninstall through modJdk16To18Sol.
        if (installConfig.isWindows()) {
          sFiles = installConfig.getHomeDir() + File.separator + "_uninst" + File.separator + "doc_uninstall.exe";
          boolean returnValue = modJdk16To18Win(sFiles);
           if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: patch Win " + sFiles + " returned " + returnValue);
        } else if (installConfig.isLinux()) {
          sFiles = installConfig.getHomeDir() + File.separator + "_uninst" + File.separator + "doc_uninstall";
          boolean returnValue = modJdk16To18Lin(sFiles);
           if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: patch Linux " + sFiles + " returned " + returnValue);
        } else {
          sFiles = installConfig.getHomeDir() + File.separator + "_uninst" + File.separator + "doc_uninstall";
          boolean returnValue = modJdk16To18Sol(sFiles);
          if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: patch Solaris " + sFiles + " returned " + returnValue);
        }

        // The value logged here is the _jvm deletion result, not the patch result.
        if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: patch " + sFiles + " returned " + i);

      } catch (ServiceException e) {
          if (_bDebug) logMessage("DSDestinationPanel5.cleanUpUninstaller: failed to get the FileService service - caught ServiceException"); 
      }
    }
    return true;
  }


//
//
//
  public void build(WizardBuilderSupport wizardbuildersupport) {
    // Build-time bundling declares the product and file services as required and adds
    // InstallConfig, TomcatConfig, the ProductResources bundle and an inner class of
    // DestinationPanelSwingImpl to the installer; an IOException is only logged.
    super.build(wizardbuildersupport);
    try {
      wizardbuildersupport.putRequiredService("productService");
      wizardbuildersupport.logEvent(this, "msg1", "bundled InstallConfig for DSDestinationPanel");
      wizardbuildersupport.putRequiredService("fileService");
      wizardbuildersupport.logEvent(this,"msg1","bundled InstallConfig for DSDestinationPanel");
      wizardbuildersupport.putClass(InstallConfig.class.getName());
      wizardbuildersupport.logEvent(this,"msg1","bundled InstallConfig for DSDestinationPanel");
      wizardbuildersupport.putClass(TomcatConfig.class.getName());
      wizardbuildersupport.logEvent(this,"msg1","bundled TomcatConfig for DSDestinationPanel");

      wizardbuildersupport.putResourceBundles("com.installshield.product.i18n.ProductResources");
      wizardbuildersupport.putClass("com.installshield.product.wizardbeans.DestinationPanelSwingImpl$1");
    } catch (java.io.IOException ioe) {
      wizardbuildersupport.logEvent(this, "err", ioe);
    }
  }

//
// Returns true if the directory does not exist and can be successfully
// created or if the directory exists and its writable.
//
  private boolean isDirectoryWritable(FileService fs, String filePath) {
    // Example: with /opt existing and /opt/ds/app requested, the walk pushes /opt/ds/app then
    // /opt/ds, creation pops /opt/ds then /opt/ds/app, and deletion removes /opt/ds/app before
    // /opt/ds. Any exception, including the read-only IOException, is logged as a warning and
    // yields false.
    try {
      if(fs.fileExists(filePath)) {
        if(!fs.isDirectoryWritable(filePath)) {
          throw new IOException("Directory exists and its read-only");
        }
      } else {
        //
        // Create the missing directories from the top down, then remove
        // them again in reverse order.
        //
        Stack stack = new Stack();
        String currentPath = filePath;
        // The walk stops at the first existing ancestor, or when getParent returns null.
        while(currentPath != null && !fs.fileExists(currentPath)) {
          stack.push(currentPath);
          currentPath = fs.getParent(currentPath);
        }

        Vector createList = new Vector();
        while(!stack.isEmpty()) {
          currentPath = (String)stack.pop();
          fs.createDirectory(currentPath);
          createList.addElement(currentPath);
        }
        for(int i = createList.size() - 1; i >= 0; i--) {
          fs.deleteDirectory((String)createList.elementAt(i));
        }
      }
      return true;
    } catch(Exception e) {
      logEvent(this, "wrn", e.getMessage());
      return false;
    }
  }



  /**
   * Older template form: a -P installLocation entry with a localized title and doc text. Format 1
   * writes the placeholder, and other formats write the product location in double quotes, e.g. -P
   * installLocation="/opt/ds".
   */
  public OptionsTemplateEntry[] getOptionsTemplateEntriesOld(int nFileFormat){
    String docSetting = "-P installLocation=";
    String shortDesc = resolveString("$P(displayName)");

    shortDesc = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
      "DestinationPanel.ote1Title", new String[] { shortDesc });

    String longDesc = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
      "DestinationPanel.ote1Doc");

    if (nFileFormat == 1)
        docSetting += getOptionsFileTemplateValueStr();
    else
        docSetting += ('"' + getProductInstallLocation() + '"');

    return new OptionsTemplateEntry[]
      { new OptionsTemplateEntry(shortDesc, longDesc, docSetting)
      };
  }





  /**
   * Reads the whole file into memory, finds the first occurrence of the marker with indexOf and
   * overwrites bytes from that offset one at a time. The replacement is longer than the marker, so
   * bytes after the marker are overwritten too. Returns false only when the file cannot be opened
   * or read.
   */
  public boolean modJdk16To18Lin(String fName)
  {
    try
    {
      File f =new File(fName);
      RandomAccessFile fp=new RandomAccessFile(f,"rw");
      // The buffer size is the file length cast to int, so the file must fit in a single array.
      byte dataByte[] = new byte[(int)f.length()];
      byte argetBytes[]  = String.valueOf("java.vendor=Sun...").getBytes(); 
      byte replaceBytes[] = null;
      if ( fp.read(dataByte) != -1 )
      {
        int offset = indexOf(dataByte,argetBytes); 
	
        replaceBytes = String.valueOf("java.vendor=Oracle...\njava.version=1.8...\n/:\nPATH_HINT:\n/usr/*[j][r][e]*1*6*").getBytes();

	for ( int i = 0; i < replaceBytes.length; i ++ )
        {
          fp.seek(offset+i);
          fp.write(replaceBytes[i]);
        }

      }
      else
	if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Lin: Abnormal: file ended!");
      fp.close();
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Lin: close the file. Operation success, return true");
      return true;
    }
    catch (FileNotFoundException e)
    {
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Lin: Unable to open file. Exception:" + e.getMessage());
      return false;
    }
    catch(IOException e1)
    {
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Lin: Error reading file. Exception:" + e1.getMessage());
      return false;
    }
  }

 
  /**
   * Same in-place scheme as modJdk16To18Lin, but marker and replacement are given as byte arrays,
   * and the replacement is written starting at the marker's first byte.
   */
  public boolean modJdk16To18Sol(String fName)
  {
    try
    {
      File f =new File(fName);
      RandomAccessFile fp=new RandomAccessFile(f,"rw");
      byte dataByte[] = new byte[(int)f.length()];
//"java.vendor=Sun..."
      byte argetBytes[]  = new byte[] {34,106,97,118,97,46,118,101,110,100,111,114,61,83,117,110,46,46,46,34};

      byte replaceBytes[] = null;
      if ( fp.read(dataByte) != -1 )
      {
        int offset = indexOf(dataByte,argetBytes); 
	
//java.vendor=Oracle ...\njava.version=1.8.0...
        replaceBytes = new byte[] {106,97,118,97,46,118,101,110,100,111,114,61,79,114,97,99,108,101,
           32,46,46,46,10,106,97,118,97,46,118,101,114,115,105,111,110,61,49,46,56,46,48,46,46,46};

	for ( int i = 0; i < replaceBytes.length; i ++ )
        {
          fp.seek(offset+i);
          fp.write(replaceBytes[i]);
        }

      }
      else
	if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Sol: Abnormal: file ended!");
      fp.close();
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Sol: close the file. Operation success, return true");
      return true;
    }
    catch (FileNotFoundException e)
    {
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Sol: Unable to open file. Exception:" + e.getMessage());
      return false;
    }
    catch(IOException e1)
    {
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Sol: Error reading file. Exception:" + e1.getMessage());
      return false;
    }
  }


  /**
   * Unlike the other two, this writes only selected bytes relative to the marker instead of a
   * contiguous run; the result is true whenever the file could be opened and read.
   */
  public boolean modJdk16To18Win(String fName)
  {
    try
    {
      File f =new File(fName);
      RandomAccessFile fp=new RandomAccessFile(f,"rw");
      byte argetBytes[] =new byte[] {  106,97,118,97,46,118,101,110,100,111,114,61,83,117,110,32,77,105,99,114,111,115,121,115,116,101,109,115 };
      byte dataByte[] = new byte[(int)f.length()];
      byte replaceBytes[] = null;
      if ( fp.read(dataByte) != -1 )
      {
        int offset = indexOf(dataByte,argetBytes); 

//        java.vendor=Oracle Corporation 
        replaceBytes = new byte[] { 79,114,97,99,108,101,32,67,114,112,111,114,97,116,105,56 }; 
//        java.version=1.8.x
        int [] offsets = new int[] { 12,13,14,15,16,17,18,19,21,22,23,24,25,26,27,50 }; 

        // replaceBytes[i] goes to the marker offset plus offsets[i], e.g. replaceBytes[0] at
        // offset+12 and replaceBytes[15] at offset+50; both arrays hold 16 entries, and when the
        // marker is absent the loop writes nothing.
        for ( int i = 0; offset != -1 && i < offsets.length; i++ )
        {
          fp.seek(offset + offsets[i]);
          fp.write(replaceBytes[i]);
        }

      }
      else
        if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Win: Abnormal: file ended!");
      fp.close();
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Win: close the file. Operation success, return true");
      return true;
    }
    catch (FileNotFoundException e)
    {
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Win: Unable to open file. Exception:" + e.getMessage());
      return false;
    }
    catch(IOException e1)
    {
      if (_bDebug) logMessage("DSDestinationPanel5.modJdk16To18Win: Error reading file. Exception:" + e1.getMessage());
      return false;
    }
  }




   /* Returns the index of the first occurrence of pattern in data, or -1 (Knuth-Morris-Pratt). */
   public static int indexOf(byte[] data,byte[] pattern) {

      // Runs in time linear in data plus pattern, because on a mismatch j falls back through the
      // failure table instead of rescanning data. pattern must hold at least one byte, since
      // pattern[0] is read. Example: data xabab with pattern abab completes at i=4 and returns
      // 4-4+1=1.
      int[] failure = computeFailure(pattern);

      int j = 0;
      // Empty data returns -1 before the pattern is touched.
      if (data.length == 0)
         return -1;

      for (int i = 0; i < data.length; i++) {
         // On a mismatch, keeps the longest matched prefix that is still valid instead of
         // restarting from zero.
         while (j > 0 && pattern[j] != data[i]) {
            j = failure[j - 1];
         }
         if (pattern[j] == data[i]) {
            j++;
         }
         // j has reached the full pattern length, so the match began pattern.length-1 bytes before
         // i.
         if (j == pattern.length) {
            return i - pattern.length + 1;
         }
      }
      return -1;
   }
	
	/**
	 * Computes the failure function using a boot-strapping process,
	 * where the pattern is matched against itself.
	 */
	private static int[] computeFailure(byte[] pattern) {
	   // failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
	   // suffix; for abab this gives [0,0,1,2].
	   int[] failure = new int[pattern.length];
		
	   int j = 0;
	   for (int i = 1; i < pattern.length; i++) {
	     // Same fallback as in indexOf, with the pattern matched against itself.
	     while (j > 0 && pattern[j] != pattern[i]) {
	        j = failure[j - 1];
	     }
	     if (pattern[j] == pattern[i]) {
	        j++;
	     }
	     failure[i] = j;
	   }
		
	   return failure;
	}


}
