/*
 * Supplies the fixed name "falcon" as the default license, through an injectable no-argument
 * constructor.
 */
package com.cymelia.docushare.avalon.falcon.features;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.platform.DefaultLicense;

public class DefaultLicenseImpl implements DefaultLicense {
	
	@Inject
	public DefaultLicenseImpl() {}

	@Override
	public String getLicenseName() {
		return "falcon";
	}

}
