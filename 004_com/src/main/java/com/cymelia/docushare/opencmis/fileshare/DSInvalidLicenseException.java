package com.cymelia.docushare.opencmis.fileshare;

/** Attempt not allowed due to the server license settings. */
public class DSInvalidLicenseException extends DSException {

	/** Use general license exception message.
	 * <p>
	 * @param serverMsg - the server error message returned for the current operation.
	 */
	public DSInvalidLicenseException(String serverMsg) {
		// Error code 0 is the general license error.
		super(0, serverMsg);
	}
	/** Use license exception message, providing more details.
	 * <p>
	 * @param default_error - a general error code for the generated exception.
	 * @param serverMsg - the server error message returned for the current operation.
	 */
	public DSInvalidLicenseException(int default_error, String serverMsg) {
		super(default_error, serverMsg);
	}

}
