/*
 * Shared constants: HTTP status codes, the scan-log delimiter, MFP property keys passed to
 * FalconSchemaParser, a timestamp format and keys for admin header, footer and style.
 */
package com.cymelia.docushare.eip.servlets;

public class Constants {
	public final static int HTTP_OK = 200;
	public final static int HTTP_ERROR = 500;
	public final static int HTTP_AUTH = 401;
	public final static String ScanLogDelimeter = ",,,";

	public final static String MFDFirwallTmpDir = "MFDRegistration";
	public final static String BatchFilename = "Register.bat";

	/**
	 * These keys name the MFP properties that CreateDoc writes into a document's metadata.
	 */
	public final static String mfp__JobId = "mfp__JobId";
	public final static String mfp__DeviceID = "mfp__DeviceID";
	public final static String mfp__ScanDate = "mfp__ScanDate";
	public final static String mfp__Location = "mfp__Location";
	public final static String mfp__UserID = "mfp__UserID";
	public final static String mfp__DoubleSided = "mfp__DoubleSided";
	public final static String mfp__NScanPages = "mfp__DoubleSided";

	/**
	 * A String.format pattern taking year, month, day, hour, minute and second. It pads the year
	 * to four digits and every other field to two, which gives an ISO 8601 UTC timestamp ending in
	 * Z.
	 */
	public final static String UTC = "%04d-%02d-%02dT%02d:%02d:%02dZ";

	public final static String adminHeader = "adminHeader";
	public final static String adminFooter = "adminFooter";
	public final static String adminStyle = "adminStyle";
	public final static String suppresKeyboard = "EIP_DoNotShowEmbeddedKeyboard";
}
