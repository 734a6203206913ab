package com.cymelia.docushare.amber.pages.admin.services.monitor;

/**
 * Form bean for the monitor service page, built and filled by MonitorServicePage and passed to
 * generateXML.
 */
public class MonitorServiceBean {

    private String mLoggingLevel;

    private String mLoggingMaxFileSize;

    /**
     * Defaults to 0 until set, and the page's backup index choices also start at 0.
     */
    private int mLoggingMaxBackupIndex;

    /**  
	 * Retrieves the MonitorLogging level. 
	 * @return Returns a String. 
	 */
    public String getLoggingLevel() {
        return mLoggingLevel;
    }

    /**  
	 * Sets the MonitorLogging level. 
	 * @param dspLoggingLevel The level to set 
	 */
    public void setLoggingLevel(String dspLoggingLevel) {
        // Stores the level text as given; the page passes either the raw request value or the
        // config level's toString().
        mLoggingLevel = dspLoggingLevel;
    }

    /**
     * Retrieves the LoggingMaxFileSize.
     * 
     * @return Returns a String.
     */
    public String getLoggingMaxFileSize() {
        return mLoggingMaxFileSize;
    }

    /**
     * Sets the File Size setting.
     * 
     * @param dspLoggingMaxFileSize
     *            The maximum file size to set
     */
    public void setLoggingMaxFileSize(String dspLoggingMaxFileSize) {
        // Kept as text such as "500KB" or "3MB", matching the page's choice list.
        mLoggingMaxFileSize = dspLoggingMaxFileSize;
    }

    /**
     * Retrieves the LoggingMaxBackupIndex.
     * 
     * @return Returns an int.
     */
    public int getLoggingMaxBackupIndex() {
        return mLoggingMaxBackupIndex;
    }

    /**
     * Sets the BackupIndex setting.
     * 
     * @param dspLoggingMaxBackupIndex
     *            The backup index to set
     */
    public void setLoggingMaxBackupIndex(int dspLoggingMaxBackupIndex) {
        mLoggingMaxBackupIndex = dspLoggingMaxBackupIndex;
    }

}
