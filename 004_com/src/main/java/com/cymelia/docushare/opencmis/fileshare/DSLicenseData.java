package com.cymelia.docushare.opencmis.fileshare;

import java.util.Date;
import java.util.HashMap;

/**
 * Class containing licensing data for a server
 */
public class DSLicenseData {
	/** The date range over which this licensing data is valid **/
	private Date _startDate;
	private Date _endDate;
	/** The list of licenses the server is associated with **/
	private HashMap<String, Boolean> _licenses;
	
	/**
	 * Constructor, leaving the license data uninitialized
	 */
	public DSLicenseData(String licenseData) {
	}
	/**
	 * Constructor, initializing the license data from the valid date range
	 */
	public DSLicenseData(Date startDate, Date endDate) {
		_startDate = startDate;
		_endDate = endDate;
		_licenses = new HashMap<String, Boolean>();
	}
	/**
	 * Add a license to the license list
	 * @param licenseTag - the tag assigned to the license
	 * @param isLicensed - the enabled state of the license in the server
	 */
	public void addLicense(String licenseTag, boolean isLicensed) {
		_licenses.put(licenseTag, new Boolean(isLicensed));
	}
	/**
	 *  Return the enabled state of the requested license key
	 * @param licenseTag - the requested license of interest
	 * @return the enabled state of the specified license
	 */
	public boolean isLicensed(String licenseTag) {
		// A tag that is unknown or disabled is not licensed, whatever the date.
		Boolean isLicensed = _licenses.get(licenseTag);
		if (isLicensed == null) {
			return false;
		}
		if (!isLicensed.booleanValue()) {
			return false;
		}
		Date currentDate = new Date();
		// Both bounds are inclusive: a license is valid at exactly the start or the end instant.
		if (currentDate.before(_startDate) || currentDate.after(_endDate)) {
			return false;
		}
		return true;
	}
}
