package com.cymelia.docushare.amber.pages.admin.services.logging;

/**
 * Services Debug Bean
 *  
 */
public class ServicesLoggingBean {

    /**
     * Plain holder for the logging settings shown on the services logging admin page; every setter
     * stores its value as given, with no check or conversion.
     */
    private String mAdminLoggingLevel;
    private String mAuthenticationLoggingLevel;
    private String mConversionLoggingLevel;
    private String mDatabaseLoggingLevel;
    private String mDirectoryLoggingLevel;
    private String mMonitorLoggingLevel;
    private String mNotificationLoggingLevel;
	/**
	 * The field name is spelled "Manangement" while its accessors say "Management"; a rename must
	 * keep both accessors pointing at this field.
	 */
	private String mRecordsManangementLoggingLevel;
    private String mScanLoggingLevel;
    private String mSearchLoggingLevel;
    private String mIndexLoggingLevel;
    private String mServerLoggingLevel;
    private String mTomcatLoggingLevel;
    private String mWebdavLoggingLevel;
    private String mSubscriptionLoggingLevel;
	private String mWorkflowLoggingLevel;
    private String mInteractLoggingLevel;
    private String mEmailAgentLoggingLevel;
    /**
     * Kept as a String so a size with a unit suffix can be carried through unchanged.
     */
    private String mLoggingMaxFileSize;
    /**
     * Directory for the log files, held as a plain string with no check that it exists.
     */
    private String mLogDir;
    /**
     * An int, unlike the other settings, so it reads as 0 until a setter runs, while each String
     * field reads as null.
     */
    private int mLoggingMaxBackupIndex;
    private String mArchiveLoggingLevel;

    // debug search index
    private String mNXIndexLoggingLevel;

    // finder logging
    private String mFinderLoggingLevel;

	// background job logging
	private String mBackgroundJobLoggingLevel;

	// ingester logging
	private String mIngesterLoggingLevel;


    /**
     * Retrieves the AdminLogging level.
     * 
     * @return Returns a String.
     */
    public String getAdminLoggingLevel() {
        // Returns null when the level was never set; callers must allow for that.
        return mAdminLoggingLevel;
    }

    /**
     * Sets the AdminLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setAdminLoggingLevel(String level) {
        mAdminLoggingLevel = level;
    }
    
    /**
     * Retrieves the AuthenticationLogging level.
     * 
     * @return Returns a String.
     */
    public String getAuthenticationLoggingLevel() {
        return mAuthenticationLoggingLevel;
    }

    /**
     * Sets the AuthenticationLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setAuthenticationLoggingLevel(String level) {
        mAuthenticationLoggingLevel = level;
    }
    
    /**
     * Retrieves the ConversionLogging level.
     * 
     * @return Returns a String.
     */
    public String getConversionLoggingLevel() {
        return mConversionLoggingLevel;
    }

    /**
     * Sets the ConversionLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setConversionLoggingLevel(String level) {
        mConversionLoggingLevel = level;
    }
    
    /**
     * Retrieves the DatabaseLogging level.
     * 
     * @return Returns a String.
     */
    public String getDatabaseLoggingLevel() {
        return mDatabaseLoggingLevel;
    }

    /**
     * Sets the DatabaseLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setDatabaseLoggingLevel(String level) {
        mDatabaseLoggingLevel = level;
    }
    
    /**
     * Retrieves the DirectoryLogging level.
     * 
     * @return Returns a String.
     */
    public String getDirectoryLoggingLevel() {
        return mDirectoryLoggingLevel;
    }

    /**
     * Sets the DirectoryLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setDirectoryLoggingLevel(String level) {
        mDirectoryLoggingLevel = level;
    }
    /**
     * Retrieves the MonitorLogging level.
     * 
     * @return Returns a String.
     */
    public String getMonitorLoggingLevel() {
        return mMonitorLoggingLevel;
    }

    /**
     * Sets the MonitorLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setMonitorLoggingLevel(String level) {
        mMonitorLoggingLevel = level;
    }

    /**
     * Sets the RecordsManagement Level
     * 
     * @param level
     *            The level to set
     */
    public void setRecordsManagementLoggingLevel(String level) {
        // Writes the field spelled "Manangement", the same one the getter below reads.
        mRecordsManangementLoggingLevel = level;
    }

    /**
     * Gets the RecordsManagement level
     * 
     * @return Returns a String.
     */
    public String getRecordsManagementLoggingLevel() {
        return mRecordsManangementLoggingLevel;
    }

    /**
     * Retrieves the ScanLogging level.
     * 
     * @return Returns a String.
     */
    public String getScanLoggingLevel() {
        return mScanLoggingLevel;
    }

    /**
     * Sets the ScanLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setScanLoggingLevel(String level) {
        mScanLoggingLevel = level;
    }
    
    /**
     * Retrieves the SearchLogging level.
     * 
     * @return Returns a String.
     */
    public String getSearchLoggingLevel() {
        return mSearchLoggingLevel;
    }

    /**
     * Sets the SearchLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setSearchLoggingLevel(String level) {
        mSearchLoggingLevel = level;
    }
    
    /**
     * Retrieves the IndexLogging level.
     * 
     * @return Returns a String.
     */
    public String getIndexLoggingLevel() {
        return mIndexLoggingLevel;
    }

    /**
     * Sets the IndexLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setIndexLoggingLevel(String level) {
        mIndexLoggingLevel = level;
    }
    
    /**
     * Retrieves the ServerLogging level.
     * 
     * @return Returns a String.
     */
    public String getServerLoggingLevel() {
        return mServerLoggingLevel;
    }

    /**
     * Sets the ServerLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setServerLoggingLevel(String level) {
        mServerLoggingLevel = level;
    }
    
    /**
     * Retrieves the SubscriptionLogging level.
     * 
     * @return Returns a String.
     */
    public String getSubscriptionLoggingLevel() {
            // Returns null until setSubscriptionLoggingLevel has been called.
            return mSubscriptionLoggingLevel;
    }

    /**
     * Sets the SubscriptionLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setSubscriptionLoggingLevel(String level) {
            mSubscriptionLoggingLevel = level;
    }
    
    /**
     * Retrieves the TomcatLogging level.
     * 
     * @return Returns a String.
     */
    public String getTomcatLoggingLevel() {
        return mTomcatLoggingLevel;
    }

    /**
     * Sets the TomcatLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setTomcatLoggingLevel(String level) {
        mTomcatLoggingLevel = level;
    }
    
    /**
     * Retrieves the WebdavLogging level.
     * 
     * @return Returns a String.
     */
    public String getWebdavLoggingLevel() {
        return mWebdavLoggingLevel;
    }

    /**
     * Sets the WebdavLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setWebdavLoggingLevel(String level) {
        mWebdavLoggingLevel = level;
    }
    
    /**
     * Retrieves the WorkflowLogging level.
     * 
     * @return Returns a String.
     */
    public String getWorkflowLoggingLevel() {
        return mWorkflowLoggingLevel;
    }

    /**
     * Sets the WorkflowLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setWorkflowLoggingLevel(String level) {
        mWorkflowLoggingLevel = level;
    }
    
    /**
     * Retrieves the InteractLogging level.
     * 
     * @return Returns a String.
     */
    public String getInteractLoggingLevel() {
        return mInteractLoggingLevel;
    }

    /**
     * Sets the InteractLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setInteractLoggingLevel(String level) {
        mInteractLoggingLevel = level;
    }

	/**
	 * Retrieves the EmailAgentLogging level.
     * 
     * @return Returns a String.
     */
    public String getEmailAgentLoggingLevel() {
        return mEmailAgentLoggingLevel;
    }

    /**
     * Sets the EmailAgentLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setEmailAgentLoggingLevel(String level) {
        mEmailAgentLoggingLevel = level;
    }

    /**
     * Retrieves the ArchiveLogging level.
     * 
     * @return Returns a String.
     */
    public String getArchiveLoggingLevel() {
        return mArchiveLoggingLevel;
    }

    /**
     * Sets the ArchiveLogging level.
     * 
     * @param logLevel
     *            The level to set
     */
    public void setArchiveLoggingLevel(String logLevel) {
        // Stores the value unchecked; any string, null included, is accepted.
        mArchiveLoggingLevel = logLevel;
    }

    /**
     * Retrieves the LoggingMaxFileSize.
     * 
     * @return Returns a String.
     */
    public String getLoggingMaxFileSize() {
        // Returns the size text as it was stored, with no parsing.
        return mLoggingMaxFileSize;
    }

    /**
     * Sets the File Size setting.
     * 
     * @param dspLoggingMaxFileSize
     *            The maximum file size to set
     */
    public void setLoggingMaxFileSize(String dspLoggingMaxFileSize) {
        // The value is not parsed here, so a malformed size passes through to whoever reads it.
        mLoggingMaxFileSize = dspLoggingMaxFileSize;
    }

    /**
     * Retrieves the LoggingMaxBackupIndex.
     * 
     * @return Returns an int.
     */
    public int getLoggingMaxBackupIndex() {
        // Reads 0 if never set, which cannot be told apart from a real setting of 0.
        return mLoggingMaxBackupIndex;
    }

    /**
     * Sets the BackupIndex setting.
     * 
     * @param dspLoggingMaxBackupIndex
     *            The backup index to set
     */
    public void setLoggingMaxBackupIndex(int dspLoggingMaxBackupIndex) {
        // Negative values are not rejected.
        mLoggingMaxBackupIndex = dspLoggingMaxBackupIndex;
    }

    /**
     * Retrieve the NXIndexLogging level.
     * 
     * @return Return a String
     */
    public String getNXIndexLoggingLevel() {
        // Level for the search index debug logging, kept apart from the IndexLogging level.
        return mNXIndexLoggingLevel;
    }

    /**
     * Set the NXIndexLogging level.
     * 
     * @param nxLevel
     *            The level to set
     */
    public void setNXIndexLoggingLevel(String nxLevel) {
        mNXIndexLoggingLevel = nxLevel;
    }

    /**
     * Retrieves the FinderLogging level.
     * 
     * @return Returns a String.
     */
    public String getFinderLoggingLevel() {
        return mFinderLoggingLevel;
    }

    /**
     * Sets the FinderLogging level.
     * 
     * @param level
     *            The level to set
     */
    public void setFinderLoggingLevel(String level) {
        mFinderLoggingLevel = level;
    }

	/**
	 * Retrieves the BackgroundJobLogging level.
	 * 
	 * @return Returns a String representing a DSPriority, like DEBUG
 	 */
	public String getBackgroundJobLoggingLevel() {
	    // Holds the level's text form, not a DSPriority object.
	    return mBackgroundJobLoggingLevel;
	}
	
	/**
	 * Sets the BackgroundJobLogging level.
	 * 
	 * @param level
	 * 			  	The level to set
	 * 
	 */
	public void setBackgroundJobLoggingLevel( String level ) {
		mBackgroundJobLoggingLevel = level;
	}

 	/**
	 * Retrieves the IngesterLogging level.
	 * 
	 * @return Returns a String.
	 */
	public String getIngesterLoggingLevel() {
		return mIngesterLoggingLevel;
	}
	
	/**
	 * Sets the IngesterLogging level.
	 * 
	 * @param level
	 * 			  	The level to set
	 */
	public void setIngesterLoggingLevel( String level ) {
		mIngesterLoggingLevel = level;
	}
	
	/**
     * Retrieves log dir.
     * 
     * @return Returns a String.
     */
    public String getLogDir() {
        // Returns null until a directory has been set.
        return mLogDir;
    }

    /**
     * Sets log dir.
     * 
     * @param logDir
     *            The log directory to set
     */
    public void setLogDir( String logDir ) {
        mLogDir = logDir;
    }

}
