/*
 * Central store of the fixed text used by the email and print resources: debug and log lines,
 * error messages written into status documents, and messages meant for end users. Many entries are
 * String.format templates whose %s or %d placeholders the caller fills. Others are short fragments
 * that callers join into a single line. Changing the number or order of placeholders changes every
 * formatted message built from that entry.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

public class ElfBaseEmailConstants {

    /**
     * Debug headings that end in a colon, ready to be followed by a document's text in the log.
     */
    public static final String SPLITDOCUMENT_DEBUG = "Send mail split document:"; 
    /**
     * The single %s takes the documents that are left out.
     */
    public static final String SIZEEXCEEDMAXATTACHLIMIT_ERROR = "Documents %s won't be sent due to their size exceeding max attachment limit"; 
    public static final String CHUNKSSTATUSDOCUMENT_DEBUG = "Send mail status document listing the result of sending each chunk of objects:";
    public static final String STATUSDOCUMENT_DEBUG = "Send mail status document from email resource:"; 

    /**
     * Reasons a request is refused before any object is handled: the service, its configuration,
     * enablement, licenses and the print server.
     */
    public static final String NOEMAILSERVICE_ERROR = "No email service.";
    public static final String EMAILSERVICENOTRUNNING_ERROR = "Email service not running.";
    public static final String NOCONFIGURATION_ERROR = "No configuration.";
    public static final String CONFIGURATION_ERROR = "Configuration error.";

    public static final String NOTENABLE_ERROR = "Not enable.";
    public static final String NOSENDMAILLICENSE_ERROR = "No emailSend license.";
    public static final String NOPRINTLICENSE_ERROR = "No print license.";
    /**
     * Reported by the print resource when the site print preferences give no printer server email
     * address.
     */
    public static final String PRINTERSERVERADDRESSNOTSET_ERROR= "Printer server not set.";
    
    public static final String EMAILSERVICEMAINTENANCE_ERROR = "Email service in maintenance mode.";
    public static final String EMAILSERVICESUBJECT_ERROR = "Email subject null or empty.";
    /**
     * The %s takes the rejected recipient addresses.
     */
    public static final String INVALIDRECIPIENTADDRESS_ERROR = "Invalid email address(es) found in recipient list: %s";
    
    public static final String INVALIDSENDERADDRESS_ERROR = "Invalid sender's email address: %s";
    public static final String EMAILSERVICEDEFAULTFROMNOTSET_ERROR = "Default from field not set while from field not set.";
    /**
     * Reported by the print resource when no email address is found for the logged-on user, since
     * that address becomes the sender of the print mail.
     */
    public static final String CURRENTUSERHASNOADDRSS_ERROR = "Current user has no email address.";
    
    /**
     * Filled with one of the *_ACTION phrases below; for example, GETCONFIGINFO_ACTION gives
     * "Error getting configuration information.".
     */
    public static final String GENERIC_ERROR = "Error %s."; 
    /**
     * The first %s takes the object and the second a reason such as INVALIDCONTENT_REASON or
     * NONDOCUMENT_REASON.
     */
    public static final String ADDOBJECT_ERROR = "Error adding object %s for sending due to %s."; 
    public static final String ADDOBJECTS_ERROR = "Error adding objects due to %s.";
    public static final String INVALIDCONTENT_REASON = "invalid content";
    public static final String NONDOCUMENT_REASON = "invalid object type";
    public static final String EMAILSERVICENOOBJECTS_ERROR = "No object(s) specified to send.";

    public static final String TESTREADCONNECTION_ACTION = "testing reading connection";
    public static final String TESTSENDCONNECTION_ACTION = "testing sending connection";
    public static final String GETCONFIG_ACTION = "getting configuration";
    public static final String GETCONFIGINFO_ACTION = "getting configuration information";
    
    /**
     * User-facing messages; the %s in ATTACHMENTS_ALLEXCEEDMAX_ERROR takes the size limit as text,
     * in megabytes.
     */
    public static final String FAILEDSOMERECIPIENTS_MESSAGE = "The valid objects that you selected could not be sent to some of the recipients. Please contact your administrator." ;
    public static final String FAILEDALLRECIPIENTS_MESSAGE = "The valid objects that you selected could not be sent to any recipients. Please contact your administrator." ;
    public static final String ATTACHMENTS_ALLEXCEEDMAX_ERROR = "All of the documents exceed the attachment size limit your administrator set. These documents, and any non-document objects that you selected, were not sent. The attachment size limit is %sMB(s)." ;
    public static final String ATTACHMENTS_ALLFAILED_MESSAGE = "All of the document objects that you selected failed to be sent. Please contact the administrator." ;
    public static final String ARCHIVE_ALLNONDOCUMENT_ERROR = "Non-document objects that you selected were not sent. Please contact your administrator.";
    public static final String ARCHIVE_PARTIALLYSENT_MESSAGE = "Some of the objects that you selected could not be sent. Please contact your administrator.";
    
    /**
     * Fragments that join into one log line. Each one ends in a space where another can follow.
     * For example, PRINT_PREFIX plus OBJECTS with "12,34" plus FAILEDSTATUS with
     * SIZEEXCEEDINGLIMITS_ERROR gives "Print exception: Object(s) 12,34 failed due to size
     * exceeding max attachment limits".
     */
    public static final String SENDMAIL_PREFIX = "Send mail exception: ";
    public static final String OBJECTS = "Object(s) %s ";
    public static final String RECIPIENTS = "sent to %s ";
    public static final String FAILEDSTATUS = "failed due to %s";
    /**
     * In the split templates the %d is a split number, and the count templates also take an
     * integer. These must be formatted with int or long values, because a String passed for %d
     * throws IllegalFormatConversionException.
     */
    public static final String SENDMAIL_START_PROCESSING_MAIL = "Send mail start processing request: %s";
    public static final String SENDMAIL_START_MAILSPLIT = "Send mail start processing mail split %d: %s";
    public static final String SENDMAIL_RESP_MAILSPLIT = "Send mail start processing response for mail split %d: %s";
    public static final String SENDMAIL_DONE_PROCESSING_RESP_MAILSPLIT = "Send mail done  processing response for mail split %d: %s";
    public static final String SENDMAIL_DONE_PROCESSING_RESP_MAILSPLITS = "Send mail done  processing response for all mail splits: %s";
    public static final String SENDMAIL_END_PROCESSING_MAIL = "Send mail done processing request";
    public static final String SENDMAIL_OBJECTS_REQUESTED_TOBESENT = "Send mail info: Num objects requested to be sent: %d";
    public static final String SENDMAIL_VALIDOBJECTS_CANBESENT = "Send mail info: Num valid objects can be sent: %d";
    public static final String SENDMAIL_VALIDOBJECTS_SUCCESSFULLYSENT = "Send mail info: Num valid objects were successfully sent: %d";
    public static final String SENDMAIL_VALIDOBJECTS_NOTSENTTOALLRECPS = "Send mail info: Num valid objects not sent to all recipients: %d";
    
    public static final String PRINT_PREFIX = "Print exception: ";
    /**
     * The two %s take the email server limit first and the print server limit second, which is the
     * order the print resource passes them in.
     */
    public static final String PRINT_ALLINVALIDDOCS_ERROR = "All of the documents either have mimetypes not supported by print server or size exceed the max attachment size limits your administrator set. These documents, and any non-document objects that you selected, were not sent. The attachment size limit for email server is %sMB(s) and for print server is %sMB(s).";
    /**
     * Written into the email response's error element by the print resource, for success code "1"
     * and "2" respectively.
     */
    public static final String PRINT_SOMEFAILED_MESSAGE = "Some of the documents that you selected could not be printed. Please contact your administrator.";
    public static final String PRINT_ALLFAILED_MESSAGE = "All of the documents that you selected could not be printed. Please contact your administrator.";
    
    /**
     * Reason fragments that complete FAILEDSTATUS or ADDOBJECT_ERROR, so they are lower case and
     * have no final period.
     */
    public static final String INTERNAL_ERROR = "Internal error";
    public static final String SIZEEXCEEDINGEMAILMAX_ERROR = "size exceeding max attachment limit";
    public static final String SIZEEXCEEDINGLIMITS_ERROR = "size exceeding max attachment limits";
}
