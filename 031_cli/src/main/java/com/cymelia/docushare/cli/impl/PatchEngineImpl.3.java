package com.cymelia.docushare.cli.impl;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.common.impl.VersionWrapper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/** The main class for controlling the patch process */
public class PatchEngineImpl {

    private String _sPatchJar = null;
    //
    private String _sManifestVersion = null;  
    private String _sEngineNeeded = null;
    private String _sEffectiveEngine = null;
    private String _sEffectivePack = null;
    private String _sEffectiveServer = null;
    //
    private String _sLanguageTag = null;
    //
    private Vector _vWorksWith = null;
    //
    private String _sLangPackInstalled = null;
    private String _sVerifyPropertiesFile = null;
    private String _sType = null;
    private String _sAmberVersion = null;
    private String _sDocuShareVersion = null;
    private String _sServerLangPackRequired = null;
    private boolean _bIsWindows = false;
    private boolean _bDebug = false;
    //
    private boolean _bHasLocales = false; // were locales found ?
    private Vector _vServerLangPacksRequired = null;
    private Vector _vLocales = null;
    private Vector _vOSLocales = null;    // gathered from the os directly
    //
    private static final String[] _sCompatibleVersions = {
        "1.0",
        "1.1",
        "1.2",
        "1.3",
        "1.4",
        "1.5",
        "1.6"
    };
    //
    private int _iCheckingVerBitLength = 8;
    /**
     * Determines if we are capable of applying this patch.
     *
     * @return  true if patch engine and patch pack are compatible, false otherwise
     */
    public boolean canPatch() {

        // The log file is set up before any check so that every debug message from the three
        // checks below has somewhere to go.
        setupLogfile();
  
        boolean bResult = false;

        //
        // Test this engine against the pack
        if (_bDebug) {
            logMessage("PatchEngineImpl.canPatch: will this engine support the pack?");
        }
        //
        for (int iX = 0; iX < _sCompatibleVersions.length; iX++) {
            // _sEngineNeeded must be set before this call. Only an exact string match against one
            // of the listed versions "1.0" to "1.6" counts. A value such as "1.6.0" is not
            // accepted.
            if ( _sEngineNeeded.equals(_sCompatibleVersions[iX]) ) {
                // _sEffectiveEngine is only assigned on a match. Later code compares it against
                // "1.3" to "1.6" and "1.6", so it relies on this check having passed first.
                _sEffectiveEngine = _sEngineNeeded;
                bResult = true;
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: will this engine support the pack? - yes");
                }
                break;
            }
        }
        if (!bResult) {
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: will this engine support the pack? - no");
            }
            // Returning here leaves _sEffectivePack and _sEffectiveServer untouched.
            return bResult;
        }
        //
        // Test the pack against the server
        boolean bResult2 = false;
        if (_bDebug) {
            logMessage("PatchEngineImpl.canPatch: will the pack support the server?");
        }
        // check for the lang pack first
        if (_sType.equals("ds_lang_pack") ) {
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: LANG_PACK - will the pack support the server?");
            }
            //
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: _sManifestVersion >" + _sManifestVersion + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: _sType >" + _sType + "<");
            }
            //
            // get the lang_pack from the verify properties file
            PropertyFileWrapper pfw = new PropertyFileWrapper();
            try {
                // Both catch blocks only log, and only in debug mode. If the file cannot be read,
                // the fields below keep whatever value they held before.
                pfw.load(_sVerifyPropertiesFile);
                _sServerLangPackRequired = pfw.getValue("lang_pack");
                _vServerLangPacksRequired = new Vector();
                // The "lang_pack" value is a semicolon-separated list. For example,
                // "03.01.05;03.02.00" gives two entries, and each one is tried against the pack in
                // turn.
                StringTokenizer st = new StringTokenizer(_sServerLangPackRequired, ";");
                while ( st.hasMoreElements() ) {
                    String sTest = st.nextToken();
                    _vServerLangPacksRequired.add(sTest);
                }
                // The installed language pack version is read from the key "version_" plus the
                // language tag. For example, the tag "fr" reads "version_fr".
                _sLangPackInstalled = pfw.getValue("version_" + _sLanguageTag);
            }
            catch (java.io.FileNotFoundException fnfex) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: FileNotFoundException");
                }
            }
            catch (IOException IOex) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: IOException");
                }
            }
            //
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: _vServerLangPacksRequired >" + _vServerLangPacksRequired + "<");
            }
            //
            Enumeration eEnum = _vServerLangPacksRequired.elements();
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: eEnum >" + eEnum + "<");
            }
            //
            //compare with original patch DS version
            VersionWrapper vwServer = null;
            VersionWrapper vwPack = null;

            //
            // make the package version 3 fields long for compare if needed
            if ( _sManifestVersion.length() == 8 ) {
                //
                // add temp C1
                _sManifestVersion = _sManifestVersion + ".C1";
            }
            // A manifest version of exactly 8 characters has only the three fields AA.BB.CC.
            // Before this line, ".C1" is appended to it so that it has a fourth field. That fourth
            // field is then copied onto each server entry below, so both sides are compared with
            // the same field count.
            vwPack = new VersionWrapper(_sManifestVersion, _sType);
            //
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: vwPack >" + vwPack + "<");
            }
            
            String sTestPack = null;
            String sStripTestPack = null;
            while (eEnum.hasMoreElements() ) {
                if (_iCheckingVerBitLength == 8) {
                    // In the 8-character mode, each required entry must be at least 8 characters
                    // long, and _sManifestVersion must be at least 8 characters long too.
                    // Otherwise substring throws.
                    sStripTestPack = (String)eEnum.nextElement();
                    //
                    // AA.BB.CC
                    // 01234567
                    sStripTestPack = sStripTestPack.substring(0, 8);
                    // The server's first three fields are kept, and the pack's own suffix is
                    // attached to them. For example, the entry "03.01.05.B2" with the manifest
                    // "03.01.02.C1" becomes "03.01.05.C1".
                    sStripTestPack += _sManifestVersion.substring(8);
                    sTestPack = sStripTestPack;                    
                }
                else {
                    // In any other mode, the entry is only cut to the first _iCheckingVerBitLength
                    // characters, and no suffix is added. The entry must be at least that long.
                    sTestPack = ( (String)eEnum.nextElement() ).substring(0,_iCheckingVerBitLength);
                }
                //
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: sTestPack >" + sTestPack + "<");
                }
                vwServer = new VersionWrapper(sTestPack, _sType);
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: vwServer >" + vwServer + "<");
                }
                // The first required entry that is compatible with the pack wins. Its adjusted
                // string, not the raw entry, is stored as the effective pack.
                if (vwServer.compatible(vwPack)) {
                    _sEffectivePack = sTestPack;
                    bResult2 = true;
                    if (_bDebug) {
                        logMessage("PatchEngineImpl.canPatch: will the pack support the server? - yes");
                    }
                    break;
                }
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: not compatible");
                }
            }
        }
        else
        //
        //compare with server DS version
        //
        if (_sType.equals("ds_patch") ) {
            // For "ds_patch" the pack-versus-server check is skipped entirely and always passes.
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: will the pack support the server? - no checked");
            }
            //
            bResult2 = true;
        }
        if (_bDebug) {
            logMessage("PatchEngineImpl.canPatch: will the pack support the server? _bDebug >" + (new Boolean(bResult2)).toString() + "<");
        }
        if (!bResult2) {
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: will the pack support the server? - no");
            }
            return bResult2;
        }
        //
        // Test the server against the pack
        boolean bResult3 = false;
        if (_bDebug) {
            logMessage("PatchEngineImpl.canPatch: will the server support the pack?");
        }
        // check for the lang pack first
        if (_sType.equals("ds_lang_pack") ) {
            //
            // get the amber_version from the verify properties file
            PropertyFileWrapper pfw = new PropertyFileWrapper();
            try {
                pfw.load(_sVerifyPropertiesFile);
                // The "amber_version" value may stay null if the file is missing or the key is
                // absent. It is still passed to VersionWrapper on the next lines.
                _sAmberVersion = pfw.getValue("amber_version");
            }
            catch (java.io.FileNotFoundException fnfex) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: FileNotFoundException");
                }
            }
            catch (IOException IOex) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: IOException");
                }
            }
            //
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: _sAmberVersion >" + _sAmberVersion + "<");
            }
            //
            Enumeration eEnum = _vWorksWith.elements();
            VersionWrapper vwServer = null;
            VersionWrapper vwPack = new VersionWrapper(_sAmberVersion, _sType);
            //
            String sTestServer = null;
            while (eEnum.hasMoreElements() ) {
                sTestServer = (String)eEnum.nextElement();
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: sTestServer >" + sTestServer + "<");
                }
                vwServer = new VersionWrapper(sTestServer, _sType);
                //
                if (vwPack.equal(vwServer, _iCheckingVerBitLength)) {
                    _sEffectiveServer = sTestServer;
                    bResult3 = true;
                    if (_bDebug) {
                        logMessage("PatchEngineImpl.canPatch: will the server support the pack? - yes");
                    }
                    break;
                }
            }
        }
        else
        //
        //compare with server DS version
        //
        if (_sType.equals("ds_patch") ) {

            Enumeration eEnum = _vWorksWith.elements();
            VersionWrapper vwServer = null;
            // For patches, the installed DocuShare version is compared instead of the Amber
            // version used for language packs.
            VersionWrapper vwPack = new VersionWrapper(_sDocuShareVersion, _sType);
            //
            String sTestServer = null;
            while (eEnum.hasMoreElements() ) {
                sTestServer = (String)eEnum.nextElement();
                vwServer = new VersionWrapper(sTestServer, _sType);
                //
                if (vwPack.equal(vwServer, _iCheckingVerBitLength)) {
                    _sEffectiveServer = sTestServer;
                    bResult3 = true;
                    if (_bDebug) {
                        logMessage("PatchEngineImpl.canPatch: will the server support the pack? - yes");
                    }
                    break;
                }
            }
        }
        // An empty _vWorksWith, or an entry list with no match, fails the whole check here.
        if (!bResult3) {
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: will the server support the pack? - no");
            }
            return bResult3;
        }

        //
        // For engines 1.3 and later check the locales needed by the pack

        if ( 
            (_sEffectiveEngine.equals("1.3")) || 
            (_sEffectiveEngine.equals("1.4")) || 
            (_sEffectiveEngine.equals("1.5")) || 
            (_sEffectiveEngine.equals("1.6"))
           ) {
            //
            // Is this something putting in a lang pack, or fixing one that is already there
            if (_bDebug) {
                logMessage("PatchEngineImpl.canPatch: new for 1.3 - are locales involved?");
            }
            //
            // There is nothing to check for windows, and if locales are not involved there is no point in checking
            if (_bHasLocales) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: are locales involved? - yes! so lets check");
                }

                //
                // do the checks - unix systems need to do this
                if (_bIsWindows) {
                    //
                    if (_bDebug) {
                        logMessage("PatchEngineImpl.canPatch: windows - no need to check locales!");
                    }
                }
                else {
                    //
                    // at least one of the locales of the pack must be installed on the os;
                    // gather all unix os locales
                    boolean bLocInstalled = false;
                    // A failure to collect the OS locales is treated as "cannot patch", not as
                    // "skip the check".
                    if (gatherOSLocales() ) {
                        Enumeration eLocales = _vLocales.elements();
                        bLocInstalled = false;
                        String sLocale = null;
                        while (eLocales.hasMoreElements() ) {
                            sLocale = (String)eLocales.nextElement();
                            if (_bDebug) {
                                logMessage("PatchEngineImpl.canPatch: check if the locale >" + sLocale + "< is installed");
                            }
                            Enumeration eOSLocales = _vOSLocales.elements();
                            //
                            while (eOSLocales.hasMoreElements() ) {
                                //
                                // compare ignoring case, example en_US and en_us
                                if ( sLocale.equalsIgnoreCase( (String)eOSLocales.nextElement() ) ) {
                                    if (_bDebug) {
                                        logMessage("PatchEngineImpl.canPatch: found match for >" + sLocale + "<");
                                    }
                                    bLocInstalled = true;
                                    break;
                                }
                            }
                            // This leaves the outer loop as soon as the inner loop finds a match.
                            // Without it, the next locale would reset nothing, but it would keep
                            // scanning for no reason.
                            if (bLocInstalled) {
                                break;
                            }
                        }
                        if (!bLocInstalled) {
                            if (_bDebug) {
                                logMessage("PatchEngineImpl.canPatch: did not find a OS locale!");
                            }
                            return false;
                        }
                    }
                    else {
                        if (_bDebug) {
                            logMessage("PatchEngineImpl.canPatch: the gather of os locales failed");
                        }
                        //
                        return false;
                    }
                    if (_bDebug) {
                        logMessage("PatchEngineImpl.canPatch: passed locale test");
                    }
                }
            }
            else {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.canPatch: are locales involved? - no!");
                }
            }
        }
        //
        return bResult3;
    }
    /**
     * Routes the processing of all commands to their appropriate handlers.
     *
     * @param sAction  command
     * @return  the result of the handler, or true if no handler matches
     */
    private boolean checkAction(String sAction) {

        if (_bDebug) {
            logMessage("");
        }
        if (_bDebug) {
            logMessage("PatchEngineImpl.checkAction: *** processing >" + sAction + "<");
        }
        //
        boolean bResult = true;
        //
        // find which action is being called
        if ( sAction.startsWith("copy") ) {
            bResult = doCopy(sAction);
        }
        else
        if ( sAction.startsWith("delete") ) {
            bResult = doDelete(sAction);
        }
        else
        if ( sAction.startsWith("extract") ) {
            bResult = doExtract(sAction);
        }
        else
        if ( sAction.startsWith("move") ) {
            bResult = doMove(sAction);
        }
        else
        if ( sAction.startsWith("run") ) {
            bResult = doRun(sAction);
        }
        else
        // more complex actions
        if ( sAction.startsWith("backup") ) {
            bResult = doBackup(sAction);
        }
        else
        if ( sAction.startsWith("updateJar") ) {
            bResult = doUpdateJar(sAction);
        }
        else
        if ( sAction.startsWith("batchUpdateJar") ) {
            bResult = doBatchUpdateJar(sAction);
        }
        else
        if ( sAction.startsWith("updateConfig") ) {
            bResult = doUpdateConfig(sAction);
        }
        else
        if ( sAction.startsWith("dialogOkCancel") ) {
            bResult = doDialogOkCancel(sAction);
        }
        else
        if ( sAction.startsWith("dialogHTMLOkCancel") ) {
            bResult = doDialogOkCancelHTML(sAction);
        }
        else
        if ( sAction.startsWith("upgrade1") ) {
            bResult = doUpgrade1(sAction);
        }
        else
        if ( sAction.startsWith("upgradeDB") ) {
            bResult = doUpgradeDB(sAction);
        }
        else
        if ( sAction.startsWith("mkdir") ) {
            if (_bDebug) {
                logMessage("PatchEngineImpl.checkAction: about to call doMkDir");
            }
            bResult = doMkDir(sAction);
            if (_bDebug) {
                logMessage("PatchEngineImpl.checkAction: back from doMkDir result = >" + Boolean.toString(bResult) + "<");
            }
        }
        else
        if ( sAction.startsWith("editPropertyFile") ) {
            bResult = doEditPropertyFile(sAction);
        }
        else
        if ( sAction.startsWith("updatePropertyFile") ) {
            bResult = doUpdatePropertyFile(sAction);
        }
        else
        if ( sAction.startsWith("restorePropertyFile") ) {
            bResult = doRestorePropertyFile(sAction);
        }
        else
        if ( sAction.startsWith("addLineToFile") ) {
            bResult = doAddLineToFile(sAction);
        }
        else
        if ( sAction.startsWith("updateRegistryPrefix") ) {
            bResult = doUpdateRegistryPrefix(sAction);
        }
        else
        if ( sAction.startsWith("applyXSLT") ) {
            bResult = doApplyXSLT(sAction);
        }
        else
        if ( sAction.startsWith("replaceLineToFile") ) {
            bResult = doReplaceLineToFile(sAction);
        }
        else
        if ( sAction.startsWith("removeLineFromFile") ) {
            bResult = doRemoveLineFromFile(sAction);
        }
        else
        if ( sAction.startsWith("sql") ) {
            bResult = doSQL(sAction);
        }
        else
        if ( sAction.startsWith("updateLabels") ) {
            bResult = doUpdateLabels(sAction);
        }

        if (_bDebug) {
            logMessage("PatchEngineImpl.checkAction: *** processed >" + sAction + "< with bResult=" + bResult);
        }
        //
        return bResult;
    }
    /**
     * Pass the dialog OK and Cancel through to the display handler.
     *
     * @param  sVal location of dialog instructions file within the jar   
     * @return true if we were able to handle the request
     */
    private boolean dialogOkCancel(String sVal) {
        
        java.util.jar.JarFile jar = null;
        ZipEntry zipEntry = null;
        InputStream is = null;
        
        try {
            
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: " + sVal);
            }
            
            // The patch jar is opened again on every dialog directive. _sPatchJar must point to a
            // readable jar, or the IOException path returns false.
            jar = new JarFile(_sPatchJar);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: get handle to jar " + jar);
            }
            
            zipEntry = jar.getEntry(sVal);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: get handle to jar file " + zipEntry);
            }
            // A missing entry fails the directive, rather than showing an empty dialog.
            if (zipEntry == null) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.dialogOkCancel: get handle to jar file is null - return false");
                }
                return false;
            }
            
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: get stream");
            }
            is = jar.getInputStream(zipEntry);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: get stream " + is);
            }
             
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: get new DSOkCancelDialog");
            }
            // The dialog is modal, so setVisible below blocks until the user closes it.
            DSOkCancelDialog dialog = new DSOkCancelDialog(null, true);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: got DSOkCancelDialog " + dialog);
            }
            
            dialog.setStream(is);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: set stream");
            }
            
            dialog.setSize(new Dimension(800, 650));
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // This centres the fixed 800 by 650 window by subtracting half of each size. For
            // example, on a 1920 by 1080 screen it gives the position (560, 215).
            dialog.setLocation((screenSize.width/2) - 400, (screenSize.height/2) - 325);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: set size");
            }
            dialog.setVisible(true);

            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: return true");
            }
            // True is returned once the dialog closes. Which button the user pressed does not
            // change the result here.
            return true;
        }
        catch (IOException ioex) {
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancel: caught exception " + ioex.getMessage());
            }
            return false;
        }
    }
    /**
     * Completes DIALOG_OK_CANCEL functionality by checking platform and database.
     *
     * @param  sAction fully formed dialogOkCancel directive 
     * @return true if we were able to handle the request
     */
    private boolean doDialogOkCancel(String sAction) {
        //
        if (_bDebug) {
            logMessage("PatchEngineImpl.doDialogOkCancel: " + sAction);
        }
        StringTokenizer st = null;
        String sCommand = null;
        String sPlatform = null;
        String sDatabase = null;
        String sFile = null;
        //
        try {
            //
            st = tokenAction(sAction);
            // A null tokenizer means the action could not be split, and that counts as a failure.
            if (st == null)
                return false;
            //
            // *** test a 1.6 feature
            //
            if ( !_sEffectiveEngine.equals("1.6") ) {
                return false;
            }
            //
            sCommand = st.nextToken();
            sPlatform = st.nextToken();
            sDatabase = st.nextToken();
            sFile  = st.nextToken();
            //
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel sCommand = >" + sCommand + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel sPlatform = >" + sPlatform + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel sFile = >" + sFile + "<");
            }
            //
            // check platform first - if not found, simply ignor this directive
            if (!verifyPlatform(sPlatform))
                return true;
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel passed platform check");
            }
            //
            boolean bDoProcess = true;
            // this can fail
            bDoProcess = verifyDatabase(sDatabase);
            //
            if ( bDoProcess ) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.doDialogOkCancel passed database check");
                }
            }
            else {
                return false; 
            }
            //
            // see if we need to change the file name on us
            sFile  = expandCommandLine(sFile);
            //
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel sCommand = >" + sCommand + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel sPlatform = >" + sPlatform + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancel sFile = >" + sFile + "<");
            }
            return dialogOkCancel(sFile);
        }
        catch (Exception e) {
            return false;
        }
    }
    /**
     * Pass the dialog OK and Cancel through to the display handler.
     *
     * @param  sVal location of dialog instructions file within the jar   
     * @return true if we were able to handle the request
     */
    private boolean dialogOkCancelHTML(String sVal) {
        
        java.util.jar.JarFile jar = null;
        ZipEntry zipEntry = null;
        InputStream is = null;
        
        try {
            
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: " + sVal);
            }
            
            // The patch jar is opened again on every dialog directive. A read error returns false
            // from the catch below.
            jar = new JarFile(_sPatchJar);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: get handle to jar " + jar);
            }
            
            zipEntry = jar.getEntry(sVal);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: get handle to jar file " + zipEntry);
            }
            // A missing entry fails the directive, rather than showing an empty dialog.
            if (zipEntry == null) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.dialogOkCancelHTML: get handle to jar file is null - return false");
                }
                return false;
            }
            
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: get stream");
            }
            is = jar.getInputStream(zipEntry);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: get stream " + is);
            }
             
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: get new DSOkCancelHTMLDialog");
            }
            // The dialog is modal, so setVisible below blocks until the user closes it.
            DSOkCancelHTMLDialog dialog = new DSOkCancelHTMLDialog(null, true);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: got DSOkCancelHTMLDialog " + dialog);
            }
            
            dialog.setStream(is);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: set stream");
            }
            
            dialog.setSize(new Dimension(800, 650));
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // This uses the same centring as the plain dialog: half of 800 and half of 650 are
            // taken off the screen centre.
            dialog.setLocation((screenSize.width/2) - 400, (screenSize.height/2) - 325);
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: set size");
            }
            dialog.setVisible(true);

            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: return true");
            }
            // True is returned once the dialog closes, whichever button the user chose.
            return true;
        }
        catch (IOException ioex) {
            if (_bDebug) {
                logMessage("PatchEngineImpl.dialogOkCancelHTML: caught exception " + ioex.getMessage());
            }
            return false;
        }
    }
    /**
     * Completes DIALOG_HTML_OK_CANCEL functionality by checking platform and database.
     *
     * @param  sAction fully formed dialogOkCancelHTML directive 
     * @return true if we were able to handle the request
     */
    private boolean doDialogOkCancelHTML(String sAction) {
        //
        if (_bDebug) {
            logMessage("PatchEngineImpl.doDialogOkCancelHTML: " + sAction);
        }
        StringTokenizer st = null;
        String sCommand = null;
        String sPlatform = null;
        String sDatabase = null;
        String sFile = null;
        //
        try {
            //
            st = tokenAction(sAction);
            if (st == null)
                return false;
            //
            // *** test a 1.6 feature
            //
            if ( !_sEffectiveEngine.equals("1.6") ) {
                return false;
            }
            //
            sCommand = st.nextToken();
            sPlatform = st.nextToken();
            sDatabase = st.nextToken();
            sFile  = st.nextToken();
            //
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML sCommand = >" + sCommand + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML sPlatform = >" + sPlatform + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML sFile = >" + sFile + "<");
            }
            //
            // check platform first - if not found, simply ignor this directive
            if (!verifyPlatform(sPlatform))
                return true;
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML passed platform check");
            }
            //
            boolean bDoProcess = true;
            // this can fail
            bDoProcess = verifyDatabase(sDatabase);
            //
            if ( bDoProcess ) {
                if (_bDebug) {
                    logMessage("PatchEngineImpl.doDialogOkCancelHTML passed database check");
                }
            }
            else {
                return false; 
            }
            //
            // see if we need to change the file name on us
            sFile  = expandCommandLine(sFile);
            //
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML sCommand = >" + sCommand + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML sPlatform = >" + sPlatform + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) {
                logMessage("PatchEngineImpl.doDialogOkCancelHTML sFile = >" + sFile + "<");
            }
            return dialogOkCancelHTML(sFile);
        }
        catch (Exception e) {
            // Any exception during parsing or display ends up here as false, without logging.
            return false;
        }
    }
}
