package com.cymelia.docushare.amber.pages.admin.server;

/**
 * Bean holding the site parameter settings.
 */
public class SiteParametersBean {
    /**
     * Boolean fields left uninitialised start as false, so every feature flag in this bean is off
     * until its setter is called.
     */
    private boolean mEnableWYSIWYG;
    private boolean mEnableImageInHomePage;
    /**
     * String settings start as null, not empty; readers must handle null until a value is set.
     */
    private String mHomePageImageURL = null;
    private String mBGColor = null;
    private String mDefaultBG = null;
    /**
     * Starts at 5 when the setter is never called; the setter stores any int unchecked, including
     * zero or negatives.
     */
    private int mNewCache = 5;
    private boolean mEnableRemoteUser;
    private boolean mEnableHTMLView;
    private boolean mEnableThumbnail;
    private boolean mEnableRouting;
    private boolean mEnableAbstract;
    private String mMailDelimiter = null;
    private boolean mEnableSmbScanning;
    private boolean mEnableFtpScanning;
    private boolean mDynamicVDF;
    private boolean mStripDomain;
    private boolean mEnablePersonalCollection;
    private boolean mEnableContentEncryption;
    private boolean mEnableSecurityIcon;
    private String mHomePage = null;
    private boolean mEnableMultipleGroupManagers;
    private boolean mEnableLongNameForShortName;
    private boolean mEnableGetsClean;
    /**
     * Held as a String, not a number, so no parsing or validation happens here; a non-numeric or
     * null value is stored as given.
     */
    private String mIdleMinutes = null;
    private boolean mCheckACLOnAbstract;
    private boolean mShowACLOnManageAccess;
    private boolean mDisplayContentMap;
    private boolean mEnablePersonalTrashcan;
    private boolean mDisplayShowAll;
    /**
     * Starts at 200 when the setter is never called; the setter does no range check, so zero or
     * negative values pass through.
     */
    private int mDragAndDropFileLimit = 200;
    private boolean mEnableCheckoutOfficeIntegration;
    private boolean mEnableTitleViewOfficeIntegration;

    /*
      Get and Set methods
    */
    /**
     * Set enable wysiwyg feature
     * @param enable boolean enabling wysiwyg editor
     */
    public void setEnableWYSIWYG(boolean enable) {
        mEnableWYSIWYG = enable;
    }

    /**
     * Get wysiwyg feature
     * @return boolean enabling wysiwyg editor
     */
    public boolean getEnableWYSIWYG() {
         return mEnableWYSIWYG;
    }

     /**
      * Only stores the flag; setHomePageImageURL is independent and is not cleared when this is
      * false.
      */
     public void setEnableImageInHomePage(boolean enable) {
        mEnableImageInHomePage = enable;
    }

    public boolean getEnableImageInHomePage() {
         return mEnableImageInHomePage;
    }

    public void setHomePageImageURL(String homePageUrl) {
        mHomePageImageURL = homePageUrl;
    }
    public String getHomePageImageURL() {
        return mHomePageImageURL;
    }

    /**
     * Set default BG color
     * @param bgColor BG color
     */
    public void setDefaultBGColor(String bgColor) {
         // Writes mBGColor; mDefaultBG is a separate field set through setDefaultBackground, and
         // the two are never synchronised.
         mBGColor = bgColor;
    }

    /**
     * Return default BG color
     * @return BG color
     */
    public String getDefaultBGColor() {
        return mBGColor;
    }

    /**
     * Independent of setDefaultBGColor; changing one leaves the other unchanged.
     */
    public void setDefaultBackground(String defaultBG) {
        mDefaultBG = defaultBG;
    }

    public String getDefaultBackground() {
        return mDefaultBG;
    }

    public void setNewCache(int cache) {
        mNewCache = cache;
    }

    public int getNewCache() {
        return mNewCache;
    }

    /**
     * Set enable remote user feature
     * @param enable boolean enabling remote user
     */
    public void setEnableRemoteUser(boolean enable) {
        mEnableRemoteUser = enable;
    }

    /**
     * Get Remote user feature
     * @return boolean enabling remote user
     */
    public boolean getEnableRemoteUser() {
         return mEnableRemoteUser;
    }

    public void setEnableHTMLView(boolean htmlView) {
        mEnableHTMLView = htmlView;
    }

    public boolean getEnableHTMLView() {
        return mEnableHTMLView;
    }

    public void setEnableThumbnail(boolean enableThumbnail) {
        mEnableThumbnail = enableThumbnail;
    }

    public boolean getEnableThumbnail() {
        return (mEnableThumbnail);
    }

    /**
     * Set enable routing feature
     * @param enableRouting boolean enabling routing
     */
    public void setEnableRouting(boolean enableRouting) {
        mEnableRouting = enableRouting;
    }

    /**
     * Get routing feature
     * @return boolean enabling routing
     */
    public boolean getEnableRouting() {
        return (mEnableRouting);
    }

    /**
     * Set the mail list delimiter
     * @param mailDelimiter the mail list delimiter
     */
    public void setMailListDelimiter(String mailDelimiter) {
        // Stored as given; null or an empty delimiter is not rejected here.
        mMailDelimiter = mailDelimiter;
    }


    /**
     * Return the mail list delimiter
     * @return the mail list delimiter
     */
    public String getMailListDelimiter() {
        return mMailDelimiter;
    }

    /**
     * Set enable scanning feature for SMB protocol
     * @param enableScanning boolean enabling scanning
     */
    public void setEnableSmbScanning(boolean enableScanning) {
        // SMB and FTP scanning are separate flags; enabling one does not affect the other.
        mEnableSmbScanning = enableScanning;
    }

    /**
     * Set enable scanning feature for FTP protocol
     * @param enableScanning boolean enabling scanning
     */
    public void setEnableFtpScanning(boolean enableScanning) {
        mEnableFtpScanning = enableScanning;
    }

    /**
     * Get scanning feature for SMB protocol
     * @return boolean enabling scanning
     */
    public boolean getEnableSmbScanning() {
        return (mEnableSmbScanning);
    }

    /**
     * Get scanning feature for FTP protocol
     * @return boolean enabling scanning
     */
    public boolean getEnableFtpScanning() {
        return (mEnableFtpScanning);
    }

    /**
    * Set enable dynamic Virtual Destination Folder.
     * @param dynamicVDF boolean enabling Dynamic VDF
    */
    public void setEnableDynamicVDF(boolean dynamicVDF) {
        mDynamicVDF = dynamicVDF;
    }

    /**
     * Return dynamic Virtual Destination Folder.
     * @return boolean enabling Dynamic VDF
     */
    public boolean getEnableDynamicVDF() {
        return (mDynamicVDF);
    }

    /**
     * Set enable strip domain from Username.
     * @param stripDomain boolean strip Domain from Username
     */
    public void setStripDomain(boolean stripDomain) {
        mStripDomain = stripDomain;
    }

    /**
     * Return strip domain from Username.
     * @return boolean enabling strip domain from Username
     */
    public boolean getStripDomain() {
        return (mStripDomain);
    }

     /**
     * Return if the personal collection is enabled.
     * @return mEnablePersonalCollection boolean enabling personal Collection
     */
    public boolean getEnablePersonalCollection() {
        return mEnablePersonalCollection;
    }

    /**
     * Disable or enable personal Collection.
     * @param enable boolean enabling personal Collection
     */
    public void setEnablePersonalCollection(boolean enable) {
        mEnablePersonalCollection = enable;
    }

    /**
     * Set Content Encryption.
     * @param contentEncryption boolean enabling Custom Content Encryption
     */
    public void setEnableContentEncryption(boolean contentEncryption) {
        mEnableContentEncryption = contentEncryption;
    }

    /**
     * Return Content Encryption.
     * @return boolean enabling Custom Content Encryption
     */
    public boolean getEnableContentEncryption() {
        return (mEnableContentEncryption);
    }

    /**
     * Stored as given with no check that the value is a valid page; it starts as null.
     */
    public void setHomePage(String homePage) {
        mHomePage = homePage;
    }

    public String getHomePage() {
        return mHomePage;
    }

    /**
     * set enable multiple group managers
     * @param enableMultipleGroupManagers boolean enabling multiple group managers
     */
    public void setEnableMultipleGroupManagers(boolean enableMultipleGroupManagers) {
        mEnableMultipleGroupManagers = enableMultipleGroupManagers;
    }
    public boolean getEnableMultipleGroupManagers() {
        return mEnableMultipleGroupManagers;
    }
    /**
     *
     * Convert Short name to long name
     */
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

    /**
     * Return expiration for idle (text) session
     * @return the timeout in minutes
     */
    public String getIdleMinutes() {
        return mIdleMinutes;
    }

    /**
     * Accepts any string, including null, with no conversion to minutes.
     */
    public void setIdleMinutes(String count) {
        mIdleMinutes = count;
    }

    public boolean getDisplayContentMap() {
        return mDisplayContentMap;
    }

    /**
     * enable or disable content map.
     * @param displayContentMap boolean true or false
     */
    public void setDisplayContentMap(boolean displayContentMap) {
        mDisplayContentMap = displayContentMap;
    }

    /**
     * enable or disable a personal trashcan
     * @param enablePersonalTrashcan boolean true or false
     */

    public void setEnablePersonalTrashcan(boolean enablePersonalTrashcan) {
        mEnablePersonalTrashcan = enablePersonalTrashcan;
    }

    public boolean getEnablePersonalTrashcan() {
        return mEnablePersonalTrashcan;
    }

    /**
     * enable or disable "Show All" for thumbnails view
     * @param displayShowAll boolean true or false
     */
    public void setDisplayShowAll(boolean displayShowAll) {
        mDisplayShowAll = displayShowAll;
    }

    public boolean getDisplayShowAll() {
        return mDisplayShowAll;
    }

    /**
     * drag and drop file limit
     * @param dragAndDropFileLimit int drag and drop file limit
     */
    public void setDragAndDropFileLimit(int dragAndDropFileLimit) {
        mDragAndDropFileLimit = dragAndDropFileLimit;
    }

    public int getDragAndDropFileLimit() {
        return mDragAndDropFileLimit;
    }

    /**
     * Turn on and off checkout feature with Office Integration
     */
    public void setEnableCheckoutOfficeIntegration(boolean enableCheckoutOfficeIntegration) {
        mEnableCheckoutOfficeIntegration = enableCheckoutOfficeIntegration;
    }

    public boolean getEnableCheckoutOfficeIntegration() {
        return mEnableCheckoutOfficeIntegration;
    }

    /**
     * Turn on and off title view copy and paste feature with Office Integration
     */
    public void setEnableTitleViewOfficeIntegration(boolean enableTitleViewOfficeIntegration) {
        mEnableTitleViewOfficeIntegration = enableTitleViewOfficeIntegration;
    }

    public boolean getEnableTitleViewOfficeIntegration() {
        return mEnableTitleViewOfficeIntegration;
    }
}
