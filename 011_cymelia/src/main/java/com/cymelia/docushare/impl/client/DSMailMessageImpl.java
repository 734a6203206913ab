package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;

import java.util.Date;

/**
 * This is the client side implementation of the DSMailMessage abstraction exposed
 * in the API.
 */
public class DSMailMessageImpl extends DSAttachmentHolderImpl implements DSMailMessage {

	/**
	 * Constructs a DSMailMessageImpl given a DSSessionImpl and a DSHandle.
	 */
	public DSMailMessageImpl(DSSessionImpl session, DSHandle handle) 
		throws DSException {
		// Attachments are held via the "attachment" link type, which the superclass uses for all
		// attachment operations.
		super(session, handle, "attachment");
	}

	/**
	 * Constructs a DSMailMessageImpl given a DSSessionImpl and a DbResultItem.
	 */
	public DSMailMessageImpl(DSSessionImpl session, DbResultItem dbobj)
		throws DSException {
		super(session, dbobj, "attachment");
	}

	/**
	 * Enforces the constraint that only Documents and/or other
	 * MailMessages can be added as attachments to a MailMessages.
	 */
	protected void checkAttachmentType(DSObject attachment) 
		throws DSException, IllegalArgumentException {
		// Subtypes also pass, since isTypeOf is used rather than an exact class match.
		if (!attachment.isTypeOf("Document") && !attachment.isTypeOf("MailMessage"))
			throw new IllegalArgumentException("Attachment must be document or mail message.");
	}

	/**
	 * Returns the first Document linked to this message via the nativeMessage link.
	 *
	 * @param selectList a DSSelectSet to prefetch properties from Document.
	 * @return A DSDocument or null if there are none.
	 */
	public DSDocument getNativeMessage(DSSelectSet selectList) throws DSException, DSAuthorizationException {
		// Only the first destination is returned even if more exist; an empty result gives null.
		DSObjectIterator iter = getDestinations("nativeMessage",
															1, selectList);
		if (iter.size() == 0)
			return null;
		return (DSDocument) iter.nextObject();
	}

	/**
	 * Returns the previous MailMessage that links to this
	 * message via the messageThread link. Returns null if there are none.
	 */
	public DSMailMessage getPreviousThread(DSSelectSet selectList) 
		throws DSException, DSAuthorizationException {
		// false selects a different source lookup than the true used for membership counts. Only
		// the first source is returned.
		DSObjectIterator iter = getSources("messageThread", false, 
																selectList);
		if (iter.size() == 0)
			return null;

		return (DSMailMessage) iter.nextObject();
	}

	/**
	 * Returns an iterator over the next MailMessages to
	 * which this message links via the messageThread link.
	 */
	public DSObjectIterator getNextThread(DSSelectSet selectList)
		throws DSException, DSAuthorizationException {
		return getDestinations("messageThread", 1, selectList);
	}

	/**
	 * Adds a Document to this mail message using the nativeMessage link.
	 */
	public void addNativeMessage(DSDocument nativeMessage)
		throws DSException, DSAuthorizationException {
		addDestination("nativeMessage", nativeMessage);
		// The cached link results would be out of date after adding a destination, so they are
		// cleared.
		clearCachedLinks();	
	}

	/**
	 * Adds a mail message to this mail message using the messageThread link.
	 */
	public void addNextThreadMessage(DSMailMessage next) 
		throws DSException, DSAuthorizationException {
		addDestination("messageThread", next);
		clearCachedLinks();
	}


	/**
	 * Returns the mail message From: field.
	 */
	public String getFrom() throws DSException, DSAuthorizationException {
		return (String) get("from");
	}

	/**
	 * Returns the mail message subject field.
	 */
	public String getSubject() throws DSException, DSAuthorizationException {
		return (String) get("subject");
	}

	/**
	 * Returns the mail message body.
	 */
	public String getBody() throws DSException, DSAuthorizationException {
		return (String) get("body");
	}

	/**
	 * Returns the mail message posted date.
	 */
	public java.util.Date getPostedDate() throws DSException, DSAuthorizationException {
		return (java.util.Date) get("postedDate");
	}

	/**
	 * Returns the mail message received date.
	 */
	public java.util.Date getReceived() throws DSException, DSAuthorizationException {
		return (java.util.Date) get("received");
	}

	/**
	 * Returns the mail message Message-ID field.
	 */
	public String getMessageID() throws DSException, DSAuthorizationException {
		return (String) get("messageID");
	}

	/**
	 * Returns the mail message Content-Type header.
	 */
	public String getContentType() throws DSException, DSAuthorizationException {
		return (String) get("contentType");
	}

	/**
	 * Returns the mail message To: field.
	 */
	public String[] getTo() throws DSException, DSAuthorizationException {
		return (String[]) get("to");
	}

	/**
	 * Returns the mail message Cc: field.
	 */
	public String[] getCc() throws DSException, DSAuthorizationException {
		return (String[]) get("cc");
	}

	/**
	 * Returns the mail message References: field.
	 */
	public String[] getReferences() throws DSException, DSAuthorizationException {
		return (String[]) get("references");
	}

	/**
	 * Returns the headers of the mail message.
	 */
	public String[] getHeaders() throws DSException, DSAuthorizationException {
		return (String[]) get("headers");
	}

	/**
	 * Returns the number of destinations of the first container link type
	 * of this message's class, or 0 if the class has none.
	 */
	public int getSize() throws DSException, DSAuthorizationException {
		// Uses only the first container link type of the class; any others are not counted.
		String [] sourceTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		if (sourceTypes == null || sourceTypes.length == 0) {
			return 0;
		}
		
		return getDestinationCount(sourceTypes[0], 1);
	}

	/**
	 * Returns the mail message Reply-To: field.
	 */
	public String[] getReplyTo() throws DSException, DSAuthorizationException {
		return (String[]) get("replyTo");
	}

	/**
	 * Returns the mail message In-Reply-To: field.
	 */
	public String[] getInReplyTo() throws DSException, DSAuthorizationException {
		return (String[]) get("inReplyTo");
	}

	/**
	 * Returns true if this mail message was originally encrypted.
	 */
	public boolean getOriginallyEncrypted() throws DSException, DSAuthorizationException{
		// The authorization check runs first, so a null below means an unset value rather than a
		// hidden one.
		checkAuthIfNull("originally_encrypted");
		if(get("originally_encrypted") == null){
			// an unset value counts as false
			return false;
		}
		else{
			// get is called a second time here; the property must hold a Boolean or the cast
			// fails.
			return ((Boolean)get("originally_encrypted")).booleanValue();
		}
	}

	/**
	 * Returns true if this mail message was originally signed.
	 */
	public boolean getOriginallySigned() throws DSException, DSAuthorizationException{
		checkAuthIfNull("originally_signed");
		if(get("originally_signed") == null){
			// an unset value counts as false
			return false;
		}
		else{
			return ((Boolean)get("originally_signed")).booleanValue();
		}
	}

}
