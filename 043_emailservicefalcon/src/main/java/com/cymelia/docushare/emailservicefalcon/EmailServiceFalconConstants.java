/*
 * Message text for the email service's log entries and exceptions, grouped as normal, error and
 * exception messages. Each %s is a positional slot that the caller fills in order, so changing the
 * number or order of placeholders means changing the arguments at every caller.
 */
package com.cymelia.docushare.emailservicefalcon;

/**
 * 
 * This class defines the constants
 */
public class EmailServiceFalconConstants {
    //
    // Normal messages
    //
    public static final String STARTSUCCESS_INFO = "Start email service successfully";

    //
    // Error messages
    //
    public static final String BUILDEMAILCONTENTTOSEND_DISASTER = "Documents %s fail during time building email content to send due to %s";
    /**
     * Takes three values in order: the documents, the recipients, and the cause.
     */
    public static final String SENDBULKMAILFAILS_DISASTER = "Documents %s fail to be emailed to %s due to %s";
    /**
     * Takes only the document, because the invalid-link cause is fixed in the text, unlike the %s
     * cause two constants below.
     */
    public static final String BUILDEMAILCONTENTTOSEND_IND_LINK_DISASTER = "Document %s fails during time building email content to send due to invalid link";
    public static final String BUILDEMAILCONTENTTOSEND_IND_ARCHIVE_SANITYCHECK_DISASTER = "Document %s fails during time building email content to send due to file name sanity check";
    public static final String BUILDEMAILCONTENTTOSEND_IND_ARCHIVE_OTHER_DISASTER = "Document %s fails during time building email content to send due to %s";
    public static final String FILEADDEDTOZIP_DEBUG = "Documents %s has been added to the archive";
    public static final String FILECAUSEDZIPEXCEEDINGMAX_ERROR = "Documents %s has caused the archive's size to exceed the max attachment limit";
    public static final String GETCONFIG_ERROR = "Get configuration, error due to %s";
    public static final String GETCONFIG_VALIDATIONERROR ="Get configuration for server alias %s, error validating due to %s";
    /**
     * Takes eight values in the order of the labels, with mailFolder sixth.
     */
    public static final String STARTTESTREADCONNECTION_INFO = "Start test read connection with host=%s,port=%s,protocol=%s,username=%s,password=%s,mailFolder=%s, sslCertKeystore=%s,sslCertKeystorePassword=%s";
    /**
     * Takes eleven values in the order of the labels; unlike the read variant it has no mailFolder
     * but adds subject, body, from and to.
     */
    public static final String STARTTESTSENDCONNECTION_INFO = "Start test send connection with host=%s,port=%s,protocol=%s,username=%s,password=%s,sslCertKeystore=%s,sslCertKeystorePassword=%s,subject=%s,body=%s,from=%s,to=%s";
    public static final String TESTSENDCONNECTNOHOST_INFO = "Check configuration / outgoing account '%s' no host.";
    public static final String TESTREADCONNECTION_ERROR = "Test read connection error due to %s";
    public static final String TESTSENDCONNECTION_ERROR = "Test send connection error due to %s";
    /**
     * Takes three values: the send result, the receive result and the setting validation result.
     */
    public static final String CHECKCONFIG_ERROR = "Check configuration result / send=%s, receive=%s, setting validation=%s";
    public static final String EXCEPTIONPROCESSINGKVSERVICECOMMAND_ERROR = "Exception processing kvservice command %s due to %s";
    
    //
    // Exception messages
    //
    public static final String BULKMAILNOTSETRIGHT_INFO = "Bulkmail limit must be set to 2 or greater "
            + "when a default to address is specified.";
    /**
     * Fixed labels with no placeholders.
     */
    public static final String EXCEPTION_Recipients = "Recipients";
    public static final String EXCEPTION_Message = "Message";
    public static final String EXCEPTION_Stacktrace = "Stacktrace";
    public static final String OUTGOINGSERVERNOTFOUND_EXCEPTION = "Outgoing mail server not found in configuration";
    public static final String INVALIDLINKS_EXCEPTION = "invalid links to objects";
    public static final String ADDOBJECTTOZIPS_EXCEPTION = "error adding objects to zip";
    public static final String INVALIDMAXATTACHMENTSIZE_ERROR = "Error getting max attachment size";
    /**
     * Takes the failed recipients and the cause.
     */
    public static final String BULKMAILEXCEPTION_MESSAGE = "Recipients %s fail due to %s";
    /**
     * Takes the limit in megabytes; the second piece begins with a space so that the joined text
     * reads "size limit".
     */
    public static final String ARCHIVESIZEEXCEEDEMAILMAXLIMIT_ERROR = "The zipped archive exceeds the attachment size"
            + " limit your administrator set and therefore was not sent. The attachment size limit is %sMBs.";
    
}
