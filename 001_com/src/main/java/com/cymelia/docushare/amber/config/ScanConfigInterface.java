package com.cymelia.docushare.amber.config;

import java.io.Serializable;

/**
 * ScanConfigInterface.java
 *
 */

public interface ScanConfigInterface extends Serializable {
 
    /**
     * Load the configuration properties
     */  
    public void loadProperties();

    /**
     *  Get the temp directory
     *
     * @return a <code>String</code> value
     */
    public String getTempDir();

    /**
     *  Set temp directory
     *
     * @param tempDir a <code>String</code> value
     */
    public void setTempDir(String tempDir);

    /**
     *  Gets DocuShare Server name (ex: localhost:8080 or http://localhost:8080)
     *
     * @return a <code>String</code> value
     */
    public String getDSServer();

    /**
     * set DocuShare Server Name
     *
     * @param dsServer a <code>String</code> value
     */
    public void setDSServer(String dsServer);

    /**
     * Get collection name
     *
     * @return a <code>String</code> value
     */
    public String getCollName();

    /**
     * Set collection name
     *
     * @param collName a <code>String</code> value
     */
    public void setCollName(String collName);

    /**
     *
     * Get title root.
     *
     * @return a <code>String</code> value
     */
    public String getTitleRoot();

    /**
     * Set title root
     *
     * @param titleRoot a <code>String</code> value
     */
    public void setTitleRoot(String titleRoot);

    /**
     * Get default passcode for the scanned files
     *
     * @return a <code>String</code> value
     */
    public String getDefaultPasscode();

    /**
     * Set default passcode
     *
     * @param defaultPasscode a <code>String</code> value
     */
    public void setDefaultPasscode(String defaultPasscode);

    /**
     * Whether scanned files are readable by the user; the interface fixes only the flag, not how
     * it is applied.
     */
    public boolean getUserReadScans();

    public void setUserReadScans(boolean userReadScans);

    public boolean getUserReadCollection();

    public void setUserReadCollection(boolean userReadCollection);

    public boolean getJobSpecEnabled();

    public void setJobSpecEnabled(boolean jobSpecEnabled);

    public boolean getDatFileEnabled();

    public void setDatFileEnabled(boolean datFileEnabled);

    /**
     * File expiry as a plain int; the unit and the meaning of zero or negative values are left to
     * implementations.
     */
    public int getFileExpire();

    public void setFileExpire(int fileExpire);

    public boolean getRotateImageBuffer();

    public void setRotateImageBuffer(boolean rotateImageBuffer);

    public String getWatcherLoglevel();

    public void setWatcherLoglevel(String watcherLoglevel);
    
    /**
     * Sleep interval of the folder watcher, in minutes as the name states; no range is enforced
     * here.
     */
    public int getWatcherSleepminute();

    public void setWatcherSleepminute(int watcherSleepminute);
    
    public String getWatcherWatchedfolder();

    public void setWatcherWatchedfolder(String watcherWatchedfolder);
    
    public String getHttpScanBaseDir();
    
    public void setHttpScanBaseDir(String httpScanBaseDir);
    
    public String getCollHandle();

    public void setCollHandle(String collHandle);
    
    public String getWatcherDomainname();

    public void setWatcherDomainname(String watcherDomainname);
    
    public String getWatcherDomainuser();

    public void setWatcherDomainuser(String watcherDomainuser);
    
    /**
     * Domain password returned as a plain String, and it is part of the Serializable state of
     * implementations.
     */
    public String getWatcherDomainpassword();

    public void setWatcherDomainpassword(String watcherDomainpassword);
    
    public String getWatcherArchivefolder();

    public void setWatcherArchivefolder(String watcherArchivefolder);
    
    public String getWatcherDsdomain();

    public void setWatcherDsdomain(String watcherDsdomain);
    
    public String getWatcherDsusername();

    public void setWatcherDsusername(String watcherDsusername);
    
    /**
     * Flag named for disabling XST over SMB; callers read it as a boolean only.
     */
    public boolean getSMBDisableXST();
    
    public void setSMBDisableXST(boolean smbDisableXst);
    
    public boolean getEnableTimestamp();
    
    public void setEnableTimestamp(boolean enableTimestamp);
    
    /**
     * Timestamp format string, read together with getEnableTimestamp.
     */
    public String getTimestampFormat();
    
    public void setTimestampFormat(String timestampFormat);
    
    public boolean getEnableJobSequence();

    public void setEnableJobSequence(boolean enableJobSequence);
    
    public boolean getAddXSTAsInstProp();

    public void setAddXSTAsInstProp(boolean addXstAsInstProp);
     
    public boolean getEnableGlyphScan();
    
    public void setEnableGlyphScan(boolean enableGlyphScan);
    
    public String getWatcherDefaultpasscode();

    public void setWatcherDefaultpasscode(String watcherDefaultpasscode);
    
    /**
     * Setter and getter use the set/is pair, so bean introspection sees a boolean property
     * scanWithWatcher.
     */
    public void setScanWithWatcher(boolean newScanWithWatcher);
    
    public boolean isScanWithWatcher();
} // ScanConfigInterface
