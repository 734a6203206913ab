package com.cymelia.docushare.amber.pages.admin.services.workflow;

/**
 * Backing bean for Workflow Service editing XML page
 */

public class WorkflowServiceBean {
    /**
     * Thread pool size attribute
     */
	private String mThreadPoolSize = null;
    /**
     * Maximum database connections attribute
     */
    private String mMaxDBConnections = null;
    /**
     * Page size attribute
     */
    private String mPageSize = null;
    /**
     * Archive attribute
     */
    private String mArchive = null;
    /**
     * Workflow update ACL attribute, taken from the routing settings
     */
    private String mWorkflowUpdateACL = null;
    /**
     * Allow set version ACL setting, taken from the routing settings
     */
    private boolean mAllowSetACLOption = false;
	
    /**
     * Setter method for the thread pool size attribute
     * @param value String new value of the thread pool size attribute
     */
	public void setTHREADPOOLSIZE(String value) {
		// Values stay as strings; range checks happen in the page before they are stored, not
		// here.
		mThreadPoolSize = value;
	}
	
	/**
	 * Getter for the thread pool size attribute
	 * @return String current value of the attribute
	 */
	public String getTHREADPOOLSIZE() {
		// Null until the page copies the THREADPOOLSIZE attribute from the workflow config.
		return mThreadPoolSize;
	}
	
	/**
	 * Setter method for the max db connections attribute
	 * @param value String new value of the attribute
	 */
	public void setMAXDBCONNECTIONS(String value) {
		mMaxDBConnections = value;
	}
	
	/**
	 * Getter method for the max database connections
	 * attribute
	 * @return String current value of the attribute
	 */
	public String getMAXDBCONNECTIONS() {
		return mMaxDBConnections;
	}
	
	/**
	 * Setter method for the page size attribute
	 * @param value String new value of the attribute
	 */
	public void setPAGESIZE(String value) {
		mPageSize = value;
	}
	
	/**
	 * Getter method for the current value of the page size attribute
	 * @return String current value of the page size attribute
	 */
	public String getPAGESIZE() {
		// Null if the workflow config has no PAGESIZE attribute.
		return mPageSize;
	}
	
	/**
	 * Setter method for the archive attribute
	 * @param value String new value of the archive attribute
	 */
	public void setARCHIVE(String value) {
		mArchive = value;
	}
	
	/**
	 * Getter method for the current value of the archive attribute
	 * @return String current value of the archive attribute
	 */
	public String getARCHIVE() {
		// Null if the workflow config has no ARCHIVE attribute; the bean stores whatever string
		// the config holds.
		return mArchive;
	}
	
	/**
	 * Setter method for the workflow update ACL attribute
	 * @param value String new value of the workflow update ACL
	 * attribute
	 */
	public void setWORKFLOWUPDATEACL(String value) {
		// Filled from the routing settings rather than the workflow config; the page offers
		// "prompt" and "never" as choices.
		mWorkflowUpdateACL = value;
	}
	
	/**
	 * Getter method for the workflow update ACL attribute
	 * @return String current value of the workflow update ACL attribute
	 */
	public String getWORKFLOWUPDATEACL() {
		return mWorkflowUpdateACL;
	}
	
	/**
	 * Setter method for the allow set version ACL setting
	 * @param value boolean new value of the setting
	 */
	public void setALLOWSETVERSIONACL(boolean value) {
		// Read back through getALLOWSETVERSIONACL when the page XML is generated.
		mAllowSetACLOption = value;
	}
	
	/**
	 * Getter method for the allow set version ACL setting
	 * @return boolean current value of the setting
	 */
	public boolean getALLOWSETVERSIONACL() {
		return mAllowSetACLOption;
	}
}
