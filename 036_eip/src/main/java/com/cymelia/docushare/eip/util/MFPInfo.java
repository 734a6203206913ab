package com.cymelia.docushare.eip.util;

/**
 * What the device tells about one scan job: the user who scanned, the job id, the number of
 * pages scanned and whether both sides were scanned.  Stored with the document as MFP properties.
 */
public class MFPInfo {

	/**
	 * Every field starts unset (null, zero, false) and changes only through its setter; no value
	 * is checked.
	 */
	private String userId = null;
	private String jobId = null;
	private int nScanPages = 0;
	private boolean doubleSided = false;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public int getNScanPages() {
		return nScanPages;
	}

	public void setNScanPages(int nScanPages) {
		this.nScanPages = nScanPages;
	}

	public boolean getDoubleSided() {
		return doubleSided;
	}

	public void setDoubleSided(boolean doubleSided) {
		this.doubleSided = doubleSided;
	}
}
