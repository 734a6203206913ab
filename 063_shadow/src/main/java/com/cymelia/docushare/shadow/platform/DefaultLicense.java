/*
 * Contract that supplies a license name as a string.
 */
package com.cymelia.docushare.shadow.platform;

public interface DefaultLicense {
	public String getLicenseName();
}
