/*
 * Declares the license operations an implementation provides: per-feature checks and limits,
 * validity, effective dates and version, and reading or replacing the key.
 */
package com.cymelia.docushare.license.impl;

import com.cymelia.docushare.DSInvalidLicenseException;

import java.util.Date;

public interface DSLicenseImplInf {
    public boolean isLicensed(long featureId);
    public int getLimit(long featureId);

		public Date[] getEffectiveDate ();
		public boolean isValid ();
		public String getEffectiveVersion ();
		public String getLicenseKey ();
		public void setLicenseKey(String key) throws DSInvalidLicenseException;
}
