/*
 * Holds shared string constants; ConnectKeyLogger names the logger category that every servlet
 * shown here writes to.
 */
package com.cymelia.docushare.eip.servlets;

public class ConnectKeyConstants {
	public static final String ConnectKeyLogger = "com.cymelia.xcm.connectkey";

	public static final String docushare = "DocuShare";

	public static final String folder = "Folder";

	public static final String email = "Email";
}
