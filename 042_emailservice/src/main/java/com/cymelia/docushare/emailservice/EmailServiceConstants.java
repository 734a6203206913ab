/*
 * Holds the names and values shared across the email service: system property keys, file and
 * message-id markers, diagnostic keys and status codes.
 */
package com.cymelia.docushare.emailservice;

public class EmailServiceConstants {
	public static final String EMAIL_SERVICE_HOME = "com.cymelia.docushare.emailservice.install";
	public static final String EMAIL_SERVICE_LOG = "com.cymelia.docushare.emailservice.log";
	
	public static final String MAIL_INFO_FILENAME = "mailInfoContent";
	public static final String MAIL_EML_FILENAME = "message.eml";
	public static final String DIR_MARKER = ".unlock";
	public static final String MSGID_DELIMITER = "m";
	public static final String MSGID_PREFIX = "[Message-ID: ";
	public static final String MSGID_POSTFIX = "]";
	/**
	 * Not final: EmailService's constructor sets it to the audit file path under the install logs
	 * folder.
	 */
	public static String EMAIL_SERVICE_AUDIT = null;
	
	public static final String Diag_FailureCount = "FailureCount";
	public static final String Diag_LastFailureMessage = "LastFailureMessage";
	public static final String Diag_PrintException = "PrintException";
	public static final String Diag_LastFailureDate = "LastFailureDate";
	public static final String Diag_ServiceStatus = "ServiceStatus";
	public static final String Diag_ServiceStatusDate = "ServiceStatusDate";
	public static final String Diag_SentMailCount = "SentMailCount";
	public static final String Diag_SentMailDate = "SentMailDate";
	public static final String Diag_StatusCode = "StatusCode";
	/**
	 * StatusCode values: 0 and 1 mark a server disabled or enabled; 2 to 4 mark the service
	 * read-only, read/write or shut down.
	 */
	public static final String Diag_Disabled = "0";
	public static final String Diag_Enabled = "1";
	public static final String Diag_RunningReadOnly = "2";
	public static final String Diag_RunningReadWrite = "3";
	public static final String Diag_ShutDown = "4";


}
