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
    private boolean _bShowEULA = false;
    private boolean _bDebug = false;
    private boolean _bUpdateUserGroup = false;

    private boolean _bHasRequirements = false;
    private boolean _bHasLocales = false;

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
                // Only values longer than one character are examined, so a one-character value
                // such as "y" leaves the EULA flag false, as does the "no" default.
                if (ssEULA != null && ssEULA.length() > 1) {
                    _bShowEULA = ((ssEULA.equalsIgnoreCase("yes")) || (ssEULA.equalsIgnoreCase("true")))?true:false;
                }
                _sEngineNeeded = (String)prop.getProperty("engine");

                _sLanguageKey = (String)prop.getProperty("langKey");
                _sType = (String)prop.getProperty("type");
                _sLanguageTag = (String)prop.getProperty("langTag");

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
                    String sType = (String)stWorksWith.nextToken();
                    _vWorksWith.add(sType);
                }

                String sVariables =  prop.getProperty("variables");
                if (sVariables != null) {
                    StringTokenizer stVariables = new StringTokenizer(sVariables, ";");
                    _htVariables = new Hashtable();
                    while ( stVariables.hasMoreElements() ) {
                        String sToken = (String) stVariables.nextToken();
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
                        String sToken = (String) stRequires.nextToken();
                        _vRequirements.add(sToken);
                    }
                }
                String sLocales =  (String) prop.getProperty("locales");
                if (sLocales != null) {
                    _bHasLocales = true;
                    StringTokenizer stLocales = new StringTokenizer(sLocales, ";");
                    _vLocales = new Vector();
                    while ( stLocales.hasMoreElements() ) {
                        String sToken = (String) stLocales.nextToken();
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
                String sToken = (String) stRequires.nextToken();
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
        _sMarket = (String) _pfwMarket.getValue("market");
        if(_sMarket == null){
            _sMarket = "XRX";
        }
        _sMarketName = (String) _pfwMarket.getValue("marketName");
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

    public boolean getShowEULA() {
        return _bShowEULA;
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


}
