/*
 * Runs its checks only while the checked flag in the shared InstallConfig singleton is unset, and
 * writes every finding into that singleton instead of returning it. A full installer scans nearby
 * directories for jar packages, validates each through PatchEngineImpl, stores the accepted ones
 * as patch jars and may rewrite the default locale. A language-pack or patch installer instead
 * runs the installation's status command in a retry loop and exits the wizard while the server is
 * running. Paths that go on call getCurrentConfig(), which copies database, RMI, version and
 * web-server settings into InstallConfig, then apply version- and market-specific property edits
 * and set the checked flag. build() bundles the helper classes and declares the services execute()
 * looks up at run time.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.log.LogService;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;
import com.cymelia.docushare.common.impl.AmberProperties;
import com.cymelia.docushare.common.impl.ContentStore;
import com.cymelia.docushare.common.impl.DSCommonProperties;
import com.cymelia.docushare.common.impl.JDBCProperties;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.common.impl.RMI;
import com.cymelia.docushare.common.impl.TomcatConfig;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 *
 * Checks the running state of DocuShare and gathers config information.
 *
 */

public class CheckDocuShareAction extends DSAsynchronousWizardAction {

    /**
     * Reports progress through getState() and returns nothing: results land in InstallConfig. The
     * checked flag is set only at the very end, so an early return (an empty jar list, the
     * upgrader patch, a config already checked) leaves the flag as it was, and a later call would
     * redo the work. Failures in optional steps are logged and swallowed. The wizard is exited
     * with code 4 when the server is found running or when the 03.01.00 property patch fails.
     */
    public void execute(WizardBeanEvent event)
    {
        //check the OS for the following
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        // The os.name prefixes decide platform handling: the Linux and "Sun" flags enable the
        // owner lookup of a start script and the monitor.sh command, only Linux also scans the
        // status output for error text, and the Windows flag selects run_monitor.exe.
        boolean linux = System.getProperty("os.name").startsWith("Linux");
        boolean sun = System.getProperty("os.name").startsWith("Sun");

        // Becomes true only when the Linux status output contains an error phrase; on every other
        // platform it stays false, so a zero return code alone means the server is running.
        boolean error = false;
        int counter = 0;

        // Shared singleton that carries flags in and results out; every setter call below writes
        // into it.
        InstallConfig icConfig = InstallConfig.getConfig();

		//find out if logging to a file or stdout - windows is stdout always.   
		_bFileLog = ! icConfig.getForceStdOut();
	        // _bDebug gates nearly every logMessage call here, _bConsole picks text prompts over
	        // dialogs, and _bFileLog (the inverse of force-stdout) decides whether stack traces
	        // are also printed to standard output: they are printed only when logging goes to
	        // stdout.
	        _bDebug = icConfig.getDebug();
	        _bConsole = icConfig.getConsole();

        //already checked - skip the checks
        if (icConfig.getDocuShareChecked())
            return;

        // The log service is looked up before most of the logging; if the lookup throws, the
        // action carries on without it.
        try
        {
            _lsLogService = (LogService)getService("logService");
            if (_bDebug)
                logMessage ("CheckDocuShareAction.execute: LogService as this version of IS needs it");
        }
        catch (Exception e)
        {
            if (_bDebug)
                logMessage ("CheckDocuShareAction.execute: exception getting LogService");
            if (! _bFileLog)
                e.printStackTrace(System.out);
        }
        if (_bDebug)
            logMessage ("CheckDocuShareAction.execute: not get LogService");

        if (_bDebug)
            logMessage ("CheckDocuShareAction.execute: start install type=" + 
                icConfig.getInstallType());
            
        if (_bDebug)
        	logMessage ("CheckDocuShareAction.execute: _bFileLog = " + (new Boolean(_bFileLog)).toString());
        if (_bDebug)
        	logMessage ("CheckDocuShareAction.execute: _bDebug   = " + (new Boolean(_bDebug)).toString());
        if (_bDebug)
        	logMessage ("CheckDocuShareAction.execute: _bConsole = " + (new Boolean(_bConsole)).toString());

            String installChoicePanelState;
            installChoicePanelState = null;

            //full installer - integrate the language packs and updates found next to it
            if ((! icConfig.getInstallType().equals("docushare_lang_pack")) &&
                (! icConfig.getInstallType().equals("docushare_patch")) ) {
                // Taken for every install type other than the language-pack and patch values, i.e.
                // a full installer: it gathers add-on jars lying near the installer instead of
                // checking whether the server is running.
                if (_bDebug)
                    logMessage ("CheckDocuShareAction.execute: integrate language pack with full installer start");

                boolean bFirstTime = true;
                //collects "[tag]" for every language pack added
                String sLangTags = "";

                if (bFirstTime)
                {
                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: first time - setup the jar file list");

                    // Accepted packages keyed by PatchEngineImpl.getDisplay(). Hashtable.put
                    // replaces an earlier entry with the same display name, so when one package
                    // appears in two search directories, the copy found later in the search order
                    // wins.
                    Hashtable htLangJarFiles = new Hashtable();
                    // Reused for every candidate jar and again for the market's default-locale
                    // jar, so it is reassigned or cleared before each use.
                    PatchEngineImpl pei = null;
                    // Search order matters because of the replacement rule above:
                    // ../../../langPacks, then ../langPacks and ../updates when full-installer
                    // language packs are enabled, then ../../../updates, then the current
                    // directory. With that option off, only three directories are searched.
                    Vector vSearchDirs = new Vector();

                    // Relative paths resolve against the process working directory, so on Unix
                    // this becomes "../../../langPacks" and on Windows "..\..\..\langPacks".
                    String sLangPackDir = ".." + File.separator + ".." + File.separator + ".." + File.separator + "langPacks";
                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: search >" + sLangPackDir + "<");
                    vSearchDirs.add (sLangPackDir);

                    // These two directories are added only with full-installer language-pack
                    // support enabled, and they sit between the two three-levels-up directories in
                    // the search order.
                    if (icConfig.getFullInstLangPackEnable())
                    {
                        String sFullInstLangPackDir = ".." + File.separator + "langPacks";
                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: FullInstaller LangPack Install enabled, add search LP >"
                                + sFullInstLangPackDir + "<");
                        vSearchDirs.add (sFullInstLangPackDir);

                        String sFullInstUpdateDir = ".." + File.separator + "updates";
                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: FullInstaller LangPack Install enabled, add search update >"
                                + sFullInstUpdateDir + "<");
                        vSearchDirs.add (sFullInstUpdateDir);
                    }

                    // Updates three levels up are searched after every language-pack directory, so
                    // a same-named entry from here replaces one found earlier.
                    String sUpdateDir = ".." + File.separator + ".." + File.separator + ".." + File.separator + "updates";
                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: search >" + sUpdateDir + "<");
                    vSearchDirs.add (sUpdateDir);

                    // The working directory is searched last, so its jars override same-named
                    // packages found anywhere else.
                    String sCurrentDir = ".";
                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: search >" + sCurrentDir + "<");
                    vSearchDirs.add (sCurrentDir);

                    Enumeration eSearchDirs = vSearchDirs.elements();
                    // Selection flag copied into every wrapper created in this block, including
                    // the default-locale one.
                    boolean bSelected = false;
                    String sManifest;
                    // Because the enclosing branch excludes both named install types, the last arm
                    // is the one taken here: every jar is first tried against the language
                    // manifest, and every wrapper starts selected.
                    if (icConfig.getInstallType().equals("docushare_lang_pack"))
                    {
                        sManifest = "manifest/langControl.properties";
                    }
                    else if (icConfig.getInstallType().equals("docushare_patch"))
                    {
                        sManifest = "manifest/patchControl.properties";
                    }
                    else
                    {
                        sManifest = "manifest/langControl.properties";
                        bSelected = true;
                    }

                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: now search the directory list icConfig.getFullInstLangPackEnable()="
                            + icConfig.getFullInstLangPackEnable());

                    // Each directory is processed completely, in vector order, before the next one
                    // starts.
                    while (eSearchDirs.hasMoreElements())
                    {
                        String sJarFiles = (String) eSearchDirs.nextElement();
                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: sJarFiles = >" + sJarFiles + "<");

                        // Search entries that do not exist or are plain files are skipped, with
                        // nothing beyond the debug line above.
                        File fJarDir = new File (sJarFiles);
                        if (fJarDir.exists() && fJarDir.isDirectory())
                        {
                            // File.list() gives names in no guaranteed order, so when two jars in
                            // one directory share a display name, the one that ends up in the
                            // table is not fixed.
                            String[] sFileList = fJarDir.list();
                            for (int iFile = 0; iFile < sFileList.length; iFile++)
                            {
                                // The path keeps the relative directory prefix, e.g.
                                // "../langPacks/x.jar" on Unix; the "langPacks" test further down
                                // relies on that prefix.
                                String sJarPath = sJarFiles + File.separator + sFileList[iFile];
                                if (_bDebug)
                                    logMessage ("CheckDocuShareAction.execute: checking = >" + sJarPath + "<");

                                File fJar = new File (sJarPath);
                                // The extension test ignores case, so "Pack.JAR" counts;
                                // directories whose names end in .jar are excluded on the next
                                // line.
                                boolean bIsJar = sJarPath.toLowerCase().endsWith(".jar");
                                if (! fJar.isDirectory() && bIsJar)
                                {
                                    try
                                    {
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: checking with >" + sManifest + "<");
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: sJarPath >" + sJarPath + "<");
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: icConfig.getHomeDir() >"
                                                + icConfig.getHomeDir() + "<");
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: icConfig.getTempDir() >"
                                                + icConfig.getTempDir() + "<");

                                        // Builds an engine for the jar from the chosen manifest
                                        // plus the install home and temp directories. An
                                        // IOException from this call or from the retry below goes
                                        // to the catch, which drops the jar.
                                        pei = new PatchEngineImpl (sJarPath, sManifest, icConfig.getHomeDir(), icConfig.getTempDir());
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: pei = " + pei + "<");

                                        //not valid with the first manifest - try the other one
                                        if ((pei != null) && (! pei.isValid()) &&
                                            (icConfig.getInstallType().equals("docushare_patch") ||
                                             sManifest.equalsIgnoreCase("manifest/patchControl.properties")))
                                        {
                                            if (_bDebug)
                                                logMessage ("CheckDocuShareAction.execute: pei = " + pei + "< (second try - lang)");
                                            // Retry for jars first tried as patches: an invalid
                                            // result is rebuilt against the language manifest.
                                            pei = new PatchEngineImpl (sJarPath, "manifest/langControl.properties",
                                                icConfig.getHomeDir(), icConfig.getTempDir());
                                        }
                                        else if ((pei != null) && (! pei.isValid()) &&
                                            (icConfig.getInstallType().equals("docushare_lang_pack") ||
                                             sManifest.equalsIgnoreCase("manifest/langControl.properties")))
                                        {
                                            // The retry taken in this block: a jar that is invalid
                                            // as a language pack is rebuilt against the patch
                                            // manifest, so update jars in the same directories are
                                            // picked up too. No third attempt is made.
                                            if (_bDebug)
                                                logMessage ("CheckDocuShareAction.execute: pei = " + pei + "< (second try - patch)");
                                            pei = new PatchEngineImpl (sJarPath, "manifest/patchControl.properties",
                                                icConfig.getHomeDir(), icConfig.getTempDir());
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: caught exception on " + sJarPath);
                                        // A jar whose engine could not be built is then skipped by
                                        // the null test below.
                                        pei = null;
                                    }

                                    if (_bDebug)
                                        logMessage ("CheckDocuShareAction.execute: pei=" + pei + " pei.isValid()="
                                            + ((pei != null) && pei.isValid()) + " getUpgraderPatch=" + icConfig.getUpgraderPatch());

                                    // Acceptance rule: a valid engine, or, when the upgrader-patch
                                    // flag is set, any engine that was built, even if isValid() is
                                    // false.
                                    if ((pei != null) && (pei.isValid() || icConfig.getUpgraderPatch()))
                                    {
                                        // When getSMBInstall() is true, every accepted update is
                                        // added, but a language pack only when its tag matches the
                                        // running locale; a pack with a null tag is dropped
                                        // without a log line.
                                        if (icConfig.getSMBInstall())
                                        {
                                            // The manifest reported by the engine after any retry
                                            // decides whether the jar is handled as an update or
                                            // as a language pack.
                                            if (pei.getManifest().equalsIgnoreCase("manifest/patchControl.properties"))
                                            {
                                                if (_bDebug)
                                                    logMessage ("CheckDocuShareAction.execute: DSX/SMB patch " + sJarPath
                                                        + " is valid - adding to list 1");
                                                PatchEngineImplWrapper peiWrapper = new PatchEngineImplWrapper (pei);
                                                peiWrapper.setSelected (bSelected);
                                                htLangJarFiles.put (pei.getDisplay(), peiWrapper);
                                            }
                                            else
                                            {
                                                //only add the language pack matching the install language
                                                String sLangTag = pei.getLanguageTag();
                                                if (sLangTag != null)
                                                {
                                                    // See langTagMatched: for example, tag "ja" matches
                                                    // a default locale of ja_JP, while tag "zh_TW" needs
                                                    // an exact zh_TW locale.
                                                    if (langTagMatched (sLangTag))
                                                    {
                                                        if (_bDebug)
                                                            logMessage ("CheckDocuShareAction.execute: DSX/SMB language pack "
                                                                + sJarPath + " is valid - adding to list 2");
                                                        PatchEngineImplWrapper peiWrapper = new PatchEngineImplWrapper (pei);
                                                        peiWrapper.setSelected (bSelected);
                                                        htLangJarFiles.put (pei.getDisplay(), peiWrapper);
                                                        // Bracketing each tag lets the later indexOf look
                                                        // for a whole tag: after "ja" and "zh_CN" the string
                                                        // is "[ja][zh_CN]", and "[zh]" is not found in it.
                                                        sLangTags = sLangTags + "[" + sLangTag + "]";
                                                    }
                                                    else if (_bDebug)
                                                        logMessage ("CheckDocuShareAction.execute: DSX/SMB language pack "
                                                            + sJarPath + " is valid, but langTag [" + sLangTag
                                                            + "] is different with installLangChoosed, NOT adding to list 3");
                                                }
                                            }
                                        }
                                        else
                                        {
                                            //full installer language packs are only added when the user selected them
                                            if (icConfig.getFullInstLangPackEnable() &&
                                                pei.getManifest().equalsIgnoreCase("manifest/langControl.properties") &&
                                                sJarPath.contains("langPacks"))
                                            {
                                                // With full-installer language packs enabled, a
                                                // language-pack jar whose path contains "langPacks"
                                                // (case-sensitive) must also be selected by the
                                                // user; update jars and language packs found in the
                                                // current directory skip this test.
                                                if (_bDebug)
                                                    logMessage ("CheckDocuShareAction.execute: getFullInstLangPackEnable="
                                                        + icConfig.getFullInstLangPackEnable() + " pei.getDisplay()="
                                                        + pei.getDisplay());

                                                // Static table keyed by display name; each value is
                                                // cast to a HashMap whose "Selected" entry is read
                                                // as a String.
                                                Hashtable htFullInstallerLP = InstallConfig.getFullInstallerJars();
                                                if (htFullInstallerLP == null)
                                                {
                                                    if (_bDebug)
                                                        logMessage ("CheckDocuShareAction.execute: " + sJarPath
                                                            + " is valid, but htFullInstallerLP is null, skip it");
                                                    // continue moves on to the next file of the same
                                                    // directory, so this jar is left out of the table.
                                                    continue;
                                                }

                                                // Skips the jar when it has no entry, no "Selected"
                                                // value, or a value other than "true" in any case:
                                                // "TRUE" is accepted, "yes" is not.
                                                if ((htFullInstallerLP.get (pei.getDisplay()) == null) ||
                                                    (((HashMap) htFullInstallerLP.get (pei.getDisplay())).get ("Selected") == null) ||
                                                    (! ((String) ((HashMap) htFullInstallerLP.get (pei.getDisplay())).get ("Selected"))
                                                        .equalsIgnoreCase ("true")))
                                                {
                                                    if (_bDebug)
                                                        logMessage ("CheckDocuShareAction.execute: " + sJarPath
                                                            + " is valid, but not selected by user, skip it");
                                                    continue;
                                                }

                                                if (_bDebug)
                                                    logMessage ("CheckDocuShareAction.execute: " + sJarPath
                                                        + " is valid and match user selected LP, install it");
                                            }

                                            if (_bDebug)
                                                logMessage ("CheckDocuShareAction.execute: " + sJarPath
                                                    + " is valid - adding to list 4 getFullInstLangPackEnable="
                                                    + icConfig.getFullInstLangPackEnable() + " mani=" + pei.getManifest());
                                            // Reached for accepted jars outside the
                                            // getSMBInstall() branch: the wrapper is added, and
                                            // its language tag is recorded, so a pack installed
                                            // here can trigger the default-locale update below.
                                            PatchEngineImplWrapper peiWrapper = new PatchEngineImplWrapper (pei);
                                            peiWrapper.setSelected (bSelected);
                                            htLangJarFiles.put (pei.getDisplay(), peiWrapper);
                                            // A null tag is simply not recorded; the wrapper above
                                            // is still in the table.
                                            String sLangTag = pei.getLanguageTag();
                                            if (sLangTag != null)
                                                sLangTags = sLangTags + "[" + sLangTag + "]";
                                        }
                                    }
                                    else if (_bDebug)
                                        logMessage ("CheckDocuShareAction.execute: " + sJarPath + " is not valid");
                                }
                            }
                        }
                    }

                    //add the default locale package of the market
                    try
                    {
                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: checking for default locale via the market file");

                        // The market's default-locale jar is optional: any exception from the
                        // market lookup or from building the engine is caught below, and the jars
                        // found by the directory scan stay in the table.
                        MarketInfo marketInfo = MarketInfo.getMarketInfo();
                        if (marketInfo != null)
                        {
                            if (_bDebug)
                                logMessage ("CheckDocuShareAction.execute: market info is valid");

                            // A null market info, market or locale file name ends the step without
                            // adding anything.
                            Market market = marketInfo.getMarket();
                            if (market != null)
                            {
                                if (_bDebug)
                                    logMessage ("CheckDocuShareAction.execute: market is valid and is >" + market.getName() + "<");

                                String sDefaultLocaleFile = market.getDefaultLocaleFile();
                                if (_bDebug)
                                    logMessage ("CheckDocuShareAction.execute: default locale >" + sDefaultLocaleFile + "<");

                                if (sDefaultLocaleFile != null)
                                {
                                    // Locale jars are looked for in ../../../locales, joined with
                                    // the market's file name.
                                    String sLocaleJarPath = ".." + File.separator + ".." + File.separator + ".." + File.separator
                                        + "locales" + File.separator + sDefaultLocaleFile;
                                    if (_bDebug)
                                        logMessage ("CheckDocuShareAction.execute: looking for  >" + sLocaleJarPath + "<");

                                    // If the locale jar is missing, pei is cleared, so the
                                    // validity test below adds nothing.
                                    pei = null;
                                    if (new File (sLocaleJarPath).exists())
                                    {
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: found  >" + sLocaleJarPath + "<");

                                        // Opposite order to the directory scan: the locale jar is
                                        // tried as a patch first and as a language pack second.
                                        pei = new PatchEngineImpl (sLocaleJarPath, "manifest/patchControl.properties",
                                            icConfig.getHomeDir(), icConfig.getTempDir());
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: pei = " + pei + "<");

                                        // Only an invalid patch result leads to the second
                                        // attempt; a constructor exception leaves the try and is
                                        // caught below.
                                        if ((pei != null) && (! pei.isValid()))
                                        {
                                            if (_bDebug)
                                                logMessage ("CheckDocuShareAction.execute: pei = " + pei + "< (second try - lang pack)");
                                            pei = new PatchEngineImpl (sLocaleJarPath, "manifest/langControl.properties",
                                                icConfig.getHomeDir(), icConfig.getTempDir());
                                        }
                                    }
                                    else if (_bDebug)
                                        logMessage ("CheckDocuShareAction.execute: did not find it - oh well");

                                    // Same acceptance rule as for scanned jars. This jar's tag is
                                    // not added to sLangTags, so on its own it never switches the
                                    // default locale.
                                    if ((pei != null) && (pei.isValid() || icConfig.getUpgraderPatch()))
                                    {
                                        if (_bDebug)
                                            logMessage ("CheckDocuShareAction.execute: " + sLocaleJarPath + " is valid - adding to list 5");
                                        PatchEngineImplWrapper peiWrapper = new PatchEngineImplWrapper (pei);
                                        peiWrapper.setSelected (bSelected);
                                        htLangJarFiles.put (pei.getDisplay(), peiWrapper);
                                    }
                                    else if (_bDebug)
                                        logMessage ("CheckDocuShareAction.execute: " + sLocaleJarPath + " is not valid");
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: caught an exception trying to setup default locale install");
                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: " + e.getMessage());
                    }

                    // The table is stored even when empty; the early return below then skips
                    // config gathering and leaves the checked flag unset.
                    icConfig.setPatchJars (htLangJarFiles);
                    if ((htLangJarFiles == null) || htLangJarFiles.isEmpty())
                    {
                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: htLangJarFiles is empty, so let we skip load config!");
                        return;
                    }

                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: update DSCommon.properties via PropertyFileWrapper");

                    // Market default language, or "en". Worked example: with sLangTags "[ja][en]"
                    // and a market default of "ja", indexOf finds "[ja]" and both files below are
                    // updated; with a market default of "de", nothing is changed.
                    String sHostOSLocale = "en";
                    try
                    {
                        MarketInfo marketInfo = MarketInfo.getMarketInfo();
                        if (marketInfo != null)
                        {
                            Market market = marketInfo.getMarket();
                            if (market != null)
                            {
                                // Only a non-null market default replaces "en"; an exception keeps
                                // it.
                                String sDefaultLanguage = market.getDefaultLanguage();
                                if (sDefaultLanguage != null)
                                    sHostOSLocale = sDefaultLanguage;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: caught exception trying to find market locale - will stick with "
                                + sHostOSLocale);
                    }

                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: update DSCommon.properties via PropertyFileWrapper, hostOSLocale="
                            + sHostOSLocale);

                    //only switch the default locale when its language pack is being installed
                    if (sLangTags.indexOf ("[" + sHostOSLocale + "]") >= 0)
                    {
                        try
                        {
                            // Writes defaultLocale into config/DSCommon.properties under the
                            // install home; any exception is logged, and the amber.properties
                            // update below is still attempted.
                            PropertyFileWrapper pfwCommon = new PropertyFileWrapper();
                            String sCommonFile = icConfig.getHomeDir() + File.separator + "config" + File.separator
                                + "DSCommon.properties";
                            pfwCommon.load (sCommonFile);
                            pfwCommon.setValue ("defaultLocale", sHostOSLocale);
                            pfwCommon.store (sCommonFile);
                            if (_bDebug)
                                logMessage ("CheckDocuShareAction.execute: finish updated default locale to "
                                    + sHostOSLocale + " in file " + "DSCommon.properties");
                        }
                        catch (Exception e)
                        {
                            if (_bDebug)
                                logMessage ("CheckDocuShareAction.execute: updated default locale in DSCommon.properties met exception:"
                                    + e.getMessage());
                        }

                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: start updated default locale in amber.properties");

                        try
                        {
                            // Writes locale_default into config/amber.properties. Only I/O
                            // failures are caught here, and the "finish" message below is logged
                            // whether or not the write succeeded.
                            PropertyFileWrapper pfwAmber = new PropertyFileWrapper();
                            String sAmberFile = icConfig.getHomeDir() + File.separator + "config" + File.separator
                                + "amber.properties";
                            pfwAmber.load (sAmberFile);
                            pfwAmber.setValue ("locale_default", sHostOSLocale);
                            pfwAmber.store (sAmberFile);
                        }
                        catch (FileNotFoundException e)
                        {
                            if (_bDebug)
                                logMessage ("CheckDocuShareAction.execute: caught FileNotFoundException while trying to update default locale in amber.properties");
                        }
                        catch (IOException e)
                        {
                            if (_bDebug)
                                logMessage ("CheckDocuShareAction.execute: caught IOException while trying to update default locale in amber.properties");
                        }

                        if (_bDebug)
                            logMessage ("CheckDocuShareAction.execute: finish updated default locale to "
                                + sHostOSLocale + " in file " + "amber.properties");
                    }
                }

                if (_bDebug)
                    logMessage ("CheckDocuShareAction.execute: end of line");
            }
            //for language pack or patch installer - first check for DocuShare running
            else {
            	// Status text comes from the localized label bundle through the $L(bundle, key)
            	// syntax that resolveString understands.
            	getState().setStatusDescription(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.verifyDSNotRunning)"));
            	getState().setStatusDetail(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.checkDSDescription)"));
		// Progress is reset to 0 before the first animation starts.
		getState().setPercentComplete(0);
	       	mySleep( 1000);
            	// Progress animation from 0 to 25 percent; stopMe() is called before the
            	// upgrader-patch return and after the status check, so any new way out of this
            	// branch should stop it as well.
            	SmoothProgress spTest1 = new SmoothProgress (this, 0, 25, 1000);
            	spTest1.start();
		// The pauses keep each status message on screen for a moment before the next step replaces
		// it.
		mySleep( 3000);

		// Only Linux and "Sun" systems look up a file owner: the owner and group of a script in
		// the install's bin directory become the Unix user and group stored in InstallConfig.
		if (linux || sun)
		{
 			try
			{
    				if (_bDebug)
    					logMessage ("CheckDocuShareAction.execute: lets get the FileService");
     				// A ServiceException here skips the lookup; the null checks after this block
     				// then fall back to root unless a value was stored earlier.
     				FileService fs = (FileService)getService( "fileService");
				String sWorkFile = null;
				String sHomeDir = icConfig.getHomeDir();
				String sUser = null;
				String sGroup = null;

				// The upgrader patch inspects bin/exportall.sh, every other install
				// bin/start_docushare.sh, both under the install home.
				if (icConfig.getUpgraderPatch())
                	{
                    		sWorkFile = sHomeDir + File.separator + "bin" + File.separator + "exportall.sh";
                	}
                	else
                	{
                    		sWorkFile = sHomeDir + File.separator + "bin" + File.separator + "start_docushare.sh";
                	}

    				if (_bDebug)
    					logMessage ("CheckDocuShareAction.execute: using >" + sWorkFile + "<");

        			if (fs.fileExists( sWorkFile))
        			{
            				if (_bDebug)
            					logMessage ("CheckDocuShareAction.execute: " + sWorkFile + " exists lets test!");

            				// Owner and group are stored exactly as returned; the checks after
            				// this block replace a null with root.
            				sUser = fs.getFileOwner( sWorkFile);
            				if (_bDebug)
                    				logMessage ("CheckDocuShareAction.execute: sUser >" + sUser + "<");

            				sGroup = fs.getFileOwnerGroup( sWorkFile);
            				if (_bDebug)
                    				logMessage ("CheckDocuShareAction.execute: sGroup >" + sGroup + "<");

            				icConfig.setUnixUser( sUser);
            				icConfig.setUnixGroup( sGroup);
        			}
        			else
        			{
            				if (_bDebug)
            				{
                				logMessage ("CheckDocuShareAction.execute: did not find " + sWorkFile + " file setting all to root");
            				}

					sUser = "root";
					sGroup = "root";
            				icConfig.setUnixGroup( sGroup);
            				icConfig.setUnixUser( sUser);
        			}

    			}
    			catch (ServiceException se)
    			{
        			if (_bDebug)
            				logMessage ("CheckDocuShareAction.execute: failed to get the file service se = " + se.getMessage());
    			}
		}

    		if (_bDebug)
    			logMessage ("CheckDocuShareAction.execute: sUser  = >" + icConfig.getUnixUser() + "<");
    		if (_bDebug)
    			logMessage ("CheckDocuShareAction.execute: sGroup = >" + icConfig.getUnixGroup() + "<");

  		//in case the file service gave us nothing default to root
		if (icConfig.getUnixUser() == null)
		icConfig.setUnixUser( "root");
		// A null from the file service, or a lookup that was skipped, ends up as root here.
		if (icConfig.getUnixGroup() == null)
		icConfig.setUnixGroup( "root");

    		if (_bDebug)
    			logMessage ("CheckDocuShareAction.execute: sUser  = >" + icConfig.getUnixUser() + "<");
    		if (_bDebug)
    			logMessage ("CheckDocuShareAction.execute: sGroup = >" + icConfig.getUnixGroup() + "<");

              //for the upgrader patch don't check to see if DS is running, just get out
              if (icConfig.getUpgraderPatch())
              {
                // The upgrader patch records a fixed version label and leaves before the status
                // check and config gathering, with the checked flag still unset.
                icConfig.setCurrentVersion("03.01.00.C1.236");
                spTest1.stopMe();
                mySleep( 1000);
                return;
              }

            // Any exception in the status loop is logged below without the debug gate; after that
            // the progress animation is stopped and config gathering continues.
            try
            {
              boolean iResult;
            // Repeats the status check for as long as the user picks retry; any other answer, a
            // non-zero return code or an error line in the output ends the loop.
            do
            {
              iResult = false;
              String sInstallDir = icConfig.getHomeDir();
              if (sInstallDir == null)
              {
                // Falls back to the wizard's install-location property when no home directory was
                // stored.
                sInstallDir = resolveString("$P(absoluteInstallLocation)");
              }
	      if (_bDebug)
                logMessage ("CheckDocuShareAction.execute: install dir = >" + sInstallDir + "<");
		String sCommand = null;

              // Windows runs "run_monitor.exe status", Linux and "Sun" systems "monitor.sh
              // status", both from the bin directory of the install home.
              if (windows)
		sCommand = sInstallDir + File.separator + "bin" + File.separator + "run_monitor.exe status";

              if (linux || sun)
		sCommand = sInstallDir + File.separator + "bin" + File.separator + "monitor.sh status";

		// The bin directory serves as both directories passed to spawnAndWait; together with the
		// name "CheckDS" it also locates the CheckDS.stdOut file read below on Linux.
		String sTempDir = sInstallDir + File.separator + "bin";

                spawnAndWait (sCommand, "CheckDS", sTempDir, sTempDir, true);
                if (_bDebug)
                {
                      logMessage("CheckDocuShareAction.execute: back from trying to check status on DocuShare return code >"
                          + Integer.toString(_iReturnCode) + "<");
                }
                // A zero return code is taken to mean the server is up unless the Linux output
                // says otherwise; any other code ends the loop, and the check passes.
                if (_iReturnCode ==0)
                {
			// Cleared on every pass; only Linux then inspects the output, so on Windows and "Sun"
			// systems the return code alone decides.
			error = false;
                    //if linux - read the stdout  file for error
                    if (linux)
                    {
                                // For example <home>/bin/CheckDS.stdOut, written by the status
                                // command run above.
                                String sStdOutFile = sTempDir + File.separator + "CheckDS" + ".stdOut";

                                java.io.FileInputStream fis = null;
                                InputStreamReader isr;
                                BufferedReader br = null;
                                boolean iWeAreDone = false;
                                String sInputLine = null;
                                boolean iResult2 = true;

                                // If the file cannot be opened, scanning is skipped and error
                                // stays false, so the server counts as running.
                                try
                                {
                                    fis = new java.io.FileInputStream(sStdOutFile);
                                    isr = new InputStreamReader(fis);
                                    br = new BufferedReader(isr);
                                }
                                catch (Exception e2)
                                {
                                    iResult2 = false;
                                }

                                if (iResult2)
                                {
                                    try
                                    {
                                          // The first line is read before the loop; every line is
                                          // lowercased, so the phrase test below ignores case.
                                          sInputLine = br.readLine();
                                          if (sInputLine == null)
                                          {
                                                    iWeAreDone = true;
                                          }
                                          else
                                          {
                                            sInputLine = sInputLine.toLowerCase();
                                          }
                                    }
                                    catch (IOException f)
                                    {
                                          iWeAreDone = true;
                                    }
                                    // Scans every line to the end; within one pass error only ever
                                    // changes from false to true.
                                    while (! iWeAreDone)
                                    {
                                        if (_bDebug)
                                            logMessage("SystemUpgradeAction.getCurrentConfig: sInputLine = >" +
                                                sInputLine + "<");

                                        // Either phrase marks the status as an error: "ERROR:
                                        // server down" lowercases to contain "error". Reading goes
                                        // on even after a match.
                                        if ( (sInputLine.indexOf("error") != -1) ||
                                             (sInputLine.indexOf(" not be run" ) != -1 ) )
                                        {
						error = true;
                                        }

                                        try
                                        {
                                              sInputLine = br.readLine();
                                              if (sInputLine == null)
                                              {
                                                        iWeAreDone = true;
                                              }
                                              else
                                              {
                                                sInputLine = sInputLine.toLowerCase();
                                              }
                                        }
                                        catch (IOException f)
                                        {
                                              iWeAreDone = true;
                                        }
                                    }
                                    try
                                    {
                                            // Closing the underlying byte stream releases the
                                            // file; a failure to close is ignored.
                                            fis.close();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
            	    }

                    //no error in the status output - DocuShare is running, ask to shut it down
		    if (! error)
		    {
             		// Only the language-pack and patch install types reach this branch, so one of
             		// these two labels is chosen and spliced as an argument into the shutdown
             		// message key.
             		String sInstallType = null;
                    	if (icConfig.getInstallType().equals("docushare_lang_pack") )
                    	{
                        	sInstallType = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.installingLang)");
                    	}
                    	else if (icConfig.getInstallType().equals("docushare_patch") )
                    	{
                        	sInstallType = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.installingUpdate)");
                    	}

                    	// Index 0 is retry, which the dialog result test below relies on.
                    	String[] answerOptions3 = {
                    		getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.retry)"),
                    		getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.quit)")
                    	};

        		// Console mode asks through a text prompt; otherwise a modal dialog is shown.
        		if (_bConsole)
			{
				TTYDisplay output;
        			output = new TTYDisplay();
        			TTYPrompt prompt = new TTYPrompt();

				String[] answerOptionsTTY = {
	                    		getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.retry)"),
	                    		getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.quit)")
        			};

				prompt.setOptions(answerOptionsTTY);
        			prompt.setDefaultValue(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.quit)"));
        			prompt.setIgnoreCase(true);

				prompt.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.shutdownDSFirst," +
						sInstallType + ")"));

				String sAnswer;
				// Retry is any of "1", "r" or the localized retry label, ignoring case; every
				// other answer, including the quit default, ends the loop with the server still
				// running.
				sAnswer = output.prompt( prompt);
				if ( (sAnswer.equalsIgnoreCase("1")) ||
                              		(sAnswer.equalsIgnoreCase(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.retry)"))) ||
                              		(sAnswer.equalsIgnoreCase("R")))
			  	{
					iResult = true;
			  	}
			}
			else
			{
				// The dialog is owned by a new Frame and offers retry and quit; a getResult() of 0
				// means the first option, retry.
				MessageDialog msgDialog1 = new MessageDialog(
                    		 new Frame(),
                                 getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.shutdownDSFirst," +
					sInstallType + ")"),
				getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docushareInstallation)"),
                                answerOptions3
                    		);
                    		msgDialog1.setVisible(true);

                    		final int returnVal = msgDialog1.getResult();
                    		if (returnVal == 0 )
		    		{
		  	  	iResult = true;
		    		}
			}
		    }
                }
            }
            while (iResult);

            // Still running after the loop, i.e. the user chose quit: the wizard is exited with
            // code 4 and the running message.
            if ( (_iReturnCode == 0) && (! error))
            {
		String sLabel = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.docushareRunning)");

                // The return keeps the rest of execute() from running in this call.
                event.getWizard().exit(4, sLabel);

		return;
            }

	}
        catch (Exception e)
        {
            // Logged regardless of the debug flag.
            logMessage ("CheckDocuShareAction.execute: exception");
            logMessage ("CheckDocuShareAction.execute: " + e.getMessage());
            if (! _bFileLog)
                e.printStackTrace(System.out);
        }

	// Stops the first animation once the status check is over, whether it passed or threw.
	spTest1.stopMe();
	mySleep( 1000);
        }

            // Both branches meet here, a full installer only when it found jars. For a full
            // installer this is the first place in this call where a null Unix user or group
            // becomes root.
            if (_bDebug)
            	logMessage ("CheckDocuShareAction.execute2: sUser  = >" + icConfig.getUnixUser() + "<");
            if (_bDebug)
            	logMessage ("CheckDocuShareAction.execute2: sGroup = >" + icConfig.getUnixGroup() + "<");

            //in case it is null default to root
            if (icConfig.getUnixUser() == null)
                icConfig.setUnixUser( "root");
            if (icConfig.getUnixGroup() == null)
                icConfig.setUnixGroup( "root");

            if (_bDebug)
            	logMessage ("CheckDocuShareAction.execute2: sUser  = >" + icConfig.getUnixUser() + "<");
            if (_bDebug)
            	logMessage ("CheckDocuShareAction.execute2: sGroup = >" + icConfig.getUnixGroup() + "<");

          //gather the current config info
            getState().setStatusDescription(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.gatherConfigInfo)"));
            // Second progress animation, from 25 to 40 percent, while the installation's current
            // settings are read.
            SmoothProgress spTest2 = new SmoothProgress (this, 25, 40, 1000);
            spTest2.start();
            mySleep( 3000);

                try
                {
                    // Failures are logged and swallowed; values stored before the failure stay in
                    // InstallConfig, and later steps read whatever is there.
                    getCurrentConfig();
                }
                catch (Exception e1)
                {
                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: caught exception calling getCurrentConfig");
                    if (_bDebug)
                        logMessage ("CheckDocuShareAction.execute: " + e1.getMessage());
                    if (! _bFileLog)
                        e1.printStackTrace(System.out);
                }
          // Stops the second animation once config gathering has ended.
          spTest2.stopMe();
          mySleep( 1000);

          //get the current DocuShare version
          String sCurrentBuildLabel = icConfig.getCurrentVersion();

          // A missing label or one shorter than eight characters gives "". A label such as "03.01.00.C1.236" gives
          // "03.01.00", which is the only prefix the language-pack branch below checks for.
          String sCurrentVersion = ((sCurrentBuildLabel != null) && (sCurrentBuildLabel.length() >= 8))
              ? sCurrentBuildLabel.substring (0,8) : "";
          if (_bDebug)
              logMessage ("CheckDocuShareAction.execute: sCurrentBuildLabel = >" + sCurrentBuildLabel + "<");
          if (_bDebug)
              logMessage ("CheckDocuShareAction.execute: sCurrentVersion    = >" + sCurrentVersion + "<");

	  //for a language pack on 03.01.00 patch the language control values in amber.properties
          if (sCurrentVersion.equals( "03.01.00")  && (icConfig.getInstallType().equals("docushare_lang_pack") ))
          {
		// Becomes true only when amber.properties was loaded, edited and stored without an I/O
		// exception.
		boolean bOpOK = false;
            try
            {
                if (_bDebug)
		    logMessage ("CheckDocuShareAction.execute: version 03.01.00 - patch lang pack control files");

                String sFullConfigFile = icConfig.getHomeDir() + File.separator + "config" +
                    File.separator + "amber.properties";
                PropertyFileWrapper pfwUPgrade = new PropertyFileWrapper();
                pfwUPgrade.load( sFullConfigFile);

                // Fixed labels are written into amber.properties, and the installed_languages list
                // has its separators changed from ';' to ',': "en;ja" becomes "en,ja".
                pfwUPgrade.setValue( "lang_pack","03.01.00.C1");
                pfwUPgrade.setValue( "version_en_US","03.01.00.C1");
                String sCurrentValue = pfwUPgrade.getValue("installed_languages");
                String sNewValue = sCurrentValue.replace(';',',');
                pfwUPgrade.setValue( "installed_languages", sNewValue);

                pfwUPgrade.store( sFullConfigFile);

		bOpOK = true;
            }
	    catch (FileNotFoundException e)
	    {
	    }
	    catch (IOException e)
	    {
	    }

	    //if the patch failed tell the user
	    if (! bOpOK)
	    {
    			// A single exit option: the prompt or dialog only informs the user before the
    			// wizard is exited below.
    			String[] answerOptions3 = {
                        	getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.exit)")
    			};

                if (_bConsole)
                {
    			TTYDisplay output = new TTYDisplay();
    			TTYPrompt prompt = new TTYPrompt();

    			String[] answerOptionsTTY = {
                        		getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.exit)")
    			};

    			prompt.setOptions(answerOptionsTTY);
    			prompt.setDefaultValue(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.exit)"));
    			prompt.setIgnoreCase(true);

    			prompt.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.unableStatusVersion)"));

    			output.prompt( prompt);
                }
                else
                {
    			new MessageDialog(
    			new Frame(),
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.unableStatusVersion)"),
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.docushareInstallation)"),
    			answerOptions3).setVisible(true);
		}
		
           	String sLabel = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, CheckDocuShareAction.unableStatusVersion)");
    		// Exits with the same code 4 used when the server is running.
    		event.getWizard().exit(4, sLabel);
	    }
	  }

          //disable the home page image slider for FX markets
          try
          {
                    if (_bDebug)
                          logMessage ("CheckDocuShareAction.execute: checking for default locale via the market file");

                    // Market lookup for the FX check; the whole step is optional, and any
                    // exception is logged below.
                    MarketInfo marketInfo = null;
                    marketInfo = MarketInfo.getMarketInfo();

                    if (marketInfo != null)
                    {
                          if (_bDebug)
                                logMessage ("CheckDocuShareAction.execute: market info is valid");

			  String sMarketName = null;
			  sMarketName = marketInfo.getActive();

                          if (_bDebug)
                                logMessage ("CheckDocuShareAction.execute: active market is " + sMarketName);

			  // The prefix test ignores case, so an active market name beginning "fx" or "Fx" also
			  // matches; a null name throws and is caught by the outer handler.
			  if (sMarketName.toUpperCase().startsWith("FX"))
			  {
                             	try
                             	{
                             	    String sFullConfigFile = icConfig.getHomeDir() + File.separator + "config" +
                             	        File.separator + "amber.properties";
                             	    PropertyFileWrapper pfw = new PropertyFileWrapper();
                             	    pfw.load( sFullConfigFile);

                             	    // Writes enable_homepage_image=0 into amber.properties; I/O
                             	    // failures are only logged.
                             	    pfw.setValue( "enable_homepage_image","0");

                             	    pfw.store( sFullConfigFile);
                             	}
                             	catch (FileNotFoundException e)
                             	{
                             	    if (_bDebug)
                             	        logMessage ("CheckDocuShareAction.execute: caught FileNotFoundException while trying to update default locale in amber.properties");
                             	}
                             	catch (IOException e)
                             	{
                             	    if (_bDebug)
                             	        logMessage ("CheckDocuShareAction.execute: caught IOException while trying to update default locale in amber.properties");
                             	}
                          }
                    }
          }
          catch (Exception e)
          {
               if (_bDebug)
                  logMessage ("CheckDocuShareAction.execute: caught an exception trying to set \"Enable Home Page Image Slider\" ");
               if (_bDebug)
                  logMessage ("CheckDocuShareAction.execute: " + e.getMessage());
          }

        // Stops the second animation again before success is reported.
        spTest2.stopMe();

        // Success text and 100 percent are shown on every path that gets this far.
        getState().setStatusDescription(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, success)"));
        getState().setPercentComplete(100);

        // Marking the config as checked makes later calls of execute() return at once.
        icConfig.setDocuShareChecked( true);
        if (_bDebug)
            logMessage ("CheckDocuShareAction: end");
        mySleep( 3000);
    }

    /**
     * Compares a language-pack tag with the JVM default locale. Rules, in order: "zh_TW" matches
     * only a default locale whose full name is zh_TW; "zh_CN" matches a default locale of plain
     * "zh" with no country; any tag matches when it equals the locale's language code, ignoring
     * case. So "ja" matches ja_JP, and "fr" fails under en_US.
     */
    private boolean langTagMatched(String langTag)
    {
        String installLangChoosed = Locale.getDefault().getLanguage();
        String installLocaleChoosed = Locale.getDefault().toString(); // e.g. en_US, zh_CN, zh_TW
        
        if (_bDebug)
            logMessage ("CheckDocuShareAction.langTagMatched: langTag=" + langTag + " installLangChoosed=" + 
                installLangChoosed + " installLocaleChoosed=" + installLocaleChoosed);
                
        if ((langTag.equalsIgnoreCase("zh_TW")) && (installLocaleChoosed.equalsIgnoreCase(langTag)))
            return true;
            
        if ((langTag.equalsIgnoreCase("zh_CN")) && (installLocaleChoosed.equalsIgnoreCase("zh")))
            return true;

        if (langTag.equalsIgnoreCase(installLangChoosed))
            return true;
            
        return false;
    }
    
    /**
     * Maps the JVM's user.language and file.encoding to one of "zh_TW", "zh_CN", "en" or "ja".
     * Chinese is resolved by encoding (GBK gives "zh_CN"), then by the default locale, with
     * "zh_CN" as the fallback; "en" and "ja" pass through unchanged; any other language, e.g.
     * "ko", gives "en".
     */
    private String detectOSLocale()
    {
        String osUserLang = System.getProperty("user.language");
        String osFileEncoding = System.getProperty("file.encoding");
        
        if (_bDebug)
        	logMessage ("detectOSLocale: osUserLang=" + osUserLang + " osFileEncoding=" + osFileEncoding);

        if (osUserLang.equalsIgnoreCase("zh"))
        {
            if (osFileEncoding.equalsIgnoreCase("MS950")) // for big-5
                return "zh_TW";
            else if (osFileEncoding.equalsIgnoreCase("GBK"))
                return "zh_CN";
            else
            {
                if (Locale.getDefault().toString().equalsIgnoreCase("zh_TW"))
                    return "zh_TW";
                else
                    return "zh_CN";
            }
        }
        else if (osUserLang.equalsIgnoreCase("en") || osUserLang.equalsIgnoreCase("ja"))
            return osUserLang;
        else
        {
            /* for other locales like ko, fr, de */
            return "en";
        }
    }

    /**
     * Reads the existing installation's settings into InstallConfig: content store location,
     * database connection values and type code, admin email, version, subscriptions, a default
     * web-server config, and RMI host and port. Each value is stored as read, null included.
     * Exceptions from the helper classes propagate to execute(), which logs them and goes on.
     */
    private void getCurrentConfig()
    {
        InstallConfig icConfig = InstallConfig.getConfig();

        String sHomeDir = icConfig.getHomeDir();

        // Same fallback as in the status check: the wizard's install-location property.
        if (sHomeDir == null)
            sHomeDir = resolveString("$P(absoluteInstallLocation)");

        if (_bDebug)
            logMessage ("CheckDocuShareAction: sHomeDir = >" + sHomeDir + "<");

        // The resolved home is written back, so the rest of execute() sees the same value.
        icConfig.setHomeDir( sHomeDir);

        // ContentStore and DSCommonProperties take no path arguments, while these properties carry
        // the home and config paths; both properties are set before either object is built.
        System.setProperty( "com.cymelia.docushare.install", sHomeDir);
        System.setProperty( "com.cymelia.docushare.config", sHomeDir + File.separator + "config");

        //content directory - it is useful
        if (_bDebug)
            logMessage ("CheckDocuShareAction: About to call ContentStore");

        ContentStore cs = new ContentStore();
        
        if (_bDebug)
            logMessage ("CheckDocuShareAction: got ContentStore");

        String sContent = null;
        String sPre611JDBC = null;

        // The content store location is stored even when null.
        sContent = cs.location();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: location = >" + sContent + "<");

        icConfig.setContentStore( sContent);

        if (_bDebug)
            logMessage ("CheckDocuShareAction: get JDBCProperties");

        /* create the xml jdbc file from the properties file when it is missing */
        sPre611JDBC = pre611JDBCWorkaround(sHomeDir);
        
        if (_bDebug)
            logMessage ("CheckDocuShareAction: sPre611JDBC is " + sPre611JDBC);

        icConfig.setPre611JDBCWorkaround(sPre611JDBC);
        
        // Only the home directory is passed; the getters below are read after init().
        JDBCProperties jdbcProperties = new JDBCProperties(sHomeDir, null, null, null, null, null,
                                                       null, null, null, null, null, null, null,
                                                       null);
        if (_bDebug)
            logMessage ("CheckDocuShareAction: got JDBCProperties");

        jdbcProperties.init();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: called init");
        
        String sDatabaseHost = jdbcProperties.getHostName();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Datatbase Host Name = >" + sDatabaseHost + "<");

        icConfig.setDatabaseHost( sDatabaseHost);

        String sDatabaseName = jdbcProperties.getDataBaseName();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database Name = >" + sDatabaseName + "<");

        icConfig.setDatabaseName( sDatabaseName);

        String sDatabaseUser = jdbcProperties.getUser();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database User = >" + sDatabaseUser + "<");

        icConfig.setDatabaseUser( sDatabaseUser);

        // The password is copied like the other values but kept out of the debug log.
        icConfig.setDatabasePassword( jdbcProperties.getPassword());

        String sDatabasePort = jdbcProperties.getPort();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database Port = >" + sDatabasePort + "<");

        icConfig.setDatabasePort( sDatabasePort);

        String sDatabaseSID = jdbcProperties.getSID();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database SID = >" + sDatabaseSID + "<");

        icConfig.setDatabaseSID( sDatabaseSID);

        String sDatabaseType = jdbcProperties.getType();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database Type = >" + sDatabaseType + "<");

        // Database type codes: Oracle 1, SQLServer 4, MSDE 5, PostgreSQL 7, DB2 8. An unknown or
        // missing name leaves the stored type unchanged.
        if ("Oracle".equalsIgnoreCase( sDatabaseType))
           icConfig.setDatabaseType( 1);
        else if ("MSDE".equalsIgnoreCase( sDatabaseType))
            icConfig.setDatabaseType( 5);
        else if ("SQLServer".equalsIgnoreCase( sDatabaseType))
            icConfig.setDatabaseType( 4);
        else if ("PostgreSQL".equalsIgnoreCase( sDatabaseType))
            icConfig.setDatabaseType( 7);
        else if ("DB2".equalsIgnoreCase( sDatabaseType))
            icConfig.setDatabaseType( 8);
       	
        if (_bDebug)
            logMessage ("CheckDocuShareAction: get DSCommonProperties");

        DSCommonProperties dsCommonProperties = new DSCommonProperties();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: got DSCommonProperties");

        String sAdminEmail = dsCommonProperties.getAdminEmail();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: admin email = >" + sAdminEmail + "<");

        icConfig.setAdminEmail( sAdminEmail);

        String sCurrentVersion = dsCommonProperties.getCurrentVersion();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: current version = >" + sCurrentVersion + "<");

        icConfig.setCurrentVersion( sCurrentVersion);

        // Subscription flag taken from DSCommonProperties as is.
        icConfig.setSubscriptions( dsCommonProperties.getEnabledSubscriptions());

        // Rebuilt when no web-server config exists yet or for language and patch installs,
        // replacing any earlier one with fixed defaults: bridge and HTTP on, chunking off, HTTP
        // port "8080".
        if ( (icConfig.getTomcatConfig() == null) ||
             (icConfig.getLanguageInstall() ) ||
             (icConfig.getPatchInstall())
           )
        {
            TomcatConfig ct = new TomcatConfig();
            ct.setBridge( true);
            ct.setBridgeChunk( false);
            ct.setHTTP( true);
            ct.setHTTPChunck( false);
            ct.setHTTPPort( "8080");
            // Root read from amber.properties. A null root is kept in the TomcatConfig but stored
            // in InstallConfig as "docushare".
            String sCurrentRoot = getDocuShareRoot( sHomeDir);
            ct.setCurrentRoot( sCurrentRoot);
            ct.setNewRoot( sCurrentRoot);
            if (sCurrentRoot == null)
                sCurrentRoot = "docushare";
            icConfig.setDocuShareRoot( sCurrentRoot);

            icConfig.setTomcatConfig( ct);
        }

        if (_bDebug)
            logMessage ("CheckDocuShareAction: Swift host = >" + sCurrentVersion + "<");

        icConfig.setSwiftmqHost( sCurrentVersion);

        if (_bDebug)
            logMessage ("CheckDocuShareAction: Swift port = >" + sCurrentVersion + "<");

        icConfig.setSwiftmqPort( sCurrentVersion);

        //to get rest of RMI data
        RMI rmi = new RMI( sHomeDir, null, null);

        // Host and port strings from RMI, built from the home directory alone, are stored
        // unchanged.
        String sRMIHost = rmi.getHost();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: RMI host = >" + sRMIHost + "<");

        icConfig.setRMIHost( sRMIHost);

        String sRMIPort = rmi.getPort();
        if (_bDebug)
            logMessage ("CheckDocuShareAction: RMI port = >" + sRMIPort + "<");

        icConfig.setRMIPort( sRMIPort);

        // Debug summary of what was stored, read back from InstallConfig rather than from the
        // local variables.
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database Name:      " + icConfig.getDatabaseName());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database User:      " + icConfig.getDatabaseUser());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database Host:      " + icConfig.getDatabaseHost());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database Port:      " + icConfig.getDatabasePort());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database SID:       " + icConfig.getDatabaseSID());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Database Type:      " + icConfig.getDatabaseType());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Admin Email:        " + icConfig.getAdminEmail());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Subscriptions       " +
                (new Boolean (icConfig.getSubscriptions())).toString());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Current Version:    " + icConfig.getCurrentVersion());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Tomcat Port:        " + icConfig.getTomcatConfig().getHTTPPort());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Swift Host:         " + icConfig.getSwiftmqHost());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: Swift Port:         " + icConfig.getSwiftmqPort());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: RMI Host:           " + icConfig.getRMIHost());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: RMI Port:           " + icConfig.getRMIPort());
        if (_bDebug)
            logMessage ("CheckDocuShareAction: DocuShare Root:     " + icConfig.getDocuShareRoot());
    }
    
    /**
     * Makes sure config/JDBCPropertyBean.xml exists. If it does, returns null without touching
     * anything; otherwise reads providerName from JDBCPropertyBean.properties, writes a
     * one-element XML file and returns its full path. Any exception, such as a missing properties
     * file, is printed and gives null. Its progress messages go to System.out regardless of the
     * debug flag.
     */
    private String pre611JDBCWorkaround(String sHome)
    {
    	/* workaround to handle xml jdbc config file error */
    	
    	String sJDBCConfigXMLFile = "JDBCPropertyBean.xml";
    	String sJDBCConfigPropertiesFile = "JDBCPropertyBean.properties";
        String sConstantPrefix = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tables dbprovider=\"";
        String sConstantSuffix = "\"></tables>";
    	
        if (_bDebug)
            logMessage ("CheckDocuShareAction.pre611JDBCWorkaround: sHome: " + sHome);

        try
        {
            // For example <home>/config/JDBCPropertyBean.xml; the same File object is reused for
            // writing below.
            String sFullXMLFile = sHome + File.separator + "config" + File.separator + sJDBCConfigXMLFile;
            
            if (_bDebug)
                logMessage ("CheckDocuShareAction.pre611JDBCWorkaround: sFullXMLFile >" + sFullXMLFile + "<");

            File fileXMLFile = new File (sFullXMLFile);
            if (fileXMLFile.exists())
            {
            	if (_bDebug)
            	  logMessage ("CheckDocuShareAction.pre611JDBCWorkaround: XML file exists. No workaround needed, return now!" + sJDBCConfigXMLFile);
		  
		return null;
            }
            
            String sFullPropertiesFile = sHome + File.separator + "config" + File.separator + sJDBCConfigPropertiesFile;

            // Standard java.util.Properties parsing of the key=value file.
            Properties props = new Properties();
            FileInputStream propFile = new FileInputStream(new File(sFullPropertiesFile));
            props.load(propFile);
            propFile.close();
            
            System.out.println ("CheckDocuShareAction.pre611JDBCWorkaround: load prop file success!");

            // A missing providerName is concatenated as the text "null" in the attribute.
            String sProviderName = props.getProperty("providerName");

            System.out.println ("CheckDocuShareAction.pre611JDBCWorkaround: sProviderName=" + sProviderName);
			
            // For a providerName of "abc", the file holds <?xml version="1.0"
            // encoding="UTF-8"?><tables dbprovider="abc"></tables> on a single line.
            String sOutXML = sConstantPrefix + sProviderName + sConstantSuffix;
			
            System.out.println ("CheckDocuShareAction.pre611JDBCWorkaround: sOutXML=" + sOutXML);
			
            byte[] sOutXMLBytes = sOutXML.getBytes();
			
            // Creates the XML file at the path that was just found missing.
            FileOutputStream outXML = new FileOutputStream(fileXMLFile);
            outXML.write(sOutXMLBytes);
            
            outXML.close();
            
            System.out.println ("CheckDocuShareAction.pre611JDBCWorkaround: write xml finish");
            
            return sFullXMLFile;
        }
        catch (Exception e)
        {
            System.out.println ("CheckDocuShareAction.pre611JDBCWorkaround: met exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the web root from amber.properties under the given home; the result may be null, which
     * getCurrentConfig handles.
     */
    private String getDocuShareRoot (String sHomeDir)
    {
        AmberProperties amberProperties = new AmberProperties( sHomeDir, null, null,
        null, 0, null, null);

        return amberProperties.getDocuShareRoot();
    }

    /**
     * Runs when the installer is built: it bundles the helper classes and label bundles this
     * action uses and declares the services it looks up. The Windows test reads os.name on the
     * building machine, so the file service is declared only when the build runs on a non-Windows
     * system. A bundling IOException is printed and logged as an error, and the classes after the
     * failing one are not bundled.
     */
    @Override
    public void build(WizardBuilderSupport support)
    {
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        try
        {
            support.putClass(PropertyFileWrapper.class.getName());
            support.logEvent( this , "msg1", "bundled PropertyFileWrapper for CheckDocuShareAction");

            // execute() looks up logService on every platform, so it is declared without an OS
            // test.
            support.putRequiredService("logService");
            support.logEvent( this , "msg1", "added LogService for all platforms for SystemUpgradeAction");

    		support.putClass( com.cymelia.docushare.common.impl.Utility.class.getName());
    		support.logEvent( this , "msg1", "bundled Utility for CheckDocuShareAction");

		support.putClass( SmoothProgress.class.getName());
		support.logEvent( this , "msg1", "bundled SmoothProgress for CheckDocuShareAction");

		support.putClass( ProcessRunner.class.getName());
		support.logEvent( this , "msg1", "bundled ProcessRunner for CheckDocuShareAction");

		support.putClass( DSInstallCheck.class.getName());
		support.logEvent( this , "msg1", "bundled DSInstallCheck for CheckDocuShareAction");

	    support.putClass( DSInstallLabels.class.getName());
   		support.logEvent( this , "msg1", "bundled DSInstallLabels for CheckDocuShareAction");

	    support.putClass( DSInstallLabels_en.class.getName());
   		support.logEvent( this , "msg1", "bundled DSInstallLabels_en for CheckDocuShareAction");

		 support.putClass( DSInstallLabels_ja.class.getName());
    		support.logEvent( this , "msg1", "bundled DSInstallLabels_ja for CheckDocuShareAction");

	    	support.putClass( ServiceStreamReader.class.getName());
    		support.logEvent( this , "msg1", "bundled ServiceStreamReader for AdminCheckAction");

	    	// SampleObject is bundled without a log entry.
	    	support.putClass( SampleObject.class.getName());

            if (! windows)
            {
                support.logEvent( this , "msg1", "build service for unix platforms for CheckDocuShareAction");
                support.putRequiredService("fileService");
            }
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            support.logEvent( this , "err", "error trying to bundle " + ioe.getMessage());
        }
    }
}
