/*
 * Determines at the start of an installer run what kind of run it is and what the machine already
 * has, and records the results in the InstallConfig object and in JVM system properties for later
 * steps. build bundles the helper classes and declares, by name, the services that execute later
 * fetches, choosing them by the OS of the building JVM. execute reads installer properties and the
 * current bean id, sets up logging, and loads license, release-note and welcome text. It also
 * checks admin rights, probes the registry or file system, picks 32- or 64-bit binaries and may
 * restore settings from an interrupted database install.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.database.designtime.ISSetupFileDef;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.wizardbeans.SetupTypePanel;
import com.installshield.util.FileUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.log.LogService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizardx.ui.TextDisplayComponent;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.common.impl.TomcatConfig;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wizard action that works mostly through members it does not declare itself: the _bDebug,
 * _bFileLog, _bConsole and _lsLogService fields and the logMessage, resolveString, getService,
 * getPassword, getWizard and getWizardTree helpers are inherited. The class keeps no fields of its
 * own, so every result of execute leaves through InstallConfig, system properties or wizard calls.
 */
public class AdminCheckAction extends DSAsynchronousWizardAction
{
    /**
    Perform required build time steps for the AdminCheckAction

    @param support  Contains the builder support for build time information
    gathering
    */
   @Override
   public void build(WizardBuilderSupport support)
   {
      // This is read from the JVM running the build, so the services declared below match the
      // builder's platform family. execute fetches securityService and win32RegistryService on
      // Windows and fileService elsewhere, and those names must stay in step with the ones
      // declared here.
      boolean             bWindows                = ( System.getProperty("os.name").startsWith("Windows") );
      try
      {

         // A log event follows each step, so the build log shows how far bundling got if a later
         // putClass or putRequiredService call throws.
         support.logEvent(this, "msg1",
            "build service for all platforms for AdminCheckAction");
         // Each putClass adds the named class to the built installer so that execute can create or
         // call it at run time. The list covers the helpers that execute touches directly, such as
         // PatchEngineImplWrapper, ProcessRunner, InstallConfig, TomcatConfig,
         // PropertyFileWrapper, MarketInfo and Market.
         support.putClass(PatchEngineImplWrapper.class.getName());
         support.logEvent(this, "msg1", 
            "bundled PatchEngineImplWrapper for AdminCheckAction");
         support.putClass(ProcessRunner.class.getName());
         support.logEvent(this, "msg1", 
            "bundled ProcessRunner for AdminCheckAction");
         support.putClass(InstallConfig.class.getName());
         support.logEvent(this, "msg1", 
            "bundled InstallConfig for AdminCheckAction");
         support.putClass(TomcatConfig.class.getName());
         support.logEvent(this, "msg1", "bundled TomcatConfig for AdminCheckAction");
         support.putClass(PropertyFileWrapper.class.getName());
         support.logEvent(this, "msg1", 
            "bundled PropertyFileWrapper for AdminCheckAction");
         support.putClass(TextDisplayComponent.class.getName());
         support.logEvent(this, "msg1", 
            "bundled TextDisplayComponent for AdminCheckAction");
         support.putClass(MarketInfo.class.getName());
         support.logEvent(this, "msg1", "bundled MarketInfo for AdminCheckAction");
         support.putClass(Market.class.getName());
         support.logEvent(this, "msg1", "bundled Market for AdminCheckAction");
         // now attach the logging service
         support.putRequiredService("logService");
         support.logEvent(this, "msg1", "added LogService for all platforms " +
            "for AdminCheckAction");
         if (bWindows == true)
         {
            support.logEvent(this, "msg1", 
               "build service for windows platform for AdminCheckAction");
            // now attach the security service
            support.putRequiredService("securityService");
            support.logEvent(this, "msg1", "added SecurityService for all platforms " +
               "for AdminCheckAction");
            // now attach the win 32 registry service
            support.putRequiredService("win32RegistryService");
            support.logEvent(this, "msg1", "added the Win32RegistryService service for AdminCheckAction");

         }
         else
         {
            support.logEvent(this, "msg1", 
               "build service for unix platforms for AdminCheckAction");
            // now attach the file service
            support.putRequiredService("fileService");
            support.logEvent(this, "msg1", "added the FileService service for AdminCheckAction");
         }
      }
      catch(IOException ioe)
      {
         // putClass and putRequiredService can throw IOException, and the first one thrown ends
         // the try. The classes and services after it are then neither bundled nor declared, and
         // the failure is only logged as an err event without stopping the build.
         support.logEvent(this, "err", ioe);
      }
   }

   /**
    Performs the execute steps for the AdminCheckAction.

    @param event A wizard bean event containing information about the wizard
    bean that initiated the event along with the event type and a ServiceSupport
    provider.
   */
   public void execute(WizardBeanEvent event)
   {
      // At most one of the three prefixes can match a given os.name, so at most one flag is true.
      // An OS name starting with none of Windows, Linux or Sun leaves all three false and takes
      // the non-Windows paths below.
      boolean             bWindows                = System.getProperty("os.name").startsWith("Windows");
      boolean             bLinux                  = System.getProperty("os.name").startsWith("Linux");
      boolean             bSolaris                = System.getProperty("os.name").startsWith("Sun");
      String              sOSVersion              = System.getProperty("os.version");
      String              sOSName                 = System.getProperty("os.name");
      String              sJVMVersion             = System.getProperty("java.version");
      // Each $P(...) string is resolved from the wizard's properties at run time.
      // sDebugCommandSwitch and sForceStdOut are later called without null checks, as is
      // sCleanupInstall when sInstallType is set, so those properties are expected to resolve to
      // strings.
      String              sDebugCommandSwitch     = resolveString("$P(docushareLog.docushareLog)");
      String              sForceStdOut            = resolveString("$P(docushareLog.forceStdOut)");
      String              sInstallType            = resolveString("$P(docushareLog.installType)");
      String              sSkipAdminCheck         = resolveString("$P(docushareLog.skipAdminCheck)");
      String              sCleanupInstall         = resolveString("$P(docushareLog.cleanUp)");
      String              sInstallerVersion       = resolveString("$P(docushareLog.docushareVersion)");
      String              sBeanName               = null;
      String              temp                    = null;

      // The three tests are independent ifs, so docushare.platform ends as win32, linux or solaris
      // for a matching OS and keeps any earlier value when none matches.
      if ( bWindows )
      {
         System.setProperty("docushare.platform", "win32");   
      }
      if ( bLinux )
      {
         System.setProperty("docushare.platform", "linux");   
      }
      if ( bSolaris )
      {
         System.setProperty("docushare.platform", "solaris");   
      }

      // Everything detected from here on is written into the InstallConfig returned by getConfig.
      // The OS facts go in first because later branches, such as the Unix architecture check
      // through isLinux and isSolaris, read them back from icConfig rather than from the local
      // flags.
      InstallConfig icConfig = InstallConfig.getConfig();
      icConfig.setIsWindows(bWindows);
      icConfig.setIsSolaris(bSolaris);
      icConfig.setIsLinux(bLinux);
      icConfig.setOSVersion(sOSVersion);
      icConfig.setOSName(sOSName);

      String sLogFilename  = null;
      // With no install type the whole block is skipped. The install-kind flags, amber style,
      // cleanup flag, installer version and skip-admin-check flag then keep whatever icConfig
      // held, and sLogFilename stays null.
      if (sInstallType != null)
      {
         // Prefix tests let one value set several flags. ds3, ds3cpx, ds3is and ds3smb all start
         // with ds3 and so all count as a server install, while only the exact value ds3smb turns
         // on the SMB flag. Each setter receives false when its prefix does not match, so a
         // previous true is cleared.
         icConfig.setServerInstall(sInstallType.startsWith("ds3"));
      
         icConfig.setLanguageInstall(sInstallType.startsWith("lang"));
         icConfig.setInstallMSDE(sInstallType.startsWith("msde"));
         icConfig.setInstallPGSQL(sInstallType.startsWith("pgsql"));

         icConfig.setInstallSQLExpress(sInstallType.startsWith("sqlexpress"));
         icConfig.setPatchInstall(sInstallType.startsWith("patch"));
         icConfig.setSMBInstall(sInstallType.equals("ds3smb"));
         // The amber style uses exact matches only. ds3 and ds3smb share one style, and ds3cpx and
         // ds3is each get their own. Any other type, including lang or patch values, leaves the
         // style unchanged.
         if (sInstallType.equals("ds3"))
         {
            icConfig.setAmberStyle("DocuShare");
         }
         if (sInstallType.equals("ds3cpx"))
         {
            icConfig.setAmberStyle("CPX");
         }
         if (sInstallType.equals("ds3smb"))
         {
            icConfig.setAmberStyle("DocuShare");
         }
         if (sInstallType.equals("ds3is"))
         {
            icConfig.setAmberStyle("ImageStore");
         }

         icConfig.setInstallerVersion(sInstallerVersion);
         // Lower-casing before startsWith makes the cleanup test case-insensitive and
         // prefix-based. TRUE and true both enable cleanup, as would trueX, while false, yes or an
         // empty string disable it.
         sCleanupInstall = sCleanupInstall.toLowerCase();
         icConfig.setCleanupInstall(sCleanupInstall.startsWith("true"));
         // The sparrow flag is switched on unconditionally whenever an install type is present.
         icConfig.setSparrowEnabled(true);
         // The log file name follows a fixed priority. Server or language installs use log.txt;
         // after that MSDE, SQL Express, PGSQL and the IIS bridge are tested in that order, and
         // anything else gets install_log.txt. For example, sInstallType pgsql sets only the PGSQL
         // flag and yields pgsql.txt. The IIS bridge flag is read here before this method sets it
         // for the acaiistool bean further down, so it reflects whatever icConfig already held.
         if ( ( icConfig.getServerInstall() == true ) || ( icConfig.getLanguageInstall() == true ) )
         {
            sLogFilename = "log.txt";
         }
         else
         {
            if (icConfig.getInstallMSDE() == true)
            {
               sLogFilename = "msde.txt";
            }
            else if (icConfig.getInstallSQLExpress() == true)
            {
               sLogFilename = "sqlexpress.txt";
            }
            else if (icConfig.getInstallPGSQL() == true)
            {
               sLogFilename = "pgsql.txt";
            }
            else if (icConfig.getIISBridgeInstall() == true)
            {
               sLogFilename = "iistool.txt";
            }
            else
            {
               sLogFilename = "install_log.txt";
            }
         }
         // Only the string true, in any case, skips the admin check. Null, empty or any other text
         // stores false, so when an install type is given the stored flag always reflects this
         // run.
         if ((sSkipAdminCheck != null ) && (sSkipAdminCheck.equalsIgnoreCase("true")))
         {
            icConfig.setSkipAdminCheck(true);
         }
         else
         {
            icConfig.setSkipAdminCheck(false);
         }
      }

      // The id of the wizard bean that triggered this action selects the run mode further down:
      // acainstall, acauninstall, acaiistool, acauniistool, acalangpack, acapatch, or anything
      // else as unknown.
      sBeanName = event.getWizard().getCurrentBean().getBeanId();
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: sBeanName =           >" + sBeanName + "<");

      // setup the action for mtool they are always overwrite and no backup
      icConfig.setOverWrite(true);
      // Overwrite on and backup off are applied for every run mode, before the mode is known.
      icConfig.setBackup(false);
      PatchEngineImplWrapper pew = new PatchEngineImplWrapper();
      pew.setIndex(1);
      new ProcessRunner();
      if (icConfig.getSMBInstall() == true)
      {
         new DSWizardPanel();
         new DSInstallSummaryDialog();
         new DSInstallSummaryDialogAWTImpl();
      }

      if (sDebugCommandSwitch.equalsIgnoreCase("false") == true)
      {
         icConfig.setDebug(true);
         _bDebug = true;
         System.setProperty("com.cymelia.docushare.debug", "true");
      }
      else
      {
         icConfig.setDebug(true);
         _bDebug = true;
         System.setProperty("com.cymelia.docushare.debug", "true");
      }

      if (_bDebug == true)
      {
         // When output is not forced to stdout, it goes to the file named by sLogFilename in the
         // installer temp directory. Any exception while fetching the log service or redirecting
         // it is swallowed. That leaves _bFileLog and the force-stdout flag untouched and logging
         // on its previous route.
         if (sForceStdOut.equalsIgnoreCase("false") == true)
         {
            try
            {
               _lsLogService = (LogService)getService("logService");
               String sLogName = icConfig.getTempDir() + File.separator + sLogFilename;
               try
               {
                   // A log left by an earlier run is deleted so that the file holds only this run.
                   // A failed delete is ignored, and setLogOutput is still pointed at the same
                   // path.
                   File oFile = new File(sLogName);
                   if (oFile.exists())
                   {
                      System.gc();
                      oFile.delete();
                   }
               }
               catch (Exception e)
               {
               }
               System.gc();
               _lsLogService.setLogOutput(sLogName);
               // Storing the log service in icConfig lets code that reads icConfig write to the
               // same file. _bFileLog records that logMessage output is now file based.
               icConfig.setLogService(_lsLogService);
               _bFileLog = true;
               icConfig.setForceStdOut(false);
            }
            catch (Exception e)
            {
            }
         }
         else
         {
            // Any forceStdOut value other than false, compared case-insensitively, keeps output on
            // standard out and clears the file-log flag.
            icConfig.setForceStdOut(true);
            _bFileLog = false;
         }
      }

      // Each diagnostic below is guarded by _bDebug and wraps values in > and <, so leading or
      // trailing spaces and empty strings are visible in the log.
      if (_bDebug == true)
         logMessage("*********** Begin of installation via AdminCheckAction processing ***********");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: sOSVersion =          >" + sOSVersion              + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: sOSName =             >" + sOSName                 + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: sDebugCommandSwitch = >" + sDebugCommandSwitch     + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: sForceStdOut =        >" + sForceStdOut            + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: sInstallType =        >" + sInstallType            + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: sCleanupInstall =     >" + sCleanupInstall         + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: sInstallerVersion =   >" + sInstallerVersion       + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: icConfig =            >" + icConfig                + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: server install =      >" + new Boolean(icConfig.getServerInstall()).toString() + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: lang install =        >" + new Boolean(icConfig.getLanguageInstall()).toString() + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: msde install =        >" + new Boolean(icConfig.getMSDE1Installed()).toString() + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: patch install =       >" + new Boolean(icConfig.getPatchInstall()).toString() + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: smb install =         >" + new Boolean(icConfig.getSMBInstall()).toString() + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: skip admin check  =   >" + new Boolean(icConfig.getSkipAdminCheck()).toString() + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: platform =            >" + icConfig.getPlatform()  + "<");
      if (_bDebug == true)
         logMessage("AdminCheckAction.execute: process platform bit lenght");
      if ( sInstallType == null )
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction.execute: sInstallType is null");
      }
      else
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction.execute: sInstallType =        >" + sInstallType      + "<");
      }

      // The bean id sets the install and uninstall flags and a descriptive install type.
      // acaiistool sets both flags true, along with setup IIS and IIS bridge install. acauniistool
      // sets uninstall and IIS bridge uninstall.
      if ( sBeanName.equals("acainstall") )
      {
         icConfig.setDocuShareInstall(true);
         icConfig.setDocuShareUninstall(false);
         if (_bDebug == true)
            logMessage("*********** Begin of installation of DocuShare ***********");
         if (_bDebug == true)
            logMessage("amber style " + icConfig.getAmberStyle());
         // For acainstall, the install type string comes from an exact match on sInstallType. A
         // value other than ds3, ds3cpx, ds3is or ds3smb leaves the install type as it was.
         if (sInstallType.equals("ds3"))
         {
            icConfig.setInstallType("docushare_install");
         }
         if (sInstallType.equals("ds3cpx"))
         {
            icConfig.setInstallType("docushare_cpx_install");
         }
         if (sInstallType.equals("ds3is"))
         {
            icConfig.setInstallType("image_store_install");
         }
         if (sInstallType.equals("ds3smb"))
         {
            icConfig.setInstallType("docushare_smb_install");
            icConfig.setSMBInstall(true);
         }
      }
      else if ( sBeanName.equals("acauninstall") )
      {
         icConfig.setDocuShareInstall(false);
         icConfig.setDocuShareUninstall(true);
         if (_bDebug == true)
            logMessage("*********** Begin of uninstallation of DocuShare ***********");
         icConfig.setInstallType("docushare_uninstall");
      }
      else if ( sBeanName.equals("acaiistool") )
      {
         icConfig.setDocuShareInstall(true);
         icConfig.setDocuShareUninstall(true);
         icConfig.setSetupIIS(true);
         icConfig.setIISBridgeInstall(true);
         if (_bDebug == true)
            logMessage("*********** Begin of install of DocuShare IIS Software Bridge ***********");
         icConfig.setInstallType("docushare_iis_install");
      }
      else if ( sBeanName.equals("acauniistool") )
      {
         icConfig.setDocuShareInstall(false);
         icConfig.setDocuShareUninstall(true);
         icConfig.setIISBridgeUninstall(true);
         if (_bDebug == true)
            logMessage("*********** Begin of uninstallation of DocuShare IIS Software Bridge ***********");
         icConfig.setInstallType("docushare_iis_remove");
      }
      else if ( sBeanName.equals("acalangpack")  )
      {
         icConfig.setDocuShareInstall(true);
         icConfig.setDocuShareUninstall(false);
         if (_bDebug == true)
            logMessage("*********** Begin of installation of langpack for DocuShare ***********");
         icConfig.setInstallType("docushare_lang_pack");
      }
      else if ( sBeanName.equals("acapatch")  )
      {
         icConfig.setDocuShareInstall(true);
         icConfig.setDocuShareUninstall(false);
         if (_bDebug == true)
            logMessage("*********** Begin of patch to DocuShare ***********");
         icConfig.setInstallType("docushare_patch");
      }
      else
      {
         if (_bDebug == true)
            logMessage("*********** Begin of <unknown> of DocuShare testing for the unknown ***********");
         // Ids not listed above record docushare_unknown and leave the install and uninstall flags
         // as they were. Like every mode except acainstall, they skip the market content loading
         // below but still run the admin and software detection.
         icConfig.setInstallType("docushare_unknown");
      }

      if (_bDebug == true)
         logMessage("*********** Bean Name " + sBeanName + " ***********");

      // The timestamp uses the default locale's date-time format, so its layout varies between
      // machines; it only goes to the log.
      Date actionDate = new Date();
      String sActionDate = DateFormat.getDateTimeInstance().format(actionDate);
      if (_bDebug == true)
         logMessage("*********** " + sActionDate  + " ***********");
      if (_bDebug == true)
         logMessage("*********** " + sJVMVersion  + " ***********");

      if (_bDebug == true)
         logMessage("AdminCheckAction: entered");
      if (_bDebug == true)
         logMessage("AdminCheckAction: got InstallConfig");
      if (_bDebug == true)
         logMessage("system debug = >" + sDebugCommandSwitch + "<");

      // ui is the WizardUI object that a wizard is currently using.  It can be any
      // WizardUI type (like AWTWizardUI, SingleInstanceWizardUI, etc.).  
      WizardUI ui = getWizard().getUI();

      // do a quick check for AWT UI or Console UI
      if (ui instanceof AWTWizardUI)
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction: running in AWT mode");
         // Exactly one of the three UI flags ends true: AWTWizardUI means AWT, ConsoleWizardUI
         // means console, and any other UI object, including null, is treated as silent.
         icConfig.setAWT(true);
         icConfig.setConsole(false);
         icConfig.setSilent(false);
      } 
      else if(ui instanceof ConsoleWizardUI)
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction: running in Console mode");
         icConfig.setAWT(false);
         icConfig.setConsole(true);
         icConfig.setSilent(false);
      }
      else
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction: running in Silent mode");
         icConfig.setAWT(false);
         icConfig.setConsole(false);
         icConfig.setSilent(true);

      } 

      // _bConsole is cached so the error paths below can choose between a TTY prompt and an AWT
      // MessageDialog.
      _bConsole = icConfig.getConsole();

      // Detection results are gathered in these locals and copied into icConfig only after the
      // platform-specific block. A probe that is skipped, fails or belongs to the other platform
      // therefore leaves its default false, 0 or null in icConfig.
      boolean             bUserAdmin              = false; // is the user a admin
      boolean             bIISInstalled           = false; // is IIS installed
      int                 iIISVersion             = 0;    // what version IIS
      boolean             bMSDE1Installed         = false; // is MSDE 1.0 installed
      boolean             bMSDE2Installed         = false; // is MSDE 2.x installed
      boolean             bSQLServer6Installed    = false; // SQLServer 6.x installed
      boolean             bSQLServer7Installed    = false; // SQLServer 7.x installed
      boolean             bSQLServer8Installed    = false; // SQLServer 8.x installed
      boolean             bSQLServer9Installed    = false; // SQLServer 9.x installed
      boolean             bDoc22Installed         = false;
      boolean             bPGSQL81Installed       = false;
      boolean             bPGSQL82Installed       = false;
      boolean             bPGSQL83Installed       = false;
      boolean             bPGSQL84Installed       = false;
      boolean             bPGSQL90Installed       = false;
      boolean             bNET2_Installed         = false;
      boolean             bNET3_Installed         = false;
      String              sSystemRoot             = null;
      String[]            sSQLInstances           = null;

      if (_bDebug == true)
         logMessage("AdminCheckAction: setting docushare.msde.continue to false");
      // These system properties are reset at the start of every run, so values set earlier in the
      // same JVM do not carry over. docushare.msde.continue becomes true again only on the MSDE
      // resume path near the end, and setMSDEContinueInstall(false) below keeps icConfig in step
      // with it.
      System.setProperty("docushare.msde.continue", "false");

      if (_bDebug == true)
         logMessage("AdminCheckAction: setting docushare.scan-only to false");
      System.setProperty("docushare.scan-only", "false");

      if (_bDebug == true)
         logMessage("AdminCheckAction: setting docushare.upgrade to false");
      System.setProperty("docushare.upgrade", "false");

      if (_bDebug == true)
         logMessage("AdminCheckAction: setting docushare.db2.screen to false");
      System.setProperty("docushare.db2.screen", "false");

      if (_bDebug == true)
         logMessage("AdminCheckAction: setting docushare.need.k2.info to true");
      System.setProperty("docushare.need.k2.info", "true");

      if (_bDebug == true)
         logMessage("AdminCheckAction: setting docushare.need.admin.info to true");
      System.setProperty("docushare.need.admin.info", "true");
      icConfig.setMSDEContinueInstall(false);
      // Outside Windows the IIS port is fixed at 80. On Windows it is not set here unless the MSDE
      // resume path below supplies one.
      if (bWindows == false)
      {
         icConfig.setIISPortNumber("80");
      }

      // Market, license, release-note and welcome content are loaded only for the acainstall bean.
      // Every other bean id leaves the EULA, release-note and welcome content in icConfig
      // untouched.
      if (sBeanName.equals("acainstall"))
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction: This is an install or upgrade so check for Market.xml " + sBeanName);
         // Market.xml is searched relative to the working directory in a fixed order: the
         // directory itself, then ./market, then ../../common/market. The first existing path wins
         // and testPath keeps it; when none exists, marketFile becomes null.
         String testPath = "Market.xml";
         File marketFile = new File(testPath);
         if ( marketFile.exists() == false )
         {
            testPath = "." + File.separator + "market" + File.separator + "Market.xml";
            marketFile = new File(testPath);
            if ( marketFile.exists() == false )
            {
               testPath = ".." + File.separator + ".." + File.separator + "common" + File.separator + "market" + File.separator + "Market.xml";
               marketFile = new File(testPath);
               if ( marketFile.exists() == false )
               {
                  // no market file in any of the known places
                  marketFile = null;
               }
            }
         }
         try 
         {
            // This first load only logs the active market and the EULA and readme names, and
            // nothing from it is stored. Any exception, such as from a malformed file, is logged
            // and ignored.
            if ( marketFile == null )
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: did not find a market file");
            }
            else
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: found a market file >" + testPath + "<");
               MarketInfo mi = MarketInfo.getMarketInfo(testPath);
               if (_bDebug == true)
                  logMessage("AdminCheckAction: active market is >" + mi.getActive() + "<");
               String sMarketEULA = mi.getMarket().getEULA();
               if (_bDebug == true)
                  logMessage("AdminCheckAction: eula >" + sMarketEULA +"<");
               String sMarketReadMe = mi.getMarket().getReadMe();
               if (_bDebug == true)
                  logMessage("AdminCheckAction: readme >" + sMarketReadMe + "<");               
            }
         }
         catch (Exception aex)
         {
              if (_bDebug == true)
                 logMessage("AdminCheckAction: caught an exception trying to load market file " + aex.getMessage());
         }

         // Get the default system locale
         String sLangDefault = Locale.getDefault().toString();
         String sEULA = "";
         String sReadMe = "";
         String sWelcomePage = "";

         try
         {
            // The values used below come from this no-argument getMarketInfo call, not from the
            // path found above. If it throws, sEULA, sReadMe and sWelcomePage stay empty and the
            // fallback names below take over. temp only carries the default language and locale
            // file into the log.
            MarketInfo mi = MarketInfo.getMarketInfo();
            if (_bDebug == true)
               logMessage("AdminCheckAction: got market info");
            Market ma = mi.getMarket();

            sEULA = ma.getEULA();
            if (_bDebug == true)
               logMessage("AdminCheckAction: got market EULA " + sEULA);

            sReadMe = ma.getReadMe();
            if (_bDebug == true)
               logMessage("AdminCheckAction: got market ReadMe " + sReadMe);

            sWelcomePage = ma.getWelcomePage();
            if (_bDebug == true)
               logMessage("AdminCheckAction: got market WelcomePage " + sWelcomePage);

            temp = ma.getDefaultLanguage();
            if (_bDebug == true)
               logMessage("AdminCheckAction: got market auto default language " + temp);

            temp = ma.getDefaultLocaleFile();
            if (_bDebug == true)
               logMessage("AdminCheckAction: got market auto default locale file " + temp);
         }
         catch (Exception mie)
         {
            // do nothing
         }

         // fall back to the standard file names
         if ( (sEULA == null) || (sEULA.length() <= 2 ) )
         {
            // Names that are null or at most two characters long are treated as absent and
            // replaced by the standard file names. For example, a market EULA name of ab becomes
            // License.html.
            sEULA = "License.html";
         }
         if ( (sReadMe == null) || (sReadMe.length() <= 2 ) )
         {
            sReadMe = "ReleaseNote.html";
         }
         if ( (sWelcomePage == null) || (sWelcomePage.length() <= 2 ) )
         {
            sWelcomePage = "Welcome.html";
         }

         // Locale.getDefault().toString() gives forms such as en, en_US or fr_FR, and only exactly
         // en, in any case, skips localisation, so en_US is localised too. The locale is inserted
         // before every .h or .H in a name: with fr_FR, License.html becomes License_fr_FR.html. A
         // name with .h at index 0 is left alone because indexOf must be above 0, and a name
         // containing .h twice gets the suffix twice.
         if (sLangDefault.equalsIgnoreCase("en") == false)
         {
            if (sEULA.indexOf(".h") > 0 )
            {
               sEULA = sEULA.replaceAll("\\.h", "_" + sLangDefault + "\\.h");
            }
            if (sEULA.indexOf(".H") > 0 )
            {
               sEULA = sEULA.replaceAll("\\.H", "_" + sLangDefault + "\\.H");
            }
            if (sReadMe.indexOf(".h") > 0 )
            {
               sReadMe = sReadMe.replaceAll("\\.h", "_" + sLangDefault + "\\.h");
            }
            if (sReadMe.indexOf(".H") > 0 )
            {
               sReadMe = sReadMe.replaceAll("\\.H", "_" + sLangDefault + "\\.H");
            }
            if (sWelcomePage.indexOf(".h") > 0 )
            {
               sWelcomePage = sWelcomePage.replaceAll("\\.h", "_" + sLangDefault + "\\.h");
            }
            if (sWelcomePage.indexOf(".H") > 0 )
            {
               sWelcomePage = sWelcomePage.replaceAll("\\.H", "_" + sLangDefault + "\\.H");
            }
         }

         // license
         File licenseFile = new File(sEULA);
         // The license path is tried as given first, then rebuilt from the locale in ./, ./market
         // and ../../common/market, all relative to the working directory. The rebuilt names
         // ignore any market-supplied name, so a custom EULA name is only honoured at its own
         // path. When all four miss, licenseFile is null and the built-in DefaultEULA setup file
         // is read instead.
         if (licenseFile.exists() == false)
         {
            sEULA = "." + File.separator +(sLangDefault.equalsIgnoreCase("en")?"License.html":"License_" + sLangDefault +".html");
            licenseFile = new File(sEULA);
            if (licenseFile.exists() == false)
            {
               sEULA = "." + File.separator + "market" + File.separator +(sLangDefault.equalsIgnoreCase("en")?"License.html":"License_" + sLangDefault +".html");
               licenseFile = new File(sEULA);
               if (licenseFile.exists() == false)
               {
                  sEULA = ".." + File.separator + ".." + File.separator + "common" + File.separator + "market" + File.separator +(sLangDefault.equalsIgnoreCase("en")?"License.html":"License_" + sLangDefault +".html");
                  licenseFile = new File(sEULA);
                  if (licenseFile.exists() == false)
                     licenseFile = null;
               }
            }
         }
         String licenseContent = "";
         if (licenseFile == null)
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: did not find external license file, use build in");  
            licenseContent = getDefaultContent("DefaultEULA");
         }
         else
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: found a external license file. It's location is " + licenseFile.getAbsolutePath());
            // External files are read as UTF-8 through their absolute path, and icConfig keeps the
            // resulting text, not the path.
            licenseContent = FileUtils.readTextFromFile(licenseFile.getAbsolutePath(), "UTF-8");
         }
         icConfig.setEULAContent(licenseContent);

         // release notes
         File readmeFile = new File(sReadMe);
         // Release notes follow the same four-step lookup as the license, using ReleaseNote names
         // and ending with the DefaultReleaseNote setup file.
         if (readmeFile.exists() == false)
         {
            sReadMe = "." + File.separator +(sLangDefault.equalsIgnoreCase("en")?"ReleaseNote.html":"ReleaseNote_" + sLangDefault +".html");
            readmeFile = new File(sReadMe);
            if (readmeFile.exists() == false)
            {
               sReadMe = "." + File.separator + "market" + File.separator +(sLangDefault.equalsIgnoreCase("en")?"ReleaseNote.html":"ReleaseNote_" + sLangDefault +".html");
               readmeFile = new File(sReadMe);
               if (readmeFile.exists() == false)
               {
                  sReadMe = ".." + File.separator + ".." + File.separator + "common" + File.separator + "market" + File.separator +(sLangDefault.equalsIgnoreCase("en")?"ReleaseNote.html":"ReleaseNote_" + sLangDefault +".html");
                  readmeFile = new File(sReadMe);
                  if (readmeFile.exists() == false)
                     readmeFile = null;
               }
            }
         }
         String releaseContent = "";
         if (readmeFile == null)
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: did not find external ReleaseNote file, use build in");
            releaseContent = getDefaultContent("DefaultReleaseNote");
         }
         else
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: found a external ReleaseNote file. It's location is " + readmeFile.getAbsolutePath());
            releaseContent = FileUtils.readTextFromFile(readmeFile.getAbsolutePath(), "UTF-8");
         }
         icConfig.setReleaseNotesContent(releaseContent);

         // welcome page
         File welcomeFile = new File(sWelcomePage);
         // The welcome page repeats the lookup once more and ends with the DefaultWelcomePage
         // setup file. getDefaultContent returns an empty string when that file is missing, so the
         // stored content can be empty.
         if (welcomeFile.exists() == false)
         {
            sWelcomePage = "." + File.separator +(sLangDefault.equalsIgnoreCase("en")?"Welcome.html":"Welcome_" + sLangDefault +".html");
            welcomeFile = new File(sWelcomePage);
            if (welcomeFile.exists() == false)
            {
               sWelcomePage = "." + File.separator + "market" + File.separator +(sLangDefault.equalsIgnoreCase("en")?"Welcome.html":"Welcome_" + sLangDefault +".html");
               welcomeFile = new File(sWelcomePage);
               if (welcomeFile.exists() == false)
               {
                  sWelcomePage = ".." + File.separator + ".." + File.separator + "common" + File.separator + "market" + File.separator +(sLangDefault.equalsIgnoreCase("en")?"Welcome.html":"Welcome_" + sLangDefault +".html");
                  welcomeFile = new File(sWelcomePage);
                  if (welcomeFile.exists() == false)
                     welcomeFile = null;
               }
            }
         }
         String welcomeContent = "";
         if (welcomeFile == null)
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: did not find external WelcomePage file, use build in");
            welcomeContent = getDefaultContent("DefaultWelcomePage");
         }
         else
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: found a external WelcomePage file. It's location is " + welcomeFile.getAbsolutePath());
            welcomeContent = FileUtils.readTextFromFile(welcomeFile.getAbsolutePath(), "UTF-8");
         }
         icConfig.setWelcomeContent(welcomeContent);
      }
      else
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction: This is not an install or upgrade so do not check for Market.xml " + sBeanName);
      }

      // On Windows, admin rights come from the security service and installed software from the
      // registry. The else branch further down instead derives admin status from write access to
      // /bin.
      if ( bWindows == true )
      {
         try
         {
            SecurityService ss = null;
            if (_bDebug == true)
               logMessage("AdminCheckAction: lets get SecurityService");
            ss = (SecurityService)getService("securityService");
            if (_bDebug == true)
               logMessage("AdminCheckAction: got the SecurityService");
            // isCurrentUserAdmin gives the admin answer directly, and it stays in bUserAdmin until
            // it is copied into icConfig after the platform block.
            bUserAdmin = ss.isCurrentUserAdmin();
            if (_bDebug == true)
               logMessage("AdminCheckAction: bUserAdmin = >" + new Boolean(bUserAdmin).toString());
         }
         catch(ServiceException se)
         {
            // If the security service cannot be obtained, the localized failGetSecurityService
            // text is shown on a TTY prompt in console mode or in a MessageDialog otherwise. The
            // wizard is then asked to exit with code 4 and that same text. Silent runs also take
            // the dialog branch, because only _bConsole is checked.
            if (_bDebug == true)
               logMessage("AdminCheckAction: failed to get the security service se = " + se.getMessage());
            if (_bConsole == true)
            {
               TTYDisplay ttyDisplay = new TTYDisplay();
               TTYPrompt  ttyPrompt = new TTYPrompt();
               ttyPrompt.setOptions(new String[] {"Close"});
               ttyPrompt.setDefaultValue("Close");
               ttyPrompt.setIgnoreCase(true);
               // $L(bundle, key) resolves a localized label from the DSInstallLabels resource
               // bundle through the wizard services.
               ttyPrompt.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetSecurityService)"));
               ttyDisplay.prompt(ttyPrompt);
            }
            else
            {
               Frame theFrame = new Frame();
               new MessageDialog(theFrame, getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetSecurityService)"),
                  getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installationError)"),
                  new String[] { "Close" } ).setVisible( true);
            }

            temp = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetSecurityService)");
            event.getWizard().exit(4, temp);
         }

         try
         {
            Win32RegistryService wrs = null;
            if (_bDebug == true)
               logMessage("AdminCheckAction: lets get Win32RegistryService");
            // The registry service is fetched by the name declared in build. Every key below is
            // probed with the same first argument 4, and each probe is a plain existence test or
            // value read whose result is kept in a local.
            wrs = (Win32RegistryService)getService("win32RegistryService");
            if (_bDebug == true)
               logMessage("AdminCheckAction: got Win32RegistryService");

            // first lets look for IIS
            if (_bDebug == true)
               logMessage("AdminCheckAction: first lets look for IIS");

            if (_bDebug == true)
               logMessage("AdminCheckAction: look for W3SVC key ");
            // IIS counts as installed only when three registry tests pass in turn: the W3SVC
            // service key exists, its Parameters subkey exists, and Parameters is not empty.
            // bIISInstalled is reused for each step. For the third test it briefly holds the
            // isKeyEmpty result, which is why a true there is turned into false.
            bIISInstalled = wrs.keyExists(4, "SYSTEM\\CurrentControlSet\\Services\\W3SVC");
            if (_bDebug == true)
               logMessage("AdminCheckAction: W3SVC key >" + bIISInstalled + "<");
            iIISVersion = 0;
            if ( bIISInstalled == true)
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: look for Parameters key ");
               bIISInstalled = wrs.keyExists(4, "SYSTEM\\CurrentControlSet\\Services\\W3SVC\\Parameters");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: Parameters key >" + bIISInstalled + "<");

               if ( bIISInstalled == true )
               {
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: any values under the Paramaters key?");
                  bIISInstalled = wrs.isKeyEmpty(4, "SYSTEM\\CurrentControlSet\\Services\\W3SVC\\Parameters");
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: key empty >" + bIISInstalled + "<");
                  // For example, with W3SVC and Parameters present but holding no values,
                  // isKeyEmpty returns true, bIISInstalled is forced false and no version is read.
                  // icConfig then keeps whatever IIS version it already had.
                  if ( bIISInstalled == true)
                  {
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: key empty is true so set IIS installed to false");
                     bIISInstalled = false;
                  }
                  else
                  {
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: key not empty to look for verison");
                     temp = "SYSTEM\\CurrentControlSet\\Services\\W3SVC\\Parameters";
                     try
                     {
                        if (_bDebug == true)
                           logMessage("AdminCheckAction: look for MajorVersion value");
                        // MajorVersion is read from Parameters, and bIISInstalled becomes true
                        // only after this read succeeds. If the value is missing and the read
                        // throws, IIS is reported as not installed, with version 0.
                        iIISVersion = wrs.get32BitValue(4, temp, "MajorVersion");
                        if (_bDebug == true)
                           logMessage("AdminCheckAction: MajorVersion value >" + iIISVersion + "<");
                        bIISInstalled = true;
                        if (_bDebug == true)
                           logMessage("AdminCheckAction: got IIS Version and it is " + iIISVersion);
                        // Only major versions 4 to 7 are stored as themselves. Any other number,
                        // for example 8 or 10, is stored as 0, which the summary log prints as
                        // UNKNOWN.
                        if ( iIISVersion == 4 )
                        {
                           icConfig.setIISVersion(4);
                        }
                        else if ( iIISVersion == 5 )
                        {
                           icConfig.setIISVersion(5);
                        }
                        else if ( iIISVersion == 6 )
                        {
                           icConfig.setIISVersion(6);
                        }
                        else if ( iIISVersion == 7 )
                        {
                           icConfig.setIISVersion(7);
                        }
                        else
                        {
                           icConfig.setIISVersion(0);
                        }
                     }
                     catch (Exception e)
                     {
                        if (_bDebug == true)
                           logMessage("AdminCheckAction: caught exception getting IIS Version - setting version to UNKNOWN");
                         // some value is not there to allow check 
                         iIISVersion = 0;
                         icConfig.setIISVersion(0);
                     }
                  }
               }
            }
            if (_bDebug == true)
               logMessage("AdminCheckAction: bIISInstalled = >" + bIISInstalled + "<");
            if (_bDebug == true)
               logMessage("AdminCheckAction: IIS Install Version = >" + icConfig.getIISVersion() + "<");
            if (_bDebug == true)
               logMessage("AdminCheckAction: Finished with IIS processing");

            // let's check if MSDE 1.0 is installed
            bMSDE1Installed = wrs.keyExists(4, "SOFTWARE\\Microsoft\\MSDE");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bMSDE1Installed = >" + new Boolean(bMSDE1Installed).toString() + "<");
            // Each PGSQL version is detected by its service key name alone. 8.1 to 8.3 use pgsql-
            // names and 8.4 and 9.0 use postgresql- names. 9.0 counts as installed when either its
            // x64 key or its plain key exists.
            bPGSQL81Installed = wrs.keyExists(4, "SOFTWARE\\PostgreSQL\\Services\\pgsql-8.1");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL81Installed = >" + new Boolean(bPGSQL81Installed).toString() + "<");
            bPGSQL82Installed = wrs.keyExists(4, "SOFTWARE\\PostgreSQL\\Services\\pgsql-8.2");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL82Installed = >" + new Boolean(bPGSQL82Installed).toString() + "<");
            bPGSQL83Installed = wrs.keyExists(4, "SOFTWARE\\PostgreSQL\\Services\\pgsql-8.3");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL83Installed = >" + new Boolean(bPGSQL83Installed).toString() + "<");
            bPGSQL84Installed = wrs.keyExists(4, "SOFTWARE\\PostgreSQL\\Services\\postgresql-8.4");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL84Installed = >" + new Boolean(bPGSQL84Installed).toString() + "<");
            boolean bPGSQL90B64 = wrs.keyExists(4, "SOFTWARE\\PostgreSQL\\Services\\postgresql-x64-9.0");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL90B64Installed = >" + new Boolean(bPGSQL90B64).toString() + "<");
            boolean bPGSQL90B32 = wrs.keyExists(4, "SOFTWARE\\PostgreSQL\\Services\\postgresql-9.0");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL90B32Installed = >" + new Boolean(bPGSQL90B32).toString() + "<"); 
            bPGSQL90Installed = bPGSQL90B64 || bPGSQL90B32;
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL90Installed = >" + new Boolean(bPGSQL90Installed).toString() + "<");   
            // SystemRoot is read only when the CurrentVersion key exists; otherwise null is
            // stored. It has to be read before the architecture test, because the SysWOW64
            // fallback below builds its path from it.
            boolean bWinNTKey = wrs.keyExists(4, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bWinNTKey = >" + new Boolean(bWinNTKey).toString() + "<");
            if ( bWinNTKey == true )
            {
               sSystemRoot = wrs.getStringValue(4, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "SystemRoot", true);
               if (_bDebug == true)
                  logMessage("AdminCheckAction: sSystemRoot = >" + sSystemRoot + "<");
            }
            icConfig.setWin32SystemRoot(sSystemRoot);

            if (_bDebug == true)
               logMessage("AdminCheckAction: lets find if 32 or 64 bit OS");
            if (_bDebug == true)
               logMessage("AdminCheckAction: Look for 64bit for IIS if needed");

            // 64-bit is decided first by a registry key test and, if that fails, by whether a
            // SysWOW64 directory exists under the system root. The result sets the IIS
            // architecture string and b64Bit, and the OS architecture choice below uses b64Bit.
            boolean b64Bit = wrs.keyExists(4, "SOFTWARE\\WOW6432Node ");
            if (_bDebug == true)
               logMessage("AdminCheckAction: b64Bit = >" + new Boolean(b64Bit).toString() + "<");
            if ( b64Bit == true )
            {
               icConfig.setIISArchitecture("64");
            }
            else
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: did not find the key, lets look a little deeper");
               // the 64bit sub system lives in SysWOW64 under the system root
               String sSysWow64 = sSystemRoot + File.separator + "SysWOW64";
               if (_bDebug == true)
                  logMessage("AdminCheckAction: lets check for >" + sSysWow64 + "<");
               if ( ( new File(sSysWow64).exists() ) == true )
               {
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: >" + sSysWow64 + "< exists lets go with 64bit");
                  icConfig.setIISArchitecture("64");
                  b64Bit = true;
               }
               else
               {
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: >" + sSysWow64 + "< does not exist lets go with 32bit");
                  icConfig.setIISArchitecture("32");
                  b64Bit = false;
               }

            }
            if (_bDebug == true)
               logMessage("AdminCheckAction: b64Bit >" + b64Bit + "< IIS Arch>" +icConfig.getIISArchitecture()+"<");

            if (_bDebug == true)
               logMessage("AdminCheckAction: first let's check if the customer wants to force 32bit");
            // The bit32Only property overrides detection: the value true, in any case, forces OS
            // architecture 32 even on a 64-bit machine, while IIS architecture keeps the detected
            // value. For example, a 64-bit machine with bit32Only TRUE gets OS architecture 32,
            // docushare.binary32 true and docushare.binary64 false, but IIS architecture 64. Each
            // branch here sets the two binary properties as a complementary pair.
            String sBit32Only = resolveString("$P(docushareLog.bit32Only)");
            if (_bDebug == true)
               logMessage("AdminCheckAction: sBit32Only >" + sBit32Only + "<");
            if (sBit32Only.equalsIgnoreCase("true"))
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: the customer really wants 32bit");
               icConfig.setOSArchitecture("32");
               System.setProperty("docushare.binary32", "true");
               System.setProperty("docushare.binary64", "false");
            }
            else
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: either the customer does not care or would like 64bit");
               if ( b64Bit == true )
               {
                  icConfig.setOSArchitecture("64");
                  System.setProperty("docushare.binary32", "false");
                  System.setProperty("docushare.binary64", "true");
               }
               else
               {
                  icConfig.setOSArchitecture("32");
                  System.setProperty("docushare.binary32", "true");
                  System.setProperty("docushare.binary64", "false");
               }
            }

            if (_bDebug == true)
               logMessage("AdminCheckAction: OS Arch >" + icConfig.getOSArchitecture() + "<");

            // SQL Server detection
            boolean bSQLServerInstalled = wrs.keyExists(4, "SOFTWARE\\Microsoft\\Microsoft SQL Server");

            // SQL Server 7 is tracked by its own key, independent of the general SQL Server key
            // test. It is therefore recorded even when that key is absent, and the instance-read
            // failure below does not clear it.
            bSQLServer7Installed = wrs.keyExists(4, "SOFTWARE\\Microsoft\\Microsoft SQL Server 7.0");

            // look for .NET Framework 2.x and 3.x
            if (wrs.keyExists(4, "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP"))
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: Found NET Framework is installed - now find versions");
               // Subkey names under NDP are matched by substring. Any name containing v2. marks
               // .NET 2 and any containing v3. marks .NET 3, so v2.0.50727 and v3.5 each count,
               // while v4 or v1.1 count for neither. Only the .NET 2 result feeds
               // setDotNetInstalled below; .NET 3 is only logged.
               String [] versionKeys = wrs.getSubkeyNames(4, "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP");
               for (int iLoop = 0; iLoop < versionKeys.length; iLoop++)
               {
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: look at Framework >" + versionKeys[iLoop] + "<");
                  if (versionKeys[iLoop].indexOf("v2.") != -1)
                  {
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: " + versionKeys[iLoop] + " is .NET 2");
                     bNET2_Installed = true;
                  }
                  if (versionKeys[iLoop].indexOf("v3.") != -1)
                  {
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: " + versionKeys[iLoop] + " is .NET 3");
                     bNET3_Installed = true;
                  }
               }
            }

            // see if we have a MSDE install file
            if ( (new File("." + File.separator + "setup.jar")).exists() == true )
            {
               // Bundled installers are looked for in the working directory first and then in a
               // sibling folder one level up, here ../MSDE/setup.jar. Each of the following checks
               // repeats that pattern with its own file and folder name, and stores false when
               // neither copy exists.
               icConfig.setMSDEInstaller(true);
            }
            else
            {
               String testDir = ".." + File.separator + "MSDE";
               String msdeInstaller = testDir + File.separator + "setup.jar";
               if ( (new File(msdeInstaller)).exists() == true )
               {
                  icConfig.setMSDEInstaller(true);
               }
               else
               {
                  icConfig.setMSDEInstaller(false);
               }
            }

            // now lets see if we have a SQLExpress installer file
            if ( (new File("." + File.separator + "sqlexpress.exe")).exists() == true )
            {
               icConfig.setSQLExpressInstaller(true);
            }
            else
            {
               String testDir = ".." + File.separator + "SQLExpress";
               String sqlExpressInstaller = testDir + File.separator + "sqlexpress.exe";
               if ( (new File(sqlExpressInstaller)).exists() == true )
               {
                  icConfig.setSQLExpressInstaller(true);
               }
               else
               {
                  icConfig.setSQLExpressInstaller(false);
               }
            }

            // now lets see if we have a Framework installer file
            if ( (new File("." + File.separator + "dotnetfx.exe")).exists() == true )
            {
               icConfig.setDotNetInstaller(true);
            }
            else
            {
               String testDir = ".." + File.separator + "dotnetfx";
               String dotNetInstaller = testDir + File.separator + "dotnetfx.exe";
               if ( (new File(dotNetInstaller)).exists() == true )
               {
                  icConfig.setDotNetInstaller(true);
               }
               else
               {
                  icConfig.setDotNetInstaller(false);
               }
            }

            // now lets see if we have the C++ Lib files
            if ( (new File("." + File.separator + "vcredist_x86_2005.exe")).exists() == true )
            {
               icConfig.setVCLibInstaller(true);
            }
            else
            {
               String testDir = ".." + File.separator + "vcredist_x86";
               String vcLibInstaller = testDir + File.separator + "vcredist_x86_2005.exe";
               if ( (new File(vcLibInstaller)).exists() == true )
               {
                  icConfig.setVCLibInstaller(true);
               }
               else
               {
                  icConfig.setVCLibInstaller(false);
               }
            }

            // now lets see if we have a PostgreSQL installer file
            if ( (new File("." + File.separator + "pgsql.exe")).exists() == true )
            {
               icConfig.setPGSQLInstaller(true);
            }
            else
            {
               String testDir = ".." + File.separator + "PostgreSQL";
               String pgsqlInstaller = testDir + File.separator + "pgsql.exe";
               if ( (new File(pgsqlInstaller)).exists() == true )
               {
                  icConfig.setPGSQLInstaller(true);
               }
               else
               {
                  icConfig.setPGSQLInstaller(false);
               }
            }

            if (_bDebug == true)
               logMessage("AdminCheckAction: bSQLServerInstalled = >" + new Boolean(bSQLServerInstalled).toString());
            // These checks run only when the general SQL Server key exists. SQL Server 8.0 and
            // MSDE 2000 share the 80 key and are told apart by its Registration subkey: with it
            // the machine counts as SQL Server 8, without it as MSDE 2000.
            if ( bSQLServerInstalled == true )
            {
               // check for SQLServer 8.0; without the Registration key it is MSDE 2000
               boolean bSQLServer8Key = wrs.keyExists(4, "SOFTWARE\\Microsoft\\Microsoft SQL Server\\80");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: bSQLServer8Key = >" + new Boolean(bSQLServer8Key).toString());
               if ( bSQLServer8Key == true )
               {
                  boolean bSQLServerRegistrationKey = wrs.keyExists(4, "SOFTWARE\\Microsoft\\Microsoft SQL Server\\80\\Registration");
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: bSQLServerRegistrationKey = >" + new Boolean(bSQLServerRegistrationKey).toString());
                  if ( bSQLServerRegistrationKey == true )
                  {
                     bSQLServer8Installed = true;
                  }
                  else
                  {
                     bMSDE2Installed = true;
                  }
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: bSQLServer8Installed = >" + new Boolean(bSQLServer8Installed).toString());
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: bMSDE2Installed = >" + new Boolean(bMSDE2Installed).toString());
               }

               // SQL Server 9 is marked by the 90 key alone.
               bSQLServer9Installed = wrs.keyExists(4, "SOFTWARE\\Microsoft\\Microsoft SQL Server\\90");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: bSQLServer9Installed = >" + new Boolean(bSQLServer9Installed).toString());
               if (( bSQLServer8Key == true ) || (bSQLServer9Installed == true ))
               {
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: SQLServer 8 or SQLServer 9 installed - check for instance names");
                  try
                  {
                     // When the 80 key or 9.0 is present, the InstalledInstances multi-string
                     // value lists the instance names. If it cannot be read, the 8, 9 and MSDE
                     // 2000 flags and the instance list are cleared, while SQL Server 7 and MSDE
                     // 1.0 keep their values.
                     sSQLInstances = wrs.getMultiStringValue(4, "SOFTWARE\\Microsoft\\Microsoft SQL Server", "InstalledInstances");
                  }
                  catch (Exception e)
                  {
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: caught exception trying to get SQLServer instances - maybe problem SQLServer installation");  
                     bSQLServer8Installed = false;
                     sSQLInstances = null;
                     bMSDE2Installed = false;
                     bSQLServer9Installed = false;
                  }
               }
            }

            if (_bDebug == true)
               logMessage("AdminCheckAction: bSQLServer6Installed = >" + new Boolean(bSQLServer6Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bSQLServer7Installed = >" + new Boolean(bSQLServer7Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bSQLServer8Installed = >" + new Boolean(bSQLServer8Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bSQLServer9Installed = >" + new Boolean(bSQLServer9Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: b64Bit               = >" + new Boolean(b64Bit).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: OS Arch              = >" + icConfig.getOSArchitecture());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bMSDE1Installed      = >" + new Boolean(bMSDE1Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bMSDE2Installed      = >" + new Boolean(bMSDE2Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL81Installed    = >" + new Boolean(bPGSQL81Installed).toString()); 
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL82Installed    = >" + new Boolean(bPGSQL82Installed).toString()); 
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL83Installed    = >" + new Boolean(bPGSQL83Installed).toString()); 
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL84Installed    = >" + new Boolean(bPGSQL84Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL90Installed    = >" + new Boolean(bPGSQL90Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL90B64Installed = >" + new Boolean(bPGSQL90B64).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bPGSQL90B32Installed = >" + new Boolean(bPGSQL90B32).toString());
            // The version 2.2 product check is a single key-existence test.
            bDoc22Installed = wrs.keyExists(4, "SOFTWARE\\Xerox Corporation\\DocuShare\\2.2");
            if (_bDebug == true)
               logMessage("AdminCheckAction: bDoc22Installed = >" + new Boolean(bDoc22Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bNET2Installed       = >" + new Boolean(bNET2_Installed).toString());
            if (_bDebug == true)
               logMessage("AdminCheckAction: bNET3Installed       = >" + new Boolean(bNET3_Installed).toString());

            // When .NET 2 is present, that is recorded and the run goes on. Without it, only an
            // SMB install is stopped, and only when no bundled dotnetfx installer was found above.
            // Its message is fixed English text, unlike the localized labels used elsewhere, and
            // is shown on a TTY prompt or MessageDialog before exit code 4 is requested.
            if (bNET2_Installed == true)
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: Found a .NET 2 installed so on with the show!");
               icConfig.setDotNetInstalled(true);
            }
            else 
            {
               // if this is a SMB install and the .NET framework is not found 
               // then please put up an error and exit the installation 
               icConfig.setDotNetInstalled(false);
               if (icConfig.getSMBInstall() == true)
               {
                  // lets look for the Framework installer
                  if (icConfig.getDotNetInstaller() == true)
                  {
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: No .NET, but we have the installer!");
                  }
                  else
                  {
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: this is a SMB install and there is not a .NET Framework installed - error message and exit");
                     if (_bConsole == true)
                     {
                        TTYDisplay ttyDisplay = new TTYDisplay();
                        TTYPrompt  ttyPrompt = new TTYPrompt();
                        ttyPrompt.setOptions(new String[] {"Close"});
                        ttyPrompt.setDefaultValue("Close");
                        ttyPrompt.setIgnoreCase(true);
                        ttyPrompt.setText("This installation requires .NET 2.0 or higher to be installed before the start of this installation");
                        ttyDisplay.prompt(ttyPrompt);
                     }
                     else
                     {
                        Frame theFrame = new Frame();
                        new MessageDialog(theFrame, "This installation requires .NET 2.0 or higher to be installed before the start of this installation",
                        "DocuShare Installation Error",
                        new String[] { "Close" } ).setVisible( true);
                     }

                     event.getWizard().exit(4, "This installation requires .NET 2.0 or higher to be installed before the start of this installation");
                  }
               }
            }
         }
         catch(ServiceException se)
         {
            // Any ServiceException from the block above lands here, whether it came from fetching
            // the registry service or from a later registry call. Detection steps not yet reached
            // keep their defaults. The user sees the localized failGetWinRegService message, and
            // the wizard is asked to exit with code 4.
            if (_bDebug == true)
               logMessage("AdminCheckAction: failed to get the win32registry service se = " + se.getMessage());
            if (_bConsole == true)
            {
               TTYDisplay ttyDisplay = new TTYDisplay();
               TTYPrompt  ttyPrompt = new TTYPrompt();
               ttyPrompt.setOptions(new String[] {"Close"});
               ttyPrompt.setDefaultValue("Close");
               ttyPrompt.setIgnoreCase(true);
               ttyPrompt.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetWinRegService)"));
               ttyDisplay.prompt(ttyPrompt);
            }
            else
            {
               Frame theFrame = new Frame();
               new MessageDialog(theFrame, getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetWinRegService)"),
                  getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installationError)"),
                  new String[] { "Close" } ).setVisible( true);
            }

            temp = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetWinRegService)");
            event.getWizard().exit(4, temp);
         }
      }
       
      // for Unix call get file service and test if bin is writable.  If it is then
      // the user is admin otherwise they are not
      else 
      {
         // Outside Windows the architecture comes from the file system. On Linux, /lib64 existing
         // means 64-bit and its absence 32-bit, and Solaris is always treated as 64-bit. An OS
         // that is neither leaves the OS architecture and the binary properties as they were.
         if (icConfig.isLinux())
         {
            if (new File("/lib64").exists())
            {
               // This platform is a 64 bit platform
               icConfig.setOSArchitecture("64");
               System.setProperty("docushare.binary32", "false");
               System.setProperty("docushare.binary64", "true");
            }
            else
            {
               // we assume this must be a 32 bit platform
               icConfig.setOSArchitecture("32");
               System.setProperty("docushare.binary32", "true");
               System.setProperty("docushare.binary64", "false");
            }
         }
         else if (icConfig.isSolaris())
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: solaris is 64 bit, from DS6.6, use 64 bit for IDOL.");
            icConfig.setOSArchitecture("64");
            System.setProperty("docushare.binary32", "false");
            System.setProperty("docushare.binary64", "true");
         }

         FileService fs = null;
         try
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: lets get the FileService");
            // A user counts as admin when /bin exists and is writable through the file service,
            // and as not admin otherwise. If the service is unavailable, the wizard is asked to
            // exit with the localized failGetFileService text and code 4, with no dialog shown
            // first.
            fs = (FileService)getService("fileService");

            if ((fs.fileExists(("/bin"))) && (fs.isDirectoryWritable("/bin")))
            {
               bUserAdmin = true;
            }
            else
               bUserAdmin = false;
         }
         catch(ServiceException se)
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: failed to get the file service se = " + se.getMessage());
            String theMessage = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.failGetFileService)");
            event.getWizard().exit(4, theMessage);
         }
      }

      if (_bDebug == true)
         logMessage("AdminCheckAction: user admin = " + new Boolean(bUserAdmin).toString());

      // get the target directory
      String sTargetDirectory = resolveString("$P(absoluteInstallLocation)");
      // A null install location keeps any home directory icConfig already has.
      if ( sTargetDirectory != null )
      {
         icConfig.setHomeDir(sTargetDirectory);
      }

      // Detected values are copied into icConfig only here, after both platform branches. On
      // non-Windows, every registry-based flag is therefore written as false and the instance list
      // as null.
      icConfig.setUserAdmin(bUserAdmin);
      icConfig.setIISInstalled(bIISInstalled);

      icConfig.setMSDE1Installed(bMSDE1Installed);
      icConfig.setMSDE2Installed(bMSDE2Installed);
      // SQLServerInstalled is true when any of the 6, 7, 8 or 9 flags is set. MSDE 1.0 and 2000 do
      // not count, so a machine with only MSDE 2000 reports SQL Server as not installed.
      if ( ( bSQLServer6Installed == true ) || (bSQLServer7Installed == true) ||
           ( bSQLServer8Installed == true ) || (bSQLServer9Installed == true) )
      {
         icConfig.setSQLServerInstalled(true);
      }
      else
      {
         icConfig.setSQLServerInstalled(false);
      }
      icConfig.setSQLServer6Installed(bSQLServer6Installed);
      icConfig.setSQLServer7Installed(bSQLServer7Installed);
      icConfig.setSQLServer8Installed(bSQLServer8Installed);
      icConfig.setSQLServer9Installed(bSQLServer9Installed);
      icConfig.setDoc22Installed(bDoc22Installed);
      icConfig.setSQLInstances(sSQLInstances);
      icConfig.setPGSQL81Installed(bPGSQL81Installed);
      icConfig.setPGSQL82Installed(bPGSQL82Installed);
      icConfig.setPGSQL83Installed(bPGSQL83Installed);
      icConfig.setPGSQL84Installed(bPGSQL84Installed);
      icConfig.setPGSQL90Installed(bPGSQL90Installed);

      // IDOL binaries follow the OS architecture: 32 sets docushare.idol32, 64 sets
      // docushare.idol64, and any other value also gets IDOL 32. Only the chosen IDOL property and
      // its matching binary property are set true here; the other pair is not written.
      String sIDOL32Property = "docushare.idol32";
      String sIDOL64Property = "docushare.idol64";
      if (_bDebug == true)
         logMessage("AdminCheckAction: IDOL platform setup decision");
      if (icConfig.getOSArchitecture().equals("32") == true)
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction: platform is 32 bit so lets use IDOL 32");
         System.setProperty(sIDOL32Property, "true");
         System.setProperty("docushare.binary32", "true");
      }
      else if (icConfig.getOSArchitecture().equals("64") == true)
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction: platform is 64 bit so lets use IDOL 64");
         System.setProperty(sIDOL64Property, "true");
         System.setProperty("docushare.binary64", "true");
      }
      // an unknown architecture defaults to IDOL 32
      else
      {
         if (_bDebug == true)
            logMessage("AdminCheckAction: platform is unknown so lets use IDOL 32");
         System.setProperty(sIDOL32Property, "true");
         System.setProperty("docushare.binary32", "true");
      }

      if (_bDebug == true)
      {
         logMessage("AdminCheckAction: Install Dir                = " + icConfig.getHomeDir());
         logMessage("AdminCheckAction: User Admin                 = " + new Boolean(icConfig.userAdmin()).toString());
         logMessage("AdminCheckAction: IIS Installed              = " + new Boolean(icConfig.getIISInstalled()).toString());
         // Only the stored values 0, 4, 5, 6 and 7 produce a version line, and those are the only
         // values the IIS detection above stores.
         if ( icConfig.getIISVersion() == 0 )
         {
            logMessage("AdminCheckAction: IIS Version                = UNKNOWN");
         }
         if ( icConfig.getIISVersion() == 4 )
         {
            logMessage("AdminCheckAction: IIS Version                = 4");
         }
         if ( icConfig.getIISVersion() == 5 )
         {
            logMessage("AdminCheckAction: IIS Version                = 5");
         }
         if ( icConfig.getIISVersion() == 6 )
         {
            logMessage("AdminCheckAction: IIS Version                = 6");
         }
         if ( icConfig.getIISVersion() == 7 )
         {
            logMessage("AdminCheckAction: IIS Version                = 7");
         }
         logMessage("AdminCheckAction: MSDE 1.0  Installed        = " + new Boolean(icConfig.getMSDE1Installed()).toString());
         logMessage("AdminCheckAction: MSDE 2000 Installed        = " + new Boolean(icConfig.getMSDE2Installed()).toString());
         logMessage("AdminCheckAction: MSDE 2000 Installed        = " + new Boolean(icConfig.getMSDE2Installed()).toString());
         logMessage("AdminCheckAction: MSDE Installer             = " + new Boolean(icConfig.getMSDEInstaller()).toString());
         logMessage("AdminCheckAction: SQLServer Installed        = " + new Boolean(icConfig.getSQLServerInstalled()).toString());
         logMessage("AdminCheckAction: SQLServer 6.x Installed    = " + new Boolean(icConfig.getSQLServer6Installed()).toString());
         logMessage("AdminCheckAction: SQLServer 7.x Installed    = " + new Boolean(icConfig.getSQLServer7Installed()).toString());
         logMessage("AdminCheckAction: SQLServer 8.x Installed    = " + new Boolean(icConfig.getSQLServer8Installed()).toString());
         logMessage("AdminCheckAction: SQLServer 9.x Installed    = " + new Boolean(icConfig.getSQLServer9Installed()).toString());
         logMessage("AdminCheckAction: SQLExpress Installer       = " + new Boolean(icConfig.getSQLExpressInstaller()).toString());
         logMessage("AdminCheckAction: PostgreSQL 8.1.x Installed = " + new Boolean(icConfig.getPGSQL81Installed()).toString());
         logMessage("AdminCheckAction: PostgreSQL 8.2.x Installed = " + new Boolean(icConfig.getPGSQL82Installed()).toString());
         logMessage("AdminCheckAction: PostgreSQL 8.3.x Installed = " + new Boolean(icConfig.getPGSQL83Installed()).toString());
         logMessage("AdminCheckAction: PostgreSQL Installer       = " + new Boolean(icConfig.getPGSQLInstaller()).toString());
         // A null instance list means no instances were read: none were present, the platform is
         // not Windows, or the read failed.
         if (sSQLInstances == null)
         {
            logMessage("AdminCheckAction: SQLServer instances      = null");
         }
         else
         {
            for (int instanceLoop = 0; instanceLoop < sSQLInstances.length; instanceLoop++)
               logMessage("AdminCheckAction: SQLServer instance " + new Integer(instanceLoop).toString() + "     = " + sSQLInstances[instanceLoop]);
         }
         logMessage("AdminCheckAction: Doc 22 Installed         = " + new Boolean(icConfig.getDoc22Installed()).toString());
         logMessage("AdminCheckAction: Windows                  = " + new Boolean(icConfig.isWindows()).toString());
         logMessage("AdminCheckAction: Solaris                  = " + new Boolean(icConfig.isSolaris()).toString());
         logMessage("AdminCheckAction: Linux                    = " + new Boolean(icConfig.isLinux()).toString());
         logMessage("AdminCheckAction: OS Version               = " + icConfig.getOSVersion());
         logMessage("AdminCheckAction: OS Architecure           = " + icConfig.getOSArchitecture());
         logMessage("AdminCheckAction: IDOL 32                  = " + System.getProperty(sIDOL32Property));
         logMessage("AdminCheckAction: IDOL 64                  = " + System.getProperty(sIDOL64Property));
         logMessage("AdminCheckAction: Binary 32                = " + System.getProperty("docushare.binary32"));
         logMessage("AdminCheckAction: Binary 64                = " + System.getProperty("docushare.binary64"));
         logMessage("AdminCheckAction: Win32 System Root        = " + icConfig.getWin32SystemRoot());
      }

      /**
       * Now lets deal with the MSDE2000 silent install 
       */
      if ( ( icConfig.getServerInstall() == true) && (( icConfig.getPlatform() == 5 ) || 
           ( icConfig.getPlatform() == 7 ) ) )
      {
         // Resuming an interrupted MSDE 2000 install is considered only for server installs whose
         // getPlatform() is 5 or 7. It also requires the msde2000.properties control file to exist
         // in the temp directory.
         if (_bDebug == true)
            logMessage("AdminCheckAction: Lets check for partial MSDE 2000 install on Windows 2000");
         // look for the control file left by a partial MSDE 2000 install
         String sMSDEControlFile = icConfig.getTempDir() + File.separator + "msde2000.properties";
         if ( new File(sMSDEControlFile).exists() == true )
         {
            if (_bDebug == true)
               logMessage("AdminCheckAction: The MSDE 2000 install control file exists - lets make some more checks");
            
            // if we have silent install and partial MSDE install then
            // we need to load properties and setup for install
            if (_bDebug == true)
               logMessage("AdminCheckAction: The MSDE 2000 install control file exists - lets print another line!");
            PropertyFileWrapper pfw = new PropertyFileWrapper();
            if (_bDebug == true)
               logMessage("AdminCheckAction: got a PropertyFileWrapper");

            try
            {
               // The control file is loaded as properties. The saved home, MSDE target directory
               // and install kind are read first to decide whether a resume applies.
               pfw.load(sMSDEControlFile);
               if (_bDebug == true)
                  logMessage("AdminCheckAction: Loaded the MSDE 2000 install control file");
               String sDocuShareHome = pfw.getValue("com.cymelia.docushare.home");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: sDocuShareHome    = " + sDocuShareHome);
               String sMSDETargetDir = pfw.getValue("com.cymelia.docushare.msde.2000.targetdir");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: sMSDETargetDir    = " + sMSDETargetDir);
               String sMSDETypeInstall = pfw.getValue("com.cymelia.docushare.msde.2000.install");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: sMSDETypeInstall  = " + sMSDETypeInstall);
               // The home path and tomcat are joined by plain concatenation, so a null home gives
               // a path beginning with null, and the tomcat test simply finds nothing there.
               File msdeTargetDir = new File(sMSDETargetDir);
               File tomcatDirectory = new File(sDocuShareHome + File.separator + "tomcat");

               boolean bTestDirExists = msdeTargetDir.exists();
               if (_bDebug == true)
                  logMessage("AdminCheckAction: bTestDirExists    = " + new Boolean(bTestDirExists).toString());
               boolean bTestTomcatExists = tomcatDirectory.exists();
               if (_bDebug == true)
                  logMessage("AdminCheckAction: bTestTomcatExists = " + new Boolean(bTestTomcatExists).toString());

               // A resume is offered only when the MSDE target directory exists, the tomcat folder
               // under the saved home does not, and the saved install kind is exactly new. If the
               // tomcat folder exists, a normal install follows. A missing target-dir or
               // install-kind value leaves a null that makes the File constructor or this test
               // throw, and the generic catch below turns that into a normal install.
               if ( (msdeTargetDir.exists() == true)&& (tomcatDirectory.exists() == false) && 
                    ( sMSDETypeInstall.equals("new") == true ) )
               {
                  // ask the user whether to continue the partial MSDE install
                  temp  = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.foundMSDEContinue)");
                  MessageDialog mdConfirm = new MessageDialog(new Frame(), 
                     temp,
                     getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docushareInstall)"),
                     new String[] { "Yes", "No" } );

                  mdConfirm.setVisible( true);
                  // The user's choice comes from getResult. A result of 0 takes the resume path,
                  // and any other result keeps a normal install.
                  int iExit = mdConfirm.getResult();

                  if (iExit != 0)
                  {
                     temp = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.continueNormalInstall)");
                     temp = temp + "                     ";
                     MessageDialog md = new MessageDialog(new Frame(), temp, getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docushareInstall)"), new String[] { "Ok" } );
                     md.setVisible( true);
                     // Declining shows an informational dialog and keeps the continue flag false,
                     // matching the docushare.msde.continue value set at the start.
                     icConfig.setMSDEContinueInstall(false);
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: This install will not be treated as a MSDE continue install");
                  }
                  else
                  {
                     // in this case the user wants to continue the MSDE install
                     temp = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckAction.continueMSDEInstall)");
                     temp = temp + "               ";
                     MessageDialog md = new MessageDialog(new Frame(), temp, getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docushareInstall)"), new String[] { "Ok" } );
                     md.setVisible( true);
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: setting docushare.msde.continue to true");
                     // Resuming sets docushare.msde.continue and the icConfig flag together. It
                     // then reloads from the control file the settings the earlier run saved, so
                     // icConfig holds those values rather than its defaults.
                     System.setProperty("docushare.msde.continue", "true");
                     icConfig.setMSDEContinueInstall(true);

                     // The following are required for silent processing
                     icConfig.setDatabaseHost(pfw.getValue("com.cymelia.docushare.msde.2000.host"));
                     icConfig.setHomeDir(pfw.getValue("com.cymelia.docushare.home"));
                     icConfig.setDatabaseInstance(pfw.getValue("com.cymelia.docushare.msde.2000.instance"));
                     icConfig.setDatabaseUser(pfw.getValue("com.cymelia.docushare.msde.2000.user"));
                     // Stored passwords are passed through getPassword before being placed in
                     // icConfig, rather than copied as written.
                     icConfig.setDatabasePassword(getPassword(pfw.getValue("com.cymelia.docushare.msde.2000.password")));
                     icConfig.setDatabaseHost(pfw.getValue("com.cymelia.docushare.msde.2000.host"));

                     // preselect the setup type on the setup panel
                     icConfig.setSetupType(pfw.getValue("com.cymelia.docushare.install.type"));
                     // The setup type panel is looked up by the bean id setupTypes and preselected
                     // with the saved type. The lookup result is cast directly, so that id must
                     // name a SetupTypePanel.
                     SetupTypePanel stp = (SetupTypePanel)getWizardTree().findWizardBean("setupTypes");
                     stp.setSelectedSetupTypeId(icConfig.getSetupType());
                     temp = stp.getSelectedSetupTypeId();
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: setup type = " + temp);

                     // restore the previous settings instead of the defaults
                     icConfig.getTomcatConfig().setHTTP(new Boolean(pfw.getValue("com.cymelia.docushare.tomcat.http.enabled")));
                     // new Boolean(String) gives true only for the text true, in any case, so a
                     // missing key or any other text restores false for that flag.
                     icConfig.getTomcatConfig().setHTTPChunck(new Boolean(pfw.getValue("com.cymelia.docushare.tomcat.http.chunked")));
                     icConfig.getTomcatConfig().setHTTPPort(pfw.getValue("com.cymelia.docushare.tomcat.http.port"));
                     icConfig.getTomcatConfig().setBridge(new Boolean(pfw.getValue("com.cymelia.docushare.tomcat.bridge.enabled")));
                     icConfig.getTomcatConfig().setBridgeChunk(new Boolean(pfw.getValue("com.cymelia.docushare.tomcat.bridge.chunked")));
                     icConfig.getTomcatConfig().setBridgePort(pfw.getValue("com.cymelia.docushare.tomcat.bridge.port"));
                     icConfig.getTomcatConfig().setServerShutdownPort(pfw.getValue("com.cymelia.docushare.tomcat.server.port"));
                     icConfig.setSetupIIS(new Boolean(pfw.getValue("com.cymelia.docushare.tomcat.iis")));
                     icConfig.setIISPortNumber(pfw.getValue("com.cymelia.docushare.iis.port"));
                     icConfig.setRMIPort(pfw.getValue("com.cymelia.docushare.rmi.port"));
                     icConfig.setRMIHost(pfw.getValue("com.cymelia.docushare.rmi.host"));
                     icConfig.setAdmimPassword(getPassword(pfw.getValue("com.cymelia.docushare.admin.password")));
                     icConfig.setAdminEmail(pfw.getValue("com.cymelia.docushare.admin.email"));
                     icConfig.setSMTPServer(pfw.getValue("com.cymelia.docushare.smtp.server"));
                     icConfig.setSMTPPort(pfw.getValue("com.cymelia.docushare.smtp.port"));
                     icConfig.setHostName(pfw.getValue("com.cymelia.docushare.host"));
                     icConfig.setDocuShareRoot(pfw.getValue("com.cymelia.docushare.root"));
                     icConfig.setInstallService(new Boolean(pfw.getValue("com.cymelia.docushare.service")));
                     icConfig.setServiceAutoStart(new Boolean(pfw.getValue("com.cymelia.docushare.service.auto")));
                     icConfig.setContentStore(pfw.getValue("com.cymelia.docushare.contentstore"));
                     icConfig.setDatabaseName(pfw.getValue("com.cymelia.docushare.database.name"));
                     icConfig.setDatabasePort(pfw.getValue("com.cymelia.docushare.database.port"));
                     icConfig.setAlliancePort(pfw.getValue("com.cymelia.docushare.alliance.port"));
                     icConfig.setAllianceSecurePort(pfw.getValue("com.cymelia.docushare.alliance.sport"));
                     icConfig.setGroupCreation(pfw.getValue("com.cymelia.docushare.authority.group"));
                     icConfig.setAccountCreation(pfw.getValue("com.cymelia.docushare.authority.account"));
                     icConfig.setSiteAccess(pfw.getValue("com.cymelia.docushare.access.site"));
    
                     icConfig.setK2AdminPort(pfw.getValue("com.cymelia.docushare.config.verity.k2.adminport"));
                     icConfig.setK2IndexPort(pfw.getValue("com.cymelia.docushare.config.verity.k2.indexport"));
                     icConfig.setK2IndexAlias(pfw.getValue("com.cymelia.docushare.config.verity.k2.indexserveralias"));
                     icConfig.setK2SearchPort(pfw.getValue("com.cymelia.docushare.config.verity.k2.searchport"));
                     icConfig.setK2SearchAlias(pfw.getValue("com.cymelia.docushare.config.verity.k2.searchserveralias"));
                     icConfig.setDefaultDateFormat(pfw.getValue("com.cymelia.docushare.date.format"));

                     // The resume path fixes the database type code at 5 and turns on MSDE
                     // install, overriding what the install type chose earlier.
                     icConfig.setDatabaseType(5);
                     icConfig.setInstallMSDE(true);

                     // tell the tree we have changed the target install location
                     updateProductTree(icConfig.getHomeDir());
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: Install Dir Now          = " + icConfig.getHomeDir());
                     // absoluteInstallLocation is resolved again after updateProductTree, only to
                     // log whether the product bean now reports the restored home.
                     String sTestInstallDir = resolveString("$P(absoluteInstallLocation)");
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: sTestInstallDir          = " + sTestInstallDir);
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: install service          = " + new Boolean(icConfig.getInstallService()).toString());
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: install service auto     = " + new Boolean(icConfig.getServiceAutoStart()).toString());
                     if (_bDebug == true)
                        logMessage("AdminCheckAction: install iis              = " + new Boolean(icConfig.getSetupIIS()).toString());
                  }
               }
               else
               {
                  // not a partial MSDE install - move on 
                  icConfig.setMSDEContinueInstall(false);
                  if (_bDebug == true)
                     logMessage("AdminCheckAction: This install will not be treated as a MSDE continue install");
               }

            }   // MSDE 2000 control file loaded
            catch(FileNotFoundException fnfe)
            {
               // All three catches fall back to a normal install. FileNotFoundException must come
               // before IOException, and Exception last, because Java rejects a catch for a
               // subclass placed after its superclass.
               if (_bDebug == true)
                  logMessage("AdminCheckAction: caught FileNotFoundException trying to load MSDE 2000 install control file");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: " + fnfe.getMessage());
               icConfig.setMSDEContinueInstall(false);
            }
            catch(IOException ioe)
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: caught IOException trying to load MSDE 2000 install control file");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: " + ioe.getMessage());
               icConfig.setMSDEContinueInstall(false);
            }
            catch(Exception e)
            {
               if (_bDebug == true)
                  logMessage("AdminCheckAction: caught Exception trying to load MSDE 2000 install control file");
               if (_bDebug == true)
                  logMessage("AdminCheckAction: " + e.getMessage());
               icConfig.setMSDEContinueInstall(false);
            }

         }  // MSDE 2000 tag file check

      }   // all MSDE 2000 check looking for tag

      if (_bDebug == true)
         logMessage("AdminCheckAction: finished");

      // The installer version is resolved once more, only for the closing log line; the value
      // stored earlier in icConfig is not changed.
      String sInstallerVersionResource = resolveString("$P(docushareLog.docushareVersion)");
      if (_bDebug == true)
         logMessage("AdminCheckAction: sInstallerVersion >" + sInstallerVersionResource + "<");
   }

   /*
    * Retrieve the content of a setup file by id.
    *
    * @param fileId id of file to fetch
    * @return - content of the file or empty string if file is not found
    */
    private String getDefaultContent(String fileId)
    {
        // Looks up the setup file by id in the installer database, turns its storage key into a
        // runtime file location and reads that file as UTF-8. A missing definition and a
        // ServiceException both give an empty string, so callers get empty content rather than an
        // error; other exceptions are not caught here.
        String content = "";
        if (_bDebug == true)
        {
            logMessage(
                "AdminCheckAction: getDefaultContent on id >" + fileId);
        }
        try
        {
            ISSetupFileDef theFile = getWizard().getServices().getISDatabase().getDatabaseDef().getSetupFile(fileId);
            if (_bDebug == true)
            {
                logMessage(
                    "AdminCheckAction: getDefaultContent on theFile >" +
                    theFile);
            }
            if (theFile != null)
            {
                String filePath = getWizard().getRuntimeFileResourceLocation(theFile.getStorageKey(), true, getWizard().getServices());
                if (_bDebug == true)
                {
                    logMessage("AdminCheckAction: getDefaultContent filePath >" + filePath);
                }
                content = FileUtils.readTextFromFile(filePath, "UTF-8");
                if (_bDebug == true)
                {
                    logMessage("AdminCheckAction: getDefaultContent on content >" + content);
                }
            }
        }
        catch(ServiceException se)
        {
            if (_bDebug == true)
            {
                logMessage("AdminCheckAction: getDefaultContent on file >" +
                    fileId + "< met exception:" +
                    se.getMessage());
            }
            content = "";
        }
        return content;
    }


   /**
    * Sets the install location of the product bean to the given location.
    */
   private void updateProductTree(String theLocation)
   {
      try
      {
          // Sets installLocation on the /product.xml product bean through the product service. The
          // location is passed through resolveString first, so it may contain $P(...) references.
          // A ServiceException is only logged as an err event, and the bean keeps its old
          // location.
          ProductService ps = (ProductService)getService("productService");
          ps.setProductBeanProperty("/product.xml", null, "installLocation", resolveString(theLocation));
      }
      catch (ServiceException se)
      {
         logEvent(this, "err", se);
      }
   }
}
