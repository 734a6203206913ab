/*
 * Takes one received email, already on disk under a source directory and described by a documents
 * metadata tree, and stores its message and/or attachments in a mail-enabled folder. The folder's
 * search result supplies its handle, mailStoreOption and whoCanMailToFolder. taskBody calls
 * uploadDocument. uploadDocument asks uploadAllowed whether the sender may post and who should own
 * the new objects. It then uploads the message document first, so attachments can be linked to its
 * handle. Each upload detaches metadata children from the shared documents tree and re-adds some
 * before the object is created through the inherited shadow-access helpers.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.DisasterLoggingFactory;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Upload task that stores a received email message and/or its attachments in a mail-enabled folder.
 */
public class UploadEmailTask extends UploadShadowAccessTask {

	// XPATH constants

	public static final String REQUEST = "request";

	/**
	 * Element name of the displayable aspect in request XML; TITLE_XPATH expands to
	 * request/objects/object/com.cymelia.xcm.elf.Displayable/title.
	 */
	public static final String DISPLAYABLE = "com.cymelia.xcm.elf.Displayable";

	public static final String OBJECT_XPATH = "objects/object";

	public static final String TITLE = "title";

	public static final String TITLE_XPATH = REQUEST + "/" + OBJECT_XPATH
			+ "/" + DISPLAYABLE + "/" + TITLE;

	/**
	 * Creates the disaster-log commands that logDisaster runs for aborted or failed uploads.
	 */
	private final DisasterLoggingFactory disasterLoggingFactory;

	/**
	 * Access token, passed to the superclass and reused for each disaster-log entry.
	 */
	private final String token;

	/**
	 * Search result for the target folder; uploadDocument reads the handle, mailStoreOption and
	 * whoCanMailToFolder from its first found object.
	 */
	private final Document folderDoc;

	@Inject
	public UploadEmailTask(@Assisted("parent") String parent,
			@Assisted java.nio.file.Path source,
			@Assisted("config") Element config,
			@Assisted("documents") Element documents,
			@Assisted CIMRestartRecovery cimRecovery,
			@Assisted TaskCompletionObserver completionObserver,
			@Assisted("token") String token,
			@Assisted("folderDoc")  Document folderDoc,
			DisasterLoggingFactory disasterLoggingFactory) {
		// The superclass receives only config, recovery, observer and token; parent, source and
		// documents are kept in this class's own fields.
		super(config,  cimRecovery, completionObserver, token);
		logger.debug(String.format("UploadEmailTask::"
				+ "UploadEmailTask(): create email task for source %s", source));
		this.parent = parent;
		this.source = source;
		
		this.config = config;
		this.documents = documents;
		this.disasterLoggingFactory = disasterLoggingFactory;
		this.token = token;
		this.folderDoc = folderDoc;
	}

	/**
	 * The task name is the parent string given at construction, not a folder title.
	 */
	@Override
	public String getName() {
		return parent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void before() {

		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object taskBody() throws Exception {
		Element firstDocument;
		
		try {
			// Index 1 selects the first document, which is the email message itself; its metadata
			// is logged before processing starts.
			firstDocument = JDOMUtil.selectElement(documents, "/documents/document[1]");
			String info = "Mail to folder: "
					+ String.format("start processing email received, metadata file: %s", JDOMUtil
							.jdomToString(firstDocument));
			logger.info(info);
			boolean uploadStatus = uploadDocument();
			info = "Mail to folder: "
					+ "end processing email received.";
			logger.info(info);
			
			// uploadDocument returns true on every normal return, refusals included, so cleanup
			// runs whenever it does not throw.
			if (uploadStatus) {
				EmailUploader.cleanup(firstDocument, source);
			}
			return null;
		} catch (KVException e) {
			throw e;
		}
	}

	/**
	 * Queries the owner of the given object and returns the handle of the first found object,
	 * falling back to the supplied default when the path is absent.
	 */
	private String getObjectOwnerHandle(String folderHandle) {
		Document objOwnerResource = getShadowAccess().get(String.format(
				"/elf/search?query=/object/%s/elf/owner/query", folderHandle));
		return JDOMUtil.ref(objOwnerResource, "/found/objects[1]/object/@handle", "");

	}

	/**
	 * Two round trips: folder handle to owner handle, then owner handle to that user's email
	 * address.
	 */
	private String getAddressGivenHandle(String folderHandle) {
		Document doc = getShadowAccess().get(String.format(
				"/elf/user/emailAddress/handle/%s", getObjectOwnerHandle(folderHandle)));
		return  JDOMUtil.ref(doc, "/found/objects[1]/object/User/emailAddress", "");
		
		} 
	/**
	 * Reverse lookup from an email address to the handle of the first user returned for it.
	 */
	private String getHandleGivenAddress(String address) {
		Document doc = getShadowAccess().get(String.format(
				"/elf/user/handle/emailAddress/%s", address));
		return JDOMUtil.ref(doc, "/found/objects[1]/object/@handle", "");
	}
	
	/**
	 * The message is wrapped in a RuntimeException so the disaster logger gets an exception to
	 * record. A failure while logging is only written to the error log, so callers continue their
	 * own flow.
	 */
	private void logDisaster(String disasterInfo) {
		try {
			disasterLoggingFactory.create(token, new RuntimeException(disasterInfo)).execute();
		} catch (Exception logMeException) {
			logger.error("Unable to log disaster:"
					+ disasterInfo);
		}
	}
	
    /**
     * check with whoCanMailToFolder value to decide if the upload to this folder of the document with sender
     * is allowed.
     * 
     * @param folderHandle
     * @param senderAddr
     * @param whoCanMailToFolder
     * @param uploadedDocumentOwnerHandles receives the handle of the owner for the uploaded documents
     * @return whether the upload is allowed
     */
    private boolean uploadAllowed(String folderHandle, String senderAddr, String whoCanMailToFolder, 
    		StringBuilder uploadedDocumentOwnerHandles) {
    	// status stays true unless a branch below refuses the upload explicitly.
    	boolean status = true;
    	String uploadedDocumentOwnerHandle = "";
		// The owner's address is fetched up front because both the anybody and ownerOnly branches
		// report it and compare against it.
		String ownerEmailAddress = getAddressGivenHandle(folderHandle);
		String info = "";
		String disasterInfo = "";
		
		// Anybody may post; the owner handle is found by mapping the owner's address back to a
		// handle, so the first user returned for that address is used.
		if (whoCanMailToFolder.equals("anybody")) {
			uploadedDocumentOwnerHandle = getHandleGivenAddress(ownerEmailAddress);
			info = "Mail to folder: "
					+ String.format("who can mail to folder: %s; ", whoCanMailToFolder)
					+ String.format("folder's owner: %s; ", ownerEmailAddress)
					+ String.format("sender: %s; ", senderAddr)
					+ String.format("uploaded document will have %s as owner, which is user %s (%s).",
								"folder's owner", uploadedDocumentOwnerHandle, ownerEmailAddress)
					;
			logger.info(info);
		} else if (whoCanMailToFolder.equals("ownerOnly")) {
			// The comparison ignores case, so a sender address differing from the owner's only in
			// letter case is accepted.
			if (!ownerEmailAddress.equalsIgnoreCase(senderAddr)) {
				disasterInfo = "Mail to folder aborted: " 
								+ String.format("who can mail to folder: %s; ", whoCanMailToFolder)
								+ String.format("folder's owner: %s; ", ownerEmailAddress)
								+ String.format("sender: %s; ", senderAddr)
								+ String.format("sender %s is not the folder's owner", senderAddr)
								;
				logger.error(disasterInfo);
				logDisaster(disasterInfo);
				status = false;
			} else {	
				// Sender and owner addresses match here, so resolving the sender gives the same
				// owner handle as resolving the owner.
				uploadedDocumentOwnerHandle = getHandleGivenAddress(senderAddr);
				info = "Mail to folder: "
						+ String.format("who can mail to folder: %s; ", whoCanMailToFolder)
						+ String.format("folder's owner: %s; ", ownerEmailAddress)
						+ String.format("sender: %s; ", senderAddr)
						+ String.format("uploaded document will have %s as owner, which is user %s (%s).",
										"folder's owner", uploadedDocumentOwnerHandle, senderAddr)
						;
				logger.info(info);
			}
		} else {

			// Any other whoCanMailToFolder value falls here: every user registered with the
			// sender's address is checked for permission to add content to the folder.
			Document usersDocument = getShadowAccess().get(String.format("/elf/users/emailAddress/%s", senderAddr));

			List<Element> userList = JDOMUtil.selectElements(
					usersDocument.getRootElement(), "/found/objects[1]/object");
			// A null list skips all checks, leaving status true and the owner handle empty.
			if (userList != null) {
				int numUsers = userList.size(); 
				if (numUsers > 0) {
					int numUsersHavingWritePermissionOnFolder = 0;
					// Counts users with addFolderContent set to true; uploadedDocumentOwnerHandle
					// keeps the last such user, which matters only when the count ends at one.
					for (Element userEle : userList) {
						String userHandle = userEle.getAttributeValue("handle");

						try {
							// /object/{folder handle}/elf/ACL/permissions/user/{user handle}/effectiveACL
							Document doc = checkPermission(folderHandle, userHandle);
							// When the permission document has no addFolderContent child,
							// getChildText yields null and compareTo throws; the catch below logs
							// that, and the user is not counted.
							String permissionAllowed = doc.getRootElement().getChildText("addFolderContent");
							if (permissionAllowed.compareTo("true") == 0) {
								numUsersHavingWritePermissionOnFolder ++;
								uploadedDocumentOwnerHandle = userHandle;
							}
						} catch (Exception e) {
							disasterInfo = "Mail to folder aborted: " 
											+ String.format(
													"error getting permission for user %s on folder %s due to %s", 
													userHandle, folderHandle, e.getMessage())
							;
							logger.error(disasterInfo);
							logDisaster(disasterInfo);
						}
					}
					if (numUsersHavingWritePermissionOnFolder == 1) {
						String emailAddress = getAddressGivenHandle(uploadedDocumentOwnerHandle);
						info = "Mail to folder: "
								+ String.format("who can mail to folder: %s; ", whoCanMailToFolder)
								+ String.format("sender: %s; ", senderAddr)
								+ String.format("number of users with sender's address having write permission on folder: %d; ", 1)
								+ String.format("uploaded document will have %s as owner, which is user %s (%s).",
													"folder's owner", uploadedDocumentOwnerHandle, emailAddress)
								;
						logger.info(info);
					} else if (numUsersHavingWritePermissionOnFolder > 1) {
						uploadedDocumentOwnerHandle = "";
						disasterInfo = "Mail to folder warning: " 
										+ String.format("who can mail to folder: %s; ", whoCanMailToFolder)
										+ String.format("sender: %s; ", senderAddr)
										+ String.format("number of users with sender's address having write permission on folder: %d; ", numUsersHavingWritePermissionOnFolder)
										+ String.format("uploaded document will have no owner.")
										;
						logger.error(disasterInfo);
						logDisaster(disasterInfo);
					} else if (numUsersHavingWritePermissionOnFolder == 0) {
						disasterInfo = "Mail to folder aborted: " 
										+ String.format("who can mail to folder: %s; ", whoCanMailToFolder)
										+ String.format("sender: %s; ", senderAddr)
										+ String.format("number of users with sender's address having write permission on folder: %d; ", 0)
										;
						logger.error(disasterInfo);
						logDisaster(disasterInfo);
						status = false;
					}
				} else {
						disasterInfo = "Mail to folder aborted: " 
										+ String.format("who can mail to folder: %s; ", whoCanMailToFolder)
										+ String.format("sender: %s; ", senderAddr)
										+ String.format("no user with sender's address.")
										;
						logger.error(disasterInfo);
						logDisaster(disasterInfo);
						status = false;
					}
				}
		}

		// The builder is the output parameter; it is cleared and refilled on every path, so on
		// refusal the caller sees an empty handle.
		uploadedDocumentOwnerHandles.delete(0, uploadedDocumentOwnerHandles.length());
		uploadedDocumentOwnerHandles.append(uploadedDocumentOwnerHandle);
		return status;
    }
    
    /**
     * Reads the user's effective ACL on the folder; callers look for an addFolderContent child
     * under the root element.
     */
    private Document checkPermission(String folderHandle, String userHandle) {
    	String resourceUrl = String.format("/object/%s/elf/ACL/permissions/user/%s/effectiveACL", folderHandle, userHandle);
    	Document permissionDoc = getShadowAccess().get(resourceUrl);
    	return permissionDoc;
    }
    
	private boolean uploadDocument() throws Exception {
		boolean status = true;

		String info = "";

		String disasterInfo = "";
		
		// Only the first sender element is used; get(0) throws if the metadata has no sender.
		List<Element> senderList = JDOMUtil.selectElements(documents,
				"/documents/document/request/objects/object/com.cymelia.xcm.falcon.email.EmailMessage/sender");
		String sender = senderList.get(0).getValue();
		String senderAddr = getContentFromRawContent(sender);
		// The recipient is the serverAlias attribute of the first document element; it is used
		// only in log messages.
		List<Attribute> uploadedRecipientList = JDOMUtil.selectAttributes(documents,
				"/documents/document/@serverAlias");
		String uploadedRecipientAddr = uploadedRecipientList.get(0).getValue();
		String recipientAddr = uploadedRecipientAddr;

		Document folderDocument = folderDoc;

        // A null default lets a missing handle pass through to the lookups as null.
        String folderHandle = JDOMUtil.ref(folderDocument ,"/found/objects[1]/object/@handle", null);

		info = "Mail to folder: "
				+ String.format("start processing email sent to recipient %s", 
				recipientAddr);
		logger.info(info);

        String mailStoreOption = JDOMUtil.ref(folderDocument, "/found/objects[1]/object/MailReceivable/mailStoreOption", null);

		// A folder with no mailStoreOption stores nothing, but the method still logs completion
		// and returns true.
		if (mailStoreOption != null) {
			String whoCanMailToFolder = JDOMUtil.ref(folderDocument, "/found/objects[1]/object/MailReceivable/whoCanMailToFolder", null);

			String uploadedDocumentOwnerHandle = ""; 
			StringBuilder uploadedDocumentOwnerHandles = new StringBuilder(uploadedDocumentOwnerHandle);
			
			/* 
			 * Decide if user verification should be performed and/or who should be the owner
			 * for the uploaded content document and attachment based on the option attribute
			 * whoCanMailToFolder. 
			 * - if whoCanMailToFolder = "anybody", the document owner is the folder owner. 
			 * - if whoCanMailToFolder = "ownerOnly", the document owner is the same as the folder owner, and
			 *   the sender should be the folder's owner. Otherwise the document is not uploaded.
			 * - otherwise, the user with the sender's address is the document owner if exactly one
			 *   such user has write permission on the folder.
			 * If more than one has write permission on the folder, the document has
			 * no owner. If none has, the document is not uploaded. 
			 */

			if (!uploadAllowed(folderHandle, senderAddr, whoCanMailToFolder, uploadedDocumentOwnerHandles)) {

				// status is still true here, so taskBody cleans up the source files even when the
				// upload is refused.
				return status;
			} else {
				uploadedDocumentOwnerHandle = uploadedDocumentOwnerHandles.toString();
			}
			// The first Displayable title is the message subject; it becomes the title prefix and
			// summary source for the message upload.
			List<Element> subjectList = JDOMUtil.selectElements(documents,
				"/documents/document/request/objects/object/com.cymelia.xcm.elf.Displayable/title");
			String subject = subjectList.get(0).getValue();
			
			String title = "";
			String summary = "";
			String author = "";
			String parent = "";
			String mimeType = "text/plain";
			String uri = "";
			String fileName = "";
			String sizeInBytes = "";
			
			boolean mainDocument = true;

			String mainMessageDocumentHandle = "";
			String attachedDocumentHandle = "";

			// The message document is stored for these two options; an empty returned handle means
			// upload failed and was already logged.
			if (mailStoreOption.equals("messageContentOnly") || mailStoreOption.equals("messageContentAndAttachments")) {

				info = "Mail to folder: "
						+ String.format("start processing content document for email sent to recipient %s",
												recipientAddr);

				logger.info(info);

				mainMessageDocumentHandle = uploadEmailMessageDocument(subject, folderHandle, whoCanMailToFolder,
						senderAddr, uploadedDocumentOwnerHandle);

				if (!mainMessageDocumentHandle.equals("")) {
					info = "Mail to folder: "
							+ String.format("end processing content document for email sent to recipient %s. "
									 + "Uploaded content document handle is %s.",
									recipientAddr, mainMessageDocumentHandle);
					logger.info(info);
				}
			}
			
			// && binds tighter than ||, so attachments go up for attachmentsOnly, or for
			// messageContentAndAttachments only when the message upload returned a handle. Under
			// attachmentsOnly the message handle stays empty, so attachments are not linked.
			if (mailStoreOption.equals("attachmentsOnly") || 
					mailStoreOption.equals("messageContentAndAttachments") && !mainMessageDocumentHandle.equals("")) {

				mainDocument = false;

				List<Element> documentList = JDOMUtil.selectElements(documents, "/documents/document");
				
				String documentsStr = JDOMUtil.jdomToString(documents);
				logger.debug(documentsStr);
				
				// the first document is the message itself, the others are its attachments
				int startIndex = 1;
				for (int i = startIndex; i < documentList.size(); i ++) {
					Element attachmentDocumentElement = documentList.get(i);
					String attachmentDocumentStr = JDOMUtil.jdomToString(attachmentDocumentElement);
					String id = JDOMUtil.ref(attachmentDocumentElement,
						"@id", "");
					// This resolved path is only logged; uploadAttachedDocument resolves its own
					// path from the attachment's filename.
					java.nio.file.Path filePathName = source.resolve(id);
					info = "Mail to folder: "
							+ String.format("start processing attached document %s for email sent to recipient %s",
											filePathName.toString(), recipientAddr);
					logger.info(info);
					// Each attachment is uploaded independently; a failure yields an empty handle
					// and the loop moves on.
					attachedDocumentHandle = uploadAttachedDocument(subject, folderHandle, whoCanMailToFolder, id,
								mainMessageDocumentHandle, senderAddr, uploadedDocumentOwnerHandle);
					if (!attachedDocumentHandle.equals("")) {
						info = "Mail to folder: "
								+ String.format("end processing attached document %s for email sent to recipient %s. "
												+ "Uploaded attached document handle is %s.",
												filePathName.toString(), recipientAddr, attachedDocumentHandle);
						logger.info(info);
					}					
				}
			}
		}
		
		info = "Mail to folder: "
				+ String.format("end processing email sent to recipient %s.", 
								recipientAddr);
		logger.info(info);

		return status;
	}
	
	/**
	 * The file name comes from the first ContentBearing filename, and the request is the first
	 * document's request element.
	 */
	private String uploadEmailMessageDocument(String subject, String folderHandle,
												  String whoCanMailToFolder, String sender, String uploadedDocumentOwnerHandle) {
		
		List<Element> emlList = JDOMUtil.selectElements(documents,
				"/documents/document/request/objects/object/com.cymelia.xcm.elf.ContentBearing/filename");
		Element emlElement = emlList.get(0);
		String fileName = emlElement.getValue();
		java.nio.file.Path filePathName = source.resolve(fileName);
		
		
		List<Element> documentList = JDOMUtil.selectElements(documents, "/documents/document");
		Element mainDoc = documentList.get(0);
		
		Element mainDocRequest = mainDoc.getChild("request");
		Element mimetypeObj = JDOMUtil.selectElement(mainDocRequest, 
				"objects/object/com.cymelia.xcm.elf.ContentBearing/mimetype");
		// Each child below is detached from the shared documents tree, so later reads of documents
		// no longer see it. The Displayable title is kept because upload overwrites it.
		if (mimetypeObj != null) mimetypeObj.detach();
		
		Element uriObj = JDOMUtil.selectElement(mainDocRequest, 
				"objects/object/com.cymelia.xcm.elf.ContentBearing/uri");
		if (uriObj != null) uriObj.detach();
		
		Element sizeInBytesObj = JDOMUtil.selectElement(mainDocRequest, 
				"objects/object/com.cymelia.xcm.elf.ContentBearing/sizeInBytes");
		if (sizeInBytesObj != null) sizeInBytesObj.detach();

		Element ContainableObj = JDOMUtil.selectElement(mainDocRequest, 
				"objects/object/com.cymelia.xcm.falcon.Containable");
		if (ContainableObj != null) ContainableObj.detach();
		
		
		Element OwnedObj = JDOMUtil.selectElement(mainDocRequest, 
				"objects/object/com.cymelia.xcm.elf.Owned");
		if (OwnedObj != null) OwnedObj.detach();

		// The subject is passed as the title prefix, so the stored title becomes the subject plus
		// an underscore and a random UUID.
		return upload(fileName, filePathName, subject, folderHandle, fileName, 
			 whoCanMailToFolder, mainDocRequest, sender, uploadedDocumentOwnerHandle); 
	}
	
	/**
	 * Finds the request of the document whose id attribute equals the given id; the attachment's
	 * metadata is rebuilt in that element before upload.
	 */
	private String uploadAttachedDocument(String subject, String folderHandle,
			  String whoCanMailToFolder, String id, String mainMessageDocumentHandle, String sender,
			  String uploadedDocumentOwnerHandle) {
		
		String attachedDocumentHandle = "";
		
		Element attachedDocRequest = JDOMUtil.selectElement(documents, 
			String.format("/documents/document[@id='%s']/request", id));
		
		Element mimetypeObj = JDOMUtil.selectElement(attachedDocRequest, 
				"objects/object/com.cymelia.xcm.elf.ContentBearing/mimetype");
		if (mimetypeObj != null) mimetypeObj.detach();

		Element uriObj = JDOMUtil.selectElement(attachedDocRequest, 
				"objects/object/com.cymelia.xcm.elf.ContentBearing/uri");
		if (uriObj != null) uriObj.detach();

		Element sizeInBytesObj = JDOMUtil.selectElement(attachedDocRequest, 
				"objects/object/com.cymelia.xcm.elf.ContentBearing/sizeInBytes");
		if (sizeInBytesObj != null) sizeInBytesObj.detach();

		Element DisplayableObj = JDOMUtil.selectElement(attachedDocRequest, 
				"objects/object/com.cymelia.xcm.elf.Displayable");
		// Displayable and RelatedTo are removed here and rebuilt below, so the request ends up
		// with one fresh copy of each.
		if (DisplayableObj != null) DisplayableObj.detach();

		Element RelatedToObj = JDOMUtil.selectElement(attachedDocRequest, 
				"objects/object/com.cymelia.xcm.falcon.RelatedTo");
		if (RelatedToObj != null) RelatedToObj.detach();

		Element ContainableObj = JDOMUtil.selectElement(attachedDocRequest, 
				"objects/object/com.cymelia.xcm.falcon.Containable");
		if (ContainableObj != null) ContainableObj.detach();

		Element OwnedObj = JDOMUtil.selectElement(attachedDocRequest, 
				"objects/object/com.cymelia.xcm.elf.Owned");
		if (OwnedObj != null) OwnedObj.detach();
		
        Element obj = JDOMUtil.selectElement(attachedDocRequest,
				"objects/object");
        
        // Without an object element nothing is uploaded and the empty handle is returned.
        if (obj != null) {
			String fileName = JDOMUtil.ref(attachedDocRequest, 
				"objects/object/com.cymelia.xcm.elf.ContentBearing/filename", "");
			java.nio.file.Path filePathName = source.resolve(fileName);
			String title = "";
			// The empty title is only a placeholder; upload replaces it with a unique title built
			// from the file name.
			Element titleEle = new Element("title").addContent(title);
			Element displayableEle = new Element("com.cymelia.xcm.elf.Displayable").addContent(titleEle);
			obj.addContent(displayableEle);
			
			// link the attachment to the uploaded message document
			if (mainMessageDocumentHandle != "") {
				// The related element carries the message document's handle, tying the attachment
				// to the stored message.
				Element relatedEle = new Element("related").addContent(mainMessageDocumentHandle);
				Element RelatedToEle = new Element("com.cymelia.xcm.falcon.RelatedTo").addContent(relatedEle);
				obj.addContent(RelatedToEle);
			}
			// The file name is passed as both title prefix and id, so the title becomes the file
			// name plus an underscore and a UUID.
			attachedDocumentHandle = upload(fileName, filePathName, 
				fileName, folderHandle, fileName, 
				whoCanMailToFolder, attachedDocRequest, sender, uploadedDocumentOwnerHandle); 
        }
         
		return attachedDocumentHandle;
	}
	
	private String upload(String fileName, java.nio.file.Path filePathName,
			String subject, String folderHandle, String id,
			String whoCanMailToFolder, Element docRequest, String sender, String uploadedDocumentOwnerHandle) {
		String uploadedDocumentHandle = "";
		try {
			// The destination URI is the ref attribute of the content resource from the inherited
			// getContent; storeFile copies the source file there and returns its size in bytes.
			String ref = JDOMUtil.ref(getContent(), "/content/data/@ref", "");
			URI destination = new URI(ref);

			long size = storeFile(filePathName, destination);

            String summary = subject;
            String parent = folderHandle;
            String uri = ref;
            String sizeInBytes = Long.toString(size);
            String rootFolder = folderHandle;

			// For example, prefix "Report" gives "Report_" followed by a random UUID, so repeated
			// mails with the same subject get distinct titles.
			String title = getUniqueTitle(subject);
			JDOMUtil.setvalue(docRequest, "objects/object/com.cymelia.xcm.elf.Displayable/title", title);

			String docRequestStr = JDOMUtil.jdomToString(docRequest);
			
			// For anybody and ownerOnly, the owner chosen by uploadAllowed is used directly. A
			// whoCanMailToFolder value other than these and usersWithAccess creates nothing and
			// returns an empty handle.
			if (whoCanMailToFolder.equals("ownerOnly") || whoCanMailToFolder.equals("anybody")) {
				uploadedDocumentHandle = createObject(rootFolder, 
                    uploadedDocumentOwnerHandle, destination, size, docRequest);
			} else 	if (whoCanMailToFolder.equals("usersWithAccess")) {
				String userHandle   = uploadedDocumentOwnerHandle;
				String userName     = "";
				// An empty owner means uploadAllowed found several qualifying users. The loop
				// stops at the first user with addFolderContent true; if none qualifies,
				// userHandle is left as the last user checked.
				if (uploadedDocumentOwnerHandle.isEmpty()) {
					// no owner was determined: use the first user with the sender's address who may add folder content
					Document usersDocument = getShadowAccess().get(String.format("/elf/users/emailAddress/%s", sender));

					List<Element> userList = JDOMUtil.selectElements(
							usersDocument.getRootElement(), "/found/objects[1]/object");

					for (Element userEle : userList) {
						userHandle = userEle.getAttributeValue("handle");
						if ("true".equals(checkPermission(folderHandle, userHandle).getRootElement().getChildText("addFolderContent"))) {
							break;
						}
					}
				} 
				// The user name is looked up from the chosen handle and passed on with it.
				Document   userHandleDocument = getShadowAccess().get(String.format("/falcon/user/info/%s", userHandle));
				userName    = JDOMUtil.ref(userHandleDocument, "/found/objects[1]/object/User/username", "");
				Document doc = uploadEmail(userName, userHandle, folderHandle, rootFolder, destination, size, docRequest);
				// The created handle is the text of the root element built by uploadEmail.
				uploadedDocumentHandle = doc.getRootElement().getText();
			}

        } catch (Exception e) {
        	String disasterInfo = 
            	"Mail to folder: " 
					+ String.format(
									"error creating object for file %s due to %s", 
									fileName, e.toString())
									;
			logger.error(disasterInfo);
			logDisaster(disasterInfo);
        }
		return uploadedDocumentHandle;
	}
	/**
	 * Creates the object in the folder with userHandle as owner and wraps the new handle in a
	 * single createdObjectHandle element.
	 */
	private Document uploadEmail(String userName, String userHandle, String folderHandle, String parent,
			URI uri, long size, Element request){
		try {

			String ownerHandle = userHandle;
			String handle = createObject(folderHandle, ownerHandle, uri, size, request);
			Element root = new Element("createdObjectHandle");
			root.addContent(handle);
			Document createdObjectHandleDoc = new Document(root);
			return createdObjectHandleDoc;
		} catch (Exception e){
			throw e;
		}
	}
    /**
     * Returns the text between angle brackets, escaped or plain. For example, "Team &lt;box&gt;"
     * gives "box", because offset 4 skips "&lt;". A string with no brackets is returned whole.
     */
    private String getContentFromRawContent(String rawContentStr) {
    	String contentStr = rawContentStr;
    	// Offset 4 is the length of "&lt;"; it drops to 1 when a plain "<" is found instead.
    	int offset = 4;
    	int indexOfLessThan = rawContentStr.indexOf("&lt;");
    	if (indexOfLessThan == -1) {
    		indexOfLessThan = rawContentStr.indexOf("<");
    		offset = 1;
    	}
		int indexOfGreaterThan = rawContentStr.indexOf("&gt;");
		if (indexOfGreaterThan == -1)
			indexOfGreaterThan = rawContentStr.indexOf(">");
		// Escaped and plain forms are searched separately, so an escaped opening bracket can pair
		// with a plain closing one.
		if (indexOfLessThan != -1 && indexOfGreaterThan != -1) {
			contentStr = rawContentStr.substring(indexOfLessThan + offset, indexOfGreaterThan);
		}
		return contentStr;
    }

	/**
	 * Returns the part before the last platform separator. With "/", "a/b/c.txt" gives "a/b"; with
	 * no separator, lastIndexOf is -1 and substring(0, -1) throws.
	 */
	static String getFilePathFromFileNameWithPath(String fileNameWithPath) {
		String fileSeparator = System.getProperty("file.separator");
		int lastIndexOfFileSeparator = fileNameWithPath.lastIndexOf(fileSeparator);
		String filePath = fileNameWithPath.substring(0, lastIndexOfFileSeparator);
		return filePath;
	}

	/**
	 * Returns the part after the last platform separator. "a/b/c.txt" gives "c.txt", and a name
	 * without a separator is returned unchanged because -1 + 1 is 0.
	 */
	static String getFileNameFromFileNameWithPath(String fileNameWithPath) {
		String fileSeparator = System.getProperty("file.separator");
		int lastIndexOfFileSeparator = fileNameWithPath.lastIndexOf(fileSeparator);
		String fileName = fileNameWithPath.substring(lastIndexOfFileSeparator + 1);
		return fileName;
	}

	/**
	 * A random UUID after an underscore keeps titles distinct even for equal prefixes.
	 */
	String getUniqueTitle(String prefix) {
		return prefix + "_" + UUID.randomUUID().toString();

	}

	private final Element config;

	/**
	 * Metadata tree of the email: the first document element describes the message and the rest
	 * describe its attachments. The upload methods detach and add children in it.
	 */
	private final Element documents;
	/**
	 * Name returned by getName; set once in the constructor.
	 */
	private String parent;

	/**
	 * Directory holding the received files; filename values from the metadata are resolved against
	 * it.
	 */
	private final java.nio.file.Path source;

	private String parentTitle = "";

}
