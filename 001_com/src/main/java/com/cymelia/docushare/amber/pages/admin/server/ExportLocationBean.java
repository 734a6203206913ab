package com.cymelia.docushare.amber.pages.admin.server;

/**
 * Form-backing bean for an export location. It holds the FTP, SMB and HTTP settings side by side,
 * and each is read or written only through its getter and setter.
 */
public class ExportLocationBean {
 	private String mLocationName = null;
 	private String mFTPSettings = null;
 	private String mFTPHost = null;
 	private String mFTPStartFolder = null;
 	private String mFTPLogin = null;
 	private String mFTPPassword = null;  
 	/**
 	 * The FTP port is kept as a string and defaults to "21", the standard FTP control port. Every
 	 * other string field starts out null.
 	 */
 	private String mFTPPort = String.valueOf(21);	
 	private String mFTPTransferType = null;
 	/**
 	 * mFTPUsePassive has no initializer, so it starts as false.
 	 */
 	private boolean mFTPUsePassive;
 	private String mFTPControlEncoding = null;
 	private String mRenditionSend = null;	
 	private String mRenditionType = null;
 	private String mMultipleFile = null;
 	/**
 	 * Both send types default to 0 until they are set.
 	 */
 	private int mSendFileType = 0;
 	private int mSendBulkType = 0;
 	private String mExportDocumentOptions = null;
 	private boolean mSendMetadata = false;
 	private String mFTPTest;
 	private String mSMBSettings = null;
	private String mSMBHost = null;
	private String mSMBStartFolder = null;
	private String mSMBDomain = null;
	private String mSMBLogin = null;
	private String mSMBPassword = null;
	private String mSMBTest;
	private String mSMBTransferType = null;
	private String mHTTPSettings = null;
	private String mHTTPURL = null;
	private String mHTTPLogin = null;
	private String mHTTPPassword = null;
	private String mHTTPContentHeader = null;
	private String mHTTPTest;
	private String mHTTPTransferType = null;

	public ExportLocationBean() {
	}

	/**
	 * @return Returns the mLocationName.
	 */
	public String getLocationName() {
		return mLocationName;
	}
	/**
	 * @return Returns the mFTPSettings.
	 */
	public String getFTPSettings() {
		return mFTPSettings;
	}
	/**
	 * @return Returns the mFTPHost.
	 */
	public String getFTPHost() {
		return mFTPHost;
	}
	/**
	 * @return Returns the mFTPStartFolder.
	 */
	public String getFTPStartFolder() {
		return mFTPStartFolder;
	}
	/**
	 * @return Returns the mFTPLogin.
	 */
	public String getFTPLogin() {
		return mFTPLogin;
	}
	/**
	 * @return Returns the mFTPPassword.
	 */
	public String getFTPPassword() {
		return mFTPPassword;
	}
    /**
     * @return Returns the mFTPPort.
     */
    public String getFTPPort() {
        return mFTPPort;
    }
	/**
	 * @return Returns the mFTPTransferType.
	 */
	public String getFTPTransferType() {
		return mFTPTransferType;
	}
	/**
	 * @return Returns the mFTPUsePassive.
	 */
	public boolean getFTPUsePassive() {
		return mFTPUsePassive;
	}
	/**
	 * @return Returns the mFTPControlEncoding.
	 */
	public String getFTPControlEncoding() {
		return mFTPControlEncoding;
	}
	/**
	 * @return Returns the mRenditionSend.
	 */
	public String getRenditionSend() {
		return mRenditionSend;
	}
	/**
	 * @return Returns the mRenditionType.
	 */
	public String getRenditionType() {
		return mRenditionType;
	}
	/**
	 * @return Returns the mMultipleFile.
	 */
	public String getMultipleFile() {
		return mMultipleFile;
	}
	/**
	 * @return Returns the mSendFileType.
	 */
	public int getSendFileType() {
		return mSendFileType;
	}
	/**
	 * @return Returns the mSendBulkType.
	 */
	public int getSendBulkType() {
		return mSendBulkType;
	}
	/**
	 * @return Returns the mExportDocumentOptions.
	 */
	public String getExportDocumentOptions() {
		return mExportDocumentOptions;
	}
	/**
	 * @return Returns the mSendMetadata.
	 */
	public boolean getSendMetadata() {
		return mSendMetadata;
	}
	/**
	 * @return Returns the mFTPTest.
	 */
	public String getFTPTest() {
		return mFTPTest;
	}
	/**
	 * @return Returns the mSMBSettings.
	 */
	public String getSMBSettings() {
		return mSMBSettings;
	}
	/**
	 * @return Returns the mSMBHost.
	 */
	public String getSMBHost() {
		return mSMBHost;
	}
	/**
	 * @return Returns the mSMBStartFolder.
	 */
	public String getSMBStartFolder() {
		return mSMBStartFolder;
	}
	/**
	 * @return Returns the mSMBLogin.
	 */
	public String getSMBLogin() {
		return mSMBLogin;
	}
	/**
	 * @return Returns the mSMBPassword.
	 */
	public String getSMBPassword() {
		return mSMBPassword;
	}
	/**
	 * @return Returns the mSMBDomain.
	 */
	public String getSMBDomain() {
		return mSMBDomain;
	}
	/**
	 * @return Returns the mSMBTest.
	 */
	public String getSMBTest() {
		return mSMBTest;
	}
	/**
	 * @return Returns the mHTTPURL.
	 */
	public String getHTTPURL() {
		return mHTTPURL;
	}
	/**
	 * @return Returns the mHTTPLogin.
	 */
	public String getHTTPLogin() {
		return mHTTPLogin;
	}
	/**
	 * @return Returns the mHTTPPassword.
	 */
	public String getHTTPPassword() {
		return mHTTPPassword;
	}
	/**
	 * @return Returns the mHTTPContentHeader.
	 */
	public String getHTTPContentHeader() {
		return mHTTPContentHeader;
	}
	/**
	 * @return Returns the mHTTPTest.
	 */
	public String getHTTPTest() {
		return mHTTPTest;
	}
	/**
	 * @return Returns the mHTTPSettings.
	 */
	public String getHTTPSettings() {
		return mHTTPSettings;
	}
	/**
	 * @return Returns the mSMBTransferType.
	 */
	public String getSMBTransferType() {
		return mSMBTransferType;
	}
	/**
	 * @return Returns the mHTTPTransferType.
	 */
	public String getHTTPTransferType() {
		return mHTTPTransferType;
	}
	/**
	 * @param locationName The mLocationName to set.
	 */
	public void setLocationName(String locationName) {
		mLocationName = locationName;
	}
	/**
	 * @param ftp The mFTPSettings to set.
	 */
	public void setFTPSettings(String ftp) {
		mFTPSettings = ftp;
	}
 	/**
	 * @param ftpHost The mFTPHost to set.
	 */
	public void setFTPHost(String ftpHost) {
		mFTPHost = ftpHost;
	}
	/**
	 * @param folder The mFTPStartFolder to set.
	 */
	public void setFTPStartFolder(String folder) {
		mFTPStartFolder = folder;
	}
	/**
	 * @param login The mFTPLogin to set.
	 */
	public void setFTPLogin(String login) {
		mFTPLogin = login;
	}
	/**
	 * @param pw The mFTPPassword to set.
	 */
	public void setFTPPassword(String pw) {
		mFTPPassword = pw;
	}
    /**
     * @param port The mFTPPort to set.
     */
    public void setFTPPort(String port) {
        this.mFTPPort = port;
    }
	/**
	 * @param type The mFTPTransferType to set.
	 */
	public void setFTPTransferType(String type) {
		mFTPTransferType = type;
	}
	/**
	 * @param passive The mFTPUsePassive to set.
	 */
	public void setFTPUsePassive(boolean passive) {
		mFTPUsePassive = passive;
	}
	/**
	 * @param encoding The mFTPControlEncoding to set.
	 */
	public void setFTPControlEncoding(String encoding) {
		mFTPControlEncoding = encoding;
	}
	/**
	 * @param ren The mRenditionSend to set.
	 */
	public void setRenditionSend(String ren) {
		mRenditionSend = ren;
	}
	/**
	 * @param type The mRenditionType to set.
	 */
	public void setRenditionType(String type) {
		mRenditionType = type;
	}
	/**
	 * @param mf The mMultipleFile to set.
	 */
	public void setMultipleFile(String mf) {
		mMultipleFile = mf;
	}
	/**
	 * @param type The mSendFileType to set.
	 */
	public void setSendFileType(int type) {
		mSendFileType = type;
	}
	/**
	 * @param type The mSendBulkType to set.
	 */
	public void setSendBulkType(int type) {
		mSendBulkType = type;
	}
	/**
	 * @param info The mExportDocumentOptions to set.
	 */
	public void setExportDocumentOptions(String info) {
		mExportDocumentOptions = info;
	}
	/**
	 * @param meta The mSendMetadata to set.
	 */
	public void setSendMetadata(boolean meta) {
		mSendMetadata = meta;
	}
	/**
	 * @param test The mFTPTest to set.
	 */
	public void setFTPTest(String test) {
		mFTPTest = test;
	}
	/**
	 * @param smb The mSMBSettings to set.
	 */
	public void setSMBSettings(String smb) {
		mSMBSettings = smb;
	}
	/**
	 * @param smbHost The mSMBHost to set.
	 */
	public void setSMBHost(String smbHost) {
		mSMBHost = smbHost;
	}
	/**
	 * @param folder The mSMBStartFolder to set.
	 */
	public void setSMBStartFolder(String folder) {
		mSMBStartFolder = folder;
	}
	/**
	 * @param login The mSMBLogin to set.
	 */
	public void setSMBLogin(String login) {
		mSMBLogin = login;
	}
	/**
	 * @param pw The mSMBPassword to set.
	 */
	public void setSMBPassword(String pw) {
		mSMBPassword = pw;
	}
	/**
	 * @param domain The mSMBDomain to set.
	 */
	public void setSMBDomain(String domain) {
		mSMBDomain = domain;
	}
	/**
	 * @param test The mSMBTest to set.
	 */
	public void setSMBTest(String test) {
		mSMBTest = test;
	}
	/**
	 * @param url The mHTTPURL to set.
	 */
	public void setHTTPURL(String url) {
		mHTTPURL = url;
	}
	/**
	 * @param user The mHTTPLogin to set.
	 */
	public void setHTTPLogin(String user) {
		mHTTPLogin = user;
	}
	/**
	 * @param pw The mHTTPPassword to set.
	 */
	public void setHTTPPassword(String pw) {
		mHTTPPassword = pw;
	}
	/**
	 * @param name The mHTTPContentHeader to set.
	 */
	public void setHTTPContentHeader(String name) {
		mHTTPContentHeader = name;
	}
	/**
	 * @param test The mHTTPTest to set.
	 */
	public void setHTTPTest(String test) {
		mHTTPTest = test;
	}
	/**
	 * @param set The mHTTPSettings to set.
	 */
	public void setHTTPSettings(String set) {
		mHTTPSettings = set;
	}	/**
	 * @param type The mSMBTransferType to set.
	 */
	public void setSMBTransferType(String type) {
		mSMBTransferType = type;
	}
	/**
	 * @param type The mHTTPTransferType to set.
	 */
	public void setHTTPTransferType(String type) {
		mHTTPTransferType = type;
	}

}
