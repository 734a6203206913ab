/*
 * Holds the client's miscellaneous settings in one serializable bean: each value lives in a
 * private field with an initial default, and a get/set pair reads or replaces it without
 * validation. Two getters derive their result instead of returning a field: getImageURL joins the
 * protocol, host name, port and document base, and getEnableScanning ORs the SMB and FTP flags.
 * Three HashMap fields hold per-language or per-locale string entries; each starts null, can be
 * replaced whole by its map setter, or is created on the first single-entry put.
 */
package com.cymelia.docushare.amber.jmx.settings;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The AmberSettingsBean is a reusable object store for most miscellaneous
 * settings that tweak the operational preferences of the Amber client.
 */
public class AmberSettingsBean implements Serializable {
  /**
   * Kept fixed so that streams written by earlier builds still deserialize after compatible field
   * changes; a different value makes Java serialization reject those streams with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  // settings
  private String mBGColor = null;
  /**
   * Separate from mBGColor: setDefaultBackground writes this field, while setDefaultBGColor writes
   * mBGColor.
   */
  private String mDefaultBG = null;
  /**
   * Booleans with no initializer, like this one, start as false under Java's defaults, the same as
   * the fields explicitly set to false below.
   */
  private boolean mShowAdminMessage ;
  private boolean mEnableJavaScript ;
  private boolean mEnableWYSIWYG ;
  private boolean mEnableImageInHomePage ;
  private String mHomePageImageURL = null;
  private boolean mEnablePersistentLogin ;
  private String mMailDelimiter = null;
  /**
   * Setters in this bean store any int as given, zero and negatives included, so this 200 is only
   * the value until setDragAndDropFileLimit is called.
   */
  private int mDragAndDropFileLimit = 200;
  private String mHomePage = null;
  /**
   * 432000 is 5 × 86400, so it matches the five days beside it only when read as seconds.
   */
  private int mNewCache = 432000; // 5 days
  private int mMyHomePageIncrement = 5;
  private String mDefaultLocale = null;
  private boolean mDynamicVdfUpdate = false;
  private boolean mStripDomain = false;
  /**
   * getSystemMode returns this initial value until setSystemMode is called.
   */
  private int mSystemMode = -1000;
  private boolean mUseExternalServer ;
  private String mTempDir = null;
  private String mAdminMessage = null;
  private boolean mEnableLog ;
  private boolean mEnableRemoteUser = false;
  private boolean mEnableBasicAuth  = false;
  private boolean mEnableHTMLView;
  private String mFileEscapeChars = null;
  private String mDocumentBase = null;
  private String mErrorLog = null;
  /**
   * No initializer, so this and the two max-size strings start null like the fields set to null
   * explicitly; the max sizes are kept as text and never parsed here.
   */
  private String mAccessLog ;
  private String mErrorLogMaxSize ;
  private String mAccessLogMaxSize ;
  private String mRegistryAccess = null;
  private boolean mEnableRouting ;
  private boolean mEnableSmbScanning ;
  private boolean mEnableFtpScanning ;
  private String mHostName ;
  private String mSiteName ;
  private String sSiteStyle = null ;
  /**
   * The only string setting with a non-null default; setLoggingLevel replaces it with any string,
   * including null.
   */
  private String mLoggingLevel = "INFO";
  private String mLoggingLayout = null;
  private String mInstalledLanguages = null;
  /**
   * Values are stored as the strings "true" or "false" by setEnableLanguage, and getEnableLanguage
   * casts each value back to String.
   */
  private HashMap mEnableLanguages = null;
  /**
   * Stays null until setVersionLanguages or the first setVersionLanguage call; getVersionLanguage
   * returns null while it is null.
   */
  private HashMap mVersionLanguages = null;
  /**
   * Same lazy pattern as mVersionLanguages, keyed by locale instead of language.
   */
  private HashMap mDateFormatLocales = null;
  private String mProtocol = null;
  /**
   * Stored setting that getImageURL also reads to build the image URL.
   */
  private int mHttpPort = 8080;
  private boolean mHttpsAllowInsecureCookies = false;
  private boolean mParseIllegalCharacters = false;
  private int mAccessLogRollingIndex = 0;
  private int mErrorLogRollingIndex = 0;
  /**
   * Page sizes start at 0 while their paging flags start false; the bean ties neither field to the
   * other.
   */
  private int mTrashcanPageSize = 0;
  private boolean mEnableTrashcanPaging = false;
  /**
   * Initial capacities for the clipboard (100), history (20) and user-message (10) queues, each
   * replaceable through its setter.
   */
  private int mClipboardQueueSize = 100;
  private int mHistoryQueueSize = 20;
  private int mUserMsgQueueSize = 10;
  private boolean mEnablePersonalCollection = false;
  private int mListOrphansPageSize = 0;
  private boolean mEnableListOrphansPaging = false;
  private String mDocTemplatePath;
  private int mLocationTitleLength = 75;
  private String mCompanyName = null;
  private String mCompanyLogoFileName = null;
  /**
   * Logo dimensions default to 120 wide by 30 high and change only through their setters.
   */
  private int mCompanyLogoWidth = 120;
  private int mCompanyLogoHeight = 30;
  private String mServerName = null;
  private String mHomePageMessage = null;
  private boolean mEnableSecurityIcon = false;
  private boolean mEnableMultipleGroupManagers = false;
  private boolean mEnableLongNameForShortName = false;
  private boolean mEnableGetsClean =  false ;
  private boolean mEnableTranToken = false;
  private boolean mEnableImageStore = false;
  private String mDefaultThemeName = null ;
  private boolean mEnableCheckoutOfficeIntegration = false;
  private boolean mEnableTitleViewOfficeIntegration = false;
  private String mWebdavPrefixEditMSWord ;
  private String mWebdavPrefixViewMSWord ;
  private String mWebdavPrefixEditMSExcel ;
  private String mWebdavPrefixViewMSExcel ;
  private String mWebdavPrefixEditMSPowerpoint ;
  private String mWebdavPrefixViewMSPowerpoint ;

  // accessors
  
  public String getImageURL() {
    // The protocol, host and port follow mProtocol, mHostName and mHttpPort.
    // mDocumentBase is joined as it stands, so it needs a leading and trailing slash to give a
    // well-formed path. While it is still null, the word "null" appears in the result.
    return (mProtocol + "://" + mHostName + ":" + mHttpPort + mDocumentBase + "images/");
  }

  
  /**
   * Writes mBGColor, not mDefaultBG, despite the similar name of setDefaultBackground.
   */
  public void setDefaultBGColor(String bgColor) {mBGColor = bgColor; }
  
  public String getDefaultBGColor() { return mBGColor; }
  
  public void setDefaultBackground(String defaultBG) {mDefaultBG = defaultBG;}
  
  public String getDefaultBackground() { return mDefaultBG; }
  
  /**
   * Only the flag; the message text itself is held separately in mAdminMessage.
   */
  public boolean getShowAdminMessage() { return mShowAdminMessage; }
  
  public void setShowAdminMessage(boolean showMessage) { mShowAdminMessage = showMessage; }
  
  public String getAdminMessage() { return mAdminMessage; }
  
  public void setAdminMessage(String message) { mAdminMessage = message; }
  
  public void setEnableJavaScript(boolean enable) { mEnableJavaScript = enable; }
  
  public boolean getEnableJavaScript() { return mEnableJavaScript; }
  
  public void setEnableWYSIWYG(boolean enable) { mEnableWYSIWYG = enable; }
  public boolean getEnableWYSIWYG() { return mEnableWYSIWYG; }
  
  public void setEnableImageInHomePage(boolean enable) { mEnableImageInHomePage = enable; }
  public boolean getEnableImageInHomePage() { return mEnableImageInHomePage; }
  
  public void setHomePageImageURL(String homePageUrl) { mHomePageImageURL = homePageUrl; }
  public String getHomePageImageURL() { return mHomePageImageURL; }
  
  public void setEnablePersistentLogin(boolean persist) { mEnablePersistentLogin = persist; }
  public boolean getEnablePersistentLogin() { return mEnablePersistentLogin; }
  
  public void setMailListDelimiter(String mailDelimiter) { mMailDelimiter = mailDelimiter; }
  public String getMailListDelimiter() { return mMailDelimiter; }
  
  public void setDragAndDropFileLimit(int DragAndDropFileLimit) { mDragAndDropFileLimit = DragAndDropFileLimit; }
  public int getDragAndDropFileLimit() { return mDragAndDropFileLimit; }

  public void setEnableCheckoutOfficeIntegration(boolean enableCheckoutOfficeIntegration) { mEnableCheckoutOfficeIntegration = enableCheckoutOfficeIntegration; }
  public boolean getEnableCheckoutOfficeIntegration() { return mEnableCheckoutOfficeIntegration; }
  
  /**
   * Its getter sits further down, after the WebDAV prefix accessors.
   */
  public void setEnableTitleViewOfficeIntegration(boolean enableTitleViewOfficeIntegration) { mEnableTitleViewOfficeIntegration = enableTitleViewOfficeIntegration; }
  
  /**
   * All six WebDAV prefix fields have no initializer, so each getter returns null until its setter
   * runs.
   */
  public void setWebdavPrefixEditMSWord(String prefix) { mWebdavPrefixEditMSWord = prefix; }
  public String getWebdavPrefixEditMSWord() { return mWebdavPrefixEditMSWord; }
  
  public void setWebdavPrefixViewMSWord(String prefix) { mWebdavPrefixViewMSWord = prefix; }
  public String getWebdavPrefixViewMSWord() { return mWebdavPrefixViewMSWord; }

  public void setWebdavPrefixEditMSExcel(String prefix) { mWebdavPrefixEditMSExcel = prefix; }
  public String getWebdavPrefixEditMSExcel() { return mWebdavPrefixEditMSExcel; }
  
  public void setWebdavPrefixViewMSExcel(String prefix) { mWebdavPrefixViewMSExcel = prefix; }
  public String getWebdavPrefixViewMSExcel() { return mWebdavPrefixViewMSExcel; }

  public void setWebdavPrefixEditMSPowerpoint(String prefix) { mWebdavPrefixEditMSPowerpoint = prefix; }
  public String getWebdavPrefixEditMSPowerpoint() { return mWebdavPrefixEditMSPowerpoint; }
  
  public void setWebdavPrefixViewMSPowerpoint(String prefix) { mWebdavPrefixViewMSPowerpoint = prefix; }
  public String getWebdavPrefixViewMSPowerpoint() { return mWebdavPrefixViewMSPowerpoint; }

  public boolean getEnableTitleViewOfficeIntegration() { return mEnableTitleViewOfficeIntegration; }
  
  public void setDefaultLocale(String locale) { mDefaultLocale = locale; }
  
  public String getDefaultLocale() { return mDefaultLocale; }
  
  public void setDynamicVdfUpdate(boolean update) { mDynamicVdfUpdate = update; }
  
  public boolean getDynamicVdfUpdate() { return mDynamicVdfUpdate; }
  
  public void setStripDomain(boolean stripDomain) { mStripDomain = stripDomain; }
  
  public boolean getStripDomain() { return mStripDomain; }
  
  /**
   * The stored int is returned as given; no unit conversion happens in the bean.
   */
  public void setNewCache(int cache) { mNewCache = cache; }
  
  public int getNewCache() { return mNewCache; }
  
  public void setMyHomePageIncrement(int inc) { mMyHomePageIncrement = inc; }
  
  public int getMyHomePageIncrement() { return mMyHomePageIncrement; }
  
  public void setClipboardQueueSize(int size) { mClipboardQueueSize = size; }
  
  public int getClipboardQueueSize() { return mClipboardQueueSize; }
  
  public void setHistoryQueueSize(int size) { mHistoryQueueSize = size; }
  
  public int getHistoryQueueSize() { return mHistoryQueueSize; }
  
  public void setUserMsgQueueSize(int size) { mUserMsgQueueSize = size; }
  
  public int getUserMsgQueueSize() { return mUserMsgQueueSize; }
  
  public void setSystemMode(int mode) { mSystemMode = mode; }
  
  public int getSystemMode() { return mSystemMode; }
  
  public void setUseExternalServer(boolean useExternal) { mUseExternalServer = useExternal; }
  
  public boolean getUseExternalServer() { return mUseExternalServer; }
  
  public void setTempDirectory(String tmpDir) { mTempDir = tmpDir; }
  
  public String getTempDirectory() { return mTempDir; }
  
  /**
   * Stored as a string, so any size syntax is passed through unchanged to whoever reads it.
   */
  public void setErrorLogMaxSize(String maxSize) { mErrorLogMaxSize = maxSize; }
  
  public String getErrorLogMaxSize() { return mErrorLogMaxSize; }
  
  public void setAccessLogMaxSize(String maxSize) { mAccessLogMaxSize = maxSize; }
  
  public String getAccessLogMaxSize() { return mAccessLogMaxSize; }
  
  public void setEnableLog(boolean log) { mEnableLog = log; }
  
  public boolean getEnableLog() { return mEnableLog; }
  
  public void setEnableRemoteUser(boolean enable) { mEnableRemoteUser = enable; }
  
  public boolean getEnableRemoteUser() { return mEnableRemoteUser; }
  
  public void setEnableBasicAuth(boolean enable) { mEnableBasicAuth = enable; }
  
  public boolean getEnableBasicAuth() { return mEnableBasicAuth; }
  
  public void setEnableHTMLView(boolean htmlView) { mEnableHTMLView = htmlView; }
  
  public boolean getEnableHTMLView() { return mEnableHTMLView; }
  
  public void setFileEscapeCharacters(String chars) { mFileEscapeChars = chars; }
  
  public String getFileEscapeCharacters() { return mFileEscapeChars; }
  
  /**
   * getImageURL reads this value on every call, so a change here alters every image URL produced
   * afterwards.
   */
  public void setDocumentBase(String base) { mDocumentBase = base; }
  
  public String getDocumentBase() { return mDocumentBase; }
  
  public void setErrorLog(String errorLog) { mErrorLog = errorLog; }
  
  public String getErrorLog() { return mErrorLog; }
  
  public void setAccessLog(String accessLog) { mAccessLog = accessLog; }
  
  public String getAccessLog() { return mAccessLog; }
  
  public void setRegistryAccess(String registryAccess) { mRegistryAccess = registryAccess; }
  
  public String getRegistryAccess() { return mRegistryAccess; }
  
  public void setEnableRouting(boolean enableRouting) { mEnableRouting = enableRouting; }
  
  public boolean getEnableRouting() { return mEnableRouting; }
  
  /**
   * SMB and FTP flags are set independently; getEnableScanning reports true if either one is set.
   */
  public void setEnableSmbScanning(boolean enableScanning) { mEnableSmbScanning = enableScanning; }
  
  public void setEnableFtpScanning(boolean enableScanning) { mEnableFtpScanning = enableScanning; }
  
  /**
   * True when SMB or FTP scanning, or both, are enabled.
   */
  public boolean getEnableScanning() { return ((getEnableSmbScanning()) || (getEnableFtpScanning())); }
  
  public boolean getEnableSmbScanning() { return mEnableSmbScanning; }
  
  public boolean getEnableFtpScanning() { return mEnableFtpScanning; }
  
  /**
   * Also read by getImageURL as the host part of the URL.
   */
  public String getHostname() { return mHostName; }
  
  public void setHostname(String hostname) { mHostName = hostname; }
  
  public void setSiteName(String name) { mSiteName = name; }
  
  public String getSiteName() { return mSiteName; }
  
  public void setSiteStyle(String siteStyle) { sSiteStyle = siteStyle; }
  
  public String getSiteStyle() { return sSiteStyle; }
  
  public void setLoggingLevel(String level) { mLoggingLevel = level; }
  
  public String getLoggingLevel() { return mLoggingLevel; }
  
  public void setInstalledLanguages(String installedLanguages) {
    mInstalledLanguages = installedLanguages;
  }
  
  public String getInstalledLanguages() { return mInstalledLanguages; }
  
  /**
   * Stores the caller's map reference, so later setEnableLanguage calls add entries to that same
   * map and the caller sees them.
   */
  public void setEnableLanguages(HashMap map) {  mEnableLanguages = map; }
  
  public HashMap getEnableLanguages() { return mEnableLanguages; }
  
  /**
   * Creates the map on first use so that no setter call beforehand is needed; a repeated language
   * key overwrites its earlier entry.
   */
  public void setEnableLanguage(String language, boolean enable) {
    if (mEnableLanguages == null) {
      mEnableLanguages = new HashMap();
    }
    mEnableLanguages.put(language, Boolean.toString(enable));
  }
  
  /**
   * Defaults to true for any language with no entry. For example, after setEnableLanguage("fr",
   * false) the map holds "fr" to "false", so this returns false for "fr" but true for "de".
   */
  public boolean getEnableLanguage(String language) {
    if (mEnableLanguages != null) {
      // A map passed to setEnableLanguages must hold String values here, or this cast throws
      // ClassCastException.
      String data = (String)mEnableLanguages.get(language);
      if ( data != null ) {
        // Boolean.valueOf yields true only for "true" in any letter case; any other string, such
        // as "yes", gives false.
        return Boolean.valueOf( data ).booleanValue();
      }
      // Key absent: the language counts as enabled.
      return true;
    }
    // No map yet: every language counts as enabled.
    return true;
  }
  
  /**
   * Stores the reference as given, so later setVersionLanguage calls write into the caller's map.
   */
  public void setVersionLanguages(HashMap map) {
    mVersionLanguages = map;
  }
  
  public HashMap getVersionLanguages() {  return mVersionLanguages; }
  
  /**
   * Creates the map on first use; a second call for the same language replaces its version.
   */
  public void setVersionLanguage(String language, String version) {
    if ( mVersionLanguages == null ) {
      mVersionLanguages = new HashMap();
    }
    mVersionLanguages.put(language, version);
  }
  
  /**
   * Returns null both when no map exists and when the language has no entry, so callers cannot
   * tell the two apart.
   */
  public String getVersionLanguage(String language)  {
    if ( mVersionLanguages != null ) {
      return (String)mVersionLanguages.get(language);
    }
    return null;
  }
  
  public void setDateFormatLocales(HashMap map) { mDateFormatLocales = map; }
  
  public HashMap getDateFormatLocales() { return mDateFormatLocales; }
  
  /**
   * Creates the map on first use, then maps the locale to its date-format locale, overwriting any
   * earlier entry.
   */
  public void setDateFormatLocale(String locale, String format_locale) {
    if ( mDateFormatLocales == null ) {
      mDateFormatLocales = new HashMap();
    }
    mDateFormatLocales.put(locale, format_locale);
  }
  
  /**
   * Null results mean either no map yet or no entry for this locale.
   */
  public String getDateFormatLocale(String locale) {
    if ( mDateFormatLocales != null ) {
      return (String)mDateFormatLocales.get(locale);
    }
    return null;
  }
  
  /**
   * getImageURL places this value before "://", so it should hold only the scheme name.
   */
  public void setProtocol(String protocol) { mProtocol = protocol; }
  
  public String getProtocol() { return mProtocol; }
  
  /**
   * getImageURL always writes the port out, even when it is left at its initial 8080.
   */
  public void setHttpPort(int port) { mHttpPort = port; }
  
  public int getHttpPort() { return mHttpPort; }

  public boolean getHttpsAllowInsecureCookies() {
    return mHttpsAllowInsecureCookies;
  }

  public void setHttpsAllowInsecureCookies(boolean value) {
    mHttpsAllowInsecureCookies = value;
  }
  
  public void setParseIllegalCharacters(boolean update) {
    mParseIllegalCharacters = update;
  }
  
  public boolean getParseIllegalCharacters() { return mParseIllegalCharacters; }
  
  /**
   * Both rolling indexes start at 0 and are stored as given.
   */
  public void setAccessLogRollingIndex(int index) { mAccessLogRollingIndex = index; }
  
  public int getAccessLogRollingIndex() { return mAccessLogRollingIndex; }
  
  public void setErrorLogRollingIndex(int index) { mErrorLogRollingIndex = index; }
  
  public int getErrorLogRollingIndex() { return mErrorLogRollingIndex; }
  
  public void setTrashcanPageSize(int size) { mTrashcanPageSize = size; }
  
  public int getTrashcanPageSize() { return mTrashcanPageSize; }
  
  public void setEnableTrashcanPaging(boolean paging) { mEnableTrashcanPaging = paging; }
  
  public boolean getEnableTrashcanPaging() { return mEnableTrashcanPaging; }
  
  public void setEnablePersonalCollection(boolean enable) {
    mEnablePersonalCollection = enable;
  }
  
  public boolean getEnablePersonalCollection() { return mEnablePersonalCollection; }
  
  public void setListOrphansPageSize(int size) { mListOrphansPageSize = size; }
  
  public int getListOrphansPageSize() { return mListOrphansPageSize; }
  
  public void setEnableListOrphansPaging(boolean paging) { mEnableListOrphansPaging = paging; }
  
  public boolean getEnableListOrphansPaging() {  return mEnableListOrphansPaging; }
  
  public void setLoggingLayout(String layout) { mLoggingLayout = layout; }
  
  public String getLoggingLayout() { return mLoggingLayout; }
  
  /**
   * Starts at 75 and accepts any int.
   */
  public void setLocationTitleLength(int size) { mLocationTitleLength = size; }
  
  public int getLocationTitleLength() { return mLocationTitleLength; }
  
  public void setCompanyName(String name) { mCompanyName = name; }
  
  public String getCompanyName() { return mCompanyName; }
  
  public void setCompanyLogoFileName(String logoFileName) { mCompanyLogoFileName = logoFileName; }
  
  public String getCompanyLogoFileName() { return mCompanyLogoFileName; }
  
  public void setCompanyLogoWidth(int width) { mCompanyLogoWidth = width; }
  
  public int getCompanyLogoWidth() { return mCompanyLogoWidth; }
  
  public void setCompanyLogoHeight(int height) { mCompanyLogoHeight = height; }
  
  public int getCompanyLogoHeight() { return mCompanyLogoHeight; }
  
  public String getServerName() { return mServerName; }
  
  public void setServerName(String serverName) { mServerName = serverName; }
  
  /**
   * Distinct from setAdminMessage: this writes mHomePageMessage, and the admin text stays in
   * mAdminMessage.
   */
  public void setHomePageWelcomeMessage(String message) {
    mHomePageMessage = message;
  }
  
  public String getHomePageWelcomeMessage() { return mHomePageMessage; }
  
  public void setEnableSecurityIcon(boolean securityIcon) {
    mEnableSecurityIcon = securityIcon;
  }
  
  public boolean getEnableSecurityIcon() { return mEnableSecurityIcon; }
  
  /**
   * Independent of the home-page image fields; this sets mHomePage only.
   */
  public void setHomePage(String homePage) { mHomePage = homePage; }
  
  public String getHomePage() { return mHomePage; }
  
  public void setEnableMultipleGroupManagers(boolean multipleGroupManagers) {
    mEnableMultipleGroupManagers = multipleGroupManagers;
  }
  
  public boolean getEnableMultipleGroupManagers() {
    return mEnableMultipleGroupManagers;
  }
  
  public void setEnableLongNameForShortName(boolean enableLongNameForShortName) {
    mEnableLongNameForShortName = enableLongNameForShortName;
  }
  
  public boolean getEnableLongNameForShortName() {
    return mEnableLongNameForShortName;
  }
  
  public void setEnableGetsClean(boolean v) {
    mEnableGetsClean = v;
  }
  
  public boolean getEnableGetsClean() {
    return mEnableGetsClean;
  }
  
  public void setEnableTranToken(boolean enable) {
    mEnableTranToken = enable;
  }
  
  public boolean getEnableTranToken() {
    return mEnableTranToken;
  }
  
  public void setEnableImageStore(boolean enable) {
    mEnableImageStore = enable;
  }
  
  public boolean getEnableImageStore() {
    return mEnableImageStore;
  }

  /**
   * Starts null like the other string settings with no default.
   */
  public void setDefaultThemeName(String theme) { mDefaultThemeName = theme; }
  public String getDefaultThemeName() { return mDefaultThemeName; }
  
}
