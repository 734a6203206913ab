/*
 * Models a stored mail message: header and body fields such as sender, subject, dates, recipients
 * and message id are exposed through getters only, while the writable relations are attachments, a
 * native message document and thread links. Threads form a chain in which each message reports one
 * previous message and an iterator of following ones, extended with addNextThreadMessage. Every
 * method may throw DSException or DSAuthorizationException.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

import java.util.Date;

public interface DSMailMessage extends DSObject {

    public static final String classname = "MailMessage";
    /**
     * The key constants mirror the getters below; apart from messageId, each key equals its field
     * name.
     */
    public static final String from = "from";
    public static final String subject = "subject";
    public static final String body = "body";
    public static final String postedDate = "postedDate";
    public static final String received = "received";
    /**
     * The field is spelled messageId but its key text is messageID, matching getMessageID; use the
     * constant rather than the field name as a key.
     */
    public static final String messageId = "messageID";
    public static final String contentType = "contentType";
    public static final String to = "to";
    public static final String cc = "cc";
    public static final String references = "references";
    public static final String headers = "headers";
    public static final String size = "size";
    public static final String replyTo = "replyTo";
    public static final String inReplyTo = "inReplyTo";
    public static final String originally_encrypted = "originally_encrypted";
    public static final String originally_signed = "originally_signed";

    public int getAttachmentCount ( )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getAttachments ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Accepts any DSObject, not only documents, and this interface declares no call to remove an
     * attachment.
     */
    public void addAttachment ( DSObject doc )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Returns one DSDocument, which addNativeMessage supplies.
     */
    public DSDocument getNativeMessage ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;


    public void addNativeMessage ( DSDocument doc )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * A single previous message against an iterator of next messages lets a thread branch forward,
     * so several replies can follow one message.
     */
    public DSMailMessage getPreviousThread ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getNextThread ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    public void addNextThreadMessage ( DSMailMessage doc )
                        throws DSException,
                        DSAuthorizationException;


    public String getFrom ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getSubject ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getBody ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Posted and received times come back as Date objects, unlike the address and header fields,
     * which are strings or string arrays.
     */
    public Date getPostedDate ( )
                        throws DSException,
                        DSAuthorizationException;

    public Date getReceived ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getMessageID ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getContentType ( )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Address lists are arrays, so multiple recipients are kept as separate entries rather than
     * one joined string.
     */
    public String[] getTo ( )
                        throws DSException,
                        DSAuthorizationException;

    public String[] getCc ( )
                        throws DSException,
                        DSAuthorizationException;


    public String[] getReferences ( )
                        throws DSException,
                        DSAuthorizationException;

    public String[] getHeaders ( )
                        throws DSException,
                        DSAuthorizationException;

    public int getSize ( )
                        throws DSException,
                        DSAuthorizationException;

    public String[] getReplyTo ( )
                        throws DSException,
                        DSAuthorizationException;

    public String[] getInReplyTo ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * The two originally_ flags are booleans and, like every other field of the message, read-only
     * here.
     */
    public boolean getOriginallyEncrypted ()
        throws DSException,
               DSAuthorizationException;

    public boolean getOriginallySigned ()
        throws DSException,
               DSAuthorizationException;
}
