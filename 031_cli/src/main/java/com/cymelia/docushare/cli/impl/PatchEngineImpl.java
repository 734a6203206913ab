package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.common.impl.VersionWrapper;
import com.cymelia.docushare.impl.DSMainConstants;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.jar.JarOutputStream;
import java.io.FileNotFoundException;
import java.util.NoSuchElementException;
import java.util.jar.JarEntry;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.cli.UpdateConfig;
import com.cymelia.docushare.cli.UpdateConfigException;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.jar.JarInputStream;
import java.io.OutputStream;

/**
 * Reads a patch manifest and checks whether the patch can be installed
 * on the local DocuShare server.
 */
public class PatchEngineImpl
{
    public static final String SERVER_INSTALL = "ServerInstall";
    public static final String CLIENT_INSTALL = "ClientInstall";
    public static final String DSDE_INSTALL = "DSDEInstall";
    public static final String UPGRADER_INSTALL = "UpgradeInstall";
    public static final String START_PATCH = "Start installing";
    public static final String DSUPDATE_ERROR = "DSUpdateError:";
    public static final String NEWLINE = System.getProperty("line.separator");

    private static String _sPatchErrorMsg = "";
    private static String _sPatchWin32RegistryPrefix = "";

    private String  _sPatchJar = null;
    private String  _sManifest = null;
    private String  _sManifestVersion = null;
    private String _sTempDir = null;


    private String  _sDisplay = null;
    private String  _sEngineNeeded = null;
    private String  _sEffectiveEngine = null;
    private String  _sEffectivePack = null;
    private String  _sEffectiveServer = null;
    private String  _sCurrentDatabase = null;
    private String  _sOSArchitecture = "32";
    private String  _sJDKArchitecture = "32";
    private String  _sJDKVersion = null;
    private String  _sLanguageKey = null;
    private String  _sLanguageTag = null;
    private String  _sMarket = null;
    private String  _sMarketName = "XRX";
    private String  _sPlatform = "ALL";
    private String  _sPatchTag = null;
    private String  _sDisplayOrder = null;
    private String  _sPatchVersionString = null;
    private boolean _bClearPatchList = false;
    private String  _sInstallType = "ServerInstall";
    private Vector  _vWorksWith = null;
    private String  _sUnixUser = null;
    private String  _sUnixGroup = null;
    private int     _iProcessStarted = 0;
    private String  _sDocuShareRoot = "docushare";
    private String  _sLangPackInstalled = null;
    private Hashtable _htVariables = null;
    private String  _sVerifyPropertiesFile = null;
    private String  _sMarketPropertiesFile = null;
    private String  _sType = null;

    private String  _sAmberVersion = null;
    private String  _sDocuShareVersion = null;
    private String  _sServerLangPackRequired = null;
    private String  _sCompatibleVersion = null;

    private String  _sDeliminator = ":";
    private String _sDocuShareHome = null;

    private String  _sTargetDocuShareRoot = "docushare";
    private String  _sCurrentDocuShareRoot = "docushare";
    private boolean _bSwitchDocuShareRoot = false;
    private boolean _bIsWindows = false;
    private boolean _bIsLinux = false;
    private boolean _bIsSolaris = false;
    private boolean _bLicense = false;
    private boolean _bIsValid = false;
    private boolean _bOverWrite = true;
    private boolean _bBackUp = true;
    private String  _sShowEULA = "";
    private boolean _bDebug = false;
    private boolean _bUpdateUserGroup = false;

    private boolean _bHasRequirements = false;
    private boolean _bHasLocales = false;

    private DOTNETControl _dncDOTNET = new DOTNETControl();
    private PropertyFileWrapper _pfw = null;
    private PropertyFileWrapper _pfwMarket = null;

    private Vector _vServerLangPacksRequired = null;
    private Vector _vRequirements = null;
    private Vector _vUnmetRequirements = null;
    private Vector _vLocales = null;
    private Vector _vOSLocales = null;

    private int  _iReturnCode = 0;

    private static final String _sVersion = "1.6";
    private static final String[] _sCompatibleVersions = {"1.0", "1.1", "1.2", "1.3", "1.4", "1.5", "1.6"};

    private static final String _sDocuShareHomeString = "+DSH+";
    private static final String _sDocuShareRootString = "+DSR+";
    private static final String _sDSInstallLocaleString = "+DSLOCALE+";

    private static final String _sTypes[] = DSMainConstants.PACK_TYPES;

    private static String _sPatchEngineTempLogFile = null;
    private static BufferedWriter _bwPatchEngineLog = null;

    private int _iCheckingVerBitLength = 8;

    public String getManifest() {
        return _sManifest;
    }
    /**
    * Reads the patch manifest from the patch jar and the installed DocuShare configuration.
    */
    public PatchEngineImpl(String sPatchJar, String sManifest,String sDocuShareHome, String sTempDir) throws IOException {

        _bIsWindows = (System.getProperty("os.name")).startsWith(("Windows"));
        _bIsLinux = (System.getProperty("os.name")).startsWith(("Linux"));
        _bIsSolaris = (System.getProperty("os.name")).startsWith(("Sun"));

        _sDocuShareHome = sDocuShareHome;
        _sPatchJar = sPatchJar;
        _sManifest = sManifest;
        _sTempDir = sTempDir;
        System.setProperty("com.cymelia.docushare.install", _sDocuShareHome);

        JarFile jf = new JarFile(_sPatchJar);
        // JarFile's constructor either returns an object or throws, so this early return never
        // happens; an unreadable jar surfaces as an IOException from the constructor.
        if (jf == null) {
            return;
        }

        ZipEntry ze = jf.getEntry(_sManifest);
        // When the manifest entry is missing, _bIsValid stays false and the constructor returns
        // below without loading any server configuration.
        if (ze != null) {
            InputStream is = jf.getInputStream(ze);
            if (is != null) {
                Properties prop = new Properties();
                prop.load(is);

                // retrieve properties
                _sManifestVersion = prop.getProperty("version");
                // The display name is looked up by the default locale's language first, e.g.
                // "display_fr"; for Chinese the country variant is tried, and the plain "display"
                // key is the last fallback.
                String sDisplayKey = "display_" + Locale.getDefault().getLanguage();
                _sDisplay = prop.getProperty(sDisplayKey);
                if ((_sDisplay == null || _sDisplay.length() < 1) && sDisplayKey.equalsIgnoreCase("display_zh")) {
                    // Only the exact locale strings "zh_TW" and "zh" get a variant lookup; other
                    // Chinese locales such as "zh_CN" or "zh_HK" fall straight through to
                    // "display".
                    if (Locale.getDefault().toString().equals("zh_TW")) {
                        _sDisplay = prop.getProperty("display_zh_TW");
                    }
                    else if (Locale.getDefault().toString().equals("zh")) {
                        _sDisplay = prop.getProperty("display_zh_CN");
                    }
                }
                if (_sDisplay == null || _sDisplay.length() < 1) {
                  _sDisplay = prop.getProperty("display");
                }
                // The "license" property is mandatory: a manifest without it throws
                // NullPointerException. Any value other than "yes", in any case, leaves the
                // license flag false.
                _bLicense = ((prop.getProperty("license")).equalsIgnoreCase("yes"))?true:false;
                String ssEULA =(String) prop.getProperty("showEULA", "no");
                // "yes" or "true" asks for the standard EULA ("true"); any other value longer
                // than one character, other than "no" or "false", names the EULA file. A
                // one-character value such as "y", and the "no" default, ask for none ("").
                if (ssEULA != null && ssEULA.length() > 1) {
                    if ((ssEULA.equalsIgnoreCase("yes")) || (ssEULA.equalsIgnoreCase("true")))
                        _sShowEULA = "true";
                    else if (!ssEULA.equalsIgnoreCase("no") && !ssEULA.equalsIgnoreCase("false"))
                        _sShowEULA = ssEULA;
                }
                _dncDOTNET.setRequiredVersion(prop.getProperty("dotnetVersion"));
                _sEngineNeeded = prop.getProperty("engine");

                _sLanguageKey = prop.getProperty("langKey");
                _sType = prop.getProperty("type");
                _sLanguageTag = prop.getProperty("langTag");

                _sPatchTag = prop.getProperty("patchTag");
                _sDisplayOrder = prop.getProperty("display_order", "9999");

                _sPatchVersionString = prop.getProperty("patchVersionString");
                String sClearPatchList =  prop.getProperty("clearPatchString");
                if (sClearPatchList != null)
                    _bClearPatchList = (Boolean.valueOf(sClearPatchList)).booleanValue();

                String sWorksWith = prop.getProperty("worksWith");
                // The "worksWith" property is mandatory: StringTokenizer throws
                // NullPointerException when it is absent. Entries are separated by semicolons and
                // empty entries are dropped.
                StringTokenizer stWorksWith = new StringTokenizer(sWorksWith, ";");
                String sDeliminator = prop.getProperty("delimiter");
                String sPlatform = prop.getProperty("platform");
                if (sPlatform != null) {
                    _sPlatform = sPlatform;
                }
                else {
                    _sPlatform = "ALL";
                }

                // An empty delimiter property is ignored, so the default ":" is kept.
                if ((sDeliminator != null) && (sDeliminator.equals("") == false)) {
                    _sDeliminator = sDeliminator;
                }

                _vWorksWith = new Vector();
                while ( stWorksWith.hasMoreElements() ) {
                    String sType = stWorksWith.nextToken();
                    _vWorksWith.add(sType);
                }

                String sVariables =  prop.getProperty("variables");
                if (sVariables != null) {
                    StringTokenizer stVariables = new StringTokenizer(sVariables, ";");
                    _htVariables = new Hashtable();
                    while ( stVariables.hasMoreElements() ) {
                        String sToken = stVariables.nextToken();
                        String sTokenValue = prop.getProperty(sToken);
                        _htVariables.put(sToken, sTokenValue);
                    }
                }
                String sRequirements =  prop.getProperty("requires");
                // An empty "requires" value counts as no requirements, whereas an empty "locales"
                // value below still sets _bHasLocales with an empty list.
                if (sRequirements != null && !sRequirements.equals("")) {

                    _bHasRequirements = true;
                    StringTokenizer stRequires = new StringTokenizer(sRequirements, ";");
                    _vRequirements = new Vector();
                    while ( stRequires.hasMoreElements() ) {
                        String sToken = stRequires.nextToken();
                        _vRequirements.add(sToken);
                    }
                }
                String sLocales =  prop.getProperty("locales");
                if (sLocales != null) {
                    _bHasLocales = true;
                    StringTokenizer stLocales = new StringTokenizer(sLocales, ";");
                    _vLocales = new Vector();
                    while ( stLocales.hasMoreElements() ) {
                        String sToken = stLocales.nextToken();
                        _vLocales.add(sToken);
                    }
                }
                // Manifest versions of exactly eight characters compare installed versions at
                // short length 8; any other length switches to 11. A null "version" property
                // throws NullPointerException here and aborts construction.
                if (_sManifestVersion.length() != 8) {
                    _iCheckingVerBitLength = 11;
                }

                is.close();

                // A platform mismatch leaves the engine marked invalid, and the configuration
                // files below are then never read.
                if (verifyPlatform(_sPlatform))
                    _bIsValid =  true;
                else
                    _bIsValid =  false;
            }
        }
        if (_bIsValid == false) {
            return;
        }
        // Language packs are checked against amber.properties, every other pack type against
        // DSCommon.properties. A null "type" property throws NullPointerException here.
        if (_sType.equals("ds_lang_pack")) {
            _sVerifyPropertiesFile = _sDocuShareHome + File.separator + "config" + File.separator + "amber.properties";
        }
        else {
            _sVerifyPropertiesFile = _sDocuShareHome + File.separator + "config" + File.separator + "DSCommon.properties";
        }

        _pfw = new PropertyFileWrapper();
        _pfw.load(_sVerifyPropertiesFile);

        if (_sType.equals("ds_lang_pack")) {
            _sAmberVersion = _pfw.getValue("amber_version");
            _sServerLangPackRequired = _pfw.getValue("lang_pack");
            _vServerLangPacksRequired = new Vector();
            // A missing "lang_pack" value in amber.properties throws NullPointerException in the
            // tokenizer.
            StringTokenizer stRequires = new StringTokenizer(_sServerLangPackRequired, ";");
            while ( stRequires.hasMoreElements() ) {
                String sToken = stRequires.nextToken();
                _vServerLangPacksRequired.add(sToken);
            }
            // For example, a langTag of "fr" reads the key "version_fr" to find the installed
            // language pack version.
            String sVersionLangTag = "version_" + _sLanguageTag;
            _sLangPackInstalled = _pfw.getValue(sVersionLangTag);
        }
        else {
            _sDocuShareVersion = _pfw.getValue("version");
        }

        _sMarketPropertiesFile = _sDocuShareHome + File.separator + "config" +
                                 File.separator + "DSCommon.properties";

        _pfwMarket = new PropertyFileWrapper();
        _pfwMarket.load(_sMarketPropertiesFile);

        // The market and market name both fall back to "XRX" when DSCommon.properties lacks them;
        // requirement market prefixes are compared against both.
        _sMarket = _pfwMarket.getValue("market");
        if(_sMarket == null){
            _sMarket = "XRX";
        }
        _sMarketName = _pfwMarket.getValue("marketName");
        if(_sMarketName == null){
            _sMarketName = "XRX";
        }
    }


    public String getDisplayOrder() {
        return _sDisplayOrder;
    }
    public String getMarket() {
        return _sMarket;
    }
    public void setMarket(String sMarket){
        _sMarket = sMarket;
    }

    public void setInstallType(String sInstallType) {
        _sInstallType = sInstallType;
    }
    public String getInstallType() {
        return _sInstallType;
    }

    public String getShowEULA() {
        return _sShowEULA;
    }

    // .NET Framework version the pack needs ("dotnetVersion" in its manifest), empty when none
    public boolean requireDOTNETChecking() {
        return _dncDOTNET.requireDOTNETChecking();
    }
    public boolean hasRequiredDOTNETVersion() {
        return _dncDOTNET.hasRequiredDOTNETVersion();
    }
    public String getDOTNETVersionRequired() {
        return _dncDOTNET.getRequiredVersion();
    }

    public void setTargetDocuShareRoot(String sDocuShareRoot) {
        _sTargetDocuShareRoot = sDocuShareRoot;
    }
    public void setCurrentDocuShareRoot(String sDocuShareRoot) {
        _sCurrentDocuShareRoot = sDocuShareRoot;
    }

    public void setParseDocuShareRoot(boolean bSwitchDocuShareRoot) {
        _bSwitchDocuShareRoot = bSwitchDocuShareRoot;
    }

    public String getTargetDocuShareRoot() {
        return _sTargetDocuShareRoot;
    }
    public String getCurrentDocuShareRoot() {
        return _sCurrentDocuShareRoot;
    }
    public boolean getParseDocuShareRoot() {
        return _bSwitchDocuShareRoot;
    }

    public void setDocuShareRoot(String sDocuShareRoot) {
        // An empty root or "/" maps to "ROOT", so the value stored is never empty.
        if  ( (sDocuShareRoot.equals("")) || (sDocuShareRoot.equals("/")) ) {
            _sDocuShareRoot = "ROOT";
        } else {
            _sDocuShareRoot = sDocuShareRoot;
        }
    }

    public String getUnixUser() {
        return _sUnixUser;
    }
    public void setUnixUser(String sUnixUser) {
        _sUnixUser = sUnixUser;
    }

    public String getUnixGroup() {
        return _sUnixGroup;
    }
    public void setUnixGroup(String sUnixGroup) {
        _sUnixGroup = sUnixGroup;
    }

    public String getDocuShareRoot() {
        return _sDocuShareRoot;
    }

    public boolean hasRequirements(){
       return _bHasRequirements;
    }
    public boolean hasLocales(){
       return _bHasLocales;
    }

    public boolean getUpdateUserGroup() {
        return _bUpdateUserGroup;
    }
    public void setUpdateUserGroup(boolean bUpdateUserGroup) {
        _bUpdateUserGroup = bUpdateUserGroup;
    }
    public Vector getRequirements(){
       return _vRequirements;
    }


    /**
     * Returns true when every requirement in the manifest is satisfied by the installed patches,
     * language packs and short server version, and false when any is not or when an exception
     * occurs. Unmet entries are recorded in _vUnmetRequirements. Each requirement takes the form
     * [market:][!]name, and alternatives are joined with "|". Calling this when the manifest had
     * no "requires" throws NullPointerException on _vRequirements, which is caught and yields
     * false.
     */
    public boolean requirementsMet() {


        boolean bMet = false;
        boolean bAllMet = true;
        boolean bNegation = false;
        boolean bNegationFound = false;
        // stays true until a requirement for this market has been checked
        boolean bNoneChecked = true;

        String sPatchesInstalled = null;
        String sInstalledLangPacks = null;
        StringTokenizer stPatches = null;
        StringTokenizer stRequired = null;
        Object oPatches = null;
        Object oRequired = null;

        boolean bReturn = true;

        if (_bDebug ){
            logMessage("PatchEngineImpl.requirementsMet: start");
        }
        try {

            // This candidate list combines the comma-separated patchesInstalled entries, the
            // installed_languages entries and the short form of the installed version, in that
            // order.
            Vector vInstalledPatchesLangPack = new Vector();
            _vUnmetRequirements = new Vector();

            // get installed Patches
            PropertyFileWrapper pfw = new PropertyFileWrapper();
            pfw.load(_sDocuShareHome + File.separator + "config" + File.separator + "DSCommon.properties");

            sPatchesInstalled = pfw.getValue("patchesInstalled");
            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: sCurrentPatches >" + sPatchesInstalled + "<");
            }
            if (sPatchesInstalled != null) {
                stPatches = new StringTokenizer(sPatchesInstalled, ",");
                if (_bDebug ){
                    logMessage("PatchEngineImpl.requirementsMet: stCurrentPatches >" + stPatches + "<");
                }
                oPatches = null;
                if (stPatches != null) {
                    while (stPatches.hasMoreElements()) {
                        vInstalledPatchesLangPack.add(stPatches.nextToken());
                    }
                }
            }

            // get installed Language Packs
            PropertyFileWrapper pfw1 = new PropertyFileWrapper();
            pfw1.load(_sDocuShareHome + File.separator + "config" + File.separator + "amber.properties");

            sInstalledLangPacks = pfw1.getValue("installed_languages");
            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: sCurrentLangpacks >" + sInstalledLangPacks + "<");
            }
            if (sInstalledLangPacks != null) {
                stPatches = new StringTokenizer(sInstalledLangPacks, ",");
                if (_bDebug ){
                    logMessage("PatchEngineImpl.requirementsMet: stCurrentPatches >" + stPatches + "<");
                }
                oPatches = null;
                if (stPatches != null) {
                    while (stPatches.hasMoreElements()) {
                        vInstalledPatchesLangPack.add(stPatches.nextToken());
                    }
                }
            }
            if ( _bDebug ) {
                logMessage("PatchEngineImpl.requirementsMet: adding Amber version to sCurrentPatches list >" + _sAmberVersion + "<");
            }
            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: load property file >" + _sVerifyPropertiesFile + "<");
            }
            PropertyFileWrapper pfwVersion = new PropertyFileWrapper();
            pfwVersion.load(_sVerifyPropertiesFile);

            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: loaded property file >" + _sVerifyPropertiesFile + "<");
            }
            String sVersion = null;
            if (_sType.equals("ds_lang_pack")) {
                sVersion = pfwVersion.getValue("amber_version");
            }
            else {
                sVersion = pfwVersion.getValue("version");
            }
            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: sVersion >" + sVersion + "<");
            }
            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: _sType >" + _sType + "<"  );
            }

            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: get version wrapper");
            }

            VersionWrapper vVersion = new VersionWrapper(sVersion, _sType);

            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: got version wrapper");
            }

            // Shortening to _iCheckingVerBitLength characters lets requirements name a version
            // prefix; the length is 8 or 11, as chosen in the constructor.
            sVersion = vVersion.getShortVersion(_iCheckingVerBitLength);
            if ( _bDebug ) {
                logMessage("PatchEngineImpl.requirementsMet: adding Amber (short) version to sCurrentPatches list >" + sVersion + "<");
            }
            vInstalledPatchesLangPack.add(sVersion);


            oRequired = _vRequirements.elements();
            String sRequirement = null;
            String sSingleRequirement = null;
            stRequired = null;
            while (oRequired != null && ((Enumeration)oRequired).hasMoreElements()) {

                sRequirement = (String) ((Enumeration)oRequired).nextElement();
                if (_bDebug ){
                    logMessage("PatchEngineImpl.requirementsMet: sRequirement >" + sRequirement + "<"  );
                }
                if (sRequirement.indexOf("|")!= -1) {
                    if (_bDebug ){
                        logMessage("PatchEngineImpl.requirementsMet: sRequirement >" + sRequirement + "< is an OR");
                    }
                    // OR: if any of these match, then this one passes
                    ArrayList alRequirements = new ArrayList();
                    // The negated alternatives are placed first so that a matching negation ends
                    // the OR check before any positive alternative can succeed. For example,
                    // "a|!b|c" becomes "!b|a|c". Duplicate alternatives are collapsed by the
                    // contains test.
                    if (sRequirement.indexOf("!")!= -1) {
                        // move the negated alternatives to the front

                        stRequired = new StringTokenizer(sRequirement, "|");
                        while (stRequired.hasMoreElements()) {
                            String sCheckingRequirement = (String)stRequired.nextElement();
                            if (sCheckingRequirement.indexOf("!")!= -1) {
                                alRequirements.add(sCheckingRequirement);
                            }
                        }

                        stRequired = new StringTokenizer(sRequirement, "|");
                        while (stRequired.hasMoreElements()) {
                            String sCheckingRequirement = (String)stRequired.nextElement();
                            if (alRequirements.contains(sCheckingRequirement) == false) {
                                alRequirements.add(sCheckingRequirement);
                            }
                        }
                        sRequirement = "";
                        for (int i= 0; i < alRequirements.size();  i++) {
                            if (i == alRequirements.size()-1) {
                                sRequirement += (String)alRequirements.get(i);
                            }
                            else {
                                sRequirement += (String)alRequirements.get(i);
                                sRequirement += "|";
                            }
                        }
                    }


                    stRequired = new StringTokenizer(sRequirement, "|");
                    bMet = false;
                    while (stRequired.hasMoreElements()) {
                        // check for hard coded market requirement
                        String sORReqirement = (String)stRequired.nextElement();
                        if (_bDebug ){
                            logMessage("PatchEngineImpl.requirementsMet: sORReqirement >" + sORReqirement + "<"  );
                        }

                        String sORRequireMarket = "ALL";
                        if (sORReqirement.indexOf(":")!= -1) {
                            int iMarketTagLen = sORReqirement.indexOf(":");
                            sORRequireMarket = sORReqirement.substring(0, iMarketTagLen);
                            sORReqirement = sORReqirement.substring(iMarketTagLen + 1);
                        }

                        if (sORReqirement.indexOf("!")!= -1) {
                            sORReqirement = sORReqirement.replaceAll("!","");
                            bNegation = true;
                        }
                        else {
                            bNegation = false;
                        }

                        if (_bDebug ){
                            logMessage("PatchEngineImpl.requirementsMet: sORReqirement >" + sORReqirement + "< sORRequireMarket =" + sORRequireMarket);
                        }

                        // Alternatives scoped to another market are skipped entirely. If every
                        // alternative is skipped, bMet stays false and the OR counts as failed.
                        if ((sORRequireMarket.equalsIgnoreCase("ALL") == false) &&
                                (sORRequireMarket.equalsIgnoreCase(_sMarket) == false) &&
                                (sORRequireMarket.equalsIgnoreCase(this._sMarketName) == false)){
                            continue;
                        }

                        oPatches = vInstalledPatchesLangPack.elements();
                        String sInstalledPatchLangPack = null;
                        bMet = false;
                        bNoneChecked = false;

                        while (oPatches != null && ((Enumeration)oPatches).hasMoreElements()) {

                            sInstalledPatchLangPack = (String) ((Enumeration)oPatches).nextElement();

                            if (_bDebug ){
                                logMessage("PatchEngineImpl.requirementsMet: checking >"+ sInstalledPatchLangPack + "< against >" + sORReqirement + "<");
                            }

                            // charMatch decides each match; the requirement text is passed as the
                            // second argument.
                            bMet = charMatch(sInstalledPatchLangPack, sORReqirement);

                            if (bMet == true){

                                if (_bDebug ){
                                    logMessage("PatchEngineImpl.requirementsMet: checking >"+ sInstalledPatchLangPack + "< against >" + sORReqirement + "< is good");
                                }

                                if (bNegation == false) {
                                    break;
                                }
                                else {
                                    bNegationFound = true;
                                }
                            }
                        }

                        // A matched negated alternative fails the whole OR at once. bNegationFound
                        // is never reset, so one earlier negation hit also affects later
                        // requirements.
                        if (bNegation == true && bNegationFound == true) {
                            bMet = false;
                            break;
                        }
                        else if (bMet == true) {
                            break;
                        }
                    }
                }
                else {

                    if (_bDebug ){
                        logMessage("PatchEngineImpl.requirementsMet: sRequirement >" + sRequirement + "< is not an OR");
                    }


                    oPatches = vInstalledPatchesLangPack.elements();
                    String sInstalledPatchLangPack = null;
                    bMet = false;

                    sSingleRequirement = new String(sRequirement);
                    if (_bDebug ){
                        logMessage("PatchEngineImpl.requirementsMet: init sSingleRequirement=" + sSingleRequirement);
                    }
                    String sSingleRequireMarket = "ALL";
                    if (sSingleRequirement.indexOf(":")!= -1) {
                        int iMarketTagLen = sSingleRequirement.indexOf(":");
                        sSingleRequireMarket = sSingleRequirement.substring(0, iMarketTagLen);
                        sSingleRequirement = sSingleRequirement.substring(iMarketTagLen + 1);
                    }

                    if (sSingleRequirement.indexOf("!")!= -1) {
                        sSingleRequirement = sSingleRequirement.replaceAll("!","");
                        bNegation = true;
                    }
                    else {
                        bNegation = false;
                    }

                    if (_bDebug ){
                        logMessage("PatchEngineImpl.requirementsMet: sSingleRequireMarket=" + sSingleRequireMarket + " sSingleRequirement=" + sSingleRequirement);
                    }

                    // a requirement for another market counts as met
                    if ((sSingleRequireMarket.equalsIgnoreCase("ALL") == false) &&
                                    (sSingleRequireMarket.equalsIgnoreCase(_sMarket) == false) &&
                                    (sSingleRequireMarket.equalsIgnoreCase(_sMarketName) == false)){
                        bMet = true;
                    }
                    bNoneChecked = false;

                    while (oPatches != null && ((Enumeration)oPatches).hasMoreElements()) {
                        sInstalledPatchLangPack = (String) ((Enumeration)oPatches).nextElement();

                        if (charMatch(sInstalledPatchLangPack, sSingleRequirement)) {
                            if (bNegation == false) {
                                bMet = true;
                                break;
                            }
                            else {
                                bNegationFound = true;
                            }
                        }
                    }
                    // Negated single requirement: it passes when the name is not installed. When a
                    // name is found, bMet keeps whatever value it had. That is false for this
                    // market, so the requirement fails, and true for another market, so it passes.
                    // The two inner assignments leave bMet unchanged.
                    if (bNegation == true) {
                        if (bNegationFound == true) {
                            if (bMet == false) {
                                bMet = false;
                            }
                            else {
                                bMet  = true;
                            }
                        }
                        else{    // not found
                            bMet = true;
                        }
                    }

                    // A failed OR requirement never clears bAllMet; it only affects the result
                    // through the last bMet value checked after the loop.
                    if (bMet == false) {
                        bAllMet = false;
                    }
                }
            }


            // After the loop, bMet and sRequirement describe only the last requirement. A failing
            // OR here is the only way an OR failure reaches the result.
            if (bMet == false) {
                bReturn = false;
                if (bNoneChecked == false) {
                    _vUnmetRequirements.add(sRequirement);
                }
            }
            // bNoneChecked is cleared by any single requirement and by any OR alternative for this
            // market. It stays true only when every requirement is an OR whose alternatives all
            // name other markets, and then the result is forced to true.
            if (bNoneChecked == true) {
                bReturn = true;
            }

            if (bAllMet == false) {
                bReturn = false;
                // When an earlier single requirement failed but the last one passed, the last
                // requirement's text is what gets recorded as unmet.
                if (bNoneChecked == false && bMet == true) {
                    _vUnmetRequirements.add(sRequirement);
                }
            }
        }
        catch (Exception e) {
            if (_bDebug ){
                logMessage("PatchEngineImpl.requirementsMet: caught an exception " + e.getMessage());
            }
            bReturn = false;
        }

        return bReturn;
    }

    // charMatch: is a function to check version numbers
    // returns a boolean
    // subject is the version of the jar file
    // original is the currently running server version
    // if original has a + in it, it denotes that the patch requires is for a version
    // of the server that is greater then, or equal to, what is currently running.
    // charMatch compares 2 strings character by character. If the first string does not
    // equal the second string. It checks to see whether there is a number at the first mismatch.
    // If so, then it returns TRUE (the patch is ok to install) if that number is greater than
    // the number in the original
    public boolean charMatch( String sSubject, String sOriginal )
    {

        // Both inputs must be non-null; trim() is called on them directly.
        String UsubjectVersion = sSubject.trim();
        String UserverVersion =  sOriginal.trim();

        // does original have a +?
        if (  UserverVersion.indexOf("+") != -1 ) {

            String number = null;   // used for converting string number to integer number for comparison
            int location = 0;
            int number_length = 0;

            // replace + with a blank. Trim blanks both leading and following.
            UserverVersion = UserverVersion.replace("+", "").trim();

            // does string match?
            if ( UsubjectVersion.equalsIgnoreCase(UserverVersion))
            {

                return true;
            }
            else
            {
                // Example: subject "5.2" against "5.1+" differs at index 2; 2 > 1, so the result
                // is true. Subject "5.0" gives 0 <= 1, so the result is false.
                char[] cSubject = UsubjectVersion.toCharArray();
                char[] cServerVersion = UserverVersion.toCharArray();
                int l = 0;
                int shortest_string_length = 0;

                // Only the common prefix is compared, so "5.1.3" against "5.1+" never mismatches
                // and ends with false.
                if ( cSubject.length >= cServerVersion.length )
                {
                    shortest_string_length = cServerVersion.length;
                }
                else
                {
                    shortest_string_length = cSubject.length ;
                }

                // compare each character
                while ( l < shortest_string_length )
                {
                    if ( cSubject[l] == cServerVersion[l] )
                    {
                        l++;

                    }
                    else
                    {
                        // check to see if this character is a digit?
                        if (( (cSubject[l] >= '0') && (cSubject[l] <= '9')) && ((cServerVersion[l] >= '0') && (cServerVersion[l] <= '9')) )
                        {
                            // A mismatch at index 0 leaves location at 0, the same as no mismatch,
                            // so versions that differ in their first character always return
                            // false.
                            location = l;
                        }
                        break;
                    }

                }


                // string compare failed to meet comparison of all characters
                if (location > 0 )
                {
                    int subjectNumber = 0;
                    int serverVerNumber = 0;

                    // take the number from the first mismatch in the subject
                    number_length = UsubjectVersion.length();
                    try {
                        // The whole tail from the mismatch is tried first; "12" parses as twelve,
                        // but "2.1" fails and falls back to two characters, then one.
                        number = UsubjectVersion.substring(location,number_length);
                        subjectNumber = Integer.parseInt(number);
                    }
                    catch (Exception  nfe) {

                        try {

                            // If fewer than two characters remain this throws
                            // StringIndexOutOfBoundsException, which is caught and falls back to
                            // one character.
                            number = UsubjectVersion.substring(location,(location+2));

                            subjectNumber = Integer.parseInt(number);

                        }

                        catch (Exception  nfe2) {
                            // A parse failure here is not caught and leaves charMatch. Example: a
                            // letter after the digit, as in "5.2a", makes both wider parses fail,
                            // and "2" then parses; a non-digit at location itself cannot reach
                            // here.
                            number = UsubjectVersion.substring(location,(location+1));
                            subjectNumber = Integer.parseInt(number);
                        } // end nested try catch block

                    }

                    // verify digit from patch is greater then original (CUR_VERSION)
                    try {
                        // The server number is parsed the same way as the subject, so "10" against
                        // "9" compares ten with nine, not one with nine.
                        number = UserverVersion.substring(location,UserverVersion.length());
                        serverVerNumber = Integer.parseInt(number);
                        if ( subjectNumber <= serverVerNumber )
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }

                    }
                    catch (Exception  nfe) {

                        try {

                            number = UserverVersion.substring(location,(location+2));
                            serverVerNumber = Integer.parseInt(number);
                        }

                        catch (Exception  nfe2) {
                            number = UserverVersion.substring(location,(location+1));
                            serverVerNumber = Integer.parseInt(number);
                        } // end nested try catch block

                        // Equal numbers give false, so an equal version that differs only after
                        // the compared number is rejected.
                        if ( subjectNumber > serverVerNumber )
                        {
                            return true;
                        }
                        return false;

                    } // end of catch block

                } // end of outer if block


                return false;

            }

        } // end of major if statement
        else
        {
            // does string match?
            if (UsubjectVersion.equalsIgnoreCase(sOriginal))
            {

                return true;
            }
            else
                return false;

        }

}
  // end charMatch function

    // iterates through the vector of unmet requirements and checks them against the installed list
    // returns false if the installed list is null or an error occurs
    public boolean meetsUnmetRequirements( Vector vInstalled )
    {
        // Every requirement must be a String, possibly "MARKET:label" and possibly an or-list
        // joined by "|". Markets other than ALL, _sMarket or _sMarketName do not apply here.
        if ( _bDebug )
        {
            logMessage("PatchEngineImpl.meetsUnmetRequirements: start");
        }
        if ( vInstalled == null )
        {
            return false;
        }


        if ( _bDebug )
        {
            // _vUnmetRequirements must be set before this is called, or the NullPointerException
            // thrown in debug mode escapes; outside debug the same fault is caught below and
            // returns false.
            logMessage("PatchEngineImpl.meetsUnmetRequirements: this has >" + new Integer(_vUnmetRequirements.size()).toString()  + "< unmet requirements");
        }

        try
        {
            Enumeration e = _vUnmetRequirements.elements();
            String sOneRequirement = null;
            String sORReqirement = null;
            String sORRequireMarket = null;
            String sSingleRequireMarket = null;
            // bContinue stays true only when the requirement list is empty, so an empty list
            // returns true.
            boolean bContinue = true;
            // bFoundMatch is reset for each requirement, so only the last requirement processed
            // decides the result after the loop.
            boolean bFoundMatch = false;

            while (e.hasMoreElements()) {
                sOneRequirement = (String) e.nextElement();
                if ( _bDebug )
                {
                    logMessage("PatchEngineImpl.meetsUnmetRequirements: requirements >" + sOneRequirement  + "<");
                }

                // is it an or list?
                if (sOneRequirement.indexOf( "|" ) != -1 )
                {
                    StringTokenizer st = new StringTokenizer(sOneRequirement, "|" );
                    bFoundMatch = false;
                    while (st.hasMoreElements())
                    {
                        sORReqirement = (String) st.nextElement();
                        if ( _bDebug )
                        {
                            logMessage("PatchEngineImpl.meetsUnmetRequirements: or requirement >" + sORReqirement  + "<");
                        }
                        // A token without "MARKET:" applies to all markets.
                        sORRequireMarket = "ALL";  // default if we dont find a break down

                        if ( sORReqirement.indexOf(":") != -1 )
                        {
                            int nLoc = sORReqirement.indexOf(":");
                            sORRequireMarket = sORReqirement.substring(0,nLoc);
                            sORReqirement = sORReqirement.substring(nLoc+1);
                        }
                        if ( _bDebug )
                        {
                            logMessage("PatchEngineImpl.requirementsMet: sORReqirement >" + sORReqirement +
                                    "< sORRequireMarket =" + sORRequireMarket);
                        }

                        // check to see whether the market matches
                        // if there is no match, then next loop through or list
                        if ( ( ! sORRequireMarket.equalsIgnoreCase( "ALL" ))    &&
                             ( ! sORRequireMarket.equalsIgnoreCase( _sMarket )) &&
                             ( ! sORRequireMarket.equalsIgnoreCase( _sMarketName )))
                        {
                            // A token for another market is skipped; if every token is skipped,
                            // bFoundMatch stays false.
                            continue;
                        }

                        Enumeration installed = vInstalled.elements();
                        bContinue = false;
                        while (installed.hasMoreElements())
                        {
                            Object oInstalled = (String) installed.nextElement();
                            if ( _bDebug )
                            {
                                logMessage("PatchEngineImpl.meetsUnmetRequirements: or requirement >" + sORReqirement  + "< == >" + (String)oInstalled + "< ?");
                            }
                            String sLabel = (String)oInstalled;

                            // Labels are compared case-sensitively, while markets are compared
                            // ignoring case.
                            if ( sLabel.equals(sORReqirement))
                            {
                                if ( _bDebug )
                                {
                                    logMessage("PatchEngineImpl.meetsUnmetRequirements: or requirement >" + sORReqirement  + "< == >" + (String)oInstalled + "< yes");
                                }
                                bFoundMatch = true;
                                break;
                            }
                        }  // end of installed while loop
                        if ( bFoundMatch )
                        {
                            break;
                        }

                    } // for one token in or list
                }
                else
                {
                    Enumeration installed = vInstalled.elements();
                    bFoundMatch = false;
                    String sOneRequirement2 = new String(sOneRequirement);
                    if ( _bDebug )
                    {
                        logMessage("PatchEngineImpl.meetsUnmetRequirements: init sSingleRequirement=" + sOneRequirement2);
                    }
                    sSingleRequireMarket = "ALL";  // default if we dont find a break down
                    if ( sOneRequirement2.indexOf(":") != -1 )
                    {
                        int nLoc = sOneRequirement2.indexOf(":");
                        sSingleRequireMarket = sOneRequirement2.substring(0,nLoc);
                        sOneRequirement2 = sOneRequirement2.substring(nLoc+1);
                    }
                    if ( _bDebug )
                    {
                        logMessage("PatchEngineImpl.meetsUnmetRequirements: sSingleRequireMarket=" + sSingleRequireMarket + 
                                   " sSingleRequirement=" + sOneRequirement2);
                    }

                    // check to see whether the market matches
                    // if there is no match, the requirement does not apply here
                    if ( ( ! sSingleRequireMarket.equalsIgnoreCase( "ALL" ))    &&
                         ( ! sSingleRequireMarket.equalsIgnoreCase( _sMarket )) &&
                         ( ! sSingleRequireMarket.equalsIgnoreCase( _sMarketName )))
                    {
                        // A single requirement for another market counts as met and ends the whole
                        // scan, so any requirements after it are never checked.
                        bFoundMatch = true;
                        break;
                    }
                    bContinue = false;
                    while (installed.hasMoreElements())
                    {
                        String sInstalled = (String) installed.nextElement();
                        if (sInstalled.equals(sOneRequirement2))
                        {
                            bFoundMatch = true;
                            break;

                        }
                    }

                }

            }  // for the requirements list

            if ( bFoundMatch )
            {
                return true;
            }
            if ( bContinue )
            {
                return true;
            }

            else
            {
                return false;
            }

        }  // try

        catch (Exception ex)
        {
            // Any exception, including a non-String element, is reported as unmet rather than
            // thrown.
            return false;
        }

    }
 // meetsUnmetRequirements

    // returns the vUnmetrequirements list
    // if user calls getUnmetRequirements then its up to them to report the information
    public Vector getUnmetRequrements()
    {

        return _vUnmetRequirements;
    }
    // updates the config files to record the installed language pack or patch
    public boolean updateConfigFiles()
    {
        boolean retVal = true;

        // The engine checks are written out one by one instead of using EngineCompatible; a new
        // compatible version must be added both here and in _sCompatibleVersions.
        if ( _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2") || _sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5") || _sEffectiveEngine.equals("1.6") )
        {
            if (_sType.equals("ds_lang_pack"))
            {
                try
                {
                    String strInstalledLangs = null;
                    PropertyFileWrapper propsWrapper = new PropertyFileWrapper();
                    // _sVerifyPropertiesFile and _sLanguageTag must be set, and
                    // installed_languages must exist, because StringTokenizer rejects a null
                    // string.
                    propsWrapper.load( _sVerifyPropertiesFile );

                    // update the values for the specificlanguage
                    propsWrapper.setValue( "version_" + _sLanguageTag, _sManifestVersion );
                    propsWrapper.setValue( "messages_" + _sLanguageTag, _sDisplay);

                    // update the accumulative list of installedLangs
                    strInstalledLangs = propsWrapper.getValue( "installed_languages" );
                    boolean bAlreadyExist = false;
                    StringTokenizer st = new StringTokenizer(strInstalledLangs, ",");
                    String t = null;
                    while (st.hasMoreElements())
                    {
                        t = st.nextToken();
                        if (t.equals(_sLanguageTag) )
                        {
                            bAlreadyExist = true;
                            break;
                        }
                    }
                    if ( bAlreadyExist == false )
                    {
                        // The tag is appended with a leading comma, so an empty list stores
                        // ",tag".
                        strInstalledLangs += "," + _sLanguageTag;
                        propsWrapper.setValue( "installed_languages", strInstalledLangs );
                    }

                    propsWrapper.store(_sVerifyPropertiesFile);

                }
                catch (Exception e)
                {
                    retVal = false;
                    appendPatchErrorMsg("PatchEngineImpl.updateConfigFiles: caught Exception = >" + e.getMessage() + "< _sType=" + _sType);

                }
            }
            else if (_sType.equals("ds_patch"))
            {
                try
                {
                    // update version
                    if ( ( _sPatchVersionString != null ) && (! _sPatchVersionString.equals("")))
                    {
                        String strAmberFile = _sDocuShareHome + File.separator + "config"
                        + File.separator + "amber.properties";
                        String strCommonFile = _sDocuShareHome + File.separator + "config"
                        + File.separator + "DSCommon.properties";

                        PropertyFileWrapper propsWrapper = new PropertyFileWrapper();
                        propsWrapper.load( strCommonFile );
                        propsWrapper.setValue( "version", _sPatchVersionString);
                        // More than one OS flag may be set, and each one that is set writes its
                        // own build key.
                        if ( _bIsWindows )
                        {
                            propsWrapper.setValue( "buildWin32", _sPatchVersionString );
                        }
                        if ( _bIsSolaris )
                        {
                            propsWrapper.setValue( "buildSolaris", _sPatchVersionString );
                        }
                        if ( _bIsLinux )
                        {
                            propsWrapper.setValue( "buildLinux", _sPatchVersionString );
                        }
                        propsWrapper.store(strCommonFile);

                        propsWrapper = new PropertyFileWrapper();
                        propsWrapper.load( strAmberFile );
                        propsWrapper.setValue( "amber_version", _sPatchVersionString);
                        propsWrapper.store(strAmberFile);
                    }

                    else
                    {
                        PropertyFileWrapper propsWrapper = new PropertyFileWrapper();
                        propsWrapper.load( _sVerifyPropertiesFile );
                        String strPatchesInstalled = propsWrapper.getValue( "patchesInstalled" );

                        boolean bAlreadyInstalled = false;
                        // Like installed_languages, patchesInstalled must already exist, or the
                        // tokenizer throws and the method returns false.
                        StringTokenizer st = new StringTokenizer(strPatchesInstalled, ",");
                        String t = null;

                        while (st.hasMoreElements())
                        {
                            t = st.nextToken();

                            if (t.equals(_sPatchTag) )
                            {
                                bAlreadyInstalled = true;
                                break;

                            }
                        }

                        if ( bAlreadyInstalled == false )
                        {
                            String strNewPatchesInstalled = "";
                            if ( ( strPatchesInstalled == null )||( strPatchesInstalled.equals("")))
                            {
                                strNewPatchesInstalled = _sPatchTag;
                            }
                            else
                            {
                                strNewPatchesInstalled = strPatchesInstalled + "," + _sPatchTag;
                            }

                            // rebuild the list without empty or "null" entries
                            StringTokenizer StrToken = new StringTokenizer( strNewPatchesInstalled, ",");
                            String sT = null;
                            String sNewPatchInstalled = "";
                            boolean bFirst = true;
                            while( StrToken.hasMoreElements())
                            {
                                sT = StrToken.nextToken();
                                if (( sT == null)||(sT.length() < 1))
                                {
                                    continue;
                                }
                                sT = sT.trim();
                                if ((sT == null)||(sT.length() <= 0)||(sT.equalsIgnoreCase("null")))
                                {
                                    continue;
                                }
                                if ( bFirst )
                                {
                                    sNewPatchInstalled = sT;
                                    bFirst = false;
                                }
                                else
                                {
                                    sNewPatchInstalled += "," + sT;
                                }
                            }

                            propsWrapper.setValue( "patchesInstalled", sNewPatchInstalled );
                            propsWrapper.store(_sVerifyPropertiesFile);
                        }

                    }
                    // This runs after the update above and empties patchesInstalled, undoing a
                    // patch tag recorded just before.
                    if ( _bClearPatchList == true)
                    {
                        PropertyFileWrapper propsWrapper = new PropertyFileWrapper();
                        propsWrapper.load( _sVerifyPropertiesFile );
                        propsWrapper.setValue( "patchesInstalled", "" );
                        propsWrapper.store(_sVerifyPropertiesFile);

                    }
                }
                catch (Exception e)
                {
                    retVal = false;
                    appendPatchErrorMsg("PatchEngineImpl.updateConfigFiles: caught Exception = >" + e.getMessage() + "< _sType=" + _sType);

                }

            }
        }

        return retVal;
    }
    public String getLanguageKey()
    {
        return _sLanguageKey;
    }
    public String [] getTypes ()
    {
        return _sTypes;
    }
    public String getLanguageTag ( )
    {
        return _sLanguageTag;
    }
    /**
     * _sType must be non-null. Unknown types fall back to the bare manifest version.
     */
    public String getTag (  )
    {
        if ( _sType.equals( "ds_lang_pack" ))
        {
            return _sLanguageTag;
        }
        else if ( _sType.equals("ds_patch"))
        {
            return _sPatchTag;
        }
        else if ( _sType.equals("ds_upgrade"))
        {
            return "update-" + _sManifestVersion;
        }
        else if ( _sType.equals("ds_downgrade"))
        {
            return "downgrade-" + _sManifestVersion;
        }
        else if ( _sType.equals("ds_maintainance"))
        {
            return "maintain-" + _sManifestVersion;
        }
        else if ( _sType.equals("ds_web_upgrade"))
        {
            return "web-" + _sManifestVersion;
        }
        else if ( _sType.equals("ds_license"))
        {
            return "license-" + _sManifestVersion;
        }
        return _sManifestVersion;


    }
    public String getJarEngineRequired() { return _sEngineNeeded; }
    public String getEffectiveEngine() { return _sEffectiveEngine; }
    public String getEffectiveServer() { return _sEffectiveServer; }
    public String getEffectivePack() { return _sEffectivePack; }
    /**
     * The match is exact, so "1.60" or " 1.6" is not accepted.
     */
    public boolean EngineCompatible ( String sEngine )
    {
        boolean bValid = false;

        for (int m = 0; m < _sCompatibleVersions.length;m++ )
        {
            if ( sEngine.equals(_sCompatibleVersions[m]))
            {
                bValid = true;
                break;
            }
        }
        return bValid;
    }
    // sets the current database type
    public void setCurrentDatabase( String sDatabase )
    {
      _sCurrentDatabase = sDatabase;
      return;
    }
    public void setOSArchitecture( String sArchitecture )
    {
      _sOSArchitecture = sArchitecture;
      return;

    }
    public void setJDKArchitecture( String sArchitecture )
    {
      _sJDKArchitecture = sArchitecture;
      return;

    }
    // sets the major version of the installation's JDK, e.g. "8"
    public void set_sJDKVersion( String sJDKVersion )
    {
      _sJDKVersion = sJDKVersion;
      return;
    }
    // set the compatible version. if the version provided is a compatible version
    // number for this curent engine then return true else return false
    public boolean setCompatibleVersion(String sVersion)
    {
        boolean bValid = false;

        // is the provided version a compatible one
        if (EngineCompatible(sVersion) )
        {
            // An incompatible version is rejected, and the previously stored value stays
            // unchanged.
            _sCompatibleVersion = sVersion;
            bValid = true;
        }
        return bValid;

    }
  // setCompatibleVersion method

    // get the currentDatabase type
    //--------------------------------------
    public String getCurrentDatabase()
    {
        return _sCurrentDatabase;
    }
    // sets the variable for debug mode true false
    public void setDebug(boolean bDebug)
    {
        _bDebug = bDebug;

    }
    // gets the boolean value for debug
    public boolean getDebug()
    {
        return _bDebug;
    }
    // sets the variable for overwrite true false
    public void setOverWrite(boolean bOverWrite)
    {
        _bOverWrite = bOverWrite;

    }
    // gets the overwrite true false
    public boolean getOverWrite()
    {
        return _bOverWrite;
    }
    // sets the variable for backup true false
    public void setBackUp(boolean bBackUp)
    {
        _bBackUp = bBackUp;

    }
    // gets the backup true false
    public boolean getBackUp()
    {
        return _bBackUp;
    }
    // return the fileName for where to backup the file
    public String getBackupName(String strPath, String strExtension)
    {
        boolean bGoodName = false;
        int nCount = 0;

        // Example: when "a.bak" exists the candidates are "a0.bak", "a1.bak" and so on, taking the
        // first free name. The count is placed directly before the extension, with no separator.
        File fMasterBackupFile = new File(strPath + "." + strExtension);

        if ( !fMasterBackupFile.exists() )
        {

            bGoodName = true;
        }
        // When the master name is free, the returned path has no extension. The caller gets
        // strPath itself, not strPath plus "." and the extension.
        String strNewPath = strPath;
        while ( bGoodName == false )
        {
            strNewPath = strPath + ( Integer.toString(nCount));
            strNewPath = strNewPath + "." + strExtension;

            File auxBackupFile = new File(strNewPath);

            if(auxBackupFile.exists())
            {
                nCount++;
            }
            else
            {
                bGoodName = true;
            }
        }

        return strNewPath;
    }
    // this is the version of this installation engine
    public String getEngineVersion( )
    {
        // Keep this in step with the highest entry of _sCompatibleVersions and the list in
        // updateConfigFiles.
        return "1.6";
    }
    // this passes in the name of the current version
    // and checks to see if the jar supports upgrades from that version
    public boolean worksWith( String sVersion)
    {
        boolean bValid = false;
        // _vWorksWith must be set and hold only Strings; matching is exact and case-sensitive.
        Enumeration e = _vWorksWith.elements();

        while (e.hasMoreElements())
        {
            Object oWork = e.nextElement() ;
            String sWorks = (String) oWork;
            if ( sWorks.equals(sVersion) )
            {
                bValid = true;
                break;
            }
        }

        return bValid;
    }
    // retuns the version number taken from the manifest of the jar archive
    public String getJarVersion( )
    {
        return _sManifestVersion;
    }
    // returns the Display (label);
    public String getDisplay( )
    {
        return _sDisplay;
    }
    // returns true if the license is verified and matches
    public boolean isLicensed( )
    {
        return _bLicense;
    }
    // returns true if this instance is valid
    public boolean isValid( )
    {
        return _bIsValid;
    }
    // returns the jar that was passed into this instance
    public String getJarLocation ()
    {
      return _sPatchJar;

    }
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
	/**
	 * Applies the manifest in _sPatchJar to this install. Returns false if worksWith rejects
	 * pathVersion or a critical command fails, and true otherwise. Opening the JAR can throw
	 * IOException.
	 */
	public boolean performPatch(String pathVersion) throws IOException {
		boolean countPass = worksWith(pathVersion);

		if (_bDebug)
			logMessage("PatchEngineImpl.performPatch - start");

		if (!countPass)
			return false;

		JarFile rcFile = new JarFile(_sPatchJar);
		ZipEntry xEntry = rcFile.getEntry(_sManifest);
		boolean bExecuteCommand = false;

		if (xEntry != null) {
			InputStream in = rcFile.getInputStream(xEntry);
			if (in != null) {
				InputStreamReader sr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(sr);
				String line = null;
				boolean eof = false;

				try {
					line = br.readLine();
					if (line == null) {
						eof = true;
					}
				} catch (IOException ioe) { // read error ends the loop
					eof = true;
				}

				String sCurrentVersion;

				String key;
				String value;
				StringTokenizer st;
				String sCommand;
				boolean bStatus;

				// bExecuteCommand carries over from the latest dsVersion line, so each dsVersion
				// line gates all cmd lines up to the next one. cmd lines before any dsVersion line
				// are skipped.
				while (!eof) {
					if (_bDebug)
						logMessage(line);

					// A non-empty line with no text besides "=" makes nextToken throw, and that
					// ends the whole method with an exception.
					if (!line.equals("")) {
						st = new StringTokenizer(line, "=");
						if (st != null) { // process command line

							if (_bDebug)
								logMessage("PatchEngineImpl.performPatch - process command line");

							key = st.nextToken();

							if (key.equals("dsVersion")) {
								if (_bDebug) {
									logMessage("PatchEngineImpl.performPatch - process command line - dsVersion - EffectiveEngine = >"
											+ _sEffectiveEngine + "<");
								}

								// Engines 1.0 to 1.5 split the value on "|" and run the commands
								// that follow if the value is exactly "ALL" or one listed entry
								// equals pathVersion; markets are not checked. Example:
								// "dsVersion=3.1|4.0" enables commands for pathVersion "4.0".
								if (_sEffectiveEngine.equals("1.0")
										|| _sEffectiveEngine.equals("1.1")
										|| _sEffectiveEngine.equals("1.2")
										|| _sEffectiveEngine.equals("1.3")
										|| _sEffectiveEngine.equals("1.4")
										|| _sEffectiveEngine.equals("1.5")) {
									// engines before 1.6 match on version only
									if (_bDebug) {
										logMessage("PatchEngineImpl.performPatch - dsVersion - pre version 1.6");
									}

									value = st.nextToken();
									ArrayList sMarkets = new ArrayList();
									// first - do we have a deliminator?
									if (value.indexOf("|") != -1) {
										String[] token = value.split("\\|");
										for (int i = 0; i < token.length; i++) {
											sMarkets.add(token[i]);
										}
									} else {
										sMarkets.add(value);
									}

									if (value.equals("ALL")
											|| sMarkets.contains(pathVersion)) {
										// this patch applies to us - process
										// each command
										bExecuteCommand = true;
										if (_bDebug) {
											logMessage("PatchEngineImpl.performPatch - dsVersion - pre version 1.6 - run commands");
										}
									} else {
										bExecuteCommand = false;
										if (_bDebug) {
											logMessage("PatchEngineImpl.performPatch - dsVersion - pre version 1.6 - do not run commands");
										}
									}
								} else if (_sEffectiveEngine.equals("1.6")) {
									// each entry may hold a version and a
									// market separated by _sDeliminator
									if (_bDebug) {
										logMessage("PatchEngineImpl.performPatch - dsVersion - version 1.6 market check");
									}

									String sSub = null;
									int iIndex = 0;
									value = st.nextToken();
									ArrayList sMarkets = new ArrayList();
									// first - do we have a deliminator?
									if (value.indexOf("|") != -1) {
										String[] token = value.split("\\|");
										for (int i = 0; i < token.length; i++) {
											sMarkets.add(token[i]);
										}
									} else {
										sMarkets.add(value);
									}
									Iterator itMarketMarkets = sMarkets
											.iterator();
									while (itMarketMarkets.hasNext()) {
										// now process each item in our array
										sSub = (String) itMarketMarkets.next();
										// Only the first _sDeliminator splits version from market,
										// so any later deliminator stays part of the market
										// string.
										iIndex = sSub.indexOf(_sDeliminator);
										if (iIndex == -1) {
											// no deliminator - old format
											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch - version 1.6 market check - no deliminator");
											}
											if (sSub.equals("ALL")
													|| sSub.equals(pathVersion)) {
												// this patch applies to us -
												// process each command
												bExecuteCommand = true;
												break;
											} else {
												bExecuteCommand = false;
											}
										} else {
											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch - version 1.6 market check - deliminator");
											}

											sCurrentVersion = sSub.substring(0,
													iIndex);

											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch - version 1.6 market check - version >"
														+ sCurrentVersion + "<");
											}

											// iIndex is always smaller than sSub.length() here, so
											// a trailing deliminator gives an empty market, which
											// then fails the market check.
											if (iIndex < sSub.length()) {
												sSub = sSub.substring(iIndex
														+ 1);

												if (_bDebug) {
													logMessage("PatchEngineImpl.performPatch - version 1.6 market check - market >"
															+ sSub
															+ "< sVersion="
															+ pathVersion
															+ " _sMarket="
															+ _sMarket
															+ " _sMarketName="
															+ _sMarketName);
												}

												// first check version and then
												// market
												if ((sCurrentVersion
														.equals("ALL"))
														|| (sCurrentVersion
																.equals(pathVersion))) {
													if ((sSub.equals("ALL"))
															|| (sSub
																	.equals(_sMarket))
															|| (sSub
																	.equals(_sMarketName))) {
														if (_bDebug) {
															logMessage("PatchEngineImpl.performPatch - version 1.6 market check - passed both version and market checks");
														}
														bExecuteCommand = true;
														break;
													} else {
														if (_bDebug) {
															logMessage("PatchEngineImpl.performPatch - version 1.6 market check - failed market check");
														}
														bExecuteCommand = false;
													}
												} else {
													if (_bDebug) {
														logMessage("PatchEngineImpl.performPatch - version 1.6 market check - failed version check");
													}
													bExecuteCommand = false;
												}
											} else {
												if (_bDebug) {
													logMessage("PatchEngineImpl.performPatch - version 1.6 market check - deliminator - but no string");
												}
												bExecuteCommand = false;
											}
										}
									}
								}
							} else if (key.equals("cmd")) {
								if (bExecuteCommand == true) {
									if (_bDebug) {
										logMessage("PatchEngineImpl.performPatch - process command line - cmd - EffectiveEngine = >"
												+ _sEffectiveEngine + "<");
									}
									// Engines 1.0 to 1.2 keep only the text up to the next "=".
									// Later engines take everything after the four-character
									// "cmd=" prefix, so a command can hold "=" signs.
									if (_sEffectiveEngine.equals("1.0")
											|| _sEffectiveEngine.equals("1.1")
											|| _sEffectiveEngine.equals("1.2")) {
										sCommand = st.nextToken();
									} else {
										sCommand = line.substring(4);
									}

									// Upgrader commands run only for UpgradeInstall and all other
									// commands only for ServerInstall. substring(9) drops
									// "upgrader" and the one character after it. Failed upgrader
									// commands never stop the patch.
									if (sCommand.startsWith("upgrader")) {
										if (_sInstallType
												.equals("UpgradeInstall")) {
											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch: upgrader install");
											}

											String sAction = sCommand
													.substring(9);

											if (_bDebug) {
												logMessage("PatchEngineImpl.performPatch: upgrader install sAction = >"
														+ sAction + "<");
											}
											bStatus = checkAction(sAction);
										}
									} else {
										if (_sInstallType
												.equals("ServerInstall")) {
											bStatus = checkAction(sCommand);
											// Only a failed upgradeDB or batchUpdateJar stops the
											// patch, and that early return skips closing the
											// manifest stream and shutdownLogfile. Any other
											// failed command is ignored and the next line is read.
											if (bStatus == false) {
												// if we get here then a command
												// failed
												if (sCommand
														.startsWith("upgradeDB")) {
													return false;
												} else if (sCommand
														.startsWith("batchUpdateJar")) { // a failed jar update stops the patch
													return false;
												}
											}
										}
									}
								}
							}
						}
					}

					try {
						line = br.readLine();
						if (line == null) {
							eof = true;
						}
					} catch (IOException ioe) { // read error ends the loop
						eof = true;
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		// Reached after the whole manifest is read, or when the patch JAR has no manifest entry.
		// Both cases return true.
		shutdownLogfile();
		if (_bDebug)
			logMessage("PatchEngineImpl.performPatch - end of line");

		return true;
	}
	/**
	 * Reports whether any enabled command touches the database of this install. It uses the same
	 * gating as performPatch but compares the dsVersion value as a whole, with no "|" lists and no
	 * markets.
	 */
	public boolean containsSQLCommands(String pathVersion) throws IOException {

		boolean countPass = worksWith(pathVersion);
		boolean containsSQL = false;
		if (!countPass)
			return false;

		JarFile rcFile = new JarFile(_sPatchJar);
		ZipEntry xEntry = rcFile.getEntry(_sManifest);
		boolean bExecuteCommand = false;

		if (xEntry != null) {
			InputStream in = rcFile.getInputStream(xEntry);
			if (in != null) {
				InputStreamReader sr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(sr);
				String line = null;
				boolean eof = false;

				try {
					line = br.readLine();
					if (line == null) {
						eof = true;
					}
				} catch (IOException ioe) { // read error ends the loop
					eof = true;
				}

				boolean bCmdStatus = false;

				String command;
				String key;
				String value;
				StringTokenizer st;

				while (!eof) {
					if (_bDebug)
						logMessage(line);

					if (!line.equals("")) {
						st = new StringTokenizer(line, "=");
						if (st != null) { // process command line
							key = st.nextToken();

							if (key.equals("dsVersion")) {
								value = st.nextToken();
								if (value.equals("ALL")
										|| value.equals(pathVersion)) {
									// this patch applies to us - process each
									// command
									bExecuteCommand = true;
								} else {
									bExecuteCommand = false;
								}
							} else if (key.equals("cmd")) {
								if (bExecuteCommand == true) {
									command = st.nextToken();

									bCmdStatus = false;
									// updateLabels counts as a database command only from engine
									// 1.3 on. Engine 1.0 and unknown engines never report SQL.
									if (_sEffectiveEngine.equals("1.1")
											|| _sEffectiveEngine.equals("1.2")) {
										if (command.startsWith("sql")
												|| command
														.startsWith("upgradeDB")) {
											bCmdStatus = true;
										}
									} else if (_sEffectiveEngine.equals("1.3")
											|| _sEffectiveEngine.equals("1.4")
											|| _sEffectiveEngine.equals("1.5")
											|| _sEffectiveEngine.equals("1.6")) {
										if (command.startsWith("sql")
												|| command
														.startsWith("upgradeDB")
												|| command
														.startsWith("updateLabels")) {
											bCmdStatus = true;
										}
									}

									if (bCmdStatus == true) {
										String sDatabase = null;
										// The first name found in the command text wins, so "ALL"
										// takes priority. "Postgres" also covers "PostgreSQL".
										// Commands naming no known database are ignored.
										if (command
												.indexOf("ALL") != -1) {
											sDatabase = "ALL";
										} else if (command
												.indexOf("Oracle") != -1) {
											sDatabase = "Oracle";
										} else if (command
												.indexOf("SQLServer") != -1) {
											sDatabase = "SQLServer";
										} else if (command
												.indexOf("PostgreSQL") != -1) {
											sDatabase = "PostgreSQL";
										} else if (command
												.indexOf("Postgres") != -1) {
											sDatabase = "PostgreSQL";
										} else if (command
												.indexOf("MSDE") != -1) {
											sDatabase = "MSDE";
										} else if (command
												.indexOf("DB2") != -1) {
											sDatabase = "DB2";
										}
										if (sDatabase != null) {
											// Once containsSQL is true, the || skips all further
											// verifyDatabase calls.
											containsSQL = containsSQL
													|| verifyDatabase(sDatabase);
										}
									}
								}
							}
						}
					}

					try {
						line = br.readLine();
						if (line == null) {
							eof = true;
						}
					} catch (IOException ioe) { // read error ends the loop
						eof = true;
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		return containsSQL;
	}
	/**
	 * Runs a copy command. The token layout depends on the engine: 1.1 and 1.2 have no database
	 * field, 1.3 to 1.6 add one after the platform. Returns true when the platform does not apply
	 * or tokenAction gives null, and false for an unknown engine or a missing source.
	 */
	private boolean doCopy(String Action) {
		if (_bDebug)
			logMessage("PatchEngineImpl.doCopy: " + Action);

		boolean countPass = true;
		String sCommand, sPlatform, sDatabase = null, sFrom, sTo, sType;
		File dSource, dDestination;
		Boolean bForce;

		try {
			StringTokenizer st = tokenAction(Action);

			if (st == null) {
				return true;
			}

			if (_sEffectiveEngine.equals("1.1")
					|| _sEffectiveEngine.equals("1.2")) {
				sCommand = st.nextToken();
				sPlatform = st.nextToken();
				sFrom = st.nextToken();
				sTo = st.nextToken();
				sType = st.nextToken();
			} else if (_sEffectiveEngine.equals("1.3")
					|| _sEffectiveEngine.equals("1.4")
					|| _sEffectiveEngine.equals("1.5")
					|| _sEffectiveEngine.equals("1.6")) {
				sCommand = st.nextToken();
				sPlatform = st.nextToken();
				sDatabase = st.nextToken();
				sFrom = st.nextToken();
				sTo = st.nextToken();
				sType = st.nextToken();
			} else {
				// unsupported engine version
				return false;
			}

			if (_bDebug) {
				logMessage("PatchEngineImpl.doCopy sCommand  = >" + sCommand
						+ "<");
				logMessage("PatchEngineImpl.doCopy sPlatform = >" + sPlatform
						+ "<");
				if (_sEffectiveEngine.equals("1.3")
						|| _sEffectiveEngine.equals("1.4")
						|| _sEffectiveEngine.equals("1.5")
						|| _sEffectiveEngine.equals("1.6")) {
					logMessage("PatchEngineImpl.doCopy sDatabase = >"
							+ sDatabase + "<");
				}
				logMessage("PatchEngineImpl.doCopy sFrom     = >" + sFrom
						+ "<");
				logMessage("PatchEngineImpl.doCopy sTo       = >" + sTo + "<");
				logMessage("PatchEngineImpl.doCopy sForce    = >" + sType + "<");
			}

			// Only a case-insensitive "true" enables force; any other text means do not overwrite.
			bForce = new Boolean(sType);

			if (_bDebug)
				logMessage("PatchEngineImpl.doCopy bForce    = >"
						+ bForce.toString() + "<");

			boolean bPlatformPass = verifyPlatform(sPlatform);
			if (bPlatformPass) {
				if (_bDebug)
					logMessage("PatchEngineImpl.doCopy passed platform check");

				// check for DB before we proceed...
				boolean bDatabasePass = true;
				if (_sEffectiveEngine.equals("1.3")
						|| _sEffectiveEngine.equals("1.4")
						|| _sEffectiveEngine.equals("1.5")
						|| _sEffectiveEngine.equals("1.6")) {
					bDatabasePass = verifyDatabase(sDatabase);
					if (bDatabasePass && _bDebug)
						logMessage("PatchEngineImpl.doCopy passed database check");
				}
				if (bDatabasePass) {
					String sSource = expandCommandLine(sFrom);
					String sDestination = expandCommandLine(sTo);
					if (_bSwitchDocuShareRoot) {
						sSource = parseDocuShareRoot(sSource,
								_sCurrentDocuShareRoot, _sTargetDocuShareRoot);
					}
					if (_bSwitchDocuShareRoot) {
						sDestination = parseDocuShareRoot(sDestination,
								_sCurrentDocuShareRoot, _sTargetDocuShareRoot);
					}
					if (_bDebug)
						logMessage("PatchEngineImpl.doCopy sFrom     = >"
								+ sSource + "<");
					if (_bDebug)
						logMessage("PatchEngineImpl.doCopy sTo       = >"
								+ sDestination + "<");
					dSource = new File(sSource);
					dDestination = new File(sDestination);

					if (!dSource.exists()) {
						countPass = false;
					} else {
						if (dSource.isDirectory()) {
							countPass = false;
						} else {
							// back up destination if it exists!
							if ((dDestination.exists()) && (_bBackUp == true)) {
								backupFileByCopy(sDestination);
							}
							// check against force option
							boolean bCopyOK = (!dDestination.exists());
							if (!bCopyOK) {
								if (bForce.booleanValue()) {
									// The garbage collection and the 250 ms pause give earlier
									// streams a chance to release the file before it is rewritten.
									// The result of delete is ignored, and FileOutputStream
									// truncates the file anyway.
									System.gc();
									dDestination.delete();
									mySleep(250);
									bCopyOK = true;
								}
							}
							// now do the copy!
							if (bCopyOK) {
								FileInputStream fin = new FileInputStream(
										dSource);
								FileOutputStream fout = new FileOutputStream(
										dDestination);
								BufferedInputStream bin = new BufferedInputStream(
										fin);
								BufferedOutputStream bout = new BufferedOutputStream(
										fout);

								byte buffer[] = new byte[1024];
								int b;
								// read returns -1 at end of stream. If an exception stops the
								// copy, the streams stay open and the catch reports false.
								while ((b = bin.read(buffer)) > 0) {
									bout.write(buffer, 0, b);
								}
								bin.close();
								bout.close();
							} else {
								countPass = false;
							}
						}
					}
				} else {
					countPass = false;
				}
			} else {
				// if platform not applicable exit with true
				// i.e. do nothing
				countPass = true;
			}
		} catch (Exception ioe) {
			appendPatchErrorMsg("PatchEngineImpl.doCopy: [" + Action
					+ "] caught Exception = >" + ioe.getMessage() + "<");
			countPass = false;
		}
		return (countPass);
	}
	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, which can leave a
	 * directory partly removed. dir.list() returning null would throw here.
	 */
	private boolean deleteDir(File dir) {
		if (_bDebug) {
			logMessage("PatchEngineImpl.deleteDir: start");
			logMessage("PatchEngineImpl.deleteDir: dir = >"
					+ dir.getAbsolutePath() + "<");
		}

		boolean result = false;
		if (dir.isDirectory()) {
			if (_bDebug)
				logMessage("PatchEngineImpl.deleteDir: dir >"
						+ dir.getAbsolutePath() + "< - is a directory");

			String[] children = dir.list();

			if (_bDebug)
				logMessage("PatchEngineImpl.deleteDir: dir >"
						+ dir.getAbsolutePath() + "< - found children");

			for (int i = 0; i < children.length; i++) {
				if (_bDebug)
					logMessage("PatchEngineImpl.deleteDir: for dir >"
							+ dir.getAbsolutePath() + "< - delete >"
							+ children[i] + "<");
				result = deleteDir(new File(dir, children[i]));
				if (_bDebug)
					logMessage("PatchEngineImpl.deleteDir: for dir >"
							+ dir.getAbsolutePath() + "< - delete >"
							+ children[i] + "< result >"
							+ Boolean.toString(result) + "<");
				if (!result) {
					return false;
				}
			}
		}
		if (_bDebug)
			logMessage("PatchEngineImpl.deleteDir: dir >"
					+ dir.getAbsolutePath() + "< - file so now delete");

		boolean bokDelete = true;
		int ldx = 0;
		System.gc();
		// Tries the delete up to seven times, because ldx is checked before it is incremented (0
		// through 6). There is no pause between tries.
		while ((bokDelete) && (ldx++ <= 5)) {
			result = dir.delete();
			if (!result) {
				if (_bDebug)
					logMessage("PatchEngineImpl.deleteDir: retry delete on >"
							+ dir.getAbsolutePath() + "<");
			} else {
				bokDelete = false;
			}
		}
		if (_bDebug)
			logMessage("PatchEngineImpl.deleteDir: delete dir result = >"
					+ Boolean.toString(result) + "<");

		return result;
	}
	/**
	 * Adds every plain file under pFile to pVector, which it changes in place and returns. A null
	 * vector returns null without walking the tree.
	 */
	private Vector findFiles(File pFile, Vector pVector) {
		Vector vResult = pVector;
		if (pVector == null) {
			return null;
		}
		if (pFile.isDirectory()) {
			String[] children = pFile.list();
			for (int i = 0; i < children.length; i++) {
				vResult = findFiles(new File(pFile, children[i]), vResult);
			}
		} else if (pFile.isFile()) {
			// Add to Vector
			vResult.add(pFile);
		}
		return vResult;
	}
    /**
     * backup adds a source directory as a compressed jar, so restoring can
     * be accomplished somewhat easily
     * 
     * 
     * @param sLocation
     *            path info
     * 
     * @param sBackupJar
     *            path to the JAR file with all backup files
     * 
     * 
     * @return false for failure, true for success
     * 
     */
    private boolean backupDir(String sLocation, String sBackupJar) {

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: sLocation = >" + sLocation
                    + "<");

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: sBackupJar = >"
                    + sBackupJar + "<");

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: first find the backup files");

        // this is used to build a vector of the files to backup
        Vector vFiles = new Vector();

        File fLocation = new File(sLocation);
        String sLocationParent = fLocation.getParent();

        // The parent length is used later to cut each absolute path down to a jar entry name.
        // getParent() returns null for a path with no parent, and this line then throws before the
        // directory check runs.
        int iLocationParentLength = sLocationParent.length();

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: sLocationParent = >"
                    + sLocationParent + "<");

        if (!fLocation.isDirectory()) {
            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "sLocation is not a directory "
                        + "- returning false");

            return false;
        }

        // find the files to backup. return false is something went wrong
        vFiles = findFiles(fLocation, vFiles);
        // findFiles signals failure with null. This is a different case from an empty result.
        if (vFiles == null) {

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "file vector == null " + "- returning false");

            return false;
        }

        // return true if there are no files
        if (vFiles.isEmpty()) {

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "file list empty " + "- returning true");

            return true;
        }

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: "
                    + "now create the backup jar");

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: "
                    + "now create the backup jar " + sBackupJar);

        // if the sBackupJar exists - delete it
        File fBackupJar = new File(sBackupJar);
        // An old backup jar is deleted rather than opened over. If it cannot be removed, the
        // backup fails, so the old jar is never mixed with the new one.
        if (fBackupJar.exists()) {

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "backup jar exists " + "- deleting");

            // The garbage collection is requested before deleting, so that unreachable streams
            // still holding the jar open can be finalized. Without this, the delete can fail on
            // platforms that lock open files.
            System.gc();
            boolean bSuccess = fBackupJar.delete();

            if (!bSuccess) {
                if (_bDebug)
                    logMessage("PatchEngineImpl.backupDir: "
                            + "backup jar delete failed " + "- returning false");
                return false;
            }

            // This pause gives the file system time to settle after the delete, before a new
            // stream reopens the same path.
            mySleep(250);
        }

        // jar magic

        JarOutputStream jos = null;
        FileInputStream fis = null;
        File fEntry = null;
        String sEntry = null;
        byte[] buf = null;
        int in = 0;

        // use an enumerator to get all the fles to add to
        // the backup file
        Enumeration enumFiles = vFiles.elements();

        String sEntryName = null;

        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: lets make the jar");

        try {

            // set up all the streams
            jos = new JarOutputStream(new FileOutputStream(sBackupJar));
            // The copy buffer size only sets how much is read per call. Any positive size gives
            // the same jar contents.
            buf = new byte[18024];

            // lets navigate the files
            while (enumFiles.hasMoreElements()) {
                fEntry = (File) enumFiles.nextElement();

                // the entry name is the path relative to the parent of
                // sLocation
                sEntry = fEntry.getAbsolutePath();
                // Entry names are the absolute path with the parent directory and its separator
                // removed. For a parent of "/opt" (length 4), "/opt/docushare/lib/a.jar" becomes
                // "docushare/lib/a.jar". This assumes every file found lies under that parent.
                sEntryName = sEntry.substring(iLocationParentLength + 1);

                if (_bDebug)
                    logMessage("PatchEngineImpl.backupDir: lets add >" + sEntry + "<");

                if (_bDebug)
                    logMessage("PatchEngineImpl.backupDir: " + "     as  >"
                            + sEntryName + "<");

                // send the ZipEntry stream to the jar, initialize the
                // stream from the file
                jos.putNextEntry(new ZipEntry(sEntryName));
                fis = new FileInputStream(fEntry);

                // test for zero length files
                int iLen = (int) fEntry.length();
                // Zero-length files still get an entry, and it is left empty. Only the copy loop
                // is skipped, so the stream is still closed below. The length is cast to int, but
                // it is only compared with zero.
                if (iLen == 0) {
                    if (_bDebug)
                        logMessage("PatchEngineImpl.backupDir: "
                                + ">" + sEntry + "< " + "zero length "
                                + "- closing");
                } else {

                    // copy in into out until the end of the file is reached
                    while ((in = fis.read(buf)) > 0) {
                        jos.write(buf, 0, in);

                    }
                }

                // file is copied, close and proceed to next file
                fis.close();
                jos.closeEntry();
            }

            // done so flush the stream
            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "done so flush the stream");

            jos.flush();
            jos.flush();
            jos.close();

            // set the permissions to allow backup/restore
            mySleep(250);
            // The ownership update result is only logged. A failure here does not change the true
            // return of backupDir.
            boolean bResult = updateUserGroupForFile(sBackupJar);

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "the update of user/group for " + ">" + sBackupJar
                        + "<" + " returned " + ">" + Boolean.toString(bResult)
                        + "<");

        } catch (java.io.IOException e) {

            // a dismal failure happened, lets leave
            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: "
                        + "caught IOException " + "- returning false");

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: " + e.getMessage());

            return false;

        } catch (Exception e) {

            // a dismal failure happened, lets leave
            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: " + "caught Exception "
                        + "- returning false");

            if (_bDebug)
                logMessage("PatchEngineImpl.backupDir: " + e.getMessage());

            return false;
        }

        // all went well, returning true
        if (_bDebug)
            logMessage("PatchEngineImpl.backupDir: end of line");

        return true;
    }
    /**
     * doDelete deletes a local file or directory. If a directory, the complete
     * branch will be deleted
     * 
     * 
     * PatchEngine Command Line:
     * 
     * Command : Platform : Database (1.3 and later) : Location
     *
     * 
     * @param sAction
     *            command string
     * @return false for failure, true for success or when the action does
     *         not apply to this platform or database
     */
    private boolean doDelete(String sAction) {

        if (_bDebug)
            logMessage("PatchEngineImpl.doDelete: " + sAction);

        String sCommand = null;
        String sPlatform = null;
        String sDatabase = null;
        String sLocation = null;
        boolean bResult = true;

        StringTokenizer st = null;

        try {

            // tokenAction never returns null in the code shown, so this early return never fires.
            // A null _sEffectiveEngine makes it throw, and the catch turns that into false.
            st = tokenAction(sAction);
            if (st == null) {
                return bResult;
            }

            // parse command line
            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete: " + "parse command line");

            // 1.3 and later add the Database as a parameter, 1.1 and 1.2 did not
            if (_sEffectiveEngine.equals("1.1")
                    || _sEffectiveEngine.equals("1.2")) {

                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete: "
                            + "parse command line 1.1 or 1.2");

                // command
                sCommand = st.nextToken();

                // platform
                sPlatform = st.nextToken();

                // source location
                sLocation = st.nextToken();

            } else if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) {
            
                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete: "
                            + "parse command line 1.3, 1.4, 1.5, or 1.6");

                // command
                sCommand = st.nextToken();

                // platform
                sPlatform = st.nextToken();

                // database
                sDatabase = st.nextToken();

                // source location
                sLocation = st.nextToken();

            } else {
                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete: "
                            + "parse command line returning false");

                return false;
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "sCommand  = >"
                        + sCommand + "<");

            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "sPlatform = >"
                        + sPlatform + "<");

            if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {

                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete " + "sDatabase = >"
                            + sDatabase + "<");
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "sLocation = >"
                        + sLocation + "<");

            // platform check, a different platform is skipped with success
            if (!verifyPlatform(sPlatform)) {
                return bResult;
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete "
                        + "passed platform check");

            // database check
            boolean bDatabaseMatch = true;
            if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {
                bDatabaseMatch = verifyDatabase(sDatabase);
                if ((bDatabaseMatch == true) && (_bDebug)) {
                    logMessage("PatchEngineImpl.doCopy "
                            + "passed database check");
                }
            }
            // a different database is skipped with success
            if (bDatabaseMatch == false) {
                return bResult;
            }

            // expand environment variables
            sLocation = expandCommandLine(sLocation);

            // parse docushare root location
            if (_bSwitchDocuShareRoot) {
                sLocation = parseDocuShareRoot(sLocation,
                        _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "sLocation     = >"
                        + sLocation + "<");

            // is the source a file. if so, does it exist
            File fLocation = new File(sLocation);
            // Deleting a path that does not exist counts as a failure, not a skipped action.
            if (fLocation.exists()) {

                // if this is a dir, use deleteDir for recursive deletion
                if (fLocation.isDirectory()) {

                    if (_bDebug)
                        logMessage("PatchEngineImpl.doDelete "
                                + "call deleteDir " + "for >" + sLocation + "<");

                    bResult = deleteDir(fLocation);

                    if (_bDebug)
                        logMessage("PatchEngineImpl.doDelete "
                                + "back from deleteDir and " + "bResult = >"
                                + Boolean.toString(bResult) + "<");

                    // just a file
                } else {
                    if (_bDebug)
                        logMessage("PatchEngineImpl.doDelete "
                                + "single file - " + "delete >" + sLocation
                                + "<");

                    // As in backupDir, garbage collection is requested first so that unreachable
                    // handles to the file can be released before deletion.
                    System.gc();
                    bResult = fLocation.delete();

                    if (_bDebug)
                        logMessage("PatchEngineImpl.doDelete " + "delete "
                                + "bResult = >" + Boolean.toString(bResult)
                                + "<");
                }
            } else {
                if (_bDebug)
                    logMessage("PatchEngineImpl.doDelete >" + sLocation
                            + "< does not exist");

                return false;
            }

        } catch (Exception e) {
            if (_bDebug)
                logMessage("PatchEngineImpl.doDelete " + "caught exception "
                        + e.getMessage());
            return false;
        }

        return bResult;
    }
    /**
     * doMkDir creates a local directory
     * 
     * 
     * PatchEngine Command Line:
     * 
     * Command : Platform : Database (1.3 and later) : Location
     *
     * 
     * @param sAction
     *            command string
     * @return false for failure, true for success or when the action does
     *         not apply to this platform
     */
    private boolean doMkDir(String sAction) {

        if (_bDebug)
            logMessage("PatchEngineImpl.doMkDir: " + sAction);

        String sCommand = null;
        String sPlatform = null;
        String sDatabase = null;
        String sLocation = null;
        boolean bResult = true;

        StringTokenizer st = null;

        try {

            st = tokenAction(sAction);
            if (st == null) {
                return bResult;
            }

            // parse command line
            if (_sEffectiveEngine.equals("1.1")
                    || _sEffectiveEngine.equals("1.2")) {

                // command
                sCommand = st.nextToken();

                // platform
                sPlatform = st.nextToken();

                // source location
                sLocation = st.nextToken();

            } else if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {

                // command
                sCommand = st.nextToken();

                // platform
                sPlatform = st.nextToken();

                // database
                sDatabase = st.nextToken();

                // source location
                sLocation = st.nextToken();

            } else {
                return false;
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir " + "sCommand  = >"
                        + sCommand + "<");

            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir " + "sPlatform = >"
                        + sPlatform + "<");

            if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {

                if (_bDebug)
                    logMessage("PatchEngineImpl.doCopy " + "sDatabase = >"
                            + sDatabase + "<");
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir " + "sLocation = >"
                        + sLocation + "<");

            // platform check, a different platform is skipped with success
            if (!verifyPlatform(sPlatform)) {
                if (_bDebug)
                    logMessage("PatchEngineImpl.doMkDir " + "returning with result = >"
                            + Boolean.toString(bResult) + "<");
                return bResult;
            }

            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir "
                        + "passed platform check");

            // database check
            if (_sEffectiveEngine.equals("1.3")
                    || _sEffectiveEngine.equals("1.4")
                    || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")
                    ) {
                // In doMkDir, the database check reuses bResult. A database mismatch therefore
                // returns false, while doDelete skips a mismatch with success.
                bResult = verifyDatabase(sDatabase);
                if ((bResult == true) && (_bDebug)) {
                    logMessage("PatchEngineImpl.doCopy "
                            + "passed database check");
                }
            }
            // if return is false, bail
            if (bResult == false) {
                return bResult;
            }

            // expand environment variables
            sLocation = expandCommandLine(sLocation);

            // parse docushare root location
            if (_bSwitchDocuShareRoot) {
                sLocation = parseDocuShareRoot(sLocation,
                        _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir " + "sLocation     = >"
                        + sLocation + "<");

            // an existing directory is skipped
            File fLocation = new File(sLocation);
            // An existing path counts as success whether it is a file or a directory. No check is
            // made that it is actually a directory.
            if (fLocation.exists()) {

                if (_bDebug)
                    logMessage("PatchEngineImpl.doMkDir "
                            + ">" + sLocation + "<" + "  exists - skipping");

                // create directory
            } else {

                // Walk up the parents until the first writable directory
                // is found. sCurrentPath then holds the topmost directory
                // that is still missing; the full path is created with
                // mkdirs() and the user/group is updated for that topmost
                // new directory.

                // variable declarations
                String sParent = null;
                File fParent = fLocation;
                String sCurrentPath = "";

                // establish the path
                if (_bDebug)
                    logMessage("PatchEngineImpl.doMkDir "
                            + "about to create the directory");

                // a missing parent at the root ends in an exception,
                // which is reported as failure below
                do {

                    sCurrentPath = fParent.getAbsolutePath();
                    sParent = fParent.getParent();

                    if (_bDebug)
                        logMessage("PatchEngineImpl.doMkDir "
                                + "current parent is >" + sParent + "<");

                    fParent = new File(sParent);

                } while (fParent == null || !fParent.isDirectory()
                        || !fParent.canWrite());

                // not null
                if (fParent != null) {

                    if (_bDebug)
                        logMessage("PatchEngineImpl.dkMkDir fParent != null");

                    // directory?
                    if (fParent.isDirectory() && fParent.canWrite()) {

                        if (_bDebug)
                            logMessage("PatchEngineImpl.doMkDir fParent is directory and can write, we will create full path fLocation="
                                    + fLocation.getAbsolutePath());

                        // fLocation is the full path that must be crerted
                        bResult = fLocation.mkdirs();

                        if (_bDebug)
                            logMessage("PatchEngineImpl.doMkDir " + "result >"
                                    + Boolean.toString(bResult) + "<");

                        // set the permissions to allow backup/restore
                        boolean bUserGroupResult = updateUserGroupForFile(sCurrentPath);

                        if (_bDebug)
                            logMessage("PatchEngineImpl.doMkDir "
                                    + "user/group result >"
                                    + Boolean.toString(bUserGroupResult) + "<");

                    }

                }
            }
        } catch (SecurityException se) {
            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir "
                        + "caught a security exception >" + se.getMessage()
                        + "<");
            return false;
        } catch (Exception e) {
            if (_bDebug)
                logMessage("PatchEngineImpl.doMkDir "
                        + "caught an exception >" + e.getMessage() + "<");
            return false;
        }

        if (_bDebug)
            logMessage("PatchEngineImpl.doMkDir " + "returning with result = >"
                    + Boolean.toString(bResult) + "<");

        return bResult;
    }
    /**
     * Do a deep verification of the platform string.
     * 
     * @param sPlatform
     *            the platform string
     * 
     * @return true or false
     * 
     * 
     */
    private boolean verifyPlatform(String sPlatform) {

        // "ALL" matches on any platform. The other names also need the matching OS flag. The
        // "Only" names test the OS bitness and the "JDK" names test the JDK bitness, both as the
        // strings "32" or "64".
        if (sPlatform.equalsIgnoreCase("ALL")) {
            return true;
        }

        // Windows
        if (sPlatform.equalsIgnoreCase("Win32") && _bIsWindows) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Win32Only") && _bIsWindows
                && "32".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Win64Only") && _bIsWindows
                && "64".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Win32JDK") && _bIsWindows
                && "32".equals(_sJDKArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Win64JDK") && _bIsWindows
                && "64".equals(_sJDKArchitecture)) {
            return true;
        }

        // Linux
        if (sPlatform.equalsIgnoreCase("Linux") && _bIsLinux) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Linux32Only") && _bIsLinux
                && "32".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Linux64Only") && _bIsLinux
                && "64".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Linux32JDK") && _bIsLinux
                && "32".equals(_sJDKArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Linux64JDK") && _bIsLinux
                && "64".equals(_sJDKArchitecture)) {
            return true;
        }

        // Solaris
        if (sPlatform.toLowerCase().equalsIgnoreCase("solaris") && _bIsSolaris) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Solaris32Only") && _bIsSolaris
                && "32".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Solaris64Only") && _bIsSolaris
                && "64".equals(_sOSArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Solaris32JDK") && _bIsSolaris
                && "32".equals(_sJDKArchitecture)) {
            return true;
        }

        if (sPlatform.equalsIgnoreCase("Solaris64JDK") && _bIsSolaris
                && "64".equals(_sJDKArchitecture)) {
            return true;
        }

        return false;
    }
    /**
     * Check the database string against the current database
     * 
     * 
     * @param sDatabase
     *            the database string
     * 
     * @return true or false
     * 
     * 
     */
    private boolean verifyDatabase(String sDatabase) {
        if (_bDebug) {
            logMessage("PatchEngineImpl.verifyDatabase: start");
            logMessage("PatchEngineImpl.verifyDatabase: sDatabase         = >"
                    + sDatabase + "<");
            logMessage("PatchEngineImpl.verifyDatabase: _sCurrentDatabase = >"
                    + _sCurrentDatabase + "<");
        }

        // The database name is matched case-sensitively, unlike the platform name. "ALL" matches
        // any database, including when _sCurrentDatabase is null.
        if (sDatabase.equals("ALL")) {
            return true;
        }

        // Database
        if (sDatabase.equals(_sCurrentDatabase)) {
            return true;
        }

        return false;
    }
    /**
     * tokenize the camd string using a deliminator depdending on the
     * effective patchengine level
     * 
     * @param sAction
     *            command string
     * 
     * @return a StringTokenizer
     */
    private StringTokenizer tokenAction(String sAction) {

        StringTokenizer st = null;

        // parse command line
        // 1.0 through 1.2 use : as delimiter, later levels use the
        // configured delimiter
        if (_sEffectiveEngine.equals("1.0")
                || _sEffectiveEngine.equals("1.1")
                || _sEffectiveEngine.equals("1.2")) {
            st = new StringTokenizer(sAction, ":");
            
        } else {
            st = new StringTokenizer(sAction, _sDeliminator);
            
        }

        return st;
    }
    private boolean doExtract(String sAction) {
        if (_bDebug) logMessage("PatchEngineImpl.doExtract: >" + sAction + "<");
        if (_bDebug) logMessage("PatchEngineImpl.doExtract: _sEffectiveEngine >" + _sEffectiveEngine + "<");

        String sDatabase = null;
        boolean bResult = true;
        boolean bReplaceOnly = false;
        try {
            StringTokenizer st = tokenAction(sAction);
            if (st == null) return false;

            String sCommand;
            String sPlatform;
            String sJarFile;
            String sDiskFile;
            // engines 1.3 to 1.6 carry a database token after the platform token
            if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                if (!_sEffectiveEngine.equals("1.3") && !_sEffectiveEngine.equals("1.4")
                        && !_sEffectiveEngine.equals("1.5") && !_sEffectiveEngine.equals("1.6")) {
                    // An engine outside 1.1 to 1.6 rejects the action before any token is read.
                    return false;
                }
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sDatabase = st.nextToken();
                sJarFile = st.nextToken();
                sDiskFile = st.nextToken();
            } else {
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sJarFile = st.nextToken();
                sDiskFile = st.nextToken();
            }

            // the overwrite and replace tokens are optional
            String sOverWrite;
            // Missing trailing tokens are treated as null, so an action line may stop right after
            // the disk file.
            try {
                sOverWrite = st.nextToken();
            } catch (NoSuchElementException e) {
                if (_bDebug) logMessage("PatchEngineImpl.doExtract caught an NoSuchElementException for sOverWrite - oh well");
                sOverWrite = null;
            }
            String sReplace;
            try {
                sReplace = st.nextToken();
            } catch (NoSuchElementException e) {
                if (_bDebug) logMessage("PatchEngineImpl.doExtract caught an NoSuchElementException for sReplace - oh well");
                sReplace = null;
            }

            if (_bDebug) logMessage("PatchEngineImpl.doExtract sCommand = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sPlatform = >" + sPlatform + "<");
            if ((_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) && _bDebug) {
                logMessage("PatchEngineImpl.doExtract sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sJarFile = >" + sJarFile + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sDiskFile = >" + sDiskFile + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sOverWrite = >" + sOverWrite + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doExtract sReplace = >" + sReplace + "<");

            // Any value other than exactly "replaceOnly" means a normal extract.
            if (sReplace != null && sReplace.equals("replaceOnly")) {
                bReplaceOnly = true;
            }

            if (verifyPlatform(sPlatform)) {
                if (_bDebug) logMessage("PatchEngineImpl.doExtract passed platform check");
                boolean bDatabaseOk = true;
                if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4")
                        || _sEffectiveEngine.equals("1.5") || _sEffectiveEngine.equals("1.6")) {
                    bDatabaseOk = verifyDatabase(sDatabase);
                    if (bDatabaseOk && _bDebug) logMessage("PatchEngineImpl.doExtract passed database check");
                }
                if (bDatabaseOk) {
                    String sJarPattern = expandCommandLine(sJarFile);
                    String sDiskTarget = expandCommandLine(sDiskFile);
                    if (_bSwitchDocuShareRoot) {
                        sDiskTarget = parseDocuShareRoot(sDiskTarget, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                    }
                    if (_bDebug) logMessage("PatchEngineImpl.doExtract sJarFile = >" + sJarPattern + "<");
                    if (_bDebug) logMessage("PatchEngineImpl.doExtract sDiskFile = >" + sDiskTarget + "<");

                    if (sJarPattern.endsWith("*")) {
                        // a trailing * extracts every jar entry below the given path
                        if (_bDebug) logMessage("PatchEngineImpl.doExtract sJarFile ends with a *");
                        String sSearchPath = sJarPattern.substring(0, sJarPattern.length() - 1);
                        if (_bDebug) logMessage("PatchEngineImpl.doExtract sSearchPath >" + sSearchPath + "<");
                        // Also drops the last character of the disk target, so the disk target is
                        // expected to end with a "*" or a separator, just like the jar pattern.
                        String sDiskPath = sDiskTarget.substring(0, sDiskTarget.length() - 1);
                        if (_bDebug) logMessage("PatchEngineImpl.doExtract sDiskPath >" + sDiskPath + "<");

                        Enumeration jarIndex = getJarIndex(_sPatchJar);
                        while (jarIndex.hasMoreElements()) {
                            JarEntry je = (JarEntry) jarIndex.nextElement();
                            String sJarPath = je.getName();
                            if (_bDebug) logMessage("PatchEngineImpl.doExtract: sJarPath = >" + sJarPath + "<");
                            // An entry matches when it contains the search path anywhere, not only
                            // when it starts with it.
                            if (sJarPath.indexOf(sSearchPath) != -1) {
                                if (je.isDirectory()) {
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: sJarPath is a directory");
                                    String sTarget;
                                    // A longer entry name lies below the pattern and keeps its
                                    // remainder. Otherwise the entry is the search directory
                                    // itself and maps straight onto the disk path.
                                    if (sJarPattern.length() < sJarPath.length()) {
                                        String sRemainder = sJarPath.substring(sSearchPath.length());
                                        sTarget = sDiskPath + sRemainder;
                                        // Entries whose remainder would resolve outside the disk
                                        // path, for example through "..", are skipped and never
                                        // created.
                                        if (!isWithinDirectory(sDiskPath, sTarget)) {
                                            if (_bDebug) logMessage("PatchEngineImpl.doExtract: skipping >" + sJarPath + "< - outside of >" + sDiskPath + "<");
                                            continue;
                                        }
                                    } else {
                                        sTarget = sDiskPath + "/";
                                    }
                                    if (_bSwitchDocuShareRoot) {
                                        sTarget = parseDocuShareRoot(sTarget, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                                    }
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: verify directory extract >" + sTarget + "<");
                                    bResult = verifyDirectory(sTarget);
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: verify result = " + new Boolean(bResult).toString());
                                    continue;
                                }
                                String sTarget;
                                // Same mapping as for directories: the remainder after the search
                                // path is appended to the disk path and must stay inside it.
                                if (sJarPattern.length() < sJarPath.length()) {
                                    String sRemainder = sJarPath.substring(sSearchPath.length());
                                    sTarget = sDiskPath + sRemainder;
                                    if (!isWithinDirectory(sDiskPath, sTarget)) {
                                        if (_bDebug) logMessage("PatchEngineImpl.doExtract: skipping >" + sJarPath + "< - outside of >" + sDiskPath + "<");
                                        continue;
                                    }
                                } else {
                                    sTarget = sDiskPath + "/";
                                }
                                if (_bSwitchDocuShareRoot) {
                                    sTarget = parseDocuShareRoot(sTarget, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                                }
                                if (_bDebug) logMessage("PatchEngineImpl.doExtract: extract >" + sJarPath + "< to >" + sTarget + "<");
                                File file = new File(sTarget);
                                // When overwrite is off, an existing file is left untouched and is
                                // not backed up either.
                                if (file.exists() && !_bOverWrite) {
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: " + sTarget + " exists and _bOverWrite is false");
                                    continue;
                                }
                                // The backup renames the existing file to ".bak" before
                                // extraction. By the time the replace-only check below runs, the
                                // file is already at its backup name.
                                if (file.exists() && _bBackUp) {
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: " + sTarget + " exists and _bBackup is true");
                                    backupFile(sTarget);
                                }
                                if (bReplaceOnly) {
                                    if (_bDebug) logMessage("PatchEngineImpl.doExtract: replace only - check to see if the file exists");
                                    if (file.exists()) {
                                        if (_bDebug) logMessage("PatchEngineImpl.doExtract: replace only - file exists - replace");
                                        bResult = extractFile(sJarPath, sTarget);
                                    } else if (_bDebug) {
                                        logMessage("PatchEngineImpl.doExtract: replace only - files does not exist");
                                    }
                                } else {
                                    // bResult holds only the last entry's outcome. Per-entry
                                    // failures show up only in the debug log.
                                    bResult = extractFile(sJarPath, sTarget);
                                }
                                if (_bDebug) logMessage("PatchEngineImpl.doExtract: extract result = " + new Boolean(bResult).toString());
                                if (_bDebug) logMessage("PatchEngineImpl.doExtract: extract result = " + new Boolean(bResult).toString());
                            }
                        }
                        // Ownership is updated once, on the wildcard disk target, not on each
                        // extracted file.
                        updateUserGroupForFile(sDiskTarget);
                    } else if (bReplaceOnly) {
                        if (new File(sDiskTarget).exists()) {
                            extractFile(sJarPattern, sDiskTarget);
                            updateUserGroupForFile(sDiskTarget);
                        }
                    } else {
                        extractFile(sJarPattern, sDiskTarget);
                        updateUserGroupForFile(sDiskTarget);
                    }
                }
            }
            // Returns true once parsing succeeds, including when the platform or database does not
            // match and nothing is extracted.
            return true;
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doExtract: caught exception " + e.getMessage());
            return false;
        }
    }
    private boolean isWithinDirectory(String sBase, String sTarget) throws IOException {
        String sBasePath = new File(sBase).getCanonicalPath();
        String sTargetPath = new File(sTarget).getCanonicalPath();
        String sPrefix = sBasePath.endsWith(File.separator) ? sBasePath : sBasePath + File.separator;
        return sTargetPath.equals(sBasePath) || sTargetPath.startsWith(sPrefix);
    }
    private void backupFile(String sFileName) {
        String sBackupName = sFileName + ".bak";
        File file = new File(sFileName);
        File backup = new File(sBackupName);
        // an existing backup is never replaced
        if (backup.exists()) return;

        // The file is moved rather than copied, so sFileName no longer exists after this call
        // unless the rename fails.
        file.renameTo(backup);
        boolean bUpdated = updateUserGroupForFile(sBackupName);
        if (_bDebug) logMessage("PatchEngineImpl.backupDir: the update of user/group for >" + sBackupName + "< returned >"
                + Boolean.toString(bUpdated) + "<");
        mySleep(250);
    }
    private void backupFileByCopy(String sFileName) {
        try {
            String sBackupName = sFileName + ".bak";
            File file = new File(sFileName);
            File backup = new File(sBackupName);
            // Engines after 1.2 ask getBackupName for a name and keep the plain ".bak" name when
            // it returns null. Engines 1.1 and 1.2 delete an existing ".bak" first and reuse the
            // name.
            if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                sBackupName = getBackupName(sFileName, ".bak");
                if (sBackupName != null) {
                    backup = new File(sBackupName);
                }
            } else if (backup.exists()) {
                System.gc();
                backup.delete();
                mySleep(250);
            }
            FileOutputStream outStream = new FileOutputStream(backup);
            FileInputStream inStream = new FileInputStream(file);
            // The cast truncates the length of files over 2 GB. The read loop still copies
            // everything, because it runs until end of stream.
            int iLength = (int) file.length();
            // The buffer is sized to the whole file, but at least one byte. With a zero-length
            // buffer, read would return 0 instead of -1 on an empty file and the loop would never
            // end.
            byte[] buffer = new byte[Math.max(iLength, 1)];
            int n;
            while ((n = inStream.read(buffer, 0, buffer.length)) != -1) {
                outStream.write(buffer, 0, n);
            }
            outStream.flush();
            outStream.close();
            inStream.close();
            mySleep(1000);
            // The backup takes the user and group through updateUserGroupForFile after the streams
            // are closed.
            boolean bUpdated = updateUserGroupForFile(sBackupName);
            if (_bDebug) logMessage("PatchEngineImpl.backupFileByCopy user/group result >"
                    + Boolean.toString(bUpdated) + "<");
        } catch (FileNotFoundException e) {
            if (_bDebug) logMessage("PatchEngineImpl.backupFileByCopy: caught FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            if (_bDebug) logMessage("PatchEngineImpl.backupFileByCopy: caught IOException " + e.getMessage());
        }
    }
    private boolean doBackup(String sAction) {
        if (_bDebug) logMessage("PatchEngineImpl.doBackup: " + sAction);

        String sTarget = null;
        String sDatabase = null;
        boolean bResult = true;
        try {
            StringTokenizer st = tokenAction(sAction);
            if (st == null) return false;

            String sCommand;
            String sPlatform;
            String sFrom;
            String sForce;
            // engines 1.3 to 1.6 carry a database token after the platform token
            if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                if (!_sEffectiveEngine.equals("1.3") && !_sEffectiveEngine.equals("1.4")
                        && !_sEffectiveEngine.equals("1.5") && !_sEffectiveEngine.equals("1.6")) {
                    return false;
                }
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sDatabase = st.nextToken();
                sFrom = st.nextToken();
                sForce = st.nextToken();
            } else {
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sFrom = st.nextToken();
                sForce = st.nextToken();
            }
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sCommand  = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sPlatform = >" + sPlatform + "<");
            if ((_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) && _bDebug) {
                logMessage("PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sFrom     = >" + sFrom + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sTarget   = >" + sTarget + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sForce    = >" + sForce + "<");

            // Only "true", in any letter case, gives true. A missing value or any other text means
            // no force.
            boolean bForce = new Boolean(sForce).booleanValue();
            if (_bDebug) logMessage("PatchEngineImpl.doBackup bForce    = >" + Boolean.toString(bForce) + "<");

            // A platform or database that does not match counts as success, so the action is
            // silently skipped.
            if (!verifyPlatform(sPlatform)) return bResult;
            if (_bDebug) logMessage("PatchEngineImpl.doBackup passed platform check");

            boolean bDatabaseOk = true;
            if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) {
                bDatabaseOk = verifyDatabase(sDatabase);
                if (bDatabaseOk && _bDebug) logMessage("PatchEngineImpl.doCopy passed database check");
            }
            if (!bDatabaseOk) return bResult;

            String sSource = expandCommandLine(sFrom);
            if (_bSwitchDocuShareRoot) {
                sSource = parseDocuShareRoot(sSource, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sFrom     = >" + sSource + "<");

            File file = new File(sSource);
            // A source that does not exist is a failure, unlike a platform mismatch.
            if (!file.exists()) return false;

            if (file.isDirectory()) {
                // directories are backed up into a jar beside them
                String sBackupName = sSource + ".jar";
                if (_bDebug) logMessage("PatchEngineImpl.doBackup sTarget  = >" + sBackupName + "<");
                File backup = new File(sBackupName);
                // An existing archive is kept unless force is given.
                if (backup.exists() && !bForce) return false;

                if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                    if (backup.exists() && bForce) {
                        // From engine 1.3 on, forcing picks a new archive name instead of deleting
                        // the old one.
                        sBackupName = getBackupName(sBackupName, ".jar");
                    }
                } else if (backup.exists() && bForce) {
                    System.gc();
                    backup.delete();
                    mySleep(250);
                }
                if (_bDebug) logMessage("PatchEngineImpl.doBackup about to call backupDir");
                bResult = backupDir(sSource, sBackupName);
                if (_bDebug) logMessage("PatchEngineImpl.doBackup back from backupDir");
                mySleep(250);
                return bResult;
            }

            String sBackupName = sSource + ".bak";
            if (_bDebug) logMessage("PatchEngineImpl.doBackup sTarget  = >" + sBackupName + "<");
            File backup = new File(sBackupName);
            // An existing ".bak" is replaced only when forced. Otherwise the method returns false.
            if (!backup.exists() || bForce) {
                if ((_sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) && backup.exists()
                        && bForce) {
                    System.gc();
                    backup.delete();
                    mySleep(250);
                }
                // The result of the copy is not checked, so this branch always returns true.
                backupFileByCopy(sSource);
                return bResult;
            }
            return false;
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doMove: caught exception " + e.getMessage());
            return false;
        }
    }
    private boolean doMove(String sAction) {
        if (_bDebug) logMessage("PatchEngineImpl.doMove: " + sAction);

        String sDatabase = null;
        try {
            StringTokenizer st = tokenAction(sAction);
            if (st == null) return false;

            String sCommand;
            String sPlatform;
            String sFrom;
            String sTo;
            String sForce;
            // engines 1.3 to 1.6 carry a database token after the platform token
            if (!_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")) {
                if (!_sEffectiveEngine.equals("1.3") && !_sEffectiveEngine.equals("1.4")
                        && !_sEffectiveEngine.equals("1.5") && !_sEffectiveEngine.equals("1.6")) {
                    return false;
                }
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sDatabase = st.nextToken();
                sFrom = st.nextToken();
                sTo = st.nextToken();
                sForce = st.nextToken();
            } else {
                sCommand = st.nextToken();
                sPlatform = st.nextToken();
                sFrom = st.nextToken();
                sTo = st.nextToken();
                sForce = st.nextToken();
            }
            if (_bDebug) logMessage("PatchEngineImpl.doMove sCommand  = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doMove sPlatform = >" + sPlatform + "<");
            if ((_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) && _bDebug) {
                logMessage("PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<");
            }
            if (_bDebug) logMessage("PatchEngineImpl.doMove sFrom     = >" + sFrom + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doMove sTo       = >" + sTo + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doMove sForce    = >" + sForce + "<");

            // As in doBackup, only "true" in any letter case enables force.
            boolean bForce = new Boolean(sForce).booleanValue();
            if (_bDebug) logMessage("PatchEngineImpl.doMove bForce    = >" + Boolean.toString(bForce) + "<");

            // As in doBackup, a platform or database that does not match is treated as done and
            // returns true.
            if (!verifyPlatform(sPlatform)) return true;
            if (_bDebug) logMessage("PatchEngineImpl.doMove passed platform check");

            boolean bDatabaseOk = true;
            if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5")
                    || _sEffectiveEngine.equals("1.6")) {
                bDatabaseOk = verifyDatabase(sDatabase);
                if (bDatabaseOk && _bDebug) logMessage("PatchEngineImpl.doCopy passed database check");
            }
            if (!bDatabaseOk) return true;

            String sSource = expandCommandLine(sFrom);
            String sDestination = expandCommandLine(sTo);
            // The root switch is applied to both ends, so a move within the current root lands in
            // the target root.
            if (_bSwitchDocuShareRoot) {
                sSource = parseDocuShareRoot(sSource, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bSwitchDocuShareRoot) {
                sDestination = parseDocuShareRoot(sDestination, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
            }
            if (_bDebug) logMessage("PatchEngineImpl.doMove sFrom     = >" + sSource + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doMove sTo       = >" + sDestination + "<");

            File file = new File(sSource);
            File destination = new File(sDestination);
            if (!file.exists()) return false;

            // Backups of the destination and the source are copied before anything moves, so both
            // originals stay on disk even if the rename fails.
            if (destination.exists() && _bBackUp) {
                backupFileByCopy(sDestination);
            }
            if (file.exists() && _bBackUp) {
                backupFileByCopy(sSource);
            }
            // An existing destination is replaced only when forced. Without force, the move
            // returns false and nothing is renamed.
            if (!destination.exists() || bForce) {
                if (destination.exists() && bForce) {
                    System.gc();
                    destination.delete();
                    mySleep(250);
                }
                // The result of renameTo is not checked. True is returned whether or not the move
                // took place.
                file.renameTo(destination);
                mySleep(250);
                return true;
            }
            return false;
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doMove: caught exception " + e.getMessage());
            return false;
        }
    }
    private boolean doRun (String sAction)
    {
        if (_bDebug) logMessage("PatchEngineImpl.doRun: " + sAction);

        String sCommand       = null;
        String sPlatform      = null;
        String sDatabase      = null;
        String sRunIfDefaultLocale = "false";
        String sRun           = null;
        String sWorkingDir    = null;
        String sOutputDir     = null;
        String sRunLabel      = "PatchEngine";
        int nWaitFlag         = 1;

        try {
            StringTokenizer oToken = tokenAction(sAction);
            if (oToken == null) {
                if (_bDebug) logMessage("PatchEngineImpl.doRun return false");
                return false;
            }

            // Engines 1.1 and 1.2 expect exactly five leading tokens: command, platform, run line,
            // working dir, output dir. A missing token makes nextToken throw, which the outer
            // catch turns into a false return.
            if (_sEffectiveEngine.equals("1.1") ||
                _sEffectiveEngine.equals("1.2")) {
                sCommand    = oToken.nextToken();
                sPlatform   = oToken.nextToken();
                sRun        = oToken.nextToken();
                sWorkingDir = oToken.nextToken();
                sOutputDir  = oToken.nextToken();
            } else if (_sEffectiveEngine.equals("1.3") ||
                       _sEffectiveEngine.equals("1.4") ||
                       _sEffectiveEngine.equals("1.5") ||
                       _sEffectiveEngine.equals("1.6")) {
                // Engines 1.3 to 1.6 add a database token after the platform, and allow an
                // optional seventh token, the run-if-default-locale flag. Any other engine
                // version, including 1.0, rejects this command.
                sCommand    = oToken.nextToken();
                sPlatform   = oToken.nextToken();
                sDatabase   = oToken.nextToken();
                sRun        = oToken.nextToken();
                sWorkingDir = oToken.nextToken();
                sOutputDir  = oToken.nextToken();
                try
                {
                    // The flag is positional, so it can only be given after all six required
                    // tokens. Without it the value stays "false" and the run is never filtered by
                    // locale.
                    sRunIfDefaultLocale = oToken.nextToken();
                }
                catch(Exception e)
                {
                    // optional token, keep the default
                }
            } else {
                // this command is not defined in this patch engine version
                return false;
            }

            if (_bDebug) logMessage("PatchEngineImpl.doRun sCommand    = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doRun sPlatform   = >" + sPlatform + "<");

            if ((_sEffectiveEngine.equals("1.3") ||
                 _sEffectiveEngine.equals("1.4") ||
                 _sEffectiveEngine.equals("1.5") ||
                 _sEffectiveEngine.equals("1.6")) &&
                _bDebug) logMessage("PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<");

            if (_bDebug) logMessage("PatchEngineImpl.doRun sRun        = >" + sRun + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doRun sWorkingDir = >" + sWorkingDir + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doRun sOutputDir  = >" + sOutputDir + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doRun sRunIfDefaultLocale = >" + sRunIfDefaultLocale + "<");

            if (verifyPlatform(sPlatform) == false) {
                if (_bDebug) logMessage("PatchEngineImpl.doRun return false");
                return false;
            }
            if (_bDebug) logMessage("PatchEngineImpl.doRun passed platform check");


            boolean bPass = true;
            if (_sEffectiveEngine.equals("1.3") ||
                _sEffectiveEngine.equals("1.4") ||
                _sEffectiveEngine.equals("1.5") ||
                _sEffectiveEngine.equals("1.6")) {
                bPass = verifyDatabase(sDatabase);
                if (bPass && _bDebug) logMessage("PatchEngineImpl.doRun passed database check");
            }

            // When the database check fails, the run is skipped but the method still falls through
            // to return true. A mismatched database therefore counts as success, not failure.
            if (bPass) {
                // Only the exact word "true", in any case, enables the locale filter. Without a
                // language tag set on this engine, the filter is ignored and the command runs.
                if(sRunIfDefaultLocale != null && sRunIfDefaultLocale.equalsIgnoreCase("true"))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doRun: RunIfDefaultLocale is true");
                    if (_sLanguageTag != null && _sLanguageTag.length() > 0)
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doRun: _sLanguageTag is "+ _sLanguageTag);
                        // "en" is the fallback whenever amber.properties cannot be read or has no
                        // locale_default entry. A site without that key is therefore treated as an
                        // English site.
                        String sStieDefaultLocale = "en";
                        try 
                        {
                            String sDocuShareConfigDir = _sDocuShareHome + File.separator + "config";
                            String sAmberProperties = sDocuShareConfigDir+File.separator+ "amber.properties";

                            PropertyFileWrapper oAmberProperties = new PropertyFileWrapper();
                            oAmberProperties.load(sAmberProperties);
                            sStieDefaultLocale = oAmberProperties.getValue("locale_default");
                        }
                        catch (Exception e)
                        {
                            if (_bDebug) logMessage("PatchEngineImpl.doRun: get sStieDefaultLocale met exception:" + e.getMessage() + ". Assume sStieDefaultLocale=" + sStieDefaultLocale);
                        }
                        if (sStieDefaultLocale == null || sStieDefaultLocale.length() <= 0)
                        {
                            sStieDefaultLocale = "en";
                        }

                        // On a locale mismatch the step is skipped but reported as passed (true),
                        // so the rest of the patch goes on. The comparison ignores case, so "EN"
                        // matches "en".
                        if (!sStieDefaultLocale.equalsIgnoreCase(_sLanguageTag))
                        {
                            if (_bDebug) logMessage("PatchEngineImpl.doRun: sStieDefaultLocale=" + sStieDefaultLocale + " _sLanguageTag=" + _sLanguageTag + " NOT match, skip run the doEditPropertyFile command.");
                            bPass = true;
                            return bPass;
                        }
                    }
                }

                String sFullRun           = sRun;
                String sFullWorkingDir    = sWorkingDir;
                String sFullOutputDir     = sOutputDir;

                // Variables are expanded first and only then rewritten from the current to the
                // target root. The root rewrite therefore also applies to paths that came out of
                // the expansion.
                sFullRun        =  expandCommandLine(sFullRun);
                sFullWorkingDir =  expandCommandLine(sFullWorkingDir);
                sFullOutputDir  =  expandCommandLine(sFullOutputDir);

                // The root is only swapped when _bSwitchDocuShareRoot is set. Otherwise the
                // expanded paths are used unchanged.
                if (_bSwitchDocuShareRoot) {
                    sFullRun    =  parseDocuShareRoot(sFullRun,        _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                }
                if (_bSwitchDocuShareRoot) {
                    sFullWorkingDir =  parseDocuShareRoot(sFullWorkingDir, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                }
                if (_bSwitchDocuShareRoot) {
                    sFullOutputDir =  parseDocuShareRoot(sFullOutputDir,  _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
                }

                if (_bDebug) logMessage("PatchEngineImpl.doRun sCommand    = >" + sCommand + "<");
                if (_bDebug) logMessage("PatchEngineImpl.doRun sPlatform   = >" + sPlatform + "<");
                if (_bDebug) logMessage("PatchEngineImpl.doRun sRun        = >" + sFullRun + "<");
                if (_bDebug) logMessage("PatchEngineImpl.doRun sWorkingDir = >" + sFullWorkingDir + "<");
                if (_bDebug) logMessage("PatchEngineImpl.doRun sOutputDir  = >" + sFullOutputDir + "<");

                // The wait loop below polls isAlive every 250 ms until the runner reports it is no
                // longer alive. Only then does doRun return, so the next action never starts while
                // this one is still running.
                final ProcessRunner oProcessRunner = new ProcessRunner(_bDebug,
                                                                       sFullRun,
                                                                       null,
                                                                       sRunLabel,
                                                                       sFullWorkingDir,
                                                                       sFullOutputDir,
                                                                       false);
                oProcessRunner.run();

                // wait until the process runner has finished
                while (nWaitFlag != 0)
                {
                    if (oProcessRunner.isAlive() == true)
                        mySleep (250);
                    else
                        nWaitFlag = 0;
                }
            }
            if (_bDebug) logMessage("PatchEngineImpl.doRun return true");
            return true;
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doRun: caught an exception = >" + e.getMessage() + "<");
            return false;
        }
    }
    /**
     * The tables are checked only if a database is found, and both checks must pass for true. Both
     * calls pass a null config, so they depend on whatever the setupDatabase class resolves on its
     * own.
     */
    public boolean canConnectToDatabase()
    {
        if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: start");
        if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: first check if we can load the config and drivers");
        if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: com.cymelia.docushare.install = "+ System.getProperty("com.cymelia.docushare.install"));
        if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: com.cymelia.docushare.config = "+ System.getProperty("com.cymelia.docushare.config"));

        boolean bRet = setupDatabase.haveDatabase(null /*cfg*/);
        if (bRet == true)
        {
            if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: next check if there are tables");
            bRet = setupDatabase.haveTables(null /*cfg*/);
            if (bRet == true)
            {
                if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: connected");
                return bRet;
            }
            else
            {
                if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: did not connect");
                return bRet;
            }
        }
        else
        {
            if (_bDebug) logMessage("PatchEngineImpl.canConnectToDatabase: did not connect");
            return bRet;
        }
    }
    private boolean doUpdateLabels (String sAction)
    {
        if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels: " + sAction);

        if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels: check effective engine version");
        // Engines 1.0 to 1.2 reject this command. Every other version string, including ones not
        // listed anywhere here, goes on to parse it.
        if (_sEffectiveEngine.equals("1.0") ||
            _sEffectiveEngine.equals("1.1") ||
            _sEffectiveEngine.equals("1.2")) {
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels: this command is not defined in this engine version");
            return false;
        }
        if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels: passed check of effective engine version");

        String sCommand       = null;
        String sPlatform      = null;
        String sDatabase      = null;
        String sSQLFile       = null;
        String sSQLFilePath   = null;
        String sCoding        = null;
        boolean bRet          = false;

        // Every call extracts to the same schema.sql in the temp dir, so each run overwrites the
        // file left by the previous one.
        String sSQLFile1 = _sTempDir + File.separator + "schema.sql";

        try {
            StringTokenizer oToken = tokenAction(sAction);
            if (oToken == null) return bRet;
            sCommand    = oToken.nextToken();
            sPlatform   = oToken.nextToken();
            sDatabase   = oToken.nextToken();
            // The fourth token is read as the coding, but it can also be the SQL file. Which one
            // it is depends on whether a fifth token follows.
            sCoding     = oToken.nextToken();

            // check to see if the sCoding value is really coding or the sql file
            try
            {
                sSQLFile = oToken.nextToken();
            } catch (Exception e) {
                // With only four tokens, the fourth is the SQL file and no coding is used. Labels
                // are then updated through the two-argument updateLabels call.
                sSQLFile = sCoding;
                sCoding = null;
            }

            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sCommand = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sPlatform = >" + sPlatform + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sDatabase = >" + sDatabase + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sCoding   = >" + sCoding + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sSQLFile = >" + sSQLFile + "<");


            sSQLFilePath = expandCommandLine(sSQLFile);
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sSQLFile = >" + sSQLFilePath + "<");
            if (verifyPlatform(sPlatform) == false) return bRet;
            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels passed platform check");

            boolean bPass = true;
            bPass = verifyDatabase(sDatabase);
            if (bPass)
            {
                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels passed Database check");
                
                // The path is passed through expandCommandLine a second time here, after the
                // expansion at the platform check.
                sSQLFile = expandCommandLine(sSQLFilePath);
                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels sSQLFile = >" + sSQLFile + "<");
                
                // sSQLFile1 contains the location of the extracted file
                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels extract >" + sSQLFile + "< to >" + sSQLFile1 + "<");
                
                if (extractFile(sSQLFile, sSQLFile1))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels extracted >" + sSQLFile + "< to >" + sSQLFile1 + "<");

                    // Labels are only updated when a database with tables is reachable. If either
                    // check fails, the method returns false without touching the database.
                    bRet = setupDatabase.haveDatabase(null /*cfg*/);
                    if (bRet == true)
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels we have a database");
                        bRet = setupDatabase.haveTables(null /*cfg*/);
                        if (bRet == true)
                        {
                            if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels we have a tables");
                            if (sCoding != null && !sCoding.equals(""))
                            {
                                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels now calling setupDatabase.updateLabels(" + sSQLFile1 + ", " + sCoding + ", null )");
                                setupDatabase.updateLabels(sSQLFile1, sCoding,  null);
                                bRet = true;
                            }
                            else
                            {
                                if (_bDebug) logMessage("PatchEngineImpl.doUpdateLabels now calling setupDatabase.updateLabels(" + sSQLFile1 + ", null)");
                                setupDatabase.updateLabels(sSQLFile1, null);
                                bRet = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            bRet = false;
        }

        return bRet;
    }
    private boolean doSQL (String sAction)
    {
        if (_bDebug) logMessage("PatchEngineImpl.doSQL: " + sAction);
        
        if (_bDebug) logMessage("PatchEngineImpl.doSQL: check effective engine version");
        // In engines 1.1 and 1.2 this command has no platform token. The second token names the
        // database and the third names the SQL file.
        if (_sEffectiveEngine.equals("1.1") ||
            _sEffectiveEngine.equals("1.2")) {
            // older engines: the second token names the database
            String sCommand       = null;
            String sDatabase      = null;
            String sSQLFile       = null;
            String sSQLFilePath   = null;
            boolean bRet          = false;

            String sSQLFile1 = _sTempDir + File.separator + "schema.sql";

            try {
                StringTokenizer oToken = tokenAction(sAction);
                if (oToken != null) {
                    sCommand    = oToken.nextToken();
                    sDatabase   = oToken.nextToken();
                    // The database name is matched by substring and reduced to its canonical name,
                    // in this order. "ALL" wins over everything, so any value containing ALL
                    // becomes ALL. "PostgreSQL" and "Postgres" both map to PostgreSQL. A value
                    // matching none of the names is passed to verifyDatabase as it is.
                    if (sDatabase.indexOf("ALL") != -1) {
                        sDatabase = "ALL";
                    } else if (sDatabase.indexOf("Oracle") != -1) {
                        sDatabase = "Oracle";
                    } else if (sDatabase.indexOf("SQLServer") != -1) {
                        sDatabase = "SQLServer";
                    } else if (sDatabase.indexOf("PostgreSQL") != -1) {
                        sDatabase = "PostgreSQL";
                    } else if (sDatabase.indexOf("Postgres") != -1) {
                        sDatabase = "PostgreSQL";
                    } else if (sDatabase.indexOf("MSDE") != -1) {
                        sDatabase = "MSDE";
                    } else if (sDatabase.indexOf("DB2") != -1) {
                        sDatabase = "DB2";
                    }
                    sSQLFile    = oToken.nextToken();

                    if (_bDebug) logMessage("PatchEngineImpl.doSQL sCommand = >" + sCommand + "<");
                    if (_bDebug) logMessage("PatchEngineImpl.doSQL sPlatform = >" + sDatabase + "<");
                    if (_bDebug) logMessage("PatchEngineImpl.doSQL sSQLFile = >" + sSQLFile + "<");

                    if (verifyDatabase(sDatabase))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doSQL passed Database check");

                        sSQLFilePath = expandCommandLine(sSQLFile);
                        if (_bDebug) logMessage("PatchEngineImpl.doSQL sSQLFile = >" + sSQLFilePath + "<");

                        // Tables are created only after the file has been extracted and a database
                        // with tables is found. The short-circuit order means the database is
                        // never queried if extraction fails.
                        if (extractFile(sSQLFilePath, sSQLFile1) &&
                            setupDatabase.haveDatabase(null /*cfg*/) &&
                            setupDatabase.haveTables(null /*cfg*/))
                        {
                            setupDatabase.createTables(sSQLFile1, null);
                            bRet = true;
                        }
                    }
                }
            } catch (Exception e) {
                bRet = false;
            }

            return bRet;
        }
        // Versions 1.3 to 1.6 use the layout below. Any other version, including 1.0, returns
        // false.
        if (_sEffectiveEngine.equals("1.3") ||
            _sEffectiveEngine.equals("1.4") ||
            _sEffectiveEngine.equals("1.5") ||
            _sEffectiveEngine.equals("1.6")) {
            // continue to process
        } else {
            return false;
        }

        String sCommand       = null;
        String sPlatform      = null;
        String sDatabase      = null;
        String sSQLFile       = null;
        String sSQLFilePath   = null;
        String sCoding        = null;
        String sRunIfDefaultLocale = "false";
        boolean bRet          = false;

        String sSQLFile1 = _sTempDir + File.separator + "schema.sql";

        try {
            StringTokenizer oToken = tokenAction(sAction);
            if (oToken == null) return bRet;
            sCommand    = oToken.nextToken();
            sPlatform   = oToken.nextToken();
            sDatabase   = oToken.nextToken();
            // The SQL file is required. The coding and the run-if-default-locale flag are optional
            // and positional, so the locale flag can only be given when a coding token comes
            // before it.
            sSQLFile    = oToken.nextToken();

            try
            {
                sCoding = oToken.nextToken();
            }
            catch(Exception e)
            {
                // optional token, keep the default
            }

            try
            {
                sRunIfDefaultLocale = oToken.nextToken();
            }
            catch(Exception e)
            {
                // optional token, keep the default
            }

            
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sCommand = >" + sCommand + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sPlatform = >" + sPlatform + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sDatabase = >" + sDatabase + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sSQLFile = >" + sSQLFile + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sCoding = >" + sCoding + "<");
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sRunIfDefaultLocale = >" + sRunIfDefaultLocale + "<");

            if (verifyPlatform(sPlatform) == false) return bRet;
            if (_bDebug) logMessage("PatchEngineImpl.doSQL passed platform check");

            boolean bPass = true;
            bPass = verifyDatabase(sDatabase);
            if (bPass == false)
            {
                return bRet;
            }
            if (_bDebug) logMessage("PatchEngineImpl.doSQL passed Database check");
                
            sSQLFilePath = expandCommandLine(sSQLFile);
            if (_bDebug) logMessage("PatchEngineImpl.doSQL sSQLFile = >" + sSQLFilePath + "<");

            // sSQLFile1 contains the location of the extracted file
            if (extractFile(sSQLFilePath, sSQLFile1))
            {
                bRet = setupDatabase.haveDatabase(null /*cfg*/);
                if (bRet == true)
                {
                    bRet = setupDatabase.haveTables(null /*cfg*/);
                    if (bRet == true)
                    {
                        // Both values fall back to their defaults, DocuShare and en, when a key is
                        // missing or empty and when the properties file fails to load.
                        String sSiteStyle="DocuShare";
                        String sStieDefaultLocale = "en";
                        try 
                        {
                            String sDocuShareConfigDir = _sDocuShareHome + File.separator + "config";
                            String sAmberProperties = sDocuShareConfigDir+File.separator+ "amber.properties";

                            PropertyFileWrapper oAmberProperties = new PropertyFileWrapper();
                            oAmberProperties.load(sAmberProperties);

                            sSiteStyle = oAmberProperties.getValue("site_style");
                            if (sSiteStyle == null || sSiteStyle.length() <= 0) sSiteStyle = "DocuShare";

                            sStieDefaultLocale = oAmberProperties.getValue("locale_default");
                            if (sStieDefaultLocale == null || sStieDefaultLocale.length() <= 0) sStieDefaultLocale = "en";
                        }
                        catch (Exception e)
                        {
                            sSiteStyle = "DocuShare";
                            sStieDefaultLocale = "en";
                            if (_bDebug) logMessage("PatchEngineImpl.doSQL: get sSiteStyle and locale_default met exception:" + e.getMessage() + ". Assume siteStyle=" + sSiteStyle + " sStieDefaultLocale=" + sStieDefaultLocale);
                        }

                        // The script runs unless all three hold: the flag is true, a language tag
                        // is set, and that tag differs from the site default locale (ignoring
                        // case). A skipped script still returns true.
                        if(sRunIfDefaultLocale == null || 
                           !sRunIfDefaultLocale.equalsIgnoreCase("true") ||
                           _sLanguageTag == null || _sLanguageTag.length() <= 0 ||
                           sStieDefaultLocale.equalsIgnoreCase(_sLanguageTag))
                        {
                            // The ImageStore style is passed to setupDatabase as "ImageManager".
                            // All other styles are passed through as they are.
                            if(sSiteStyle.equals("ImageStore"))
                            {
                                setupDatabase.setSiteType("ImageManager");
                            }
                            else
                            {
                                setupDatabase.setSiteType(sSiteStyle);
                            } 
                          
                            if (_bDebug) logMessage("PatchEngineImpl.doSQL: sSiteStyle="
                                                    + sSiteStyle + " _sLanguageTag=["
                                                    + _sLanguageTag + "] sStieDefaultLocale="
                                                    + sStieDefaultLocale);

                            // An empty coding counts the same as none and uses the two-argument
                            // createTables.
                            if (sCoding != null && !sCoding.equals(""))
                            {
                                setupDatabase.createTables(sSQLFile1, sCoding,  null);
                            }
                            else
                            {
                                setupDatabase.createTables(sSQLFile1, null);
                            }

                            bRet = true;
                            
                        }
                        else
                        {
                            bRet = true;
                            if (_bDebug) logMessage("PatchEngineImpl.doSQL: sStieDefaultLocale=" + sStieDefaultLocale + " _sLanguageTag=" + _sLanguageTag + " NOT match, skip run the sql script.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }
   // execute update jar command
   private boolean doUpdateJar( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doUpdateJar: " + sIn );
      }
      
      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
      String sDatabase = null;
      String sNewFile = null;
      String sNewFilePath = null;
      String sTargetJar = null;
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         if ( tok == null )
         {
            return false;
         }
        
         // parse the important parts

         // for 1.1 and 1.2
         if ( _sEffectiveEngine.equals( "1.1" ) || _sEffectiveEngine.equals( "1.2" ) )
         {
            //                                                          sDatabase is not present
            sCommand      = tok.nextToken();
            // Token order for engines 1.1 and 1.2 is command, platform, new file, path in jar,
            // target jar. A line with fewer tokens throws, and the catch below turns that into
            // false.
            sPlatform     = tok.nextToken();
            sNewFile      = tok.nextToken();
            sNewFilePath  = tok.nextToken();
            sTargetJar    = tok.nextToken();
         }
         else if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
         {
            // Engines 1.3 to 1.6 add a database token as the third field, so a line written for
            // 1.1 or 1.2 shifts every later field by one.
            sCommand      = tok.nextToken();
            sPlatform     = tok.nextToken();
            sDatabase     = tok.nextToken();
            sNewFile      = tok.nextToken();
            sNewFilePath  = tok.nextToken();
            sTargetJar    = tok.nextToken();
         }
         // error - unknown version for this function
         else
         {
            // An engine version outside 1.1 to 1.6 (or a null version, which throws) makes the
            // command fail rather than guess a layout.
            return false;
         }
        
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateJar sCommand = >" + sCommand + "<" );
            logMessage( "PatchEngineImpl.doUpdateJar sPlatform = >" + sPlatform + "<" );
            if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<" );
               }
            }
            logMessage( "PatchEngineImpl.doUpdateJar sNewFile = >" + sNewFile + "<" );
            logMessage( "PatchEngineImpl.doUpdateJar sNewFilePath = >" + sNewFilePath + "<" );
            logMessage( "PatchEngineImpl.doUpdateJar sTargetJar = >" + sTargetJar + "<" );
         }
        
         // check to see if this patch entry should be executed at all
         boolean bPlatform = verifyPlatform( sPlatform );
        
         // A platform mismatch is a skip, not an error, so the command reports success without
         // touching any file.
         if ( !bPlatform )
         {
            // if not the right platform - then just return - not an error - we just don't
            // execute this command as it does not apply
            return true;
         }

         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateJar passed platform check" );
         }
        
         // check the database
         boolean bDatabase = true;

         // for 1.3 to 1.6, check for the DB object
         if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
         {
            bDatabase = verifyDatabase( sDatabase );
            if ( bDatabase )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doCopy passed database check" );
               }
            }
         }
   
         // For engines 1.1 and 1.2 no database token is parsed, so bDatabase stays true and the
         // jar update always proceeds once the platform check passes.
         if ( bDatabase ) 
         {
            // expand the file paths
            String sRealNewFile = expandCommandLine( sNewFile );
            String sRealTargetJar = expandCommandLine( sTargetJar );

            // do DocuShare root style switch if needed
            if ( _bSwitchDocuShareRoot )
            {
               // The root switch is applied only to the target jar path; the new file and its path
               // inside the jar are expanded but keep their root.
               sRealTargetJar = parseDocuShareRoot( sRealTargetJar, _sCurrentDocuShareRoot, _sTargetDocuShareRoot );
            }

            // The in-jar path is expanded after the root switch and is not passed through it, so
            // only sRealTargetJar is rewritten.
            String sRealNewFilePath = expandCommandLine( sNewFilePath );

            if ( _bDebug )
            {
               logMessage( "PatchEngineImpl.doUpdateJar sNewFile = >" + sRealNewFile + "<" );
               logMessage( "PatchEngineImpl.doUpdateJar sTargetJar = >" + sRealTargetJar + "<" );
               logMessage( "PatchEngineImpl.doUpdateJar sNewFilePath = >" + sRealNewFilePath + "<" );
            }

            // OK - now add this file to the jar
            addToJar( sRealNewFile, sRealNewFilePath, sRealTargetJar );
         }
         else
         {
            bRValue = false;
         }

      }
      catch ( Exception e )
      {
         // Any failure, including a missing token (NoSuchElementException) or an error from
         // addToJar, ends as a false return with no error message recorded.
         bRValue = false;
      }
      return bRValue;
   }
   // execute update config command
   private boolean doUpdateConfig( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doUpdateConfig: " + sIn );
      }
      
      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
      String sDatabase = null;
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         if ( tok == null )
         {
            return false;
         }
        
         // parse the important parts

         // for 1.1 and 1.2
         if ( _sEffectiveEngine.equals( "1.1" ) || _sEffectiveEngine.equals( "1.2" ) )
         {
            //                  sDatabase is not present
            sCommand      = tok.nextToken();
            sPlatform     = tok.nextToken();
         }
         else if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
         {
            sCommand      = tok.nextToken();
            sPlatform     = tok.nextToken();
            sDatabase     = tok.nextToken();
         }
         // error - unknown version for this function
         else
         {
            return false;
         }
        
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig sCommand = >" + sCommand + "<" );
            logMessage( "PatchEngineImpl.doUpdateConfig sPlatform = >" + sPlatform + "<" );
            if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<" );
               }
            }
         }
        
         // check to see if this patch entry should be executed at all
         boolean bPlatform = verifyPlatform( sPlatform );
        
         // Unlike doUpdateJar and doUpgrade1, a platform mismatch here reports failure rather than
         // a silent skip.
         if ( !bPlatform )
         {
            return false;
         }

         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig passed platform check" );
         }
        
         // check the database
         boolean bDatabase = true;

         // for 1.3 to 1.6, check for the DB object
         if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
         {
            bDatabase = verifyDatabase( sDatabase );
            if ( bDatabase )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doCopy passed database check" );
               }
            }
         }
   
         if ( bDatabase ) 
         {
            // setup system variable
            System.setProperty( "com.cymelia.docushare.install", _sDocuShareHome );

            // set up UpdateConfig
            UpdateConfig config = new UpdateConfig();

            // call UpdateConfig runPatchConfig
            bRValue = config.runPatchConfig();

         } // bDatabase
         else
         {
            bRValue = false;
         }
      }
      catch ( UpdateConfigException e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig: caught UpdateConfigException" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig: " + e.getMessage() );
         }
         appendPatchErrorMsg( "PatchEngineImpl.doUpdateConfig: caught UpdateConfigException = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      catch ( Exception e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig: caught Exception" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpdateConfig: " + e.getMessage() );
         }
         appendPatchErrorMsg( "PatchEngineImpl.doUpdateConfig: caught Exception = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      return bRValue;
   }
   // execute upgrade command
   private boolean doUpgrade1( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doUpgrade1: " + sIn );
      }
      
      // this does not execute for effective engines 1.3 to 1.6
      if ( _sEffectiveEngine.equals( "1.3" ) || _sEffectiveEngine.equals( "1.4" ) || _sEffectiveEngine.equals( "1.5" ) || _sEffectiveEngine.equals( "1.6" ) )
      {
          if ( _bDebug )
          {
             logMessage( "PatchEngineImpl.doUpgrade1: this will not execute as effective engine 1.3, 1.4, 1.5 or 1.6" );
          }
         // For engines 1.3 to 1.6 this command is refused with false before the line is even
         // parsed.
         return false;
      }

      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         if ( tok == null )
         {
            return false;
         }
        
         // parse the important parts
         sCommand      = tok.nextToken();
         sPlatform     = tok.nextToken();
        
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: sCommand = >" + sCommand + "<" );
            logMessage( "PatchEngineImpl.doUpgrade1: sPlatform = >" + sPlatform + "<" );
         }
        
         // check to see if this patch entry should be executed at all
         boolean bPlatform = verifyPlatform( sPlatform );
        
         if ( !bPlatform )
         {
            // if not the right platform - then just return - not an error - we just don't
            // execute this command as it does not apply
            return true;
         }

         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: passed platform check" );
         }
        
         // setup system variable
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: setting system variable to >" + _sDocuShareHome + "<" );
         }
         // Set before constructing UpdateConfig, and setHome is also given the same home, so both
         // routes see one value.
         System.setProperty( "com.cymelia.docushare.install", _sDocuShareHome );

         // set up UpdateConfig
         UpdateConfig config = new UpdateConfig();
         
         // now set home and the debug flag...
         config.setHome ( _sDocuShareHome );
         config.setDebug( _bDebug );

         // call UpdateConfig runConfigUpdate1
         bRValue = config.runConfigUpdate1();

      }
      catch ( UpdateConfigException e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: caught UpdateConfigException" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: " + e.getMessage() );
         }
         bRValue = false;
      }
      catch ( Exception e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: caught Exception" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgrade1: " + e.getMessage() );
         }
         bRValue = false;
      }
      return bRValue;
   }
   // execute upgrade DB command
   private boolean doUpgradeDB( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doUpgradeDB: " + sIn );
      }
      
      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
      String sDatabase = null;
      String sVersion = null;
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         if ( tok == null )
         {
            return false;
         }
        
         // parse the important parts
         sCommand      = tok.nextToken();
         sPlatform     = tok.nextToken();
         sDatabase     = tok.nextToken();
         sVersion      = tok.nextToken();
        
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: sCommand = >" + sCommand + "<" );
            logMessage( "PatchEngineImpl.doUpgradeDB: sPlatform = >" + sPlatform + "<" );
            logMessage( "PatchEngineImpl.doUpgradeDB: sDatabase = >" + sDatabase + "<" );
            logMessage( "PatchEngineImpl.doUpgradeDB: sVersion  = >" + sVersion + "<" );
         }
        
         // Unlike the other commands, this one always parses four tokens, whatever the engine
         // version. A platform or database mismatch falls through with bRValue still true.
         if ( verifyPlatform( sPlatform ) )
         {
            if ( _bDebug )
            {
               logMessage( "PatchEngineImpl.doUpdateJar: passed platform check" );
            }
            if ( verifyDatabase( sDatabase ) )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: passed database check" );
               }

               // set the system variable
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: update the system variable" );
               }
               System.setProperty( "com.cymelia.docushare.install", _sDocuShareHome );
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: updated" );
               }
               // generate database type number
               int iDatabaseType = getDatabaseType( _sCurrentDatabase );

               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: iDatabaseType = >" + Integer.toString( iDatabaseType ) +"<"  );
               }
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpgradeDB: sDatabaseType = >" + _sCurrentDatabase +"<"  );
               }

               // setup print stream for log messages

               PrintStream out = null;				
               // if logs folder exists
               File fLogDir = new File( _sDocuShareHome + File.separator + "logs" );
               String sLog = _sDocuShareHome + File.separator + "logs" + File.separator + "database_upgrade.log";
               // bExists is checked again after the upgrade, so out is non-null there exactly when
               // the logs directory was present; if it is absent, upgrade receives a null stream.
               boolean bExists = fLogDir.exists();

               if ( bExists )
               {
                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doUpgradeDB: log directory exists so log upgrade" );
                  }
                  FileOutputStream fLogOutput = null;
               
                  // does log exist
                  File fLog = new File( sLog );
   
		          // An existing log is appended to, so repeated upgrades accumulate in one file.
		          if ( fLog.exists() )
		          {
                     // create file in append mode
                     fLogOutput = new FileOutputStream( sLog, true );
		          }
		          else
		          {
                     // create file first time
		             fLogOutput = new FileOutputStream( sLog );
		          }
                  // make a print stream from it
                  out = new PrintStream( fLogOutput );
               }
               else
               {
                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doUpgradeDB: log directory does not exist oh well" );
                  }
               }
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpdateJar: about to call setupDatabase.upgrade" );
               }
               // If upgrade throws, the flush and close below are skipped and the stream is left
               // open.
               setupDatabase.upgrade( sVersion, iDatabaseType, out );
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doUpdateJar: back from setupDatabase.upgrade" );
               }
               if ( bExists )
               {
                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doUpgradeDB:log directory exists so flush output" );
                  }
                  out.flush();
                  out.close();
               }
            }
         }
      }
      catch( DatabaseException e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: caught DatabaseException" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: " + e.getMessage() );
         }
         // Unlike doUpdateJar and doUpgrade1, database and other failures are recorded through
         // appendPatchErrorMsg as well as returning false.
         appendPatchErrorMsg( "PatchEngineImpl.doUpgradeDB: caught DatabaseException = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      catch ( Exception e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: caught Exception" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doUpgradeDB: " + e.getMessage() );
         }
         appendPatchErrorMsg( "PatchEngineImpl.doUpgradeDB: caught Exception = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      return bRValue;
   }
   // execute patch property file command
   private boolean doEditPropertyFile( String sIn )
   {
      if ( _bDebug )
      {
         logMessage( "PatchEngineImpl.doEditPropertyFile: >" + sIn + "<" );
      }
      
      // variables to hold parsed line
      String sCommand = null;
      String sPlatform = null;
      String sDatabase = null;
      String sPropertyFile = null;
      String sProperty = null;
      String sPropertyValue = null;
      String sRunIfDefaultLocale = "false";
 
      // return value
      boolean bRValue = true;

      try
      {
         // always say successful
         bRValue = true;

         // tokenize the lines
         StringTokenizer tok = tokenAction( sIn );
         
         // A null tokenizer is the only path in this method that returns false before parsing; a
         // platform or database mismatch leaves bRValue true and does nothing.
         if ( tok != null )
         {
            // parse the important parts
            sCommand       = tok.nextToken();
            sPlatform      = tok.nextToken();
            sDatabase      = tok.nextToken();
            sPropertyFile  = tok.nextToken();
            sProperty      = tok.nextToken();
            sPropertyValue = tok.nextToken();
            // The seventh token is optional; when it is missing, nextToken throws and the flag
            // keeps the value "false". A missing earlier token has no such fallback and makes the
            // whole command fail.
            try
            {
               sRunIfDefaultLocale = tok.nextToken();
            }
            catch( Exception hmm )
            {
               // this arg is not necessary
               sRunIfDefaultLocale = "false";
            }

            if ( _bDebug )
            {
               logMessage( "PatchEngineImpl.doEditPropertyFile sCommand = >" + sCommand + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sPlatform = >" + sPlatform + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sDatabase = >" + sDatabase + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sPropertyFile = >" + sPropertyFile + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sProperty = >" + sProperty + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sPropertyValue = >" + sPropertyValue + "<" );
               logMessage( "PatchEngineImpl.doEditPropertyFile sRunIfDefaultLocale = >" + sRunIfDefaultLocale + "<" );
            }
           
            // check to see if this patch entry should be executed at all
            if ( verifyPlatform( sPlatform ) )
            {
               if ( _bDebug )
               {
                  logMessage( "PatchEngineImpl.doEditPropertyFile passed platform check" );
               }
               if ( verifyDatabase( sDatabase ) )
               {
                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doEditPropertyFile passed database check" );
                  }
   
                  // expand the property file path
                  String sRealPropertyFile = expandCommandLine( sPropertyFile );
   
                  // check default locale
                  if( (sRunIfDefaultLocale!=null) &&
                      (sRunIfDefaultLocale.equalsIgnoreCase("true")) &&
                      (_sLanguageTag!=null) && (_sLanguageTag.length()>0) )
                  {
                      // need to check the locale_default value in amber.properties for the current STIE
                      String sStieDefaultLocale = "en";
                      try {

                          String sStiePropFile = _sDocuShareHome+File.separator+"config"+File.separator+"amber.properties";
                          PropertyFileWrapper stiePFWrapper = new PropertyFileWrapper();
                          stiePFWrapper.load( sStiePropFile );
                          sStieDefaultLocale = stiePFWrapper.getValue( "locale_default" );

                      } catch( Exception ex ) {
                          // The fallback assignment sits inside the debug check, but
                          // sStieDefaultLocale was already set to "en" before the try, and a null
                          // or empty result is reset to "en" below, so the comparison always has a
                          // value.
                          if ( _bDebug )
                          {
                             sStieDefaultLocale = "en";
                             logMessage( "PatchEngineImpl.doEditPropertyFile: get sStieDefaultLocale met exception:"+ex.getMessage()+". Assume sStieDefaultLocale="+sStieDefaultLocale );
                          }
                      }

                      if( (sStieDefaultLocale==null)||(sStieDefaultLocale.length()<=0) )
                      {
                          sStieDefaultLocale = "en";
                      }

                      // The match ignores case and is exact, so "en" matches "EN" but not "en_US";
                      // a mismatch skips the edit and still counts as success.
                      if( !sStieDefaultLocale.equalsIgnoreCase(_sLanguageTag) )
                      {
                          // sStieDefaultLocale and _sLanguageTag do not match 
                          // skip this command
                          if ( _bDebug )
                          {
                             logMessage( "PatchEngineImpl.doEditPropertyFile: sStieDefaultLocale="+sStieDefaultLocale+" _sLanguageTag="+_sLanguageTag+" NOT match, skip run the doEditPropertyFile command." );
                          }
                          bRValue = true;
                          return bRValue;
                      }
                  }

                  if ( _bDebug )
                  {
                     logMessage( "PatchEngineImpl.doEditPropertyFile sPropertyFile = >" + sRealPropertyFile + "<" );
                  }
   
                  PropertyFileWrapper pfw = new PropertyFileWrapper();
                  // try up to 5 times; if all fail, one last attempt below lets the exception through
                  boolean bIsException = true;
                  int k=0;
                  // The loop condition is checked after k++, so after five failures k is exactly
                  // 5; if any try succeeds, k stays below 5 or bIsException is false, and the
                  // final attempt is skipped.
                  for( k=0;k<5&&bIsException;k++ )
                  {
                     try 
                     {                 
                         // Every try reloads the file before it sets and stores the value, so a
                         // retry never writes a value on top of state left by a failed earlier
                         // try.
                         pfw.load( sRealPropertyFile );
                         pfw.setValue( sProperty, sPropertyValue );
                         pfw.store( sRealPropertyFile );
                         // The pause comes after the store and inside the try, so a successful
                         // write still waits 250 ms before the next command runs.
                         mySleep( 250 );
                         bIsException =  false;
                     }
                     catch( Exception ex )
                     {
                         bIsException = true;
                         if ( _bDebug )
                         {
                            logMessage( "PatchEngineImpl.doEditPropertyFile sPropertyFile = >" + sRealPropertyFile + "<"+" Tries k=["+k+"] met exception:"+ex.getMessage() );
                         }
                     }   
                  }
                  // Reached only when all five tries threw; this sixth attempt has no catch of its
                  // own, so its exception goes to the outer handler, which records the error and
                  // returns false.
                  if ( k==5 &&  bIsException )
                  {
                         pfw.load( sRealPropertyFile );
                         pfw.setValue( sProperty, sPropertyValue );
                         pfw.store( sRealPropertyFile );
                  }
               }
            }
         }
         else
         {
            bRValue = false;
         }
      }
      catch ( Exception e )
      {
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doEditPropertyFile: caught Exception" );
         }
         if ( _bDebug )
         {
            logMessage( "PatchEngineImpl.doEditPropertyFile: " + e.getMessage() );
         }
         appendPatchErrorMsg( "PatchEngineImpl.doEditPropertyFile: [" + sIn + "] caught Exception = >" + e.getMessage() + "<" );
         bRValue = false;
      }
      return bRValue;
   }
    /**
     * Returns whether any whole line of sFile equals sLineOrig, ignoring case. No trimming is
     * done, so surrounding spaces must match exactly. A read error is treated as end of file, so
     * it yields false rather than an exception; only a missing file is thrown.
     */
    private boolean isLineInFile( String sFile, String sLineOrig )
        throws FileNotFoundException
    {
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        boolean bFound = false;
        boolean bEof = false;
        String sLine = null;

        // open the file
        try
        {
            is = new FileInputStream( sFile );
            isr = new InputStreamReader( is );
            br = new BufferedReader( isr );
        }
        catch ( FileNotFoundException e )
        {
            throw e;
        }

        // read next line from the file
        try
        {
            sLine = br.readLine();
            if ( sLine == null )
            {
                bEof = true;
            }
        }
        catch ( IOException io )
        {
            bEof = true;
        }

        // check to see if this data line is one we're looking for
        while ( !bEof)
        {
            // sLine is non-null here, because bEof is set whenever readLine returns null or fails.
            if ( sLine.equalsIgnoreCase( sLineOrig ) )
            {
                bFound = true;
                break;
            }
            // no match, read next line from file
            try
            {
                // read next line from the file
                sLine = br.readLine();
                if ( sLine == null )
                {
                   bEof = true;
                }
            }
            catch ( IOException io )
            {
                bEof = true;
            }
        }

        // close the file
        try
        {
            // Closing the underlying stream is enough to release the file; a close error is
            // ignored because the result is already known.
            is.close();
        }
        catch ( Exception ignore )
        {
        }

        return bFound;
    }
    /**
     * Builds the keys that exist in pfwAppend but not in pfwTarget, taking their values from
     * pfwAppend. Existing target keys are never overwritten. A null wrapper gives an empty set.
     * Example: target {a=1}, append {a=2,b=3} gives {b=3}.
     */
    private Properties genAppendProperties( PropertyFileWrapper pfwTarget,
                                            PropertyFileWrapper pfwAppend )
    {
        Properties props = new Properties();

        if ( (pfwTarget == null) || (pfwAppend == null) )
        {
            return props;
        }

        Enumeration enumeration = pfwAppend.propertyNames();
        String pPropName  = null;

        while ( enumeration.hasMoreElements() )
        {
            pPropName = (String) enumeration.nextElement();

            if ( pfwTarget.getValue( pPropName ) == null )
            {
                props.setProperty( pPropName, pfwAppend.getValue( pPropName ) );
            }
        }

        return props;
    }
    /**
     * Builds the keys from pfwOverWrite that already exist in both target and baseline, taking
     * their values from pfwOverWrite. A key missing from either is left out, so this never adds
     * new keys. Example: target {a,b}, baseline {a}, overwrite {a=9,b=8,c=7} gives {a=9}.
     */
    private Properties genOverWriteValProperties( PropertyFileWrapper pfwTarget,
                                                  PropertyFileWrapper pfwOverWrite,
                                                  PropertyFileWrapper pfwBaseline )
    {
        Properties props = new Properties();

        if (
            (pfwTarget == null) ||
            (pfwOverWrite == null) ||
            (pfwBaseline == null)
           )
        {
            return props;
        }

        Enumeration enumeration = pfwOverWrite.propertyNames();
        String pPropName  = null;
        String pTargetValue = null;
        String pBaselineValue = null;

        while ( enumeration.hasMoreElements() )
        {
            pPropName = (String) enumeration.nextElement();
            pTargetValue = pfwTarget.getValue( pPropName );
            pBaselineValue = pfwBaseline.getValue( pPropName );

            if ( (pTargetValue != null) && (pBaselineValue != null) )
            {
                props.setProperty( pPropName, pfwOverWrite.getValue( pPropName ) );
            }
        }

        return props;
    }
    /**
     * Returns the text before the first '=', trimmed, or "" when the line has no tokens.
     * StringTokenizer skips leading delimiters, so "=x=y" gives "x" rather than "". A line with no
     * '=' returns the whole line, trimmed.
     */
    private String getKeyStr( String sLine )
    {
        StringTokenizer tok = new StringTokenizer( sLine, "=" );
        String sKey = "";
        try
        {
            sKey = tok.nextToken().trim();
        }
        catch ( NoSuchElementException e )
        {
            sKey = "";
        }
        return sKey;
    }
  private String unicodeConvert(String str) {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      if (ch >= ' ' && ch <= '~')
        result.append(ch);
      else {
        result.append("\\u"); //$NON-NLS-1$
        String hexStr = Integer.toHexString(str.charAt(i) & 0xFFFF);
        // Left-pads the hex to four digits, so 0xE9 gives "00E9"; a char never exceeds four hex
        // digits.
        for (int j = 0; j < 4 - hexStr.length(); j++)
          result.append("0"); //$NON-NLS-1$
        result.append(hexStr.toUpperCase());
      }
    }
    return new String(result);
  }
  /**
   * Loads the file being patched plus two other property files; any load failure makes that
   * wrapper null, which the generators below receive as is.
   */
  private boolean updatePropertyFile(
    final String sPatchID, final String sPropertyFileName,
    final String sPropertyFileAppendLine, final String sPropertyFileOverWriteVal)
    throws FileNotFoundException {

    PropertyFileWrapper propertyFileMeta = new PropertyFileWrapper();
    PropertyFileWrapper propertyFileSource = new PropertyFileWrapper();
    PropertyFileWrapper propertyFileTarget = new PropertyFileWrapper();

    try {
      propertyFileSource.load(sPropertyFileName);
    } catch (Exception e) {
      propertyFileSource = null;
    }

    try {
      propertyFileTarget.load(sPropertyFileAppendLine);
    } catch (Exception e) {
      propertyFileTarget = null;
    }

    try {
      propertyFileMeta.load(sPropertyFileOverWriteVal);
    } catch (Exception e) {
      propertyFileMeta = null;
    }

    Properties propAppend = genAppendProperties(propertyFileSource, propertyFileTarget);
    Properties propOverwrite = genOverWriteValProperties(
        propertyFileSource, propertyFileTarget, propertyFileMeta);

    // The rewritten file replaces sPropertyFileName in place; the other two files are only read.
    return updatePropertyFile(sPatchID, sPropertyFileName, propertyFileSource,
        propOverwrite, propAppend);

  }
  /**
   * Rewrites sDestFileName into a ".hld" sibling with overwritten values, then appended keys, then
   * swaps it over the original.
   */
  private boolean updatePropertyFile(
      final String sPatchID,
      final String sDestFileName,
      final PropertyFileWrapper propertyFileSource,
      final Properties propertyFileOverWriteVal,
      final Properties propertyFileAppendLine)
          throws FileNotFoundException {

    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      throw e;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    String sLineTmp = ""; //$NON-NLS-1$
    String sTmp = ""; //$NON-NLS-1$

    // A null overwrite set skips copying entirely, leaving the rewritten file with only the
    // appended lines.
    while (bEOF == false && propertyFileOverWriteVal != null) {
      sLineTmp = getKeyStr(sLine);
      sTmp = propertyFileSource.getValue(sLineTmp);
      String overWriteStr = propertyFileOverWriteVal.getProperty(sLineTmp);

      if (overWriteStr != null)
        if (sTmp.equals(overWriteStr) == false) {
          try {
            // The original line is kept behind a marker so restorePropertyFile can put it back;
            // the marker comes before the replacement line.
            bw.write("#" + sPatchID + "MODIFY" + " " + sLine); //$NON-NLS-1$ //$NON-NLS-2$
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }
          sLine = sLineTmp + "=" + unicodeConvert(overWriteStr); //$NON-NLS-1$
        }

      try {
        bw.write(sLine);
        bw.newLine();
      } catch (IOException e) {
        bEOF = true;
      }

      try {
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    boolean bStatus = true;
    if (propertyFileAppendLine != null) {

      Enumeration enu = propertyFileAppendLine.propertyNames();
      String key = null;
      while (enu.hasMoreElements()) {
        key = (String) enu.nextElement();
        String sValue = propertyFileAppendLine.getProperty(key);
        // Appended entries are each preceded by an INSERT marker so restore can drop them; their
        // order follows the Properties enumeration, not any file order.
        String sLineAppend = key + "=" + unicodeConvert(sValue); //$NON-NLS-1$

        try {
          bw.write("#" + sPatchID + "INSERT"); //$NON-NLS-1$ //$NON-NLS-2$
          bw.newLine();
          bw.write(sLineAppend);
          bw.newLine();
        } catch (IOException e1) {
          bStatus = false;
        }
      }
    }

    // The reader must be closed before the delete below, since an open handle can block deleting
    // the file on some platforms.
    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }

    } catch (Exception e) {
    }

    mySleep(250);

    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);
    // Garbage collection is requested in the hope that unreferenced streams release their file
    // handles before the delete and rename.
    System.gc();
    // replace the original file with the rewritten one, retrying while it is locked
    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      // Non-short-circuit AND is used so renameTo always runs; after the reset above bStatus is
      // true here, so this is just the rename result.
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }
  private boolean restorePropertyFile(
      final String sPatchID, final String sDestFileName)
  {
    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      // A missing file counts as nothing to restore, so this returns success rather than throwing
      // as the other editors do.
      return true;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    // These prefixes must match exactly what updatePropertyFile writes, including the single space
    // after MODIFY, or restore will leave patched lines in place.
    String sLineTmp = "#" + sPatchID + "MODIFY" + " "; //$NON-NLS-1$ //$NON-NLS-2$
    String sLineTmp_Insert = "#" + sPatchID + "INSERT"; //$NON-NLS-1$ //$NON-NLS-2$
    while (bEOF == false) {
      int iSkipLine = 0;
      // MODIFY markers hold the original line after the prefix, so writing the remainder restores
      // the pre-patch text; the following patched line is then skipped.
      if (sLine.startsWith(sLineTmp) == true) {
        try {
          bw.write(sLine.substring(sLineTmp.length()));
          bw.newLine();
          iSkipLine = 1;
        } catch (IOException e) {
          bEOF = true;
        }
      } else if (sLine.startsWith(sLineTmp_Insert) == true) {
        iSkipLine = 1;
      } else {
        try {
          bw.write(sLine);
          bw.newLine();
        } catch (IOException e) {
          bEOF = true;
        }
      }

      try {
        // a marker line is followed by the patched line, which is dropped
        if (iSkipLine == 1) {
          sLine = br.readLine();
        }
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    boolean bStatus = true;

    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }
    } catch (Exception e) {
    }

    mySleep(250);

    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);
    System.gc();

    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }
  /**
   * Copies the file line by line, inserting sAddLine after (bBeforeOrAfter true) or before each
   * line equal to or containing checkStr; bInsertOnce limits it to the first match.
   */
  private boolean addLineToFile(
      final String sDestFileName, final String checkStr, final String sAddLine,
      final boolean bExact, final boolean bBeforeOrAfter, final boolean bInsertOnce)
          throws FileNotFoundException
  {
    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    boolean bAddDone = false;
    boolean bStatus;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      throw e;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    while (bEOF == false) {
      boolean bMatched = false;
      // Exact matching is case-sensitive here, unlike removeLineFromFile.
      if (bExact) {
        if (sLine.equals(checkStr)) {
          bMatched = true;
        }
      } else if (sLine.indexOf(checkStr) != -1) {
        bMatched = true;
      }

      if (bMatched) {
        if (bBeforeOrAfter) {
          try {
            bw.write(sLine);
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }

          if (bAddDone == false) {
            try {
              bw.write(sAddLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bInsertOnce) {
              bAddDone = true;
            }
          }
        } else {
          if (bAddDone == false) {
            try {
              bw.write(sAddLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bInsertOnce) {
              bAddDone = true;
            }
          }
          try {
            bw.write(sLine);
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }
        }
      } else {
        try {
          bw.write(sLine);
          bw.newLine();
        } catch (IOException e) {
          bEOF = true;
        }
      }

      try {
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }

    } catch (Exception e) {
    }

    mySleep(250);
    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);
    bStatus = true;
    System.gc();
    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }
  /**
   * Replaces text by regex on a matched line (iBeforeOrAfter 0), on the line following it (1), or
   * on the line following it but written ahead of it (-1).
   */
  private boolean replaceLineToFile(
      final String sDestFileName, final String checkStr, final String fromStr, final String toStr,
      final boolean bExact, final boolean fromFirstWordOnly, final boolean bReplaceOnce,
      final int iBeforeOrAfter, final String sExtraRegex, final boolean bExpectedResult)
          throws FileNotFoundException {

    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    boolean bReplaceDone = false;
    boolean bStatus;
    int iLeadLine = 0;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      throw e;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    while (bEOF == false) {
      boolean bMatched = false;
      if (bExact) {
        if (sLine.equals(checkStr)) {
          bMatched = true;
          logMessage("PatchEngineImpl.replaceLineToFile: Exact Match checkStr=" //$NON-NLS-1$
              + checkStr + " in line=" + sLine); //$NON-NLS-1$
        }
      } else if (sLine.indexOf(checkStr) != -1) {
        bMatched = true;
        logMessage("PatchEngineImpl.replaceLineToFile: Contains Match checkStr=" //$NON-NLS-1$
            + checkStr + " in line=" + sLine); //$NON-NLS-1$
      }

      if (bMatched) {
        // The line after the match is consumed here, so it is never tested as a match itself; if
        // the file ends, the loop stops with nothing more written.
        if (iBeforeOrAfter == 1) {//before
          try {
            bw.write(sLine);
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }

          if (bReplaceDone == false) {
            try {
              sLine = br.readLine();
              if (sLine == null) {
                iLeadLine = 1;
                break;
              }
              iLeadLine = 1;
            } catch (IOException e) {
              iLeadLine = 1;
              break;
            }
            boolean bMatch = true;
            if (sExtraRegex != null && sExtraRegex.length() > 0) {
              try {
                Pattern compiledPattern = Pattern.compile(sExtraRegex);
                Matcher matcher = compiledPattern.matcher(sLine);
                // sExtraRegex acts as a guard on the line to change: replacement happens only when
                // finding the pattern equals bExpectedResult; an invalid pattern is logged and
                // treated as a match.
                if (matcher.find() == bExpectedResult) {
                  bMatch = true;
                } else {
                  bMatch = false;
                }
              } catch (Exception e) {
                bMatch = true;
                logMessage("PatchEngineImpl.replaceLineToFile: BEFORE LINE Met Exception=" + e.getMessage() //$NON-NLS-1$
                    + " sExtraRegex=" //$NON-NLS-1$
                    + sExtraRegex + " bExpectedResult=" //$NON-NLS-1$
                    + bExpectedResult + " sInputLine=" //$NON-NLS-1$
                    + sLine);
              }
            } else {
              bMatch = true;
            }
            if (bMatch) {
              if (fromFirstWordOnly) {
                // fromStr is a regular expression and toStr a replacement string, so '$' and '\'
                // in toStr are interpreted by replaceFirst and replaceAll.
                sLine = sLine.replaceFirst(fromStr, toStr);
                logMessage("PatchEngineImpl.replaceLineToFile: BEFORE LINE Replace First after: From=" //$NON-NLS-1$
                    + fromStr + " To=" + toStr + " replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
              } else {
                sLine = sLine.replaceAll(fromStr, toStr);
                logMessage("PatchEngineImpl.replaceLineToFile: BEFORE LINE Replace All: From=" //$NON-NLS-1$
                    + fromStr + " To=" + toStr + " after replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
              }
            }
            try {
              bw.write(sLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bReplaceOnce) {
              bReplaceDone = true;
            }
          }
        } else if (iBeforeOrAfter == -1) { //after
          // The matched line is held back so the changed next line is written first, swapping
          // their order in the output.
          String sLineTemp = sLine;
          if (bReplaceDone == false) {
            try {
              sLine = br.readLine();
              if (sLine == null) {
                iLeadLine = 2;
                break;
              }
              iLeadLine = 2;
            } catch (IOException e) {
              iLeadLine = 2;
              break;
            }
            boolean bMatch = true;
            if (sExtraRegex != null && sExtraRegex.length() > 0) {
              try {
                Pattern compiledPattern = Pattern.compile(sExtraRegex);
                Matcher matcher = compiledPattern.matcher(sLine);
                if (matcher.find() == bExpectedResult) {
                  bMatch = true;
                } else {
                  bMatch = false;
                }
              } catch (Exception e) {
                bMatch = true;
                logMessage("PatchEngineImpl.replaceLineToFile: AFTER LINE Met Exception=" + e.getMessage() //$NON-NLS-1$
                    + " sExtraRegex=" //$NON-NLS-1$
                    + sExtraRegex + " bExpectedResult=" //$NON-NLS-1$
                    + bExpectedResult + " sInputLine=" //$NON-NLS-1$
                    + sLine);
              }
            } else {
              bMatch = true;
            }
            if (bMatch) {
              if (fromFirstWordOnly) {
                sLine = sLine.replaceFirst(fromStr, toStr);
                logMessage("PatchEngineImpl.replaceLineToFile: AFTER LINE Replace First after: From=" //$NON-NLS-1$
                    + fromStr + " To=" + toStr + " replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
              } else {
                sLine = sLine.replaceAll(fromStr, toStr);
                logMessage("PatchEngineImpl.replaceLineToFile: AFTER LINE Replace All: From=" //$NON-NLS-1$
                    + fromStr + " To=" + toStr + " after replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
              }
            }
            try {
              bw.write(sLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bReplaceOnce) {
              bReplaceDone = true;
            }
          }
          // After bReplaceDone the next line is not consumed, so only the matched line is written
          // on later matches.
          try {
            bw.write(sLineTemp);
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }
        } else {
          boolean bMatch = true;
          if (sExtraRegex != null && sExtraRegex.length() > 0) {
            try {
              Pattern compiledPattern = Pattern.compile(sExtraRegex);
              Matcher matcher = compiledPattern.matcher(sLine);
              if (matcher.find() == bExpectedResult) {
                bMatch = true;
              } else {
                bMatch = false;
              }
            } catch (Exception e) {
              bMatch = true;
              logMessage("PatchEngineImpl.replaceLineToFile: SELF LINE Met Exception=" + e.getMessage() //$NON-NLS-1$
                  + " sExtraRegex=" //$NON-NLS-1$
                  + sExtraRegex + " bExpectedResult=" //$NON-NLS-1$
                  + bExpectedResult + " sInputLine=" //$NON-NLS-1$
                  + sLine);
            }
          } else {
            bMatch = true;
          }
          // The unchanged text is kept so matches after the first replacement are written as they
          // were when bReplaceOnce is set.
          String sTemp = sLine;
          if (bMatch) {
            if (fromFirstWordOnly) {
              sLine = sLine.replaceFirst(fromStr, toStr);
              logMessage("PatchEngineImpl.replaceLineToFile: SELF LINE Replace First after: From=" //$NON-NLS-1$
                  + fromStr + " To=" + toStr + " replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
              sLine = sLine.replaceAll(fromStr, toStr);
              logMessage("PatchEngineImpl.replaceLineToFile: SELF LINE Replace All: From=" //$NON-NLS-1$
                  + fromStr + " To=" + toStr + " after replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
            }
          }
          if (bReplaceDone == false) {
            try {
              bw.write(sLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bReplaceOnce) {
              bReplaceDone = true;
            }
          } else {
            try {
              bw.write(sTemp);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
          }
        }
      } else {
        try {
          bw.write(sLine);
          bw.newLine();
        } catch (IOException e) {
          bEOF = true;
        }
      }

      try {
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }

    } catch (Exception e) {
    }

    mySleep(250);
    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);
    bStatus = true;
    System.gc();
    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }
  /**
   * Drops lines equal to (ignoring case) or containing (case-insensitive) checkStr; with
   * bDeleteOnce only the first match is dropped and later ones are kept.
   */
  private boolean removeLineFromFile(
      final String sDestFileName, final String checkStr,
      final boolean bExact, final boolean bDeleteOnce)
          throws FileNotFoundException {
    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    boolean bDeleteDone = false;
    boolean bStatus;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      throw e;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    while (bEOF == false) {
      boolean bMatched = false;
      if (bExact) {
        if (sLine.equalsIgnoreCase(checkStr)) {
          bMatched = true;
        }
      } else if (sLine.toLowerCase().indexOf(checkStr.toLowerCase()) != -1) {
        bMatched = true;
      }
      if (bMatched && (bDeleteDone == false)) {
        if (bDeleteOnce) {
          bDeleteDone = true;
        }
      } else {
        try {
          bw.write(sLine);
          bw.newLine();
        } catch (IOException e) {
          bEOF = true;
        }
      }

      try {
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }

    } catch (Exception e) {
    }

    mySleep(250);
    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);

    bStatus = true;
    System.gc();
    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }
/**
 * patch action to set the Win32 registry prefix
 * @param sAction - the patch instruction
 * @return 	true: action processed
 *			false: action failed or not supported by the engine version
 */
private boolean doUpdateRegistryPrefix(String sAction){
	// _sEffectiveEngine must be set before any do* method is called. The version check below sits
	// outside the try, so a null value throws instead of returning false.
	if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: >"+sAction+"<");

	String sMatchPattern = "";
	String sMatchResult = "";

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString == null) return false;

			String sCommand   = oTokenizedString.nextToken();
			String sPlatform  = oTokenizedString.nextToken();
			String sDatabase  = oTokenizedString.nextToken();
			String sNewPrefix = oTokenizedString.nextToken();
			// A missing optional token throws inside nextToken and leaves the "" default in place.
			try {                                 // optional field
				sMatchPattern = oTokenizedString.nextToken();
			} catch (Exception e){}
			try {                                 // optional field
				sMatchResult = oTokenizedString.nextToken();
			} catch (Exception e){}

			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sCommand            = >"+sCommand+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sPlatform           = >"+sPlatform+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sDatabase           = >"+sDatabase+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sNewPrefix          = >"+sNewPrefix+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sMatchPattern       = >"+sMatchPattern+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: sMatchResult        = >"+sMatchResult+"<");

			// A platform or database mismatch skips the action and still returns true. Unlike the
			// other actions, this one never appends a patch error message.
			if(verifyPlatform(sPlatform)){
				if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: passed platform check");
				if(verifyDatabase(sDatabase)){
					if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: passed database check");
					// Missing optional fields still keep their separators, so a prefix P with no
					// pattern or result is stored as "P;;".
					setPatchWin32RegistryPrefix(sNewPrefix+";"+sMatchPattern+";"+sMatchResult);
				}
			}
			return true;
		} catch (Exception e){
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: caught Exception");
			if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: "+e.getMessage());
			return false;
		}
	}
	if(_bDebug) logMessage("PatchEngineImpl.doUpdateRegistryPrefix: this command was developed for version 1.3");
	return false;
}
/**
 * patch action to update a property file from a property file in the patch
 * @param sAction - the patch instruction
 * @return 	true: update worked or was skipped for this platform/database
 *			false: update failed
 */
private boolean doUpdatePropertyFile(String sAction){
	final String sPrefix = "PatchEngineImpl.doUpdatePropertyFile:";
	if(_bDebug) logMessage(sPrefix+" >"+sAction+"<");

	boolean bRet = true;

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString == null) return false;

			// Tokens are positional. A missing required token throws, the outer catch records the
			// error, and the method returns false.
			String sCommand    = oTokenizedString.nextToken();
			String sPlatform   = oTokenizedString.nextToken();
			String sDatabase   = oTokenizedString.nextToken();
			String sLabel      = oTokenizedString.nextToken();
			String sTargetFile = oTokenizedString.nextToken();
			String sSrcFile    = oTokenizedString.nextToken();
			String sOverWrite;
			try {                                 // optional field
				sOverWrite = oTokenizedString.nextToken();
				// A missing overwrite token becomes "", and that "" still goes through
				// expandCommandLine before being passed on.
				if(sOverWrite == null) sOverWrite = "";
			} catch (Exception e){
				sOverWrite = "";
			}

			if(_bDebug){
				logMessage(sPrefix+" sCommand            = >"+sCommand+"<");
				logMessage(sPrefix+" sPlatform           = >"+sPlatform+"<");
				logMessage(sPrefix+" sDatabase           = >"+sDatabase+"<");
				logMessage(sPrefix+" sLabel              = >"+sLabel+"<");
				logMessage(sPrefix+" sTargetFile         = >"+sTargetFile+"<");
				logMessage(sPrefix+" sSrcFile            = >"+sSrcFile+"<");
				logMessage(sPrefix+" sOverWrite          = >"+sOverWrite+"<");
			}

			String sExpandedTargetFile = expandCommandLine(sTargetFile);
			String sExpandedSrcFile    = expandCommandLine(sSrcFile);
			String sExpandedOverWrite  = expandCommandLine(sOverWrite);

			if(_bDebug){
				logMessage(sPrefix+" sExpandedTargetFile = >"+sExpandedTargetFile+"<");
				logMessage(sPrefix+" sExpandedSrcFile    = >"+sExpandedSrcFile+"<");
				logMessage(sPrefix+" sExpandedOverWrite  = >"+sExpandedOverWrite+"<");
			}

			if(verifyPlatform(sPlatform)){
				if(_bDebug) logMessage(sPrefix+" passed platform check");
				if(verifyDatabase(sDatabase)){
					if(_bDebug) logMessage(sPrefix+" passed database check");
					if(_bDebug) logMessage(sPrefix+" Update target property file");
					if(updatePropertyFile(sLabel, sExpandedTargetFile, sExpandedSrcFile, sExpandedOverWrite)){
						if(_bDebug) logMessage(sPrefix+" Updated property file");
						bRet = true;
					} else {
						if(_bDebug) logMessage(sPrefix+" Update property file failed");
						bRet = false;
						appendPatchErrorMsg(sPrefix+" ["+sAction+"] on file:"+sExpandedTargetFile+" failed<");
					}
					// The pause runs only after an update was attempted, whether it succeeded or
					// failed.
					mySleep(250);
				}
			}
			return bRet;
		} catch (Exception e){
			if(_bDebug) logMessage(sPrefix+" caught Exception");
			if(_bDebug) logMessage(sPrefix+" "+e.getMessage());
			appendPatchErrorMsg(sPrefix+" ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
			return false;
		}
	}
	if(_bDebug) logMessage(sPrefix+" this command was developed for version 1.3");
	return false;
}
/**
 * patch action to restore commented out entries of a property file
 * @param sAction - the patch instruction
 * @return 	true: restore worked or was skipped for this platform/database
 *			false: restore failed
 */
private boolean doRestorePropertyFile(String sAction){
	// This log prefix lacks the "do" of the method name, so search logs for "RestorePropertyFile".
	final String sPrefix = "PatchEngineImpl.RestorePropertyFile:";
	if(_bDebug) logMessage(sPrefix+" >"+sAction+"<");

	boolean bRet = true;

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString == null) return false;

			String sCommand    = oTokenizedString.nextToken();
			String sPlatform   = oTokenizedString.nextToken();
			String sDatabase   = oTokenizedString.nextToken();
			String sLabel      = oTokenizedString.nextToken();
			String sTargetFile = oTokenizedString.nextToken();

			if(_bDebug){
				logMessage(sPrefix+" sCommand            = >"+sCommand+"<");
				logMessage(sPrefix+" sPlatform           = >"+sPlatform+"<");
				logMessage(sPrefix+" sDatabase           = >"+sDatabase+"<");
				logMessage(sPrefix+" sLabel              = >"+sLabel+"<");
				logMessage(sPrefix+" sTargetFile         = >"+sTargetFile+"<");
			}

			String sExpandedTargetFile = expandCommandLine(sTargetFile);
			if(_bDebug) logMessage(sPrefix+" sExpandedTargetFile = >"+sExpandedTargetFile+"<");

			if(verifyPlatform(sPlatform)){
				if(_bDebug) logMessage(sPrefix+" passed platform check");
				if(verifyDatabase(sDatabase)){
					if(_bDebug) logMessage(sPrefix+" passed database check");
					if(_bDebug) logMessage(sPrefix+" Update target property file");
					// Any failure is recorded in the patch error message and returns false. A
					// platform or database mismatch returns true.
					if(restorePropertyFile(sLabel, sExpandedTargetFile)){
						if(_bDebug) logMessage(sPrefix+" Updated property file");
						bRet = true;
					} else {
						if(_bDebug) logMessage(sPrefix+" Update property file failed");
						bRet = false;
						appendPatchErrorMsg(sPrefix+" ["+sAction+"] on file:"+sExpandedTargetFile+" failed<");
					}
					mySleep(250);
				}
			}
			return bRet;
		} catch (Exception e){
			if(_bDebug) logMessage(sPrefix+" caught Exception");
			if(_bDebug) logMessage(sPrefix+" "+e.getMessage());
			appendPatchErrorMsg(sPrefix+" ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
			return false;
		}
	}
	if(_bDebug) logMessage(sPrefix+" this command was developed for version 1.3");
	return false;
}
/**
 * patch action to add a line to a file
 * optional fields: "contains" (no exact match), "before" (insert before), "all" (not once only)
 * @param sAction - the patch instruction
 * @return 	true: line added, already there or skipped for this platform/database
 *			false: line add failed
 */
private boolean doAddLineToFile(String sAction){
	if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: >"+sAction+"<");

	// These defaults give an exact match, insertion after the test line, and a single insertion.
	boolean bExactMatch = true;
	boolean bAfter = true;
	boolean bOnce = true;
	boolean bRet = true;

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString != null){
				String sCommand    = oTokenizedString.nextToken();
				String sPlatform   = oTokenizedString.nextToken();
				String sDatabase   = oTokenizedString.nextToken();
				String sFile       = oTokenizedString.nextToken();
				String sTestString = oTokenizedString.nextToken();
				String sLine       = oTokenizedString.nextToken();
				// The options are positional. The first optional token is tested only for
				// "contains", the second only for "before" and the third only for "all". To use
				// "all" alone, two placeholder tokens must come before it.
				try {
					String sOption = oTokenizedString.nextToken();
					if(sOption != null && sOption.equalsIgnoreCase("contains")) bExactMatch = false;
				} catch (Exception e){}
				try {
					String sOption = oTokenizedString.nextToken();
					if(sOption != null && sOption.equalsIgnoreCase("before")) bAfter = false;
				} catch (Exception e){}
				try {
					String sOption = oTokenizedString.nextToken();
					if(sOption != null && sOption.equalsIgnoreCase("all")) bOnce = false;
				} catch (Exception e){}

				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sCommand            = >"+sCommand+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sPlatform           = >"+sPlatform+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sDatabase           = >"+sDatabase+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sFile               = >"+sFile+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sTestString         = >"+sTestString+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sLine               = >"+sLine+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: bExactMatch         = >"+Boolean.toString(bExactMatch)+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: bAfter              = >"+Boolean.toString(bAfter)+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: bOnce               = >"+Boolean.toString(bOnce)+"<");

				String sExpandedFile       = expandCommandLine(sFile);
				String sExpandedTestString = expandCommandLine(sTestString);
				String sExpandedLine       = expandCommandLine(sLine);

				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sExpandedFile       = >"+sExpandedFile+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sExpandedTestString = >"+sExpandedTestString+"<");
				if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: sExpandedLine       = >"+sExpandedLine+"<");

				if(verifyPlatform(sPlatform)){
					if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: passed platform check");
					if(verifyDatabase(sDatabase)){
						if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: passed database check");
						if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: first check to see if the line is already there");
						try {
							// The check looks for the line to be added, not for the test string.
							// If the file already holds the line, nothing is written and true is
							// returned.
							if(isLineInFile(sExpandedFile, sExpandedLine)){
								if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: line all ready there - skip");
								return true;
							}
						} catch (FileNotFoundException e){
							if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: file not found during check - exit method");
							return false;
						}
						mySleep(250);
						if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: line not found so lets add it");
						if(addLineToFile(sExpandedFile, sExpandedTestString, sExpandedLine, bExactMatch, bAfter, bOnce)){
							if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: line added");
							bRet = true;
						} else {
							if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: line add failed");
							bRet = false;
							appendPatchErrorMsg("PatchEngineImpl.doAddLineToFile: ["+sAction+"] on file:"+sExpandedFile+" failed<");
						}
						mySleep(250);
						return bRet;
					}
				}
				// Reached only on a platform or database mismatch, where bRet is still true.
				return bRet;
			}
			// A null tokenizer returns false here without an error message.
			return false;
		} catch (Exception e){
			if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: caught Exception");
			if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: "+e.getMessage());
			appendPatchErrorMsg("PatchEngineImpl.doAddLineToFile: ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
			return false;
		}
	}
	if(_bDebug) logMessage("PatchEngineImpl.doAddLineToFile: this command was developed for version 1.3");
	return false;
}
/**
 * patch action to transform an xml file with an xsl file from the patch jar
 * @param sAction - the patch instruction
 * @return 	true: transform worked or was skipped for this platform/database
 *			false: transform failed
 */
private boolean doApplyXSLT(String sAction){
	if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: "+sAction);

	JarFile oPatchJar = null;
	InputStream oXslStream = null;

	// engines before 1.3 don't support this command
	if(!_sEffectiveEngine.equals("1.0") && !_sEffectiveEngine.equals("1.1") && !_sEffectiveEngine.equals("1.2")){
		try {
			StringTokenizer oTokenizedString = tokenAction(sAction);
			if(oTokenizedString == null) return false;

			String sCommand  = oTokenizedString.nextToken();
			String sPlatform = oTokenizedString.nextToken();
			String sDatabase = oTokenizedString.nextToken();
			String sXML      = oTokenizedString.nextToken();
			String sXSL      = oTokenizedString.nextToken();

			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sCommand  = >"+sCommand+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sPlatform = >"+sPlatform+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sDatabase = >"+sDatabase+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sXML      = >"+sXML+"<");
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sXSL      = >"+sXSL+"<");

			// A mismatch counts as success, and no files are touched.
			if(!verifyPlatform(sPlatform)) return true;
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: passed platform check");
			if(!verifyDatabase(sDatabase)) return true;
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT passed Database check");

			String sExpandedXML = expandCommandLine(sXML);
			String sExpandedXSL = expandCommandLine(sXSL);
			// Only the XML target path is rewritten to the switched root. The XSL name is an entry
			// inside the patch jar and stays as given.
			if(_bSwitchDocuShareRoot){
				sExpandedXML = parseDocuShareRoot(sExpandedXML, _sCurrentDocuShareRoot, _sTargetDocuShareRoot);
			}
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT after SwitchDocuShareRoot sXML     = >"+sExpandedXML+"<");

			boolean bRet;
			try {
				File oXmlFile = new File(sExpandedXML);
				// A missing target XML is a failure, but it is only logged and not appended to the
				// patch error message.
				if(!oXmlFile.exists()){
					if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sXML     = >"+sExpandedXML+" doesn't exists<");
					return false;
				}
				oPatchJar = new JarFile(_sPatchJar);
				// The XSL is looked up by its expanded name as a jar entry path, not as a file on
				// disk.
				ZipEntry oXslEntry = oPatchJar.getEntry(sExpandedXSL);
				if(oXslEntry == null){
					if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT sXSL = >"+sExpandedXSL+" doesn't exists in jar file<");
					bRet = false;
				} else {
					// The jar entry's time is kept so the transformed file can take on the XSL's
					// timestamp rather than the moment the patch ran.
					long lTime = oXslEntry.getTime();
					oXslStream = oPatchJar.getInputStream(oXslEntry);
					// Output goes to "<xml>.hld" first, so the original stays intact if the
					// transform throws. In that case the hold file may be left behind.
					String sHoldFile = sExpandedXML+".hld";
					if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT find XSL file in jar file = >"+sExpandedXSL+"<");

					// transform into a hold file, then replace the original with it
					File oHoldFile = new File(sHoldFile);
					StreamSource oXmlSource = new StreamSource(oXmlFile);
					StreamSource oXslSource = new StreamSource(oXslStream);
					TransformerFactory.newInstance().newTransformer(oXslSource)
							.transform(oXmlSource, new StreamResult(oHoldFile));

					// The original is deleted and the hold file renamed in separate steps with
					// pauses between them. Only the rename result is checked, so if the delete
					// fails, the failure shows up as a failed rename.
					System.gc();
					mySleep(250);
					oXmlFile.delete();
					mySleep(250);
					boolean bRenamed = oHoldFile.renameTo(new File(sExpandedXML));
					mySleep(250);
					if(!bRenamed){
						if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT:  "+sHoldFile+" to "+sExpandedXML+" file failed.");
						appendPatchErrorMsg("PatchEngineImpl.doApplyXSLT: ["+sAction+"] failed on rename "+sHoldFile+" to "+sExpandedXML+" <");
						bRet = false;
					} else {
						if(oHoldFile != null){
							// Sets the final file's modification time to the XSL entry time read
							// above.
							new File(sExpandedXML).setLastModified(lTime);
							if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: set last modifiled date");
						}
						// After a successful rename, the overall result depends on
						// updateUserGroupForFile.
						bRet = updateUserGroupForFile(sExpandedXML);
						if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: finish apply XSLT");
					}
				}
			} catch (Exception e){
				if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: "+e.getMessage());
				// The "1" marker here and the "2" in the outer catch tell the two failure points
				// apart in the error text.
				appendPatchErrorMsg("PatchEngineImpl.doApplyXSLT: 1 ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
				return false;
			} finally {
				// These closes run on every path, including the early return above. If close
				// throws, the outer catch reports it with the "2" marker.
				if(oXslStream != null) oXslStream.close();
				if(oPatchJar != null) oPatchJar.close();
			}
			return bRet;
		} catch (Exception e){
			if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: caught exception "+e.getMessage());
			appendPatchErrorMsg("PatchEngineImpl.doApplyXSLT: 2 ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
			return false;
		}
	}
	if(_bDebug) logMessage("PatchEngineImpl.doApplyXSLT: this command was developed for version 1.3");
	return false;
}
    ////////////////////////////////////////////////////////////////////////////
    //                            R E P L A C E                               //
    ////////////////////////////////////////////////////////////////////////////
    private boolean doReplaceLineToFile(String sAction) 
    {
        if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: >"+sAction+"<");
        String sCommand        = null;
        String sPlatform       = null;
        String sDatabase       = null;
        String sFile           = null;
        String sTestString     = null;
        String sReplaceFrom    = null;
        String sLine           = null;
        String sExtraRegex     = null;
        boolean bExactMatch       = true;
        boolean bOnlyReplaceFirst = false;
        boolean bOnce             = true;
        boolean bKeepExactly      = false;
        int iRelation             = 0; // 0=overwrite 1=add after, -1=add befor
        boolean bExpectedResult   = true;
        String  sRunIfDefaultLocale = null;

        boolean bRetVal = true;
        
        //---------------------------------------------------------------------
        // paramater added in patch engine 1.3
        //---------------------------------------------------------------------
        if ((_sEffectiveEngine.equals("1.0")) || 
            (_sEffectiveEngine.equals("1.1")) || 
            (_sEffectiveEngine.equals("1.2")))
        {
            if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: this command was developed for version 1.3");
            return(false);
        }

        

        try
        {
            // A null tokenizer makes the method return false without recording an error message.
            // If one of the seven required tokens is missing, nextToken throws; the outer catch
            // records that and returns false.
            StringTokenizer st = tokenAction(sAction);
            if (st != null)
            {
                sCommand        = st.nextToken();
                sPlatform       = st.nextToken();
                sDatabase       = st.nextToken();
                sFile           = st.nextToken();
                sTestString     = st.nextToken();
                sReplaceFrom    = st.nextToken();
                sLine           = st.nextToken();

                // The optional flags are positional: contains, before/after, all, first, exact,
                // extra regex, expected result, RunIfDefaultLocale. Once the tokens run out, every
                // later nextToken throws. Each catch keeps its default, so all flags after the
                // first missing one keep their defaults.
                try { 
                    String sOne = st.nextToken();
                    if ((sOne != null) && (sOne.equalsIgnoreCase("contains"))) {
                        bExactMatch = false;
                    }
                }
                catch (Exception ignore) { }


                try { 
                    String sTwo = st.nextToken();
                    if (sTwo != null) {
                        // Only "before" (-1) or "after" (1) inserts a new line. Any other word in
                        // this position overwrites (0).
                        if (sTwo.equalsIgnoreCase("before")) {
                            iRelation = -1;
                        } else if (sTwo.equalsIgnoreCase("after")) {
                            iRelation = 1;
                        } else {
                            iRelation = 0;
                        }
                    } 
                }
                catch (Exception ignore) { }

                try { 
                    String sThree = st.nextToken();
                    if ((sThree != null) && (sThree.equalsIgnoreCase("all"))) {
                        bOnce = false;
                    }
                }
                catch (Exception ignore) { }

                try { 
                    String sFour = st.nextToken();
                    // Any word other than "all" in this fourth optional position turns on
                    // first-only replacement, so "first", "one" and "x" behave the same. When the
                    // token is absent the flag stays false.
                    if ((sFour != null) && (!sFour.equalsIgnoreCase("all"))) {
                        bOnlyReplaceFirst = true;
                    }
                }
                catch (Exception ignore) { }

                try { 
                    String sFive = st.nextToken();
                    if ((sFive != null) && (sFive.equalsIgnoreCase("exact"))) {
                        bKeepExactly = true;
                    }
                }
                catch (Exception ignore) { }

                try { 
                    // When no token is left, sExtraRegex stays null and is passed on as null.
                    sExtraRegex = st.nextToken();
                }
                catch (Exception ignore) { }

                try { 
                    String sSix = st.nextToken();
                    if ((sSix != null) && (sSix.equalsIgnoreCase("false"))) {
                        bExpectedResult = false;
                    }
                }
                catch (Exception ignore) {
                    // no expected value was given, leave to default to true and keep on going.
                }

                // RunIfDefaultLocale: when true, the command only runs if the
                // site default locale matches _sLanguageTag.
                try { 
                    sRunIfDefaultLocale = st.nextToken();
                }
                catch (Exception ignore) {
                    // A missing flag is set to "false", so the locale filter below is skipped and
                    // the command runs for every locale.
                    sRunIfDefaultLocale = "false";
                }
                if (_bDebug)
                {
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sCommand            = >"+sCommand+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sPlatform           = >"+sPlatform+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sDatabase           = >"+sDatabase+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sFile               = >"+sFile+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sTestString         = >"+sTestString+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sReplaceFrom        = >"+sReplaceFrom+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sLine(replace dest) = >"+sLine+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bExactMatch         = >"+Boolean.toString(bExactMatch)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bOnlyReplaceFirst   = >"+Boolean.toString(bOnlyReplaceFirst)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bOnce               = >"+Boolean.toString(bOnce)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bKeepExactly        = >"+Boolean.toString(bKeepExactly)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExtraRegex         = >"+((sExtraRegex == null) ? "No Extra Regex Checking" : sExtraRegex)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: bExpectedResult     = >"+Boolean.toString(bExpectedResult)+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sRunIfDefaultLocale = >"+sRunIfDefaultLocale+"<");
                }


                // The file path is expanded without the keep-exactly flag, so "exact" affects only
                // the text arguments, never the path.
                String sExpandedFile       = expandCommandLine(sFile);
                String sExpandedTestString = expandCommandLine(sTestString, bKeepExactly);
                String sExpandedReplaceFrom= expandCommandLine(sReplaceFrom, bKeepExactly);
                String sExpandedLine       = expandCommandLine(sLine, bKeepExactly);
                String sExpandedExtraRegex = expandCommandLine(sExtraRegex, bKeepExactly);
                if (_bDebug)
                {
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedFile       = >"+sExpandedFile+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedTestString = >"+sExpandedTestString+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedReplaceFrom= >"+sExpandedReplaceFrom+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedLine       = >"+sExpandedLine+"<");
                    logMessage("PatchEngineImpl.doReplaceLineToFile: sExpandedExtraRegex = >"+sExpandedExtraRegex+"<");
                }

                // A platform or database mismatch returns true. A step that does not apply to this
                // installation counts as success, not failure.
                if (verifyPlatform(sPlatform))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: passed platform check");
                    if (verifyDatabase(sDatabase))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: passed database check");
                    } else { return(bRetVal); }
                } else { return(bRetVal); }

                //Filter out the command if RunIfDefaultLocale is true and _sLanguageTag is not default.
                if ((sRunIfDefaultLocale != null) && (sRunIfDefaultLocale.equalsIgnoreCase("true")))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: RunIfDefaultLocale is true");
                    // With no language tag, the locale filter is passed even when
                    // RunIfDefaultLocale is true, and the command runs.
                    if ((_sLanguageTag != null) && (_sLanguageTag.length() > 0))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: _sLanguageTag is " +_sLanguageTag );
                        // The site locale falls back to "en" in three cases: the properties file
                        // cannot be read, the key is missing, or the value is empty. A tag of "en"
                        // therefore runs whenever the site locale is unknown.
                        String sStieDefaultLocale = "en";
                        try
                        {
                            //Get site-default-locale from amber.properties
                            String sSourceFile     = _sDocuShareHome + File.separator + "config" + File.separator + "amber.properties";
                            PropertyFileWrapper oPropertyFile = new PropertyFileWrapper();
                            oPropertyFile.load (sSourceFile);
                            sStieDefaultLocale = oPropertyFile.getValue("locale_default");
                        } catch (Exception e) {
                            sStieDefaultLocale = "en";
                            if (_bDebug) logMessage("PatchEngineImpl.doEditPropertyFile: get sStieDefaultLocale met exception:"+e.getMessage()+". Assume sStieDefaultLocale="+sStieDefaultLocale);
                        }

                        if ((sStieDefaultLocale == null ) || (sStieDefaultLocale.length() <= 0 ))
                        {
                            //if the site-default-locale is empty, assume it is "en"
                            sStieDefaultLocale = "en";
                        }

                        //If DS site default locale doesn't match the _sLanguageTag, skip this step.
                        if (!sStieDefaultLocale.equalsIgnoreCase(_sLanguageTag)) 
                        {
                            if (_bDebug) logMessage("PatchEngineImpl.doEditPropertyFile: sStieDefaultLocale="+sStieDefaultLocale+" _sLanguageTag="+_sLanguageTag+" NOT match, skip run the doEditPropertyFile command.");   
                            return (true);
                        }
                    }
                }
                

                // pause a 1/4 second between file writes
                mySleep(250);

                if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: start call replaceLineToFile with: bExactMatch="+bExactMatch+" bOnlyReplaceFirst="+bOnlyReplaceFirst+" bOnce="+bOnce);
                // On a false result the error message quotes the raw action text, before
                // expansion, together with the expanded file path.
                if (replaceLineToFile(sExpandedFile, sExpandedTestString, sExpandedReplaceFrom, sExpandedLine, bExactMatch, bOnlyReplaceFirst, bOnce, iRelation, sExpandedExtraRegex, bExpectedResult))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: line added");
                }
                else
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: line add failed");
                    bRetVal = false;
                    appendPatchErrorMsg("PatchEngineImpl.doReplaceLineToFile: ["+sAction+"] on file:"+sExpandedFile+" failed<");
                }

                // give the file a change to rewrite
                mySleep(250);
            } 
            else
            {
                bRetVal = false;
            } 
        } catch (Exception e) {
            if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: caught Exception");
            if (_bDebug) logMessage("PatchEngineImpl.doReplaceLineToFile: "+e.getMessage());
            appendPatchErrorMsg("PatchEngineImpl.doReplaceLineToFile: ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
            bRetVal = false;
        }
        return(bRetVal);
    }
 // doReplaceLineToFile



    ////////////////////////////////////////////////////////////////////////////
    //                             R E M O V E                                //
    ////////////////////////////////////////////////////////////////////////////
    private boolean doRemoveLineFromFile(String sAction)
    {
        if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: >"+sAction+"<");
        String  sCommand     = null;
        String  sPlatform    = null;
        String  sDatabase    = null;
        String  sFile        = null;
        String  sLine        = null;
        boolean bRetVal      = true;
        boolean bExactMatch  = true;
        boolean bOnce        = true;


        //---------------------------------------------------------------------
        // paramater added in patch engine 1.3
        //---------------------------------------------------------------------
        if ((_sEffectiveEngine.equals("1.0")) || 
            (_sEffectiveEngine.equals("1.1")) || 
            (_sEffectiveEngine.equals("1.2")))
        {
            if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: this command was developed for version 1.3");
            return(false);
        }
        

        try
        {
            // A null tokenizer returns false without an error message. If one of the five required
            // tokens is missing, the outer catch records it and returns false.
            StringTokenizer st = tokenAction(sAction);
            if (st != null)
            {
                sCommand     = st.nextToken();
                sPlatform    = st.nextToken();
                sDatabase    = st.nextToken();
                sFile        = st.nextToken();
                sLine        = st.nextToken();

                // Two positional flags follow: "contains" for substring matching and "all" for
                // removing every match. If the first is absent, the second is absent too.
                try 
                {
                    // in version 1.3 of the patch engine we have new flags
                    String sOne = st.nextToken();
                    if ((sOne != null) && (sOne.equalsIgnoreCase("contains")))
                    {
                        bExactMatch = false;
                    }
                }
                catch (Exception ignore)
                {
                }

                try 
                {
                    // in version 1.3 of the patch engine we have new flags
                    String sTwo = st.nextToken();
                    if ((sTwo != null) && (sTwo.equalsIgnoreCase("all")))
                    {
                        bOnce = false;
                    }
                }
                catch (Exception ignore)
                {
                }

                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sCommand            = >"+sCommand+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sPlatform           = >"+sPlatform+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sDatabase           = >"+sDatabase+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sFile               = >"+sFile+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: sLine               = >"+sLine+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: bExactMatch         = >"+Boolean.toString(bExactMatch)+"<");
                if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: bOnce               = >"+Boolean.toString(bOnce)+"<");


                // These values are expanded without a keep-exactly flag, unlike the replace
                // command, which has no "exact" option.
                String sExpandedFile   = expandCommandLine(sFile);
                String sExpandedLine   = expandCommandLine(sLine);
                if (_bDebug)
                {
                    logMessage("PatchEngineImpl.doRemoveLineFromFile: sExpandedFile       = >"+sExpandedFile+"<");
                    logMessage("PatchEngineImpl.doRemoveLineFromFile: sExpandedLine       = >"+sExpandedLine+"<");
                }

                // A platform or database mismatch returns true, so a step that does not apply
                // counts as success.
                if (verifyPlatform(sPlatform))
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: passed platform check");
                    if (verifyDatabase(sDatabase))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: passed database check");
                    } else { return(bRetVal); }
                } else { return(bRetVal); }

                try
                {
                    if (removeLineFromFile(sExpandedFile, sExpandedLine, bExactMatch, bOnce))
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: line removed");
                    }
                    else
                    {
                        if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: line remove failed");
                        bRetVal = false;
                        appendPatchErrorMsg("PatchEngineImpl.doRemoveLineFromFile: ["+sAction+"] on file:"+sExpandedFile+" failed<");
                    }
                }
                catch (java.io.FileNotFoundException fnfe)
                {
                    if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: file not found during check - exit method");
                    return(false);
                }

                // give the file a change to rewrite
                mySleep(250);
            }
            else
            {
                bRetVal = false;
            }
        }
        catch (Exception e)
        {
            if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: caught Exception");
            if (_bDebug) logMessage("PatchEngineImpl.doRemoveLineFromFile: "+e.getMessage());
            appendPatchErrorMsg("PatchEngineImpl.doRemoveLineFromFile: ["+sAction+"] caught Exception = >"+e.getMessage()+"<");
            bRetVal = false;
        }
        return(bRetVal);
    }
 // doRemoveLineFromFile

    /** 
     * addToJar - replace or add the selected file to the jar file
     *
     * P A R A M E T E R S
     * @param sPatchEntry  - name of the zip/jar entry in the patch file
     * @param sTargetEntry - name of zip/jar entry to delete in the target file - in most cases the same as in sPatchEntry
     * @param sTargetJar   - name and path to target jar
     * @return boolean     - true means everything went OK
     */
    private boolean addToJar(String sPatchEntry, String sTargetEntry, String sTargetJar)
    {

        JarInputStream  fSourceJar      = null;
        JarOutputStream fTargetJar      = null;
        JarFile         fPatchJar       = null;    

        File fTargetJarFile = new File(sTargetJar);
        InputStream oSourcePatchInput = null;
        BufferedInputStream oSourcePatch = null;

        String sRoot  = fTargetJarFile.getParent();
        String sJar   = fTargetJarFile.getName();
        String sName  = sRoot + File.separator + sJar + ".new";
        String sNameB = sRoot + File.separator + sJar + ".bak";
        File fTargetJarNew = new File(sName);
        File fTargetJarBack = new File(sNameB);
        JarEntry fJarEntry = null;
        boolean bStatus = true;

        // This one buffer serves both the copy of the existing entries and the copy of the patch
        // entry.
        byte[] buffer = new byte[4096];
        //  jobs to do:
        //  ------------
        // 1) copy each entry from the existing jar except for the one we want to update or the manifest
        // 2) add the updated entry from the patch jar
        // 3) create new manifest and output final jar

        int iRetry     = 5;


        String sPatchDate = null;
        DateFormat oDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
        sPatchDate = oDateFormatter.format(Calendar.getInstance().getTime());

        try
        {
            //---------------------------------------------------------------------
            // BEGIN: remove leftover .new and .bak files first
            //---------------------------------------------------------------------
            if (fTargetJarNew.exists())
            {
                if (_bDebug) logMessage("PatchEngineImpl.addToJar: " + sName + " exists - removing");
                boolean fRetVal = false;
                int iCount = 0;
                System.gc();
                // The loop runs while iCount <= iRetry, so with iRetry = 5 there are up to six
                // delete attempts. Each attempt is followed by a 250 ms sleep, about 1.5 seconds
                // in all. The gc call above releases handles held by streams that are no longer
                // referenced, because on some platforms an open handle blocks delete. If every
                // attempt fails, only the debug log shows it and processing continues.
                while ((fRetVal != true) && (iCount <= iRetry))
                {
                    fRetVal = fTargetJarNew.delete();
                    if ((_bDebug) && (fRetVal != true))
                    {
                        logMessage("PatchEngineImpl.addToJar: " + sName + " exists - trying to remove again (" + Integer.toString(iCount) + ")");
                    }
                    iCount++;
                    mySleep(250);
                }
                if (_bDebug) logMessage("PatchEngineImpl.addToJar: delete status = " + (new Boolean(fRetVal)).toString());
            }
            if (fTargetJarBack.exists())
            {
                if (_bDebug) logMessage("PatchEngineImpl.addToJar: " + sNameB + " exists - removing");
                boolean fRetVal = false;
                int iCount = 0;
                System.gc();
                while ((fRetVal != true) && (iCount <= iRetry))
                {
                    fRetVal = fTargetJarBack.delete();
                    if ((_bDebug) && (fRetVal != true))
                    {
                        logMessage("PatchEngineImpl.addToJar: " + sNameB + " exists - trying to remove again (" + Integer.toString(iCount) + ")");
                    }
                    iCount++;
                    mySleep(250);
                }
                if (_bDebug) logMessage("PatchEngineImpl.addToJar: delete status = " + (new Boolean(fRetVal)).toString());
            }
            //---------------------------------------------------------------------
            // END:
            //---------------------------------------------------------------------


            mySleep(250);

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: first go get the manifest in the current jar");

            // The manifest must be read from the jar as it is now, before any copying. The
            // Patch-Reason added below is then part of the manifest written at the end.
            DSManifest oManifest = new DSManifest(sTargetJar, _sEffectiveEngine);
            oManifest.setDebug(_bDebug);
            oManifest.readManifest();

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: got the manifest!");
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: add the fact we patched this jar");
            // by putting the new entry here it will be in the manifest when we regenerate it
  
            String sPatchReason = null;
            // Patch-Reason format by type: a language pack gives tag(version), for example
            // "fr(2.1)". A patch gives patchtag(version). Upgrade, downgrade, maintenance, web
            // upgrade and license give a one-letter prefix, for example "u(2.1)". Any other type
            // gives the bare manifest version. _sType must not be null.
            if (_sType.equals("ds_lang_pack"))
            {
                sPatchReason = _sLanguageTag + "(" + _sManifestVersion + ")";
            }
            else if (_sType.equals("ds_patch"))
            {
                sPatchReason = _sPatchTag + "(" + _sManifestVersion + ")";
            }
            else if (_sType.equals("ds_upgrade"))
            {       
                sPatchReason = "u(" + _sManifestVersion + ")"; 
            }
            else if (_sType.equals("ds_downgrade"))
            {       
                sPatchReason = "d(" + _sManifestVersion + ")"; 
            }
            else if (_sType.equals("ds_maintainance"))
            {       
                sPatchReason = "m(" + _sManifestVersion + ")";
            }
            else if (_sType.equals("ds_web_upgrade"))
            { 
                sPatchReason = "w(" + _sManifestVersion + ")"; 
            }
            else if (_sType.equals("ds_license"))
            { 
                sPatchReason = "l(" + _sManifestVersion + ")"; 
            } 
            else
            { 
                sPatchReason = _sManifestVersion; 
            }
            oManifest.appendManifestValue("Patch-Reason", sPatchReason);

            // open source and target
            fSourceJar = new JarInputStream(new FileInputStream(fTargetJarFile));
            fTargetJar = new JarOutputStream(new FileOutputStream(sName));

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: copy existing jar");

            // copy everything over that is not the manifest or the file to delete
            while ((fJarEntry = fSourceJar.getNextJarEntry()) != null) 
            {
	            String sFilename = fJarEntry.getName();
	            // The name match is exact and case-sensitive. Only an entry with exactly this name
	            // is dropped and later replaced, so a target entry not present in the jar is
	            // simply added.
	            if (sFilename.equals(sTargetEntry))
	            {
                    if (_bDebug) logMessage("PatchEngineImpl.addToJar: skipping " + sFilename);
                    continue;
                }

                // The manifest is held back here so that exactly one copy is written, as the last
                // entry.
                boolean MANIFEST_FOLDER = "META-INF/MANIFEST.MF".equals(fJarEntry.getName());
                if (MANIFEST_FOLDER) continue;

                // copy the entry
                fTargetJar.putNextEntry(fJarEntry);


                int count;
                while ((count = fSourceJar.read(buffer)) != -1)
                {
                    fTargetJar.write(buffer, 0, count);
                }
                fTargetJar.closeEntry();

            }

            fTargetJar.flush();
            // The source stream is closed before the rename. An open handle on the original jar
            // can make the rename to .bak fail on some platforms.
            fSourceJar.close();

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: add new file");

            // now add the new files
            fPatchJar = new JarFile(_sPatchJar);
            ZipEntry oInputEntry = fPatchJar.getEntry(sPatchEntry);
            if (oInputEntry == null)
            {
                bStatus = false;
            }
            else
            {
                 // Add ZIP entry to the archive output stream.
            
                fTargetJar.putNextEntry(new ZipEntry(sTargetEntry));
            
                // Transfer bytes from the ZIP file to the archive output stream.
            
                // Read file bytes from input stream.
                oSourcePatchInput = fPatchJar.getInputStream(oInputEntry);
                oSourcePatch = new BufferedInputStream(oSourcePatchInput);
            
                 int oZipLength;
            
                // Write bytes to output stream.
                 while ((oZipLength = oSourcePatch.read(buffer)) != -1) 
                {
                    fTargetJar.write(buffer, 0, oZipLength);
                }
                
                fTargetJar.closeEntry();
    
    
            }

            fTargetJar.flush();
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: add new manifest");
            // now make sure the manifest is at the end of the archive
            fTargetJar.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));

            // engines 1.0 - 1.3 write the serialised manifest, 1.4 - 1.6 let the manifest write itself
            if ((_sEffectiveEngine.equals("1.0")) || (_sEffectiveEngine.equals("1.1")) || 
                (_sEffectiveEngine.equals("1.2")) || (_sEffectiveEngine.equals("1.3")))
            {
                byte [] oSerializedManifest = oManifest.serialiseManifest();
                fTargetJar.write(oSerializedManifest, 0, oSerializedManifest.length);
                fTargetJar.closeEntry();
            }
            else if ((_sEffectiveEngine.equals("1.4")) || (_sEffectiveEngine.equals("1.5")) || 
                (_sEffectiveEngine.equals("1.6")))
            {
                oManifest.write(fTargetJar);
                fTargetJar.closeEntry();
                oManifest.close();
                oManifest = null;
            }

            if (_bDebug) logMessage("PatchEngineImpl.addToJar: finish new manifest");

            // close target jar
            fTargetJar.flush();
            // The target jar must be fully closed before the renames below, or .new may be locked
            // or incomplete.
            fTargetJar.close();

            // close patch jar
            oSourcePatch.close();
            oSourcePatchInput.close();    


            if (_bDebug) logMessage("PatchEngineImpl.addToJar: rename file");


            if (_bDebug) logMessage("PatchEngineImpl.addToJar: nap before rename file");
            mySleep(250);

            // give the garbage collector a chance before we attempt this
            System.gc();

            boolean bAttempt1RetVal = false;
            int iCount = 0;
            // Order matters here. The original is moved to .bak first, so that .new can then take
            // its name. Each rename gets up to six tries, 250 ms apart, like the deletes above.
            while ((bAttempt1RetVal != true) && (iCount <= iRetry))
            {
                bAttempt1RetVal = fTargetJarFile.renameTo(fTargetJarBack);
                if ((_bDebug) && !bAttempt1RetVal)
                    logMessage("PatchEngineImpl.addToJar: rename file failed - try " + Integer.toString(iCount));
                iCount++;
                mySleep(250);
            }
            //---------------------------------------------------------------------
            // added success boolean
            //---------------------------------------------------------------------
            bStatus = (bStatus & bAttempt1RetVal);
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: fTargetJar.renameTo(fTargetJarBack) = " + ((new Boolean(bAttempt1RetVal)).toString()));
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: nap before rename file");

            mySleep(250);

            // give the garbage collector a chance before we attempt this
            System.gc();


            boolean bAttempt2RetVal = false;
            iCount = 0;
            while ((bAttempt2RetVal != true) && (iCount <= iRetry))
            {
                // This rename succeeds only after the first rename has freed the target name. If
                // the first failed, this one is expected to fail as well.
                bAttempt2RetVal = fTargetJarNew.renameTo(fTargetJarFile);
                if ((_bDebug) && !bAttempt2RetVal)
                    logMessage("PatchEngineImpl.addToJar: rename file failed - try " + Integer.toString(iCount));
                iCount++;
                mySleep(250);
            }
            //---------------------------------------------------------------------
            // added success boolean
            //---------------------------------------------------------------------
            bStatus = (bStatus & bAttempt2RetVal);
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: fTargetJarNew.renameTo(fTargetJar) = " + ((new Boolean(bAttempt2RetVal)).toString()));
        }
        catch (java.io.FileNotFoundException fnfe)
        {
            bStatus = false;
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: caught FileNotFoundException " + fnfe.getMessage());
        }
        catch (java.io.IOException ioe)
        {
            bStatus = false;
            if (_bDebug) logMessage("PatchEngineImpl.addToJar: caught IOException " + ioe.getMessage());
        }

        return(bStatus);
    }
	/**
	 * An interruption during the sleep is swallowed and the call simply returns early.
	 */
	private static void mySleep(int iMSec) {
	try {
	    Thread.sleep(iMSec);
	} catch (Exception e){
	}
    }
    /**
     * The entries are always read from _sPatchJar.
     */
    public java.util.Enumeration getJarIndex(String sFileName) throws IOException {
		JarFile jSourceJarFile = new JarFile(_sPatchJar);
		return jSourceJarFile.entries();
    }
    /**
     * Verify that the directory passed in exists OR can created.  It
     * is assumed that destination desires the directory creation
     * before the parameter is passed in.
     *
     * @param strDirLocation - directory spec
     * @return - status
     */
    private boolean verifyDirectory(String strDirLocation) {
		File fDirLoc = new File(strDirLocation);
	
		boolean bCreateResult = true;

		// An existing path that is not a directory fails; a missing one is created together with
		// any missing parents.
		if (fDirLoc.exists()) {
		    if (!fDirLoc.isDirectory()) {
				bCreateResult = false;
		    }
		} else {
		    bCreateResult = fDirLoc.mkdirs();
		}
	
		return bCreateResult;
    }
    /**
     * inflate to file
     *
     * jam in a lastModified date
     *
     * @param sEntryName          - file zip spec from jar location
     * @param sDestination        - file destination location
     * @return                    - status
     */
    private boolean extractFile(String sEntryName, String sDestination) {
		// Opens the patch jar afresh on each call and extracts one entry to sDestination.
		JarFile jSourceJarFile = null;
		ZipEntry zipArchiveEntry = null;
		InputStream jisInputStream = null;
		BufferedInputStream bInputStream = null;
	
		boolean bReturnStatus = true;
	
		int len = 0;
	
		byte ba[] = new byte[512];
		FileOutputStream fDestFOS = null;
		BufferedOutputStream bDestBOS = null;
		long jarLastModifiedDate = -1;
	
		try {
			try {
		    	jSourceJarFile = new JarFile(_sPatchJar);
		    	zipArchiveEntry = jSourceJarFile.getEntry(sEntryName);
		    	// A missing entry returns false without creating or touching the destination file.
		    	if (zipArchiveEntry == null) {
					bReturnStatus = false;	
		    	} else {
					// save the lastModifiedDate ...
					jarLastModifiedDate = zipArchiveEntry.getTime();

					jisInputStream = jSourceJarFile.getInputStream(zipArchiveEntry);
					bInputStream = new BufferedInputStream(jisInputStream);
					
					// now it is reasonable to make the file...
					
					fDestFOS = new FileOutputStream(sDestination);
					bDestBOS = new BufferedOutputStream(fDestFOS);
					
					// Each 512-byte block is flushed as it is written.
					while ((len = bInputStream.read(ba, 0, 512)) != -1) {
			    	bDestBOS.write(ba, 0, len);
			    	bDestBOS.flush();
					}
		    	}
			} catch (IOException ioe) {
		    	if (_bDebug ) { logMessage("PatchEngineImpl.extractFile: caught IOException = >" + ioe.getMessage() + "<");}
		    	appendPatchErrorMsg("PatchEngineImpl.extractFile: caught IOException = >" + ioe.getMessage() + "<"); 
		    	bReturnStatus = false;
			} catch (Exception e) {
		    	if (_bDebug ) { logMessage("PatchEngineImpl.extractFile: caught Exception = >" + e.getMessage() + "<");}
		    	appendPatchErrorMsg("PatchEngineImpl.extractFile: caught Exception = >" + e.getMessage() + "<"); 
		    	bReturnStatus = false;
			} finally {
		    	// Streams are closed in the finally so they are released on every path; a failure
		    	// while closing makes the result false.
		    	if (jisInputStream != null) { jisInputStream.close(); }
		    	if (bInputStream != null) { bInputStream.close(); }
		    	if (fDestFOS != null) { fDestFOS.close(); }
		    	if (bDestBOS != null) { bDestBOS.close(); }
		    	if (jSourceJarFile != null) { jSourceJarFile.close(); }
			}
		} catch (IOException ioe) {
			// closing one of the streams failed
			bReturnStatus = false;
		}
	
		// The date is set only after every stream is closed, so the final writes do not overwrite
		// it; an entry with no known time (-1) leaves the file date as written.
		if ((zipArchiveEntry != null) && (jarLastModifiedDate != -1)) {
		    // we have a zip archive entry to look at OR the last modified date...
			
		    File fDestFile = new File(sDestination);
			
		    if (fDestFile != null) {
				fDestFile.setLastModified(jarLastModifiedDate);
				if (_bDebug ) { logMessage("PatchEngineImpl.extractFile: set last modifiled date");}
		    }
		}
		return bReturnStatus;
    }
    /**
     * updateUserGroupForFile
     * run chown and chgrp for the file, or recursively for the directory
     * when the file spec ends with '*'
     *
     * @param sFile - file spec
     * @return      - status
     */
    private boolean updateUserGroupForFile(String sFile) {
		boolean bUpdateResult = true;

		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: start");}

		try {
	    	if (_bUpdateUserGroup) {
				if (sFile.endsWith("*")) {
		    		//
		    		//We have a chown and chgrp of multiple files...
		    		//
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: location is >" + sFile + "<");}

		    		String sPath = sFile.substring(0, sFile.length()-2);
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPath is >" + sPath + "<");}
		    		File fPath = new File(sPath);
		    		String sParent = fPath.getParent();
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sParent is >" + sParent + "<");}
	  	  			String sDir = sPath.substring( sParent.length() + 1 );
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sDir is >" + sDir + "<");}
		    		
			    	String sCommand  = "run";
			    	String sPlatform = null;
			    	if (_bIsSolaris) { sPlatform = "Solaris"; }
			    	if (_bIsLinux) { sPlatform = "Linux"; }
			    	
			    	String sRun   	 = "/bin/chown -R " + _sUnixUser + " " + sDir;
			    	String sWorkingDir  = sParent;
			    	String sOutputDir = sParent;
	
					String sFullCommand;
					// The command is one colon-separated string; engines "1.0", "1.1" and "1.2"
					// take five fields, later engines take an extra "ALL" field after the
					// platform.
					if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" +                       sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					} else {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" + "ALL" + ":" + sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					}
					
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sCommand      = >" + sCommand + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPlatform     = >" + sPlatform + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sRun          = >" + sRun + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sWorkingDir   = >" + sWorkingDir + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sOutputDir    = >" + sOutputDir + "<");}
					
		    		// on Solaris the result of doRun is ignored
		    		if (_bIsSolaris) {
						doRun(sFullCommand);
		    		} else {
	    	   		 	// Off Solaris each doRun overwrites bUpdateResult, so the value returned
	    	   		 	// is that of the last command run, the chgrp.
	    	   		 	bUpdateResult = doRun(sFullCommand);
		    		}
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: back from doRun - bUpdateResult = >" + Boolean.toString(bUpdateResult) + "<");}
					
		    		// The group change is a separate command run after the owner change, reusing
		    		// the same working and output directories.
		    		sRun   	 = "/bin/chgrp -R " + _sUnixGroup + " " + sDir;
					if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" +                       sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					} else {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" + "ALL" + ":" + sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					}
					
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sCommand      = >" + sCommand + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPlatform     = >" + sPlatform + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sRun          = >" + sRun + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sWorkingDir   = >" + sWorkingDir + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sOutputDir    = >" + sOutputDir + "<");}
					
		    		// on Solaris the result of doRun is ignored
		    		if (_bIsSolaris) {
						doRun(sFullCommand);
		    		} else {
	    	   		 	bUpdateResult = doRun(sFullCommand);
		    		}
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: back from doRun - bUpdateResult = >" + Boolean.toString(bUpdateResult) + "<");}
	
				} else {
					// we have a change chown and chgrp for one file. 
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: single file is >" + sFile + "<");}
					
			    	String sCommand  = "run";
			    	String sPlatform = null;
			    	if (_bIsSolaris) { sPlatform = "Solaris"; }
			    	if (_bIsLinux) { sPlatform = "Linux"; }
			    	
			    	String sRun   	 = "/bin/chown " + _sUnixUser + " " + sFile;
			    	// A single file runs from "+DSH+/bin" rather than its own parent, so sFile is
			    	// passed to chown and chgrp exactly as given.
			    	String sWorkingDir  = "+DSH+/bin";
			    	String sOutputDir = "+DSH+/bin";

					String sFullCommand;
					
					if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" +                       sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					} else {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" + "ALL" + ":" + sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sCommand      = >" + sCommand + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPlatform     = >" + sPlatform + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sRun          = >" + sRun + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sWorkingDir   = >" + sWorkingDir + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sOutputDir    = >" + sOutputDir + "<");}
					
		    		// on Solaris the result of doRun is ignored
		    		if (_bIsSolaris) {
						doRun(sFullCommand);
		    		} else {
	    	   		 	bUpdateResult = doRun(sFullCommand);
		    		}
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: back from doRun - bUpdateResult = >" + Boolean.toString(bUpdateResult) + "<");}
	
		    		sRun   	 = "/bin/chgrp " + _sUnixGroup + " " + sFile;
					if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2")) {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" +                       sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					} else {
			    		sFullCommand = sCommand + ":" + sPlatform + ":" + "ALL" + ":" + sRun + ":" + sWorkingDir + ":" + sOutputDir; 
					}
					
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sCommand      = >" + sCommand + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sPlatform     = >" + sPlatform + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sRun          = >" + sRun + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sWorkingDir   = >" + sWorkingDir + "<");}
					if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: sOutputDir    = >" + sOutputDir + "<");}
					
		    		// on Solaris the result of doRun is ignored
		    		if (_bIsSolaris) {
						doRun(sFullCommand);
		    		} else {
	    	   		 	bUpdateResult = doRun(sFullCommand);
		    		}
		    		if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: back from doRun - bUpdateResult = >" + Boolean.toString(bUpdateResult) + "<");}
				}
			} else {
		    	if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: do not need to update"); }
			}
	    	
		} catch(Exception e) {
	    	if (_bDebug ) { logMessage("PatchEngineImpl.updateUserGroupForFile: caught Exception = >" + e.getMessage() + "<"); }
	    	bUpdateResult = false;
		}
	
		return bUpdateResult;
    }
	/**
     * Writes the stream (representing a file already inflated)
     * to a specified directory with a specified filename and then
     * chmods the written file to the given mode.
	 * A failed chmod is ignored.
     */
    private void writeInflatedFileToDir (BufferedInputStream bInputStream,
									     String sFile, String sDir, String sMode)
	throws IOException {
		
		/* Dump the patch file to the patch directory */
    	int len = 0;
    	byte ba[] = new byte[512];
		
    	// The path is joined with "/" whatever the platform separator is.
    	StringBuffer sSB = new StringBuffer(sDir);
    	sSB.append("/");
    	sSB.append(sFile);
    	FileOutputStream fisFIS = new FileOutputStream(sSB.toString());
    	
    	try {
			BufferedOutputStream bDestBOS = new BufferedOutputStream(fisFIS);
			try {
				// The caller owns bInputStream; it is read to its end here but not closed.
				while ((len = bInputStream.read(ba, 0, 512)) != -1) {
					bDestBOS.write(ba, 0, len);
					bDestBOS.flush();
		    	}
			} finally {
				bDestBOS.close();
			}

			//
			// now chmod the file to the given mode
			//
			try {
				// chmod is run as an argument array, so no shell is involved and a path with
				// spaces stays one argument.
				String[] saChmod = new String[] { "chmod", sMode, sSB.toString() };
	
				Process dsProc = Runtime.getRuntime().exec(saChmod);
				try {
		    		// Waits for chmod to finish before returning, so the mode is in place when the
		    		// method returns.
		    		dsProc.waitFor();
				}
				finally {
		    		dsProc.destroy();
				}
			} catch (Exception e) {
				// Failed chmod    		
			}
		} finally {
			fisFIS.close();
		}
    }
    /**
     * Same as the four-argument version but leaves the file mode as created.
     */
    private void writeInflatedFileToDir (BufferedInputStream bInputStream,
			 							String sFile, String sDir)
		throws IOException {
		
    		/* Dump the patch file to the patch directory */
	    	int len = 0;
	    	byte ba[] = new byte[512];
			
	    	StringBuffer sSB = new StringBuffer(sDir);
	    	sSB.append("/");
	    	sSB.append(sFile);
	    	FileOutputStream fisFIS = new FileOutputStream(sSB.toString());
	    	
	    	try {
				BufferedOutputStream bDestBOS = new BufferedOutputStream(fisFIS);
				try {
					while ((len = bInputStream.read(ba, 0, 512)) != -1) {
						bDestBOS.write(ba, 0, len);
						bDestBOS.flush();
			    	}
				} finally {
					bDestBOS.close();
				}
			} finally {
				fisFIS.close();
			}
    }
    /**
     * replaceString
     * - replace all occurrences of sKey in sOrig with sReplace
     * @param sOrig - original string in which the replace will take place
     * @param sKey - key to be replaced in the original string
     * @param sReplace - replacement string
     * @return - string with sKey replaced with sReplace
     */
    private static String replaceString(String sOrig, String sKey, String sReplace) {
		String sReturn = sOrig;
		String sBeg = null;
		String sEnd = null;
	
		int i = sReturn.indexOf(sKey);
		int iKeyLength = sKey.length();
		int iReplaceLength = sReplace.length();
	
		// The search resumes after the inserted text, so a replacement that contains the key is
		// not replaced again, e.g. key "a" and replacement "aa" turn "aba" into "aabaa".
		while (i != -1) {
	    	sBeg = sReturn.substring(0, i);
	    	sEnd = sReturn.substring(i + iKeyLength);
			
	    	sReturn = sBeg + sReplace + sEnd;
	    	
	    	i = sReturn.indexOf(sKey, i + iReplaceLength);
		}
	
		return sReturn;
    }
	private String expandCommandLine(String sCommandLine) {
		return expandCommandLine( sCommandLine, false);
	}
    /**
     * Substitutes the patch variables and the +DSH+, +DSR+ and +DSLOCALE+
     * macros in a command line
     * @param sCommandLine command line spec
     * @param bExpandVariablesOnly only substitute the patch variables
     * @return command line with substitutions
     */
    private String expandCommandLine(String sCommandLine, boolean bExpandVariablesOnly) {
		boolean bDirsubstitution = false;
		Enumeration eVariableList = _htVariables.keys();
		String sVariableKey = null;
		
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: start");}
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine      = >" + sCommandLine + "<");}	
			
			// expand the patch variables FIRST...
			while (eVariableList.hasMoreElements()) {
				sVariableKey = (String)eVariableList.nextElement();
				
				if (sCommandLine.indexOf(sVariableKey) != -1) {
					//Found the key in the command line so substitute the value for the key
					sCommandLine = replaceString(sCommandLine, sVariableKey, (String)_htVariables.get(sVariableKey));
					bDirsubstitution = true;
				}
			}
			
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand var) = >" + sCommandLine + "<");}
		
		// With bExpandVariablesOnly the macros are left in place and backslashes are never
		// converted.
		if (bExpandVariablesOnly) {
			return sCommandLine;
		}
		
			// deal with +DSH+
			if (sCommandLine.indexOf("+DSH+") != -1) {
				sCommandLine = replaceString(sCommandLine, "+DSH+", _sDocuShareHome);
			}
			
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand DSH) = >" + sCommandLine + "<");}
		
			//deal with +DSR+
			if (sCommandLine.indexOf("+DSR+") != -1) {
				sCommandLine = replaceString(sCommandLine, "+DSR+", _sDocuShareRoot);
			}
			
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand DSR) = >" + sCommandLine + "<");}
			
			//deal with +DSLOCALE+
			if (sCommandLine.indexOf("+DSLOCALE+") != -1) {
				// The locale comes from the JVM default, e.g. "en_US", not from the list in
				// _vOSLocales.
				sCommandLine = replaceString(sCommandLine, "+DSLOCALE+", Locale.getDefault().toString());
			}
			
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand DSLOCALE) = >" + sCommandLine + "<");}
					
		// Backslashes become slashes only when no patch variable was substituted; once any
		// variable was, the whole line keeps its backslashes, including those in variable values.
		if (!bDirsubstitution) {
			//No variable was substituted: replace every '\' with '/' in the whole sCommandLine
			sCommandLine = sCommandLine.replace('\\', '/');
		}

		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: sCommandLine (aft expand slash)= >" + sCommandLine + "<");}
		
		if (_bDebug ) { logMessage("PatchEngineImpl.expandCommandLine: end of line");}
		
		return sCommandLine;
    }
    /**
	 * getJarCommand
     * @return - jar command spec
     */
    private String getJarCommand() {
		// use jdk 6.0 if it is here...
		String sDS_JAR = _sDocuShareHome + File.separator + "jdk1.6.0" + File.separator + "bin" + File.separator + "jar";
	
		String sDS_JAR_EXE = sDS_JAR;
		if (_bIsWindows) {
	    	sDS_JAR_EXE = sDS_JAR_EXE + ".exe";
		}
	
		// On Windows existence is checked on the ".exe" name, but the returned path has no
		// extension.
		File fDS_JAR_EXE = new File(sDS_JAR_EXE);
		if (fDS_JAR_EXE.exists()) {
	    	return sDS_JAR;
		}
		
		// then check for 1.3.1
		sDS_JAR = _sDocuShareHome + File.separator + "jdk1.3.1" + File.separator + "bin" + File.separator + "jar";
	
		sDS_JAR_EXE = sDS_JAR;
		if (_bIsWindows) {
	    	sDS_JAR_EXE = sDS_JAR_EXE + ".exe";
		}
		
		fDS_JAR_EXE = new File(sDS_JAR_EXE);
		if (fDS_JAR_EXE.exists()) {
	    	return sDS_JAR;
		}
		
		return null;
    }
    /**
     * determine the database type
     *
     * @param sDST - database type spec
     * @return - meaning of dabase type
     */
    private int getDatabaseType(String sDST) {
		// Matches are exact and case-sensitive; "PostgreSQL" and "Postgres" both give 7, and any
		// unlisted name, including the empty string, gives 6.
		if (sDST.equals("Oracle8")) {
	    	return 2;	
		} else if (sDST.equals("Oracle9")) {
	    	return 3;
		} else if (sDST.equals("Oracle")) {
	    	return 1;
		} else if (sDST.equals("SQLServer")) {
	    	return 4;
		} else if (sDST.equals("MSDE")) {
	    	return 5;
		} else if (sDST.equals("PostgreSQL")) {
	    	return 7;
		} else if (sDST.equals("Postgres")) {
	    	return 7;
		} else if (sDST.equals("DB2")) {
	    	return 8;
		} else {
			return 6;
		}
    }
    /**
     * parseDocuShareRoot
     *
     * replace sKey with sValue (ROOT for an empty or "/" value) in sOriginal
     * when sOriginal refers to tomcat
     */
    private String parseDocuShareRoot(String sOriginal, String sKey, String sValue) {
		String sReturn = sOriginal;
	
		// Both an empty root and "/" map to the web application name "ROOT".
		if (sValue.equals("")) {
	    	sValue = "ROOT";
		}
		if (sValue.equals("/")) {
	    	sValue = "ROOT";
		}
	
		// Replacement happens only when the original text contains "tomcat"; otherwise it is
		// returned unchanged.
		if (sReturn.indexOf("tomcat") != -1) {
	    	if (_bDebug ) { logMessage("PatchEngineImpl.parseDocuShareRoot: parsing >" + sOriginal + "< to replace >" + sKey + "< with >" + sValue + "<");}
	    	sReturn = replaceString(sOriginal, sKey, sValue);
	    	if (_bDebug ) { logMessage("PatchEngineImpl.parseDocuShareRoot: parsed >" + sReturn + "<");}
		}
		
		return sReturn;
    }
	/**
	 * gatherOSLocales()
	 * Runs "locale -a" on the non-Windows machines through a temporary
	 * shell script and reads its output, lower-cased, into _vOSLocales.
	 * On Windows nothing is gathered.
	 */
	private boolean gatherOSLocales(){
		// On Windows nothing is gathered and _vOSLocales is left as it was.
		if (_bIsWindows) {
			return true;
		}

		File fDestTempDir = new File(_sTempDir);
		// The temp directory must be writable, since both the shell script and its output file are
		// created there.
		if (!fDestTempDir.canWrite()) {
			if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: can not write to the temp dir >" + _sTempDir + "<");}
			return false;
		}

		String sLocalesOutputFile = _sTempDir + File.separator + "oslocales.txt";
		File fLocalesOutputFile = new File(sLocalesOutputFile);

		// delete the fLocalesOutputFile file if it already exists
		if (fLocalesOutputFile.exists()) {
			if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: temp output file exists - delete"); }
			// Garbage collection is requested before the delete, and there is a one-second pause
			// after it, before the file is created again by the script.
			System.gc();
			boolean bDeleteResult = fLocalesOutputFile.delete();
			if (!bDeleteResult) {
				if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: temp output file delete failed"); }
				return false;
			}
			
			mySleep(1000);  //sleep for a second
		}

		// write a temporary shell script, run it and wait for it
		String sCommandLine = "locale -a > " + sLocalesOutputFile;

		String sTempShellFile = _sTempDir + File.separator + "runit.sh";
		String sCreateDirCommandLine = "/bin/sh " + sTempShellFile;

		FileOutputStream fosFOS = null;
		OutputStreamWriter oswOSW = null;
		BufferedWriter bwBOFW = null;

        try {
           fosFOS = new FileOutputStream(sTempShellFile);
           oswOSW = new OutputStreamWriter(fosFOS);
           bwBOFW = new BufferedWriter(oswOSW);

           bwBOFW.write(sCommandLine);
           bwBOFW.newLine();
           bwBOFW.write(" ");
           bwBOFW.newLine();
           bwBOFW.flush();
           bwBOFW.close();
        } catch (Exception ex) {
        }

		if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: sCommandLine = >" + sCreateDirCommandLine + "<");}
		ProcessRunner prOSLocales = new ProcessRunner(_bDebug, sCreateDirCommandLine, null, "OSLocales", _sTempDir, _sTempDir, true);
		prOSLocales.start();

		if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: Installer started polling");}
		
		// Polls once a second until the runner thread ends; there is no time limit.
		while (prOSLocales.isAlive()) {
			mySleep(1000);  //sleep for a second
		}

		// The return code is saved but not checked; the method still reads whatever output file
		// exists.
		_iReturnCode = prOSLocales.returnCode();

		if (_bDebug ) { logMessage("PatchEngineImpl.gatherOSLocales: Installer finished polling");}

		FileInputStream fisFIS = null;
		InputStreamReader isrISR = null;
		BufferedReader brBIFR = null;
		boolean bEndOfInputStream = false;
		String sOneLine = null;

		String sFile = sLocalesOutputFile;

		try {
			fisFIS = new FileInputStream(sFile);
			isrISR       = new InputStreamReader(fisFIS);
			brBIFR      = new BufferedReader(isrISR);
		} catch (Exception ex) {
			// A missing or unreadable output file gives false, leaving _vOSLocales unchanged.
			return false;
		}

		_vOSLocales = new Vector();
		
        try {
            sOneLine = brBIFR.readLine();
            if (sOneLine == null) {
                bEndOfInputStream = true;
            }
            else {
            	// Locale names are lower-cased so later comparisons can ignore case.
            	sOneLine = sOneLine.toLowerCase();
            }
        } catch (IOException e) {
            bEndOfInputStream = true;
        }

        // Reading stops at end of file or on the first read error; the lines read so far are kept.
        while (!bEndOfInputStream) {
        	_vOSLocales.add(sOneLine);
            try {
               sOneLine = brBIFR.readLine();
               if (sOneLine == null) {
                  bEndOfInputStream = true;
               } else {
               	sOneLine = sOneLine.toLowerCase();
               }
            } catch (IOException e) {
               bEndOfInputStream = true;
            }
        }

        try 
        { fisFIS.close(); } 
        catch (Exception ex) {}
		// True even when "locale -a" printed nothing, in which case _vOSLocales is empty but not
		// null.
		return true;
    }
    /**
     * Append a message with a prefix to the verbage collected in the Patch on why
     * a patch won't apply or failed
     * @param sError
     */
	public static void appendPatchErrorMsg(String sError) {
		// check to see that if Start Installing is in the string,
		if (sError.indexOf("Start installing") >= 0) {
			// output as is
			_sPatchErrorMsg = _sPatchErrorMsg + sError + NEWLINE;
			return;
		}
	    _sPatchErrorMsg = _sPatchErrorMsg + "DSUpdateError: " + sError + NEWLINE;
	}
	/**
	 * Return current value of patch error msg.
	 * @return the collected patch error messages
	 */
	public static String getPatchErrorMsg() {
		return _sPatchErrorMsg;
	}
	/**
	 * Return the current DocuShare prefix name for the Windows Registry.
	 * @return the registry prefix
	 */
	public static String getPatchWin32RegistryPrefix() {
		return _sPatchWin32RegistryPrefix;
	}
	/**
	 * Setter for the DocuShare Prefix name for Windows Registry.
	 * @param sValue
	 */
	public static void setPatchWin32RegistryPrefix(String sValue) {
		_sPatchWin32RegistryPrefix = sValue;
	}
	/**
	 * Return the current name of the temporary log file for the PatchEngine.
	 * @return the temporary log file name
	 */
	public static String getPatchEngineTempLogFile() {
		return _sPatchEngineTempLogFile;
	}
  /**
   * Setup logfile <br>
   * 
   * @return true/false
   */
  private boolean setupLogfile()
  {
    boolean bStatus = false;
    File fLogFile = null;
    try
    {
      fLogFile = File.createTempFile("dsupd_",
                                     "xxx");
      PatchEngineImpl._sPatchEngineTempLogFile = fLogFile.getPath();
      fLogFile.deleteOnExit();
      fLogFile.createNewFile();
      PatchEngineImpl._bwPatchEngineLog = new BufferedWriter(
          new OutputStreamWriter(
                                          new FileOutputStream(
                                                                            fLogFile),
                                          "UTF8"));
      System.out.println("PatchEngineImpl.setupLogfile: Sending log output to "
          + PatchEngineImpl._sPatchEngineTempLogFile);
      bStatus = true;
    }
    catch (Exception e)
    {
      System.out
              .println("PatchEngineImpl.setupLogfile: Can't setup logfile "
                  + PatchEngineImpl._sPatchEngineTempLogFile
                  + " because of this exception: "
                  + e.getMessage());
      bStatus = false;
    }
    return bStatus;
  }
  /**
   * Shutdown logfile <br>
   */
  private void shutdownLogfile()
  {
    // Safe to call twice, because the writer is cleared after closing.
    if (PatchEngineImpl._bwPatchEngineLog != null)
    {
      try
      {
        System.out.println("PatchEngineImpl.shutdownLogfile: shutdown log file "
            + PatchEngineImpl._sPatchEngineTempLogFile);
        PatchEngineImpl._bwPatchEngineLog.flush();
        PatchEngineImpl._bwPatchEngineLog.close();
      }
      catch (Exception e)
      {
        // oh well we tried
      }
      PatchEngineImpl._bwPatchEngineLog = null;
    }
  }
  /**
   * Log Messages <br>
   * 
   * @param sMessage
   *          the message
   */
  protected void logMessage(String sMessage)
  {
    System.out.println(sMessage);
    if (PatchEngineImpl._bwPatchEngineLog != null)
    {
      try
      {
        PatchEngineImpl._bwPatchEngineLog.write(sMessage);
        PatchEngineImpl._bwPatchEngineLog.newLine();
      }
      catch (Exception e)
      {
        System.out
                .println("PatchEngineImpl.logMessage: error writing to log file. Exception:"
                    + e.getMessage());
      }
    }
  }
  /**
   * do batchUpdateJar operation <br>
   * <br>
   * Effect: calls out to parseDocuShareRoot(String, String, String) <br>
   * calls out to tokenAction(String) calls out to verifyPlatform(String) calls
   * out to verifyDatabase(String) calls out to expandCommandLine(String)
   * 
   * @return true/false
   */
  private boolean doBatchUpdateJar(String sAction)
  {
   
    if (_bDebug)
      logMessage("PatchEngineImpl.doBatchUpdateJar: " + sAction);
    boolean bStatus = false;
    StringTokenizer stAction = null;
    String sCommand = null;
    String sPlatform = null;
    String sDatabase = null;
    String sNewFile = null;
    String sNewFilePath = null;
    String sTargetJar = null;
    String sExtraRegex = null;
    int iNumArgs = 1;
   
    try
    {
      stAction = tokenAction(sAction);
      if (stAction == null) return false;
      sCommand = stAction.nextToken();
      sPlatform = stAction.nextToken();
      sDatabase = stAction.nextToken();
      sNewFile = stAction.nextToken();
      sNewFilePath = stAction.nextToken();
      sTargetJar = stAction.nextToken();
      // The seventh token is optional. When it is absent, nothing is excluded from replacement.
      try
      {
        sExtraRegex = stAction.nextToken();
      }
      catch (Exception e)
      {
        sExtraRegex = null;
      }
      
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sCommand = >" + sCommand
            + "<");
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sPlatform = >" + sPlatform
            + "<");
      if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4")
          || _sEffectiveEngine.equals("1.5") || _sEffectiveEngine.equals("1.6"))
        if (_bDebug)
          logMessage("PatchEngineImpl.doCopy sDatabase = >" + sDatabase + "<");
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sNewFile = >" + sNewFile
            + "<");
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sNewFilePath = >"
            + sNewFilePath + "<");
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar sTargetJar = >"
            + sTargetJar + "<");
      
      // An action for another platform counts as success so the batch continues.
      if (!verifyPlatform(sPlatform))
      {
        // That platform is not relevant for us
        return true;
      }
      if (_bDebug)
        logMessage("PatchEngineImpl.doBatchUpdateJar passed platform check");
      
      // Only engines 1.3 to 1.6 carry a database token that is checked. Older engines always apply
      // the action.
      boolean bMatchingDatabase = true;
      if (_sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4")
          || _sEffectiveEngine.equals("1.5") || _sEffectiveEngine.equals("1.6"))
      {
        bMatchingDatabase = verifyDatabase(sDatabase);
        
        if (bMatchingDatabase)
        {
          if (_bDebug)
            logMessage("PatchEngineImpl.doCopy passed database check");
        }
      }
      if (bMatchingDatabase)
      {
        // Path variables are expanded before the docushare root is switched, so the root
        // substitution sees the final path.
        sNewFile = expandCommandLine(sNewFile);
        sTargetJar = expandCommandLine(sTargetJar);
        if (_bSwitchDocuShareRoot)
        {
          sTargetJar = parseDocuShareRoot(sTargetJar,
                                          _sCurrentDocuShareRoot,
                                          _sTargetDocuShareRoot);
        }
        sNewFilePath = expandCommandLine(sNewFilePath);
        
        if (_bDebug)
          logMessage("PatchEngineImpl.doBatchUpdateJar sNewFile = >"
              + sNewFile + "<");
        if (_bDebug)
          logMessage("PatchEngineImpl.doBatchUpdateJar sTargetJar = >"
              + sTargetJar + "<");
        if (_bDebug)
          logMessage("PatchEngineImpl.doBatchUpdateJar sNewFilePath = >"
              + sNewFilePath + "<");
        
        batchAddToJar(sNewFile,
                      sNewFilePath,
                      sTargetJar,
                      sExtraRegex);
        
        bStatus = true;
      }
    }
    catch (Exception e)
    {
      bStatus = false;
    }
    
    return bStatus;
  }
  /**
   * Replaces the entries of the target jar that match sNewFilePath with the
   * matching entries of a jar taken from the patch jar <br>
   * 
   * @param sNewFile
   *          name of the entry in the patch jar that holds the new jar
   * @param sNewFilePath
   *          regex of the entries to replace
   * @param sTargetJarPath
   *          path of the jar to update
   * @param sExtraFileName
   *          regex of the entries that are not replaced even if they match
   *          sNewFilePath
   * @return true/false
   */
  private boolean batchAddToJar(String sNewFile,
                                String sNewFilePath,
                                String sTargetJarPath,
                                String sExtraFileName)
  {
    boolean bStatus = true;
    JarInputStream jIn = null;
    JarOutputStream jOut = null;
    File fTargetJar = new File(sTargetJarPath);
    InputStream inParams = null;
    BufferedInputStream bIn = null;
    String sJarPath = fTargetJar.getParent();
    String sJarName = fTargetJar.getName();
    // Work files sit next to the target jar. The rebuilt jar is .new, the extracted patch jar is
    // .tmp and the previous target is kept as .bak. For /a/b/x.jar these are /a/b/x.jar.new,
    // /a/b/x.jar.tmp and /a/b/x.jar.bak.
    String sJarPathNew = sJarPath + File.separator + sJarName + ".new";
    String sJarPathTmp = sJarPath + File.separator + sJarName + ".tmp";
    String sJarPathBack = sJarPath + File.separator + sJarName + ".bak";
    File fTargetJarNew = new File(sJarPathNew);
    File fTargetJarTmp = new File(sJarPathTmp);
    File fTargetJarBack = new File(sJarPathBack);
    OutputStream outParams = null;
    String sManifestFile = "META-INF/MANIFEST.MF";
    byte[] chunk = new byte[4096];
    int nBytesRead = 0;
    int nBytesToRead = 0;
    DSManifest dsNewManifest = null;
    int iJarTryMax = 5;
    // Formatted in the default locale's medium date style.
    String sPatchDate = DateFormat.getDateInstance(DateFormat.MEDIUM)
                                  .format(Calendar.getInstance().getTime());
    int iJarAppend = 0;
    String sPatchReason;
    String sActualPatchTag;
    Pattern pMatched = null;
    Pattern pMatchedExtra = null;
    
    try
    {
      logMessage("PatchEngineImpl.batchAddToJar: sNewFile=" + sNewFile
          + " sNewFilePath=" + sNewFilePath + " sTargetJar=" + sTargetJarPath);

      if (sNewFilePath != null && sNewFilePath.length() > 0) {
        try
        {
          pMatched = Pattern.compile(sNewFilePath);
        }
        catch (Exception e)
        {
          logMessage("PatchEngineImpl.batchAddToJar: create new file regex pattern met Exception="
              + e.getMessage() + " sNewFilePath=" + sNewFilePath);
          return false;
        }
      }
      
      // The replace regex is required. A null or empty sNewFilePath stops here before any file is
      // touched.
      if (pMatched == null)
      {
        logMessage("PatchEngineImpl.batchAddToJar: STOP batch update jar due to new file regex pattern is NULL, sNewFilePath="
            + sNewFilePath);
        return false;
      }
      
      // The exclusion regex is optional. When it is empty, every entry matching sNewFilePath is
      // replaced.
      if (sExtraFileName != null && sExtraFileName.length() > 0) {
        try
        {
            pMatchedExtra = Pattern.compile(sExtraFileName);
        }
        catch (Exception e)
        {
          logMessage("PatchEngineImpl.batchAddToJar: create regex pattern met Exception="
              + e.getMessage() + " sExtraRegex=" + sExtraFileName);
          return false;
        }
      }
      
      // See if the new jar already exists
      if (fTargetJarNew.exists())
      {
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathNew
              + " exists - removing");
        boolean bRemoved = false;
        int iJX = 0;
        System.gc();
        // Up to six delete attempts, 250 ms apart, about 1.5 s in total. Leftover .new, .bak and
        // .tmp files from an earlier run are removed before anything is written.
        while (!bRemoved && (iJX <= iJarTryMax))
        {
          bRemoved = fTargetJarNew.delete();
          if (_bDebug && !bRemoved)
            logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathNew
                + " exists - trying to remove again ("
                + Integer.toString(iJX) + ")");
          PatchEngineImpl.mySleep(250);
          iJX = iJX + 1;
        }
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete status = "
              + new Boolean(bRemoved).toString());
      }
      
      // Now cleanup thr existing xxx.bak file if it exists
      if (fTargetJarBack.exists())
      {
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathBack
              + " exists - removing");
        boolean bRemoved = false;
        int iJX = 0;
        System.gc();
        while (!bRemoved && (iJX <= iJarTryMax))
        {
          bRemoved = fTargetJarBack.delete();
          if (_bDebug && !bRemoved)
            logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathBack
                + " exists - trying to remove again ("
                + Integer.toString(iJX) + ")");
          PatchEngineImpl.mySleep(250);
          iJX = iJX + 1;
        }
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete status = "
              + new Boolean(bRemoved).toString());
      }
      
      PatchEngineImpl.mySleep(250);
      
      jIn = new JarInputStream(new FileInputStream(fTargetJar));
      // Create the new jar
      jOut = new JarOutputStream(new FileOutputStream(sJarPathNew));
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: copy existing jar");
      
      JarEntry jEntry = null;
      // Entries matching sNewFilePath are left out of the copy (unless they also match the extra
      // regex) so the second loop can write them from the new jar without duplicate entry names.
      // find() means a match anywhere in the entry name is enough; the regex need not cover the
      // whole name.
      while ((jEntry = jIn.getNextJarEntry()) != null)
      {
        String sEntryName = jEntry.getName();
        boolean bFound = false;
        Matcher m = pMatched.matcher(sEntryName);

        if (pMatchedExtra != null) {
            Matcher mex = pMatchedExtra.matcher(sEntryName);
            bFound = (m.find() && !mex.find());
            if (bFound)
            {
              if (_bDebug) logMessage("PatchEngineImpl.batchAddToJar: skipping " + sEntryName);
              continue;
            }
        }
        else
        {
          if (m.find())
          {
            if (_bDebug) logMessage("PatchEngineImpl.batchAddToJar: pattern is null skipping " + sEntryName);
            continue;
          }
        }
        
        // Skip the manifest
        if (sManifestFile.equals(jEntry.getName()))
          continue;
        
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: adding " + sEntryName);
        
        // The original entry is reused so its name and attributes carry over into the rebuilt jar.
        jOut.putNextEntry(jEntry);
        while ((nBytesRead = jIn.read(chunk)) != -1)
          jOut.write(chunk,
                     0,
                     nBytesRead);
        jOut.closeEntry();
      }
      
      // jOut stays open after this point; the replacement entries and the manifest are appended
      // after the copied entries.
      jOut.flush();
      
      jIn.close();
      jIn = null;
      
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: add new file");
      // sNewFile names an entry inside the patch jar. Its bytes are copied to .tmp so they can be
      // opened as a JarFile for random access below.
      JarFile jarPatchJar = new JarFile(_sPatchJar);
      ZipEntry zInEntry = jarPatchJar.getEntry(sNewFile);
      inParams = jarPatchJar.getInputStream(zInEntry);
      
      // Now cleanup the existing xxx.tmp file if it exists
      if (fTargetJarTmp.exists())
      {
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathTmp
              + " exists - removing");
        boolean bRemoved = false;
        int iJX = 0;
        System.gc();
        while (!bRemoved && (iJX <= iJarTryMax))
        {
          bRemoved = fTargetJarTmp.delete();
          if (_bDebug && !bRemoved)
            logMessage("PatchEngineImpl.batchAddToJar: " + sJarPathTmp
                + " exists - trying to remove again ("
                + Integer.toString(iJX) + ")");
          PatchEngineImpl.mySleep(250);
          iJX = iJX + 1;
        }
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete status = "
              + new Boolean(bRemoved).toString());
      }
      
      // Extract the new jar from the patch jar into the temp file
      outParams = new FileOutputStream(fTargetJarTmp);
      
      final byte[] buf = new byte[1024];
      int len;
      while ((len = inParams.read(buf)) > 0)
      {
        outParams.write(buf,
                        0,
                        len);
      }
      outParams.close();
      inParams.close();
      inParams = null;
      outParams = null;

      if (_bDebug)
        logMessage("Temp jar file is created.");
      
      // Read the manifest of the new jar
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: first go get the manifest in the new jar");
      // The old manifest comes from the target jar still in place, and the new manifest comes from
      // the extracted .tmp jar.
      DSManifest dsOldManifest = new DSManifest(sTargetJarPath,
          _sEffectiveEngine);
      dsNewManifest = new DSManifest(sJarPathTmp,
          _sEffectiveEngine);
      dsNewManifest.setDebug(_bDebug);

      dsNewManifest.readManifest();
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: got the manifest!");
      
      // Add the fact we patched this jar onto the Patch-Reason line of the
      // manifest
      sPatchReason = dsOldManifest
          .getManifestValue("Patch-Reason");
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: add the fact we patched this jar, old sPatchReason="
            + sPatchReason);
      if (sPatchReason == null)
        sPatchReason = "";
      
      sActualPatchTag = null;
      
      // The tag pairs a type marker with the manifest version, for example type "ds_upgrade" with
      // version "6.0" gives "u(6.0)". Unknown types fall back to the bare version.
      if (_sType.equals("ds_lang_pack"))
      {
        sActualPatchTag = _sLanguageTag + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_patch"))
      {
        sActualPatchTag = _sPatchTag + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_upgrade"))
      {
        sActualPatchTag = "u" + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_downgrade"))
      {
        sActualPatchTag = "d" + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_maintainance"))
      {
        sActualPatchTag = "m" + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_web_upgrade"))
      {
        sActualPatchTag = "w" + "(" + _sManifestVersion + ")";
      }
      else if (_sType.equals("ds_license"))
      {
        sActualPatchTag = "l" + "(" + _sManifestVersion + ")";
      }
      else
      {
        sActualPatchTag = _sManifestVersion;
      }

      // The tag is appended only if it is not already in the text, so re-running the same patch
      // does not repeat it. With a reason of " p1(2.0)" and tag "p1(2.0)" nothing changes. The
      // check is a substring test, so a tag that appears inside a longer tag also counts as
      // present.
      if (sPatchReason.indexOf(sActualPatchTag) == -1)
        sPatchReason = sPatchReason + " " + sActualPatchTag;
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: add the fact we patched this jar, new sPatchReason="
            + sPatchReason);
      dsNewManifest.appendManifestValue("Patch-Reason",
                                        sPatchReason);
      
      jarPatchJar = new JarFile(fTargetJarTmp);
      Enumeration<JarEntry> em = jarPatchJar.entries();
      // Same selection rule as the copy loop, so each selected name comes from the new jar and
      // each other name comes from the old one. If an entry cannot be looked up again, the status
      // becomes false and no further entries are copied.
      boolean bFound = true;
      while (em.hasMoreElements())
      {
        JarEntry j = em.nextElement();
        String sEntryName = j.getName();
        Matcher m = pMatched.matcher(sEntryName);

        if (pMatchedExtra != null) {
            Matcher mex = pMatchedExtra.matcher(sEntryName);
            bFound = (m.find() && !mex.find());
        }
        else
        {
          bFound = m.find();
        }
        // The manifest is skipped here and in the copy loop because exactly one
        // META-INF/MANIFEST.MF is written after this loop, built from the new jar's manifest.
        if (bFound && !sManifestFile.equals(sEntryName))
        {
          zInEntry = jarPatchJar.getEntry(sEntryName);
          if (zInEntry != null)
          {
            jOut.putNextEntry(new ZipEntry(sEntryName));
            inParams = jarPatchJar.getInputStream(zInEntry);
            bIn = new BufferedInputStream(inParams);
            while ((nBytesRead = bIn.read(chunk)) != -1)
              jOut.write(chunk,
                         0,
                         nBytesRead);
          }
          else
          {
            bStatus = false;
            break;
          }
        }
      }
      jOut.closeEntry();
      jOut.flush();
      
      // Update the manifest
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: add new manifest");
      
      // Save the manifest to the jar
      ZipEntry zManifestEntry;
      byte[] bManifest;
      zManifestEntry = new ZipEntry(sManifestFile);
      jOut.putNextEntry(zManifestEntry);

      // Engines 1.0 to 1.3 serialise the manifest to bytes, and engines 1.4 to 1.6 write it
      // straight to the stream. Any other engine value leaves the manifest entry empty.
      if (_sEffectiveEngine.equals("1.0") || _sEffectiveEngine.equals("1.1")
          || _sEffectiveEngine.equals("1.2")
          || _sEffectiveEngine.equals("1.3"))
      {
        // V1.0 to V1.3 manifest engines
        bManifest = dsNewManifest.serialiseManifest();
        // Write the new manifest
        jOut.write(bManifest,
                   0,
                   bManifest.length);
        
        // Close the entry
        jOut.closeEntry();
      }
      else if (_sEffectiveEngine.equals("1.4")
          || _sEffectiveEngine.equals("1.5")
          || _sEffectiveEngine.equals("1.6"))
      {
        // V1.4 to V1.6 manifest engines
        // Write the new manifest
        dsNewManifest.write(jOut);
        
        // Close the entry
        jOut.closeEntry();
        
        dsNewManifest.close();
        dsNewManifest = null;
      }
      dsOldManifest.close();
      dsOldManifest = null;
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: finish new manifest");
      
      jOut.flush();
      jOut.close();
      bIn.close();
      inParams.close();
      jarPatchJar.close();
      
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: rename file");
      
      // Move the old jar to the xxx.bak file
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: nap before rename file");
      PatchEngineImpl.mySleep(250);
      System.gc();
      boolean bResult = false;
      int iJY = 0;
      // The old jar must be moved to .bak before .new can take its name. Each rename is tried up
      // to six times (0 to iJarTryMax inclusive) with 250 ms pauses, and System.gc() runs first so
      // that unreachable streams can release their file handles where the platform locks open
      // files.
      while (!bResult && (iJY <= iJarTryMax))
      {
        bResult = fTargetJar.renameTo(fTargetJarBack);
        if (_bDebug && !bResult)
          logMessage("PatchEngineImpl.batchAddToJar: rename file failed - try "
              + Integer.toString(iJY));
        PatchEngineImpl.mySleep(250);
        iJY = iJY + 1;
      }
      // A failed rename clears the status but does not stop the next steps.
      bStatus = bStatus & bResult;
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: fTargetJar.renameTo(fTargetJarBack) = "
            + new Boolean(bResult).toString());
      
      // Rename the new jar in
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: nap before rename file");
      PatchEngineImpl.mySleep(250);
      System.gc();
      bResult = false;
      int iJZ = 0;
      while (!bResult && (iJZ <= iJarTryMax))
      {
        bResult = fTargetJarNew.renameTo(fTargetJar);
        if (_bDebug && !bResult)
          logMessage("PatchEngineImpl.batchAddToJar: rename file failed - try "
              + Integer.toString(iJZ));
        PatchEngineImpl.mySleep(250);
        iJZ = iJZ + 1;
      }
      bStatus = bStatus & bResult;
      
      // Cleanup the existing xxx.tmp file if it exists
      if (fTargetJarTmp.exists())
      {
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete temp jar "
              + sJarPathTmp);
        boolean bRemoved = false;
        int iJX = 0;
        System.gc();
        while (!bRemoved && (iJX <= iJarTryMax))
        {
          bRemoved = fTargetJarTmp.delete();
          if (_bDebug && !bRemoved)
            logMessage("PatchEngineImpl.batchAddToJar: delete temp jar "
                + sJarPathTmp + " fails - trying to remove again ("
                + Integer.toString(iJX) + ")");
          PatchEngineImpl.mySleep(250);
          iJX = iJX + 1;
        }
        if (_bDebug)
          logMessage("PatchEngineImpl.batchAddToJar: delete status = "
              + new Boolean(bRemoved).toString());
        
      }
      
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: fTargetJarNew.renameTo(fTargetJar) = "
            + new Boolean(bResult).toString());
    }
    catch (FileNotFoundException e)
    {
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: caught FileNotFoundException "
            + e.getMessage());
      bStatus = false;
    }
    catch (IOException e)
    {
      if (_bDebug)
        logMessage("PatchEngineImpl.batchAddToJar: caught IOException "
            + e.getMessage());
      bStatus = false;
    }
    return bStatus;
  }


}
