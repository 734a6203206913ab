package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;

/**
 * Holds the parsed header, body, target and security state of one mail message
 * handled by the Mailagent.
 */

public class MailInfo {

    // configuration bean of the running mail agent service
    private MailagentBean mbean = MailagentSVC.getBean();

    // for parsing DocuShare target collection to store the mail message document
    private MailUtil mutil = new MailUtil ( );

    /**
     * Every field stays null, false or zero until the parser or processor sets it, so callers must
     * handle null for any part the message did not carry.
     */
    private String messageBody = null;
    private String messageBodyContentType = null;
    private String messageBodyBaseType = null;

    /**
     * The raw sender Address as parsed; the lower-cased string form is kept apart in
     * messageFromAddr.
     */
    private Address messageFrom = null;
    private String messageFromAddr = null;

    private String[] messageToAll = null;
    private String[] messageCcAll = null;

    private String messageSubject = null;
    private Date messageSentDate = null;
    private Date messageReceivedDate = null;
    private String messageId = null;
    private String[] messageReferences = null;
    private String[] internetHeaders = null;

    /**
     * Set and read only through setReferencedBy and getReferencedBy; this class puts no other
     * meaning on it.
     */
    private String referencedBy = null;
    private String[] refArray = null;

    /**
     * Running total of attachment sizes, only ever increased through increaseSize and never reset
     * by this class.
     */
    private int msize = 0;

    /**
     * dynamic variables that can be subject to be overwritten by attachment OLE data or content of text file
     */
    private String collectionHandleString = null;
    /**
     * The handle string, the DSHandle and the DSObject of the target collection are set
     * separately, so a caller cannot assume that one being set means the others are.
     */
    private DSHandle collectionDSHandle = null;
    private DSObject collection = null;

    /**
     * Kept apart from mailTitle so the stored document title can differ from the subject-based
     * mail title.
     */
    private String docTitle = null;
    private String mailTitle = null;

    private String objectOwnerName = null;
    /**
     * Read through getOwnByEmailUser: true means the object is to be owned by the email user.
     */
    private boolean switchEmailUser = false;

    private DSUser objectOwner = null;
    private boolean isDSUser = false;

    /**
     * The mail note is held as a handle string, a DSHandle and an object, each with its own
     * setter, like the collection.
     */
    private String mailNoteHandleString = null;
    private DSHandle mailNoteDSHandle = null;
    private DSObject mailNote = null;

    // uploaded non-embedded attachments
    private ArrayList attachmentsOnlyUploads = null;
    // inline images, both attached and linked
    private HashMap inlineImageUploads = new HashMap ( );
    // embedded message/rfc822 uploads
    private ArrayList embeddedMailUploads = null;
    /**
     * Set by the caller; it is not derived from inlineImageUploads, which may be empty or replaced
     * at any time.
     */
    private boolean msgContainsImages = false;

    // for DocuShare distribution list
    private String[] messageTarget = null;

    // set by decryption
    private X509Certificate cert = null;
    /**
     * Stored lower-cased by setDnEmail so that comparing it with messageFromAddr does not depend
     * on letter case.
     */
    private String dnEmail = null;
    /**
     * The signed, enveloped, encrypted and attachments-only flags are independent booleans and
     * this class does not check that they agree with one another.
     */
    private boolean isSigned = false;
    private boolean isEnveloped = false;
    private boolean attachmentsOnly = false;
    private boolean isEncrypted = false;

    // to avoid sending back a response email
    private int senderSuppressEmail = 0;

    /**
     * Signer name, which may be of the form domain\login.
     */
    private String signedBy = null;

    /**
     * Starts as an empty string rather than null, so callers can append to it or print it without
     * a null check.
     */
    private String metaBody = "";

    // Check out/in command
    private String documentHandleString = null;
    /**
     * The check-in/out document is held as a handle string, a DSHandle and a DSDocument, each set
     * separately.
     */
    private DSHandle documentDSHandle = null;
    private DSDocument document = null;
    private String objectRequestorName = null;
    private DSUser objectRequestor = null;

    /**
     * The original request message and its multipart, kept so a reply or check-in can reach the
     * raw parts.
     */
    private Message requestMessage = null;
    private Multipart requestMultipart = null;

    // server domain name
    private String domain = "";

    /**
     * Never read or written inside this class.
     */
    private boolean outlookCalendar = false;

    // check out/in as read-only
    private boolean readOnly = false;


    /**
     * No setup here; the field initialisers create mutil, read the bean and create an empty
     * inlineImageUploads map.
     */
    public MailInfo() {}
   
    //===========================================
    // Dynamic DocuShare target display methods
    //===========================================

    public String getDomain ( ) { return domain; }
    // for collection handle string that replaces the Target: handle
    public String getCollectionHandleString() { return collectionHandleString; }

    // for collection handle object that can be stored into mail msg doc
    public DSHandle getCollectionDSHandle() { return collectionDSHandle; }

    // for target collection object to store mails inside
    public DSObject getCollection() { return collection; }

    // for mail notemessage handle string that replaces Mail-Message
    public String getMailNoteHandleString() { return mailNoteHandleString; }

    // for mail note handle object that can be stored into new doc
    public DSHandle getMailNoteDSHandle() { return mailNoteDSHandle; }

    // for mail note object that can be stored into mail msg doc
    public DSObject getMailNote() { return mailNote; }

    // for document title to be stored in the collection
    public String getDocTitle() { return docTitle; }

    // for mail title
    public String getMailTitle() { return mailTitle; }

    // uploaded non-embedded attachments
    public ArrayList getAttachmentsOnlyUploads() { return attachmentsOnlyUploads; }

    // for inline image handling
    public HashMap getInlineImageUploads() { return inlineImageUploads; }
    /**
     * Reports only the flag last set through setMsgContainsImages.
     */
    public boolean getMsgContainsImages ( ) { return msgContainsImages; }

    // nested message/rfc822 uploads as attachment
    public ArrayList getEmbeddedMailUploads() { return embeddedMailUploads; }

    // for object owner name
    public String getObjectOwnerName() { return objectOwnerName; }

    // whether the object is owned by the email user
    public boolean getOwnByEmailUser() { return switchEmailUser; }

    // for object owner
    public DSUser getObjectOwner() { return objectOwner; }

    //===========================
    // Message header info methods
    //===========================

    // for mail sender
    public Address getMessageFrom() { return messageFrom; }

    // for sender's email addresss
    public String getMessageFromAddr() { return messageFromAddr; }
    
    // a cumulated attachment size
    public int getSize() { return msize; }

    // accumulate attachment's size when process attachment to monitor the cumulated size
    public int increaseSize(int sz) { msize += sz; return msize; }

    // for To: information in Mail header
    public String[] getMessageToAll() { return messageToAll; }
    
    // for CC: information in Mail header
    public String[] getMessageCcAll() { return messageCcAll; }

    // for distribution list, retrieve the very original target DS with "@"
    public String[] getTargetDL() { return messageTarget; }

    // for distribution list, convert each target to the format "target" <mailagent address>
    public String[] getTargetEmail() 
    {
        // Null means no distribution-list target was parsed; this is not the same as an empty
        // array.
        if (messageTarget == null)
             return null;

        String[] addr = new String[messageTarget.length];
        String dsmail = "<" + mbean.getEmailAddress ( ) + ">";
        for (int i=0; i<messageTarget.length; i++)
             if (messageTarget[i] != null)
                 addr[i] = "\"" + messageTarget[i] + "\" " + dsmail;
        return addr;
    }

    //============================
    // Message header info methods
    //============================

    // for message main text body
    public String getMessageBody() { return messageBody; }

    // for message main text body Content-Type
    public String getMessageBodyContentType() { return messageBodyContentType; }

    // for message main text body base type
    public String getMessageBodyBaseType() { return messageBodyBaseType; }

    // for Subject: information in Mail header, possible null for non-mail object 
    public String getMessageSubject() { return messageSubject; }
  
    // sender suppression
    public int getSenderSuppress() { return senderSuppressEmail; }

    /**
     * Any int may be stored; this class gives the value no meaning.
     */
    public void setSenderSuppress ( int t ) { senderSuppressEmail = t; }

    //=========================
    // Message date, status info
    //=========================

    // for date message sent
    public Date getMessageSentDate() { return messageSentDate; }

    // for date message received
    public Date getMessageReceivedDate() { return messageReceivedDate; }
    
    // for Message-Id: information in Mail header
    public String getMessageId() { return messageId; }

    // for References: information in Mail header
    public String[] getMessageReferences() { return messageReferences; }

    // for other internet headers such as X-Mailer:
    public String[] getInternetHeaders() { return internetHeaders; }

    public String getReferencedBy() { return referencedBy; }

    public String[] getRefArray() { return refArray; }

    //=========================================================
    // Distinguish Name info gotten from the signing certificate
    //=========================================================

    // for the user email from the X.509 certificate
    public String getDnEmail() { return dnEmail; }

    // for the signing X.509 certificate
    public X509Certificate getCert() { return cert; }

    // boolean to check if the message is signed
    public boolean getIsSigned() { return isSigned; }
    
    // to check if the message is enveloped
    public boolean getIsEnveloped() { return isEnveloped; }

    // to check if only attachments are to be stored
    public boolean getAttachmentsOnly() { return attachmentsOnly; }

    // to check if the message is encrypted
    public boolean getIsEncrypted() { return isEncrypted; }

    // boolean to check if the signer is a DS user
    public boolean getIsDSUser() { return isDSUser; }

    // Name of sender which maybe domain\login
    public String getSignedBy() { return signedBy; }

    // for the information in text body that not belongs to DocuShare token ::variables::
    public String getmetaBody() { return metaBody; }

    // for readonly file
    public boolean getisReadOnly ( ) { return readOnly; }

    //=============================
    // Dynamic DocuShare target set
    //=============================
    public void setCollectionHandleString(String c) { collectionHandleString = c; }

    // to set DSHandle object of the collection using this Mailagent
    public void setCollectionDSHandle(DSHandle c) { collectionDSHandle = c; }

    // to save collection object into this MailInfo
    public void setCollection(DSObject c) { collection = c; }

    // to save MailNote handle string into this MailInfo
    public void setMailNoteHandleString(String m) { mailNoteHandleString = m; }

    // to save MailNote DSHandle object into this MailInfo
    public void setMailNoteDSHandle(DSHandle m) { mailNoteDSHandle = m; }

    // to save MailNote object into this MailInfo
    public void setMailNote(DSObject m) { mailNote = m; }

    // to save document title into this MailInfo
    public void setDocTitle(String ot) { docTitle = ot; }

    // to save subject/title into this MailInfo
    public void setMailTitle(String ot) { mailTitle = ot; }

    // to support non-embedded attachments: update this ArrayList with DSObject of this attachment
    public void addAttachmentsUpload ( DSObject o )
    {
        // The list is created lazily, so getAttachmentsOnlyUploads returns null until the first
        // add.
        if (attachmentsOnlyUploads == null)
            attachmentsOnlyUploads = new ArrayList();                
        attachmentsOnlyUploads.add ( o );
    }

    // to support inline images: update properly this HashMap
    public void setInlineImageUploads ( HashMap a ) { inlineImageUploads = a; }
    /**
     * Independent of setInlineImageUploads; callers must keep the two consistent.
     */
    public void setMsgContainsImages ( boolean b ) { msgContainsImages = b; }

    // multi-level uploads as attachment
    public void setEmbeddedMailUploads ( ArrayList a ) { embeddedMailUploads = a; }

    // to save object owner name into this MailInfo
    public void setObjectOwnerName(String oa) { objectOwnerName = oa; }

    // to save whether the object is owned by the email user
    public void setOwnByEmailUser(boolean b) { switchEmailUser = b; }

    // to save object owner into this MailInfo
    public void setObjectOwner(DSUser oa) { objectOwner = oa; }

    //======================================
    // Message main text info setter methods
    //======================================

    // to parse mail body content
    public void setMessageBody(String mb) { messageBody = mb; }

    // to allow changing the Mail message body before converting to note and mail note
    public void setMessageBodyContentType(String mb) { messageBodyContentType = mb; }

    // to allow changing the Mail message body before converting to note and mail note
    public void setMessageBodyBaseType(String mb) { messageBodyBaseType = mb; }

    //================================
    // Message main header setter methods
    //================================

    // to save sender info into this MailInfo
    public void setMessageFrom(Address f) { messageFrom = f; }

    // to save sender info into this MailInfo
    public void setMessageFromAddr(String f) { messageFromAddr = f.toLowerCase(); }

    // to save TO: info into this MailInfo
    public void setMessageToAll(String[] t) { messageToAll = t; }

    // to save CC: info into this MailInfo
    public void setMessageCcAll(String[] t) { messageCcAll = t; }

    // to save To: field parsed the same way as the actual DocuShare Target field into this MailInfo
    // remember that the DocuShare distribution lists with "@" will be saved by setTargetDLs(String[]) method
    public void setTargetDL(String t) { messageTarget = mutil.parseBodyCommand(t); }

    // to handle DocuShare email distribution lists with "@" in the body
    public void setTargetDLs(String[] t) { messageTarget = t; }

    // to save subject into this MailInfo
    public void setMessageSubject(String s) { messageSubject = s; }

    // to save sent date into this MailInfo
    public void setMessageSentDate(Date d) { messageSentDate = d; }

    // to save received date into this MailInfo
    public void setMessageReceivedDate(Date d) { messageReceivedDate = d; }

    // to save Message-Id into this MailInfo
    public void setMessageId(String d) { messageId = d; }

    // to save message references into this MailInfo
    public void setMessageReferences(String[] d) { messageReferences = d; }

    // to save other internet headers including X-Mailer into this MailInfo
    public void setInternetHeaders(String[] d) { internetHeaders = d; }

    /**
     * No normalisation is done on the value.
     */
    public void setReferencedBy(String d) { referencedBy = d; }

    public void setRefArray(String[] d) { refArray = d; }

    //================================================
    // Distinguish Name info gotten from certificate
    //================================================
    public void setDnEmail(String d) { dnEmail = d.toLowerCase(); }

    /**
     * Kept together with dnEmail, which is taken from this certificate's distinguished name.
     */
    public void setCert(X509Certificate d) { cert = d; }

    public void setIsSigned(boolean d) { isSigned = d; }

    public void setIsEnveloped(boolean d){ isEnveloped = d; } 

    public void setAttachmentsOnly(boolean d){ attachmentsOnly = d; } 

    public void setIsEncrypted(boolean d){ isEncrypted = d; }

    public void setSignedBy(String s) { signedBy = s; }
    
    /**
     * Marks that the signer matched a DocuShare user; this class does not check it.
     */
    public void setIsDSUser(boolean d) {isDSUser = d; }

    // Check in/out: Handle string of Checked in command
    public String getDocumentHandleString(){ return documentHandleString; }

    /**
     * The check-in/out handle string, DSHandle and document setters do not keep one another in
     * sync.
     */
    public void setDocumentHandleString(String d){ documentHandleString = d; }

    // Check in/out: DSHandle object of Checked in command
    public DSHandle getDocumentDSHandle(){ return documentDSHandle; }

    public void setDocumentDSHandle(DSHandle d){ documentDSHandle = d; }

    // Check in/out: DSDocument object of Checked in command
    public DSDocument getDocument() { return document; }

    public void setDocument(DSDocument d) { document = d; }

    // Check in/out: requestor name
    public String getObjectRequestorName(){ return objectRequestorName; }

    public void setObjectRequestorName(String d){ objectRequestorName = d; }

    // Check in/out: DSUser object of the requestor
    public DSUser getObjectRequestor(){ return objectRequestor; }

    public void setObjectRequestor(DSUser d){ objectRequestor = d; }

    public Message getRequestMessage() { return requestMessage; }

    public void setRequestMessage(Message d) { requestMessage = d; }

    public Multipart getRequestMultipart() { return requestMultipart; }

    public void setRequestMultipart(Multipart d) { requestMultipart = d; }

    // to set the server domain name
    public void setDomain(String s) { domain = s; }

    /**
     * A null argument replaces the empty-string default.
     */
    public void setmetaBody ( String s ) { metaBody = s; } 

    // for readonly file
    public void setisReadOnly ( boolean b ) { readOnly = b; }


} // end of class MailInfo
