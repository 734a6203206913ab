/*
 * Message templates and fixed text fragments for logging and reporting the steps of uploading mail
 * received for a folder. Templates with %s or %d placeholders take String.format style arguments
 * in the order their text shows. The prefixes have no placeholders and take appended fragments
 * after them.
 */
package com.cymelia.raptor.kite.intake;

public class UploadEmailTaskConstants
{
    public final static String STARTEXECUTINGEMAILUPLOADER_INFO = "Start executing email uploader for email received %s";
    public final static String UNABLETOFINDUPLOADTOKENFORFOLDER_DISASTER = "Unable to find upload token for folder %s";
    public final static String GETFOLDERDOCUMENTSUCCESSFUL_INFO = "Successfully got folder document";
    public final static String GETUPLOADTOKENSUCCESSFUL_INFO = "Successfully got upload token";
    public final static String CREATEUPLOADTASKSUCCESSFUL_INFO = "Successfully created upload task for parent %s, source %s";
    public final static String UNABLETOLOGDISASTER_INFO = "Unable to log disaster: %s";
    public final static String CLEANUPSUCCESSFULLY_INFO = "Successfully cleaned up email directory due to upload failure";
    /**
     * Each fragment that follows ends in "; " or a period, so several can be appended after this
     * prefix to form one readable line, such as the prefix followed by the sender and folder owner
     * fragments.
     */
    public final static String MAILTOFOLDER_PREFIX = "Mail to folder: ";
    public final static String WHOCANMAILTOFOLDER_INFO = "who can mail to folder: %s; ";
    public final static String SENDER_INFO = "sender: %s; ";
    public final static String FOLDEROWNER_INFO = "folder's owner: %s; ";
    /**
     * %d accepts only an integral argument; formatting it with a String throws
     * IllegalFormatConversionException.
     */
    public final static String NUMUSERSHAVINGWRITEPERMISSIONONFOLDER_INFO = "number of users with sender's address having write permission on folder: %d; ";
    /**
     * Takes three arguments in order: the owner description, then the user, then the value shown
     * in parentheses.
     */
    public final static String UPLOADEDDOCUMENTOWNER_INFO = "uploaded document will have %s as owner, which is user %s (%s).";
    public final static String UPLOADEDDOCUMENTOWNER_ANYBODY_INFO = "folder's owner";
    public final static String UPLOADEDDOCUMENTOWNER_OWNERONLY_INFO = "folder's owner";
    public final static String STARTPROCESSINGMAILRECEIVED_INFO = "start processing email received, metadata file: %s";
    public final static String ENDPROCESSINGMAILRECEIVED_INFO = "end processing email received.";
    public final static String STARTPROCESSINGMAILSENTTORECIPIENT_INFO = "start processing email sent to recipient %s";
    public final static String ENDPROCESSINGMAILSENTTORECIPIENT_INFO = "end processing email sent to recipient %s.";
    public final static String STARTPROCESSINGCONTENTDOCFORMAILSENTTORECIPIENT_INFO = "start processing content document for email sent to recipient %s";
    /**
     * Arguments run recipient, then the uploaded content handle.
     */
    public final static String ENDPROCESSINGCONTENTDOCFORMAILSENTTORECIPIENT_INFO = "end processing content document for email sent to recipient %s. Uploaded content document handle is %s.";
    public final static String STARTPROCESSINGATTACHEDDOCFORMAILSENTTORECIPIENT_INFO = "start processing attached document %s for email sent to recipient %s";
    /**
     * Arguments run attached document, recipient, then the uploaded handle.
     */
    public final static String ENDPROCESSINGATTACHEDDOCFORMAILSENTTORECIPIENT_INFO = "end processing attached document %s for email sent to recipient %s. Uploaded attached document handle is %s.";

    /**
     * Neither prefix has a placeholder, so either can be concatenated directly ahead of a
     * formatted fragment.
     */
    public final static String MAILTOFOLDER_ABORTED_PREFIX = "Mail to folder aborted: ";
    public final static String MAILTOFOLDER_WARNING_PREFIX = "Mail to folder warning: ";
    public final static String NOTOWNER_DISASTER = "sender %s is not the folder's owner";
    /**
     * Three arguments in order: user, folder, then the cause.
     */
    public final static String ERRORGETTINGPERMISSION_DISASTER = "error getting permission for user %s on folder %s due to %s";
    public final static String UPLOADEDDOCUMENTNOOWNER_DISASTER = "uploaded document will have no owner.";
    public final static String NOUSERWITHSENDERADDRSS_DISASTER = "no user with sender's address.";
    public final static String NOFOLDERCONFIGTORECEIVEMAIL_DISASTER = "no folder is configured to receive email sent to recipient %s";
    /**
     * Arguments are the file, then the cause.
     */
    public final static String ERRORCREATINGOBJECT_DISASTER = "error creating object for file %s due to %s";
}
