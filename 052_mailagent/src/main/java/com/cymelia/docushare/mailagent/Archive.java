/*
 * Archives one incoming mail message into DocuShare target collections. doArchive stores the
 * message wrapper in _wmo, runs a new Parser over its targets and calls processForUpload.
 * processForUpload uploads the message once, to the first eligible target, then links the
 * resulting mail note (or, in attachments-only mode, the uploaded documents) into each later
 * eligible target. The upload walks the JavaMail part tree recursively, branching on MIME type and
 * disposition: body text builds up in a shared MailInfo, attachment bytes go to a file in the
 * local mail store and then to DSDocUpload, and each nested message gets its own MailInfo whose
 * collection is the outer mail note. processPartRfc822Header fills such a MailInfo from the nested
 * message's headers, with several fallbacks for the dates.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSWorkspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;

/**
 * An instance keeps per-message state in _wmo, so it handles one message at a time; each doArchive
 * call replaces both _wmo and parser before any upload work starts.
 */
public class Archive {
	/**
	 * The message being archived, set only by doArchive. processForUpload, processForDocUpload and
	 * the date fallbacks in processPartRfc822Header read it, so they need doArchive to have set it
	 * first.
	 */
	private WatcherMessageObject _wmo = null;
	/**
	 * Shared by every instance; used to convert attachment filenames to UTF-8 and to build error
	 * text from exception messages.
	 */
	private static MailUtil mutil = new MailUtil();
	/**
	 * Fetched once when the instance is built; it supplies the printMessageBody switch, the
	 * testEML flag and the local mail store path.
	 */
	private MailagentBean mbean = MailagentSVC.getBean();
	/**
	 * doArchive replaces this with a fresh Parser on each call, so no parser is reused from one
	 * message to the next.
	 */
	private Parser parser = new Parser();
	/**
	 * Last-resort formatter for sent and received dates, and the only formatter convert2Date uses;
	 * set in the constructor.
	 */
	private DateFormat df = null;

	// Fallback patterns for parsing the sent date
			String[] DatePatterns = {
    			"yyyy.MM.dd G 'at' HH:mm:ss z", "yyyy.MMMMM.dd GGG hh:mm aaa",
    			"E, dd MMM yyyy HH:mm:ss Z", "E, dd MMM, yyyy hh:mm:ss a z",
    			"E, dd. MMM yyyy HH:mm:ss z", "E, dd MMM yyyy hh:mm:ss a z",
    			"E dd MMM yyyy hh:mm:ss a z", "E dd MMM yyyy HH:mm:ss z",
    			"E, dd MMM, yyyy HH:mm:ss z",
    			"yyyy\u5e74MMMdd\u65e5 E a hh:mm:ss z",
    			"yyyy\ub144 MMM dd\uc77c E, a hh:mm:ss z",
    			"yyyy\u5e74MMMdd\u65e5\uff0cE, a hh:mm:ss z",
    			"yyyy\u5e74MMMdd\u65e5, E, a hh:mm:ss z",
    			"yyyy-MM-dd'T'HH:mm:ss.SSSZ"
			};


	public Archive() {
		// getDateTimeInstance uses the default style and the JVM's default locale, so which date
		// strings df accepts depends on where the agent runs.
		df = DateFormat.getDateTimeInstance();
	}

	/**
	 * Never throws: any exception from target parsing or uploading is caught here and logged with
	 * the class prefix, with a stack trace only at debug level. Results reach the caller only
	 * through the flags and error messages left on the message and its TargetInfo objects.
	 */
	public void doArchive(WatcherMessageObject o) {
		_wmo = o;
		try {
			parser = new Parser();
			// Targets are processed before the upload because processForUpload reads the target
			// list and target counts from _wmo.
			parser.processTargetCollections(_wmo);
			processForUpload();
		} catch (Exception exp) {
			if (_dscLog.isDebugEnabled()) {
				exp.printStackTrace();
			}
			_dscLog.error(_pfix + "doArchive caught " + exp.toString());
		}
	} 

	/**
	 * Stub: returns null for any property name.
	 */
	public Object getProp(String prop) {
		return null;
	}

	/**
	 * Stub: accepts and ignores any property.
	 */
	public void setProp(String prop, Object val) {
	}
  
	/**
	 * Drives the upload across all targets. Eligible targets are those with authorized access for
	 * a signed message, or both allowable and authorized access for an unsigned one. The first
	 * eligible target gets the real upload and each later one is only linked to what was created.
	 * MailAttachmentException and DSMailException mark the target and let the loop go on; other
	 * exceptions mark the target and are rethrown, which skips the remaining targets.
	 */
	public void processForUpload() throws DSException, MessagingException, IOException, Exception {
		_dscLog.debug("***** Inside processForUpload");
		Part part = _wmo.getPart(); //gets the javax.mail.Part

		// The two flags gate the whole method on the message-level counts, as they stand on _wmo,
		// before any target is looked at.
		boolean signedAndSomeAuthorized = false;
		if (_wmo.getMailInfo().getIsSigned() && _wmo.authorizedTargetCount != 0) {
			signedAndSomeAuthorized = true;
		}
		boolean notSignedAndSomeAllowable = false;
		if (!_wmo.getMailInfo().getIsSigned() && _wmo.allowableTargetCount != 0) {
			notSignedAndSomeAllowable = true;
		}
		if (_dscLog.isDebugEnabled())
			_dscLog.debug(_pfix + "validatedTargetCount is " + _wmo.validatedTargetCount + 
						"\n authorizedTargetCount is " + _wmo.authorizedTargetCount + 
						"\n allowableTargetCount is " + _wmo.allowableTargetCount + 
						"\n signedAndSomeAuthorized is " + signedAndSomeAuthorized + 
						"\n notSignedAndSomeAllowable is " + notSignedAndSomeAllowable);
		
		// Example: a signed message with authorizedTargetCount 0 and allowableTargetCount 3 leaves
		// both flags false and returns here, because allowable targets count only for unsigned
		// mail.
		if (!signedAndSomeAuthorized && !notSignedAndSomeAllowable) { // no uploads this message!
			return;
		}
		// Reset only once an upload is certain to be attempted; the early return above leaves any
		// earlier value in place.
		_wmo.uploadErrorOccurred = false;
  
		// The two mode blocks test the same flag with opposite sense, so exactly one of them runs
		// for a message.
		if (!_wmo.getMailInfo().getAttachmentsOnly()) {
			_dscLog.debug("\nUpload is for full mail upload - with attachments");            
			boolean uploaded = false;
			boolean partiallyUploaded = false;
			String error = null;
			// Iteration order matters: the first target that passes the filter receives the real
			// upload, and later ones only receive links.
			for (Iterator it = _wmo.getTargetCollection().iterator(); it.hasNext();) {
				TargetInfo tinfo = (TargetInfo) it.next(); 

				// Skips invalid collections, then keeps a target only if (signed and authorized)
				// or (unsigned and allowable and authorized). Example: an unsigned message and a
				// target that is authorized but not allowable gives true for the first group and
				// true for the second (unsigned), so the target is skipped.
				if (!tinfo.getIsValidCollection() ||
					((_wmo.getMailInfo().getIsSigned() || !tinfo.getIsAllowable() || !tinfo.getIsAuthorized()) &&
					(!_wmo.getMailInfo().getIsSigned() || !tinfo.getIsAuthorized()))) {
					continue;
				}
				// process valid target collections for Mailagent uploads
				try {
					_dscLog.debug("\nProcessing authorized target-1 " + tinfo.getCollectionHandleString());            
					// Once a full upload has succeeded on an earlier target, the same mail note is
					// added here as a child instead of being uploaded again.
					if (uploaded) {
						_dscLog.debug("The mail note was already uploaded so link to it");
						// skip processForMailUpload(). Just add the email msg as a child 
						if (!isChildOf(tinfo.getCollection(), _wmo.getMailInfo().getMailNote().getHandle())) {        
							AddChild(tinfo, _wmo.getMailInfo().getMailNote());
							tinfo.setIsUploaded(true);
						} else {
							tinfo.setIsDuplicateTarget(true);
						}
						continue;
					} else if (partiallyUploaded) {
						_dscLog.debug("The mail note was already partially uploaded so link to it");
						// skip processForMailUpload(). Just add the email msg as a child 
						if (!isChildOf(tinfo.getCollection(), _wmo.getMailInfo().getMailNote().getHandle())) {        
							AddChild(tinfo, _wmo.getMailInfo().getMailNote());
							tinfo.setIsPartiallyUploaded(true);
							tinfo.setErrorMessage(error);
						} else {
							tinfo.setIsDuplicateTarget(true);
						}
						continue;
					}
					// The upload helpers receive this shared MailInfo, so the target collection
					// must be copied into it before processForMailUploadSplit runs.
					_wmo.getMailInfo().setCollectionHandleString(tinfo.getCollectionHandleString());
					_wmo.getMailInfo().setCollectionDSHandle(tinfo.getCollectionDSHandle());
					_wmo.getMailInfo().setCollection(tinfo.getObject());
	
					// The part content goes into the log only when printMessageBody is on; for a
					// multipart part the logged text is the toString of the Multipart object, not
					// the body.
					if(mbean.getPrintMessageBody()) {
						_dscLog.debug("Getting ready to process for mail upload with part: "+part.getContent().toString()+"\nthat has content type: "+part.getContentType());
					} else {
						_dscLog.debug("Getting ready to process for mail upload with part: ***HIDDEN TEXT,printMessageBody=no*** \nthat has content type: "+part.getContentType());
					}
					try {
						// Splits the work into a body pass and then an attachment pass.
						processForMailUploadSplit(part,_wmo.getMailInfo());
					} catch (Exception exp123) {
						if (_dscLog.isDebugEnabled()) {
							exp123.printStackTrace();
						}
						_dscLog.error("call processForMailUpload() caught " + exp123.toString());
						// Rethrowing from this inner handler hands the exception to the outer
						// catch blocks, which record it on the target and decide whether the loop
						// continues.
						throw exp123;
					}
					// Set only after a full success, so later targets take the link-only path
					// above.
					uploaded = true; 
					tinfo.setIsUploaded(true); 
				} catch (MailAttachmentException ae) {
					_wmo.uploadErrorOccurred = true;
					error = ae.getFriendlyMessage();
					tinfo.setErrorMessage(error);
					// A non-null mail note handle means the note was created before the failure,
					// so later targets can still be linked to it as partial uploads.
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					if(_dscLog.isDebugEnabled()) {
						ae.printStackTrace();
					}
				} catch (DSMailException de) {
					_wmo.uploadErrorOccurred = true;
					error = de.getMessage();
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					if(_dscLog.isDebugEnabled()) {
						de.printStackTrace();
					}
				} catch (MessagingException me) {
					_wmo.uploadErrorOccurred = true;
					// Records the error, then rethrows, which ends the loop; remaining targets are
					// neither uploaded nor linked and doArchive logs the exception.
					error = mutil.getErrorText(me.getLocalizedMessage(), "processForUpload.MessagingException(001)");
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					throw me; 
				} catch (DSException de) {
					_wmo.uploadErrorOccurred = true;
					if (_dscLog.isDebugEnabled()) 
						_dscLog.error("+20345+ caught PFU.DSException("+de.errorCode+".001) errormsg="+de.getMessage());
					// The error text combines the numeric code with the server's description of
					// that code in the session locale.
					error = "DSException("+de.getErrorCode() + ") " + MailagentSVC.session.getServer().getErrorCodeString(de.getErrorCode(), MailagentSVC.session.getLocale());
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					throw de;
				} catch (IOException ie) {
					_wmo.uploadErrorOccurred = true;
					error = mutil.getErrorText(ie.getLocalizedMessage(), "processForUpload(001).IOException");
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					throw ie;
				} catch (Exception e) {
					_wmo.uploadErrorOccurred = true;
					if(_dscLog.isDebugEnabled()) {
						e.printStackTrace();
					}
					_dscLog.error("processForUpload() caught " + e.toString());
					error = e.getLocalizedMessage();
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					throw e;
				}
			}
		} // !attachmentsonly

		// Attachments-only mode: only the attachments are uploaded as documents and body text is
		// gathered into the MailInfo.
		if (_wmo.getMailInfo().getAttachmentsOnly()) {
			_dscLog.debug("\nUpload is for DocUpload only - attachment only ");            
			boolean uploaded = false;
			boolean partiallyUploaded = false;
			String error = null;
			for (Iterator it = _wmo.getTargetCollection().iterator(); it.hasNext();) {
				TargetInfo tinfo = (TargetInfo) it.next();

				// Same access filter as the full-mail loop, but without the valid-collection
				// check.
				if ((_wmo.getMailInfo().getIsSigned() || !tinfo.getIsAllowable() || !tinfo.getIsAuthorized()) &&
						(!_wmo.getMailInfo().getIsSigned() || !tinfo.getIsAuthorized()))
					continue;
                
				// process target collections for Mailagent DocUpload
				try {
					_dscLog.debug("\nProcessing authorized target-2 " + tinfo.getCollectionHandleString());            
					// The documents created for the first target are linked into each later one
					// instead of being uploaded again.
					if (uploaded) {
						_dscLog.debug("Attachments were already uploaded so link to them");
						// Each link is checked first; the first document already present marks the
						// target duplicate and stops linking the rest to that target.
						ArrayList _atts = _wmo.getMailInfo().getAttachmentsOnlyUploads();
						if (_atts != null) {
							// Add each uploaded object to this target
							for (Iterator it2 = _atts.iterator(); it2.hasNext();) {
								DSObject d = (DSObject) it2.next();
								 _dscLog.debug("+AR14334+ link "+d.getHandle() + " to " + tinfo.getCollection().getHandle());
								// Because of the break, a target that already holds the first
								// document gets none of the following ones, even if they are
								// missing.
								if (isChildOf(tinfo.getCollection(), d.getHandle())) {        
									tinfo.setIsDuplicateTarget(true);
									break;
								}
								AddChild(tinfo, d);
								tinfo.setIsUploaded(true);
							}
						} else {
							_dscLog.trace("+AR14334+ uploaded - attachments is null!!");
						}
						continue;
					} else if (partiallyUploaded) {
						_dscLog.debug("Some of the attachments were already uploaded so link to them");
						// skip processForDocUpload(). Just add the attachments as children 
						ArrayList _atts = _wmo.getMailInfo().getAttachmentsOnlyUploads();
						if (_atts != null) {
							Iterator it3 = _atts.iterator();
							while (it3.hasNext()) {
								DSObject d = (DSObject) it3.next(); 
								if (isChildOf(tinfo.getCollection(), d.getHandle())) {        
									tinfo.setIsDuplicateTarget(true);
									break;
								}
								AddChild(tinfo, d);
								tinfo.setIsPartiallyUploaded(true);
								tinfo.setErrorMessage(error);
							}
						}
						continue;
					}
					// Points the shared MailInfo at this target before processForDocUpload, which
					// reads the MailInfo through _wmo rather than a parameter.
					_wmo.getMailInfo().setCollectionHandleString(tinfo.getCollectionHandleString());
					_wmo.getMailInfo().setCollectionDSHandle(tinfo.getCollectionDSHandle());
					_wmo.getMailInfo().setCollection(tinfo.getCollection());           

					if(mbean.getPrintMessageBody()) {
						_dscLog.debug("Getting ready to process for doc upload with part: "+part.getContent().toString()+"\nthat has content type: "+part.getContentType());
					} else {
						_dscLog.debug("Getting ready to process for doc upload with part: ***HIDDEN TEXT,printMessageBody=no***\nthat has content type: "+part.getContentType());
					}
					processForDocUpload (part);
					// A null list is only logged; uploaded is still set, so later targets reach
					// the null branch above and are skipped with a trace message.
					ArrayList _atts = _wmo.getMailInfo().getAttachmentsOnlyUploads();
					if (_atts == null) {
						_dscLog.trace("+AR14334+ 1st time - attachments is null!!");
					}
					uploaded = true; 
					tinfo.setIsUploaded(true);
				} catch (MailAttachmentException e2) {
					error = e2.getFriendlyMessage();
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					if(_dscLog.isDebugEnabled()) {
						e2.printStackTrace();
					}
				} catch (DSMailException de2) {
					error = de2.getFriendlyMessage();
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					if(_dscLog.isDebugEnabled()) {
						de2.printStackTrace();
					}
				} catch (MessagingException me2) {
					error = mutil.getErrorText(me2.getLocalizedMessage(), "processForUpload(002).MessagingException!");
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					throw me2; 
				} catch (DSException de) {
					if (_dscLog.isDebugEnabled()) 
						_dscLog.error("+20345+ caught PFU.DSException("+de.errorCode+".002) errormsg="+de.getMessage());
					error = "DSException("+de.getErrorCode()+") " + MailagentSVC.session.getServer().getErrorCodeString(de.getErrorCode(), MailagentSVC.session.getLocale());
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					throw de;
				} catch (IOException ie) {
					error = mutil.getErrorText(ie.getLocalizedMessage(), "processForUpload(002).IOException!");
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					throw ie;
				} catch (Exception e) {
					if(_dscLog.isDebugEnabled()) {
						e.printStackTrace();
					}
					error = e.getLocalizedMessage();
					tinfo.setErrorMessage(error);
					if (_wmo.getMailInfo().getMailNoteDSHandle() != null) {
						partiallyUploaded = true; 
						tinfo.setIsPartiallyUploaded(true);
					}
					throw e;
				}
			}
		} // Attachments Only
	}

	/**
	 * Adds obj as a child of the target's collection; a target object that is neither a Collection
	 * nor a Workspace is left as it is, with no error.
	 */
	void AddChild(TargetInfo _tinfo, DSObject obj) throws DSException {
		DSObject o = _tinfo.getCollection();
		if (o.isTypeOf("Collection")){
			((DSCollection) o).addChild(obj);
		}else if (o.isTypeOf("Workspace")){
			((DSWorkspace) o).addChild(obj);
		}
	
	}

	// encloses an unquoted name= value that contains spaces in quotes
	private String encloseFileName(String s) {
		// Repairs a Content-Type whose name= value has spaces but no quotes. Example:
		// "application/pdf; name=my file.pdf" gives the value "my file.pdf", with a space at 2 and
		// no semicolon, so the result is "application/pdf; name=\"my file.pdf\"". indexOf finds
		// the first "name=", which may sit inside "filename=".
		int idx1 = s.indexOf("name=");
		if (idx1 == -1) return s;

		String namePrefix = s.substring(0,idx1+5);
		String nameValue = s.substring(idx1+5);
		// A value that is already quoted is returned unchanged.
		if (nameValue.startsWith("\"")) return s;
		int idx2 = nameValue.indexOf(" ");
		int idx3 = nameValue.indexOf(";");
		String quoted = "";
		if (idx2 == -1) {
			return s; // no spaces
		} else if (idx3 > idx2) {
			quoted = namePrefix + "\"" + nameValue.substring(0,idx3) + "\"" + nameValue.substring(idx3);
		} else if (idx3 == -1) {
			// A trailing newline is kept outside the closing quote.
			if (nameValue.endsWith("\n")) {
				quoted = namePrefix + "\"" + nameValue.substring(0,nameValue.length()-1) + "\"\n";
			} else {
				quoted = namePrefix + "\"" + nameValue.substring(0)+ "\"";
			}
		} else return s;

		return quoted;
	}

	/**
	 * Returns the parsed ContentType, or null when both the raw header and the quote-repaired
	 * header fail to parse. Callers call getBaseType inside a try, so a null here shows up there
	 * as an exception.
	 */
	private ContentType newContentType(Part part) {
		ContentType ct = null;
		String ctype = null;
		try {
			ctype = part.getContentType(); 
			ct = new ContentType(ctype);
		} catch (Exception exp) {
			_dscLog.debug("newContentType() "+ctype+", caught "+exp.toString());
			try {
				// Retries with the name= value quoted; if getContentType itself failed, ctype is
				// null and this retry fails too, leaving ct null.
				ct = new ContentType(encloseFileName(ctype));
			} catch (Exception exp1) {
				if (_dscLog.isDebugEnabled()) {
					exp1.printStackTrace();
				}
			}
		}
		return ct;
	}

	/**
	 * Single-pass upload of a whole part tree: bodies, images and attachments are handled in one
	 * recursive walk. Branch order decides the handling, since a part can match several tests; for
	 * example, an attached text file meets the attachment branch before the text/plain one. Most
	 * branches create the mail note on first need, so documents have a note to go into.
	 */
	public void processForMailUpload(Part part, MailInfo minfo) throws 
		MailAttachmentException, DSMailException, IOException, MessagingException, Exception {    
		_dscLog.debug("**** Inside processForMailUpload with part: "+part+" that has content type: "+part.getContentType()+"\nand disposition: "+part.getDisposition());
		String disp = part.getDisposition();
		ContentType ct = null;
		String basetype = null;
  
		// An unparseable Content-Type stops this part with a DSMailException carrying the
		// unsupported-MIME-type message.
		try {
			ct = newContentType(part);
			basetype = ct.getBaseType();
		} catch (Exception e) {
			throw new DSMailException(MessageFileImpl.getMessage("mailagent.message.UNSUPPORTED_MIME_TYPE"),e);
		}
  
		// S/MIME signature attachments (either pkcs7-signature base type) are skipped, not stored
		// as documents.
		if (disp != null && basetype != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && 
			(basetype.equals("application/x-pkcs7-signature") || basetype.equals("application/pkcs7-signature") ) ) {
  			_dscLog.debug("This is an smime.p7s attachment - it's not added to DocuShare");                
		} else if ((part.isMimeType("image/*") && disp != null && disp.equalsIgnoreCase(Part.INLINE)) || 
				(part.isMimeType("image/*") && disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT)) ||
				(part.isMimeType("image/*") && disp == null && ((MimeBodyPart)part).getContentID() != null ) ) {  
  			// Images count as embedded when they are inline, attached, or have no disposition but
  			// carry a Content-ID.
  			_dscLog.debug("+8518+This is an inline or attached image");
			minfo.setMsgContainsImages(true);
			// The cast assumes the part is a MimeBodyPart; the third image test already makes the
			// same assumption.
			MimeBodyPart mpart = (MimeBodyPart)part;
			String contentID = mpart.getContentID();
			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
			currentAttachmentName = checkFilename(currentAttachmentName);
			minfo.setDocTitle(currentAttachmentName);
			_dscLog.debug("with filename "+currentAttachmentName+", contentID is "+contentID);

			// JavaMail reports -1 when it cannot tell a part's size; such a part is rejected as an
			// empty attachment before any file is written.
			int partSize = part.getSize();
			if ((partSize == -1)) {
				throw new MailAttachmentException(currentAttachmentName+": "+MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT"));
			}
			File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
			// The mail note is created before the image upload so there is a note for the image to
			// attach to.
			if (minfo.getMailNoteHandleString() == null) {
				DSMailUpload dsmu = new DSMailUpload();
				//create email message object
				dsmu.mailUpload(minfo);
			}
			DSDocUpload dsdu = new DSDocUpload();
			// A Content-ID sends the image through the inline-image upload, which receives the id;
			// images without one go up as ordinary documents.
			if (contentID != null) {
				dsdu.inlineImageUpload(contentID, currentFile, minfo);
			} else {
				dsdu.docUpload(currentFile, minfo);
			}
		} else if (disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && part.isMimeType("multipart/appledouble")) {
			// Each sub-part of an AppleDouble attachment goes through the same dispatch.
			_dscLog.debug("This is a multipart/appledouble");
			Multipart mp1 = (Multipart) part.getContent();
			int count = mp1.getCount();
			for (int k = 0; k < count; k++) {
				processForMailUpload(mp1.getBodyPart(k),minfo);
			}
		} else if (disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && part.isMimeType("application/applefile")) {
			_dscLog.debug("This is a application/applefile");
			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
			currentAttachmentName = checkFilename(currentAttachmentName);
			_dscLog.debug("This is an application/applefile attachment-"+currentAttachmentName);
			minfo.setDocTitle(currentAttachmentName);
			// Unlike the image branch, a size of -1 is not rejected here; the size is passed on to
			// saveFileLocally.
			int partSize = part.getSize();
			//create file(attachment) object
			File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
			//create document upload object
			DSDocUpload dsdu = new DSDocUpload();
			dsdu.docUpload(currentFile, minfo);         		
		} else if ((disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && 
				!(part.getContentType().equalsIgnoreCase("message/rfc822"))) ||
				(disp != null && disp.equalsIgnoreCase(Part.INLINE) && 
				!(part.getContentType().equalsIgnoreCase("message/rfc822")) && 
				part.isMimeType("text/*") && part.getFileName() != null)) {        
			// Reached by any attachment that is not a nested message, and by inline text parts
			// that have a filename.
			_dscLog.debug("This is an attachment...");
			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
			currentAttachmentName = checkFilename(currentAttachmentName); 
			minfo.setDocTitle(currentAttachmentName);
			// A case-sensitive suffix test with no dot: "note.eml" and "xeml" match, but
			// "note.EML" does not.
			boolean isEML = currentAttachmentName.endsWith("eml");
			// The mail note is made first, since a nested .eml message is stored under it.
			if (minfo.getMailNoteHandleString() == null) {
				DSMailUpload dsmu = new DSMailUpload();
				dsmu.mailUpload(minfo);
				_dscLog.debug("***create MailMessage for eml - "+minfo.getMailNoteDSHandle());
			}
			// Only with the testEML bean flag set is a .eml attachment opened as a message;
			// otherwise it is stored as a plain file.
			if ( mbean.isTrue("testEML") && isEML) {
				_dscLog.debug("+AR11084+ This is an MS outlook express (eml) attachment-"+currentAttachmentName);
				// The nested message gets its own MailInfo, with the outer mail note as its
				// collection and the outer owner settings, so its own note is created inside the
				// outer one.
				MailInfo einfo = new MailInfo();
				einfo.setCollectionDSHandle(minfo.getMailNoteDSHandle());
				einfo.setCollectionHandleString(minfo.getMailNoteHandleString());
				minfo.getMailNote();
				einfo.setCollection(minfo.getMailNote());
				einfo.setObjectOwnerName(minfo.getObjectOwnerName());
				einfo.setObjectOwner(minfo.getObjectOwner());
				einfo.setOwnByEmailUser(minfo.getOwnByEmailUser());
				//   process rfc822 header
		  		processPartRfc822Header((Part) part.getContent(),einfo);
		  		_dscLog.debug("***call processForMailUpload for nested eml!!!");  		
		  		processForMailUpload((Part) part.getContent(),einfo);
			} else {
				_dscLog.debug("This is a general attachment.");
				// A size of -1 is rejected here as in the image branch.
				int partSize = part.getSize();
				if (partSize == -1) {
					throw new MailAttachmentException(MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT - "+currentAttachmentName));
				}
				File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
				//create email message object
				if (minfo.getMailNoteHandleString() == null) {
					DSMailUpload dsmu = new DSMailUpload();
					dsmu.mailUpload(minfo);
				}
				DSDocUpload dsdu = new DSDocUpload();
				dsdu.docUpload(currentFile, minfo); // upload document
			}
		} else if (part.isMimeType("text/plain")) {
			// Plain text is converted to HTML and stored only when no body has been stored yet, so
			// the first text body met wins and later ones are dropped.
			String messageBody = (String) part.getContent();
			_dscLog.debug("This is a text/plain message body");
			messageBody = MailUtil.convertPlainToHTML(messageBody);
			String tmp = minfo.getMessageBody();
			if (tmp == null || tmp.length() == 0) {
				_dscLog.debug("to fill nested text mailmessage message body****");
				minfo.setMessageBody(messageBody);
				minfo.setMessageBodyContentType("text/html");
				minfo.setMessageBodyBaseType(newContentType(part).getBaseType());
			}
			// Creates the mail note as soon as a body is available, if none exists yet.
			if (minfo.getMailNoteHandleString() == null) {
				DSMailUpload dsmu = new DSMailUpload();
				dsmu.mailUpload(minfo);		
			}
		} else if (part.isMimeType("text/html")) {   
			// HTML bodies keep the part's own content type, whereas converted plain text is
			// labelled text/html.
			String messageBody = (String) part.getContent(); 
			_dscLog.debug("This is a text/html message body"+ (mbean.getPrintMessageBody()?messageBody:""));
			String tmp = minfo.getMessageBody();
			if (tmp == null || tmp.length() == 0) {
				_dscLog.debug("to fill nested html mailmessage message body****");
				minfo.setMessageBody(messageBody);
				minfo.setMessageBodyContentType(part.getContentType());
				minfo.setMessageBodyBaseType(newContentType(part).getBaseType());
			}
			if (minfo.getMailNoteHandleString() == null) {
				DSMailUpload dsmu = new DSMailUpload();
				dsmu.mailUpload(minfo);		
			}
		} else if (part.isMimeType("application/octet-stream")) {
			// The filename is not passed through convert2UTF8 here, unlike the other attachment
			// branches.
			_dscLog.debug("This is an application/octet-stream...");
			String currentAttachmentName = part.getFileName();
			currentAttachmentName = checkFilename(currentAttachmentName);
			boolean isEML = currentAttachmentName.endsWith("eml");
			if (minfo.getMailNoteHandleString() == null) {
				DSMailUpload dsmu = new DSMailUpload();
				dsmu.mailUpload(minfo);
				_dscLog.debug("***create MailMessage for eml - "+minfo.getMailNoteDSHandle());
			}
			// A .eml name alone is not enough; the content must also parse as a Part for the
			// nested-message path to be taken.
			if ( isEML && part.getContent() instanceof Part) {
				_dscLog.debug("This is an MS outlook express (eml) attachment-"+currentAttachmentName);
				MailInfo einfo = new MailInfo();
				einfo.setCollectionDSHandle(minfo.getMailNoteDSHandle());
				einfo.setCollectionHandleString(minfo.getMailNoteHandleString());
				minfo.getMailNote();
				einfo.setCollection(minfo.getMailNote());
				einfo.setObjectOwnerName(minfo.getObjectOwnerName());
				einfo.setObjectOwner(minfo.getObjectOwner());
				einfo.setOwnByEmailUser(minfo.getOwnByEmailUser());
				//   process rfc822 header
		  		processPartRfc822Header((Part) part.getContent(),einfo);
		  		_dscLog.debug("***call processForMailUpload for nested eml!!!");  
		  		processForMailUpload((Part) part.getContent(),einfo);
			} else {
				_dscLog.debug("This is an binary attachment-"+currentAttachmentName);
				minfo.setDocTitle(currentAttachmentName);
				int partSize = part.getSize();
				//create file object
				File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
				//create document upload object
				DSDocUpload dsdu = new DSDocUpload();
				dsdu.docUpload(currentFile, minfo);
			}           
		} else if (part.isMimeType("application/msword")) {
			// Word documents are saved and uploaded, with the mail note created first if needed.
			_dscLog.debug("This is an application/msword");
			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
			currentAttachmentName = checkFilename(currentAttachmentName);
			minfo.setDocTitle(currentAttachmentName);
			int partSize = part.getSize();
			if ((partSize == -1)) {
				throw new MailAttachmentException(MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT - "+currentAttachmentName));
			}
			File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
			if (minfo.getMailNoteHandleString() == null) {
				DSMailUpload dsmu = new DSMailUpload();
				dsmu.mailUpload(minfo);		
			}			
			DSDocUpload dsdu = new DSDocUpload();
			dsdu.docUpload(currentFile, minfo);
		} else if (part.isMimeType("multipart/alternative")) {
			_dscLog.debug("This is a multipart/alternative");
			// Picks a single representative of the alternatives: a multipart/related or
			// multipart/mixed child wins, then HTML, then plain text. When several children share
			// a type the last one is kept. Example: [text/plain, text/html] processes only the
			// HTML child.
			Multipart mpa = (Multipart) part.getContent();
			boolean textplainfound = false;
			boolean htmlfound = false;
			boolean multifound = false;
			Part plainpart = null, htmlpart = null, multipart = null;
			int count = mpa.getCount();
			for (int k = 0; k < count; k++) {
				Part p = mpa.getBodyPart(k);
				_dscLog.debug("Part p is "+p+" with content type "+p.getContentType());
				if (p.isMimeType("text/plain")) {
					plainpart = p;
					textplainfound = true;
				} else if (p.isMimeType("text/html")) {
					htmlpart = p;
					htmlfound = true;
				} else if (p.isMimeType("multipart/related") || p.isMimeType("multipart/mixed")) {
					multipart = p;
					multifound = true;
				}
			}
			// For a related or mixed child, all of its sub-parts are processed, which brings in
			// the HTML body and its embedded images together.
			if (multifound) {
				Multipart mp = (Multipart) multipart.getContent();
				int count2 = mp.getCount();
            	for (int k = 0; k < count2; k++) {
            		// call to processForMailUpload() is where the work happens
            		processForMailUpload(mp.getBodyPart(k),minfo);                   
            	}				
			} else if (htmlfound) {
				processForMailUpload(htmlpart,minfo);
			} else if(textplainfound) {
				processForMailUpload(plainpart,minfo);
			} 
		} else if (part.isMimeType("multipart/*")) {
			if (part.isMimeType("multipart/signed")) {
				_dscLog.debug("This is a multipart/signed");
			} else if (part.isMimeType("multipart/mixed")) {
				_dscLog.debug("This is a multipart/mixed");
			} else {
				_dscLog.debug("This is a multipart");
			}
      		// All other multiparts, signed ones included, are processed child by child with no
      		// checks on the children.
      		Multipart mp = (Multipart) part.getContent();
      		int count = mp.getCount();
      		for (int k = 0; k < count; k++) {
      			//don't make assumptions on body parts if signature it could be: [Type: application/pkcs7-signature, Language: null, Disposition: null]
      			processForMailUpload(mp.getBodyPart(k),minfo);
      		}        
  		} else if (part.isMimeType("message/rfc822")) {
  			if(_dscLog.isDebugEnabled()) {
  				_dscLog.debug("This is an rfc822 nested message with header lines");
  			}
  			_dscLog.debug("**** This is an message/rfc822 attachment");
  			// A nested message gets its own MailInfo under the current mail note. Failures reading
  			// its headers or walking its body are logged and swallowed, so the outer upload goes
  			// on.
  			MailInfo einfo = new MailInfo();
  			einfo.setCollectionDSHandle(minfo.getMailNoteDSHandle());
  			einfo.setCollectionHandleString(minfo.getMailNoteHandleString());
  			minfo.getMailNote();
  			einfo.setCollection(minfo.getMailNote());
  			einfo.setObjectOwnerName(minfo.getObjectOwnerName());
  			einfo.setObjectOwner(minfo.getObjectOwner());
  			einfo.setOwnByEmailUser(minfo.getOwnByEmailUser());
  			//   process rfc822 header
  			_dscLog.debug("***process rfc822 header for nested message/rfc822, new einfo!!!");
  			try {
  				processPartRfc822Header((Part) part.getContent(),einfo);
  			} catch (Exception hdrexp) {
				if(_dscLog.isDebugEnabled()) {
  					hdrexp.printStackTrace();
				}
  				_dscLog.debug("***process rfc822 header caught "+hdrexp.toString());
  			}
  			_dscLog.debug("*** call processForMailUpload(222) for nested message/rfc822!!!");
  			try {
  				processForMailUpload((Part) part.getContent(),einfo);//intentionally recursive
  				_dscLog.debug("*** after call processForMailUpload(222) ");
  			} catch (Exception hdrexp) {
  				if(_dscLog.isDebugEnabled()) {
  					hdrexp.printStackTrace();
  				}
  				_dscLog.debug("***process nested processForMailUpload caught "+hdrexp.toString());
  			}         			
  			// If walking the nested body never created a note (for example after a swallowed
  			// failure), one is created here so the nested message still appears.
  			if (einfo.getMailNoteHandleString() == null) {
  				DSMailUpload dsmu = new DSMailUpload();
  				dsmu.mailUpload(einfo);
  				_dscLog.debug("***create MailMessage after - "+einfo.getMailNoteDSHandle());
  			}         			
  			// The nested note is added to einfo's own upload list, not to the outer minfo.
  			einfo.addAttachmentsUpload(einfo.getMailNote());
  			_dscLog.debug("***attach nested mailmessage for message/rfc822!!!");
  		} else if (part.isMimeType("application/*")) {
  			// Any other application subtype is saved and uploaded as a document, without the size
  			// check some branches make.
  			_dscLog.debug("This is a thunderbird's MIME type = "+part.getContentType());
  			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
  			currentAttachmentName = checkFilename(currentAttachmentName);
  			minfo.setDocTitle(currentAttachmentName);
  			int partSize = part.getSize();
  			File currentFile = saveFileLocally(
  					part.getInputStream(),partSize,currentAttachmentName);
  			//create email message object
  			if (minfo.getMailNoteHandleString() == null) {
  				DSMailUpload dsmu = new DSMailUpload();
  				dsmu.mailUpload(minfo);
  			}         	
  			DSDocUpload dsdu = new DSDocUpload();
  			// upload document
  			dsdu.docUpload(currentFile, minfo);
  		} else {
  			// Any remaining type is still uploaded as a binary document named after its filename.
  			_dscLog.warn("This is an unknown type, but upload as binary file!");
  			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
  			currentAttachmentName = checkFilename(currentAttachmentName);
  			minfo.setDocTitle(currentAttachmentName);
  			int partSize = part.getSize();
  			//create file object
  			File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
  			//create email message object
  			if (minfo.getMailNoteHandleString() == null) {
  				DSMailUpload dsmu = new DSMailUpload();
  				dsmu.mailUpload(minfo);
  			}         	
  			//create document upload object
  			DSDocUpload dsdu = new DSDocUpload();
  			dsdu.docUpload(currentFile, minfo);
  		}
  	}
  	
	/**
	 * only handle mailcontent except attachment
	 * 
	 * @param part
	 * @param minfo
	 * @throws MailAttachmentException
	 * @throws DSMailException
	 * @throws IOException
	 * @throws MessagingException
	 * @throws Exception
	 */
	public void processForMailUploadBody(Part part, MailInfo minfo) throws 
		MailAttachmentException, DSMailException, IOException, MessagingException, Exception {    
		// First pass of the split upload: it only gathers body text into minfo. Text parts that
		// carry a filename are left for the attachment pass, and types not matched below are
		// ignored without a log.
		_dscLog.debug("**** Inside processForMailUploadBody with part: "+part+" that has content type: "+part.getContentType()+"\nand disposition: "+part.getDisposition());
		String disp = part.getDisposition();
		ContentType ct = null;
		String basetype = null;
  
		// A part whose Content-Type cannot be parsed still ends this pass with DSMailException,
		// even though this pass does not branch on the base type.
		try {
			ct = newContentType(part);
			basetype = ct.getBaseType();
		} catch (Exception e) {
			throw new DSMailException(MessageFileImpl.getMessage("mailagent.message.UNSUPPORTED_MIME_TYPE"),e);
		}
  
		if (disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && part.isMimeType("multipart/appledouble")) { 
			_dscLog.debug("This is a multipart/appledouble");
			Multipart mp1 = (Multipart) part.getContent();
			int count = mp1.getCount();
			for (int k = 0; k < count; k++) {
				processForMailUploadBody(mp1.getBodyPart(k),minfo);
			}
		} else if (part.isMimeType("text/plain") && part.getFileName() == null) {
			// The first text body is converted to HTML and sets the content type; later text
			// bodies are appended, so the body grows across multipart/mixed sections.
			String messageBody = (String) part.getContent();
			_dscLog.debug("This is a text/plain message body");
			messageBody = MailUtil.convertPlainToHTML(messageBody);
			String tmp = minfo.getMessageBody();
			if (tmp == null || tmp.length() == 0) {
				_dscLog.debug("to fill nested text mailmessage message body****");
				minfo.setMessageBody(messageBody);
				minfo.setMessageBodyContentType("text/html");
				minfo.setMessageBodyBaseType(newContentType(part).getBaseType());
			} else {
				_dscLog.debug("****second part of the message body****");
				// Appended text goes in as converted HTML, but the content type and base type stay
				// those of the first body. Example: a plain "Hi" then an HTML part gives the
				// converted "Hi" followed by the raw HTML.
				minfo.setMessageBody(tmp + messageBody);				
			}
		} else if (part.isMimeType("text/html") && part.getFileName() == null) {   
			String messageBody = (String) part.getContent(); 
			_dscLog.debug("This is a text/html message body"+ (mbean.getPrintMessageBody()?messageBody:""));
			String tmp = minfo.getMessageBody();
			if (tmp == null || tmp.length() == 0) {
				_dscLog.debug("to fill nested html mailmessage message body****");
				minfo.setMessageBody(messageBody);
				minfo.setMessageBodyContentType(part.getContentType());
				minfo.setMessageBodyBaseType(newContentType(part).getBaseType());
			} else {
				_dscLog.debug("****second part of the message body****");
				minfo.setMessageBody(tmp + messageBody);
			}
		} else if (part.isMimeType("multipart/alternative")) {
			_dscLog.debug("This is a multipart/alternative");
			// Same representative choice as the single-pass walk: related or mixed first, then
			// HTML, then plain, last duplicate kept.
			Multipart mpa = (Multipart) part.getContent();
			boolean textplainfound = false;
			boolean htmlfound = false;
			boolean multifound = false;
			Part plainpart = null, htmlpart = null, multipart = null;
			int count = mpa.getCount();
			for (int k = 0; k < count; k++) {
				Part p = mpa.getBodyPart(k);
				_dscLog.debug("Part p is "+p+" with content type "+p.getContentType());
				if (p.isMimeType("text/plain")) {
					plainpart = p;
					textplainfound = true;
				} else if (p.isMimeType("text/html")) {
					htmlpart = p;
					htmlfound = true;
				} else if (p.isMimeType("multipart/related") || p.isMimeType("multipart/mixed")) {
					multipart = p;
					multifound = true;
				}
			}
			if (multifound) {
				Multipart mp = (Multipart) multipart.getContent();
				int count2 = mp.getCount();
            	for (int k = 0; k < count2; k++) {
            		processForMailUploadBody(mp.getBodyPart(k),minfo);                   
            	}				
			} else if (htmlfound) {
				processForMailUploadBody(htmlpart,minfo);
			} else if(textplainfound) {
				processForMailUploadBody(plainpart,minfo);
			} 
		} else if (part.isMimeType("multipart/*")) {
			if (part.isMimeType("multipart/signed")) {
				_dscLog.debug("This is a multipart/signed");
			} else if (part.isMimeType("multipart/mixed")) {
				_dscLog.debug("This is a multipart/mixed");
			} else {
				_dscLog.debug("This is a multipart");
			}
      		// Walks every child of any other multipart, signed ones included, collecting body text
      		// only.
      		Multipart mp = (Multipart) part.getContent();
      		int count = mp.getCount();
      		for (int k = 0; k < count; k++) {
      			processForMailUploadBody(mp.getBodyPart(k),minfo);
      		}        
  		} 
	}
	
	/**
	 * only handle the attachments, the message body is skipped
	 * 
	 * @param part
	 * @param minfo
	 * @throws MailAttachmentException
	 * @throws DSMailException
	 * @throws IOException
	 * @throws MessagingException
	 */
	public void processForMailUploadAttachment(Part part, MailInfo minfo) throws 
	MailAttachmentException, DSMailException, IOException, MessagingException, Exception {    
	// Second pass of the split upload: it stores attachments, images and nested messages and skips
	// body text. processForMailUploadSplit calls it only after the mail note exists, which is why
	// the image, Word and signature branches do not create a note. Nested messages are sent back
	// through processForMailUploadSplit, so they get their own body-then-attachments passes.
	_dscLog.debug("**** Inside processForMailUploadAttachment with part: "+part+" that has content type: "+part.getContentType()+"\nand disposition: "+part.getDisposition());
	String disp = part.getDisposition();
	ContentType ct = null;
	String basetype = null;

	try {
		ct = newContentType(part);
		basetype = ct.getBaseType();
	} catch (Exception e) {
		throw new DSMailException(MessageFileImpl.getMessage("mailagent.message.UNSUPPORTED_MIME_TYPE"),e);
	}

	// S/MIME signature attachments are not stored.
	if (disp != null && basetype != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && 
		(basetype.equals("application/x-pkcs7-signature") || basetype.equals("application/pkcs7-signature") ) ) {
		_dscLog.debug("This is an smime.p7s attachment - it's not added to DocuShare");                
	} else if ((part.isMimeType("image/*") && disp != null && disp.equalsIgnoreCase(Part.INLINE)) || 
			(part.isMimeType("image/*") && disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT)) ||
			(part.isMimeType("image/*") && disp == null && ((MimeBodyPart)part).getContentID() != null ) ) {  
		_dscLog.debug("+8518+This is an inline or attached image");
		// Marks the MailInfo as holding images, then uploads each one inline when it has a
		// Content-ID, or as a document otherwise.
		minfo.setMsgContainsImages(true);
		MimeBodyPart mpart = (MimeBodyPart)part;
		String contentID = mpart.getContentID();
		String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
		currentAttachmentName = checkFilename(currentAttachmentName);
		minfo.setDocTitle(currentAttachmentName);
		_dscLog.debug("with filename "+currentAttachmentName+", contentID is "+contentID);

		int partSize = part.getSize();
		// An image of unknown size (-1) is rejected before any file is written.
		if ((partSize == -1)) {
			throw new MailAttachmentException(currentAttachmentName+": "+MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT"));
		}
		File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
		DSDocUpload dsdu = new DSDocUpload();
		if (contentID != null) {
			dsdu.inlineImageUpload(contentID, currentFile, minfo);
		} else {
			dsdu.docUpload(currentFile, minfo);
		}
	} else if (disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && part.isMimeType("multipart/appledouble")) {
		_dscLog.debug("This is a multipart/appledouble");
		Multipart mp1 = (Multipart) part.getContent();
		int count = mp1.getCount();
		for (int k = 0; k < count; k++) {
			processForMailUploadAttachment(mp1.getBodyPart(k),minfo);
		}
	} else if (disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && part.isMimeType("application/applefile")) {
		_dscLog.debug("This is a application/applefile");
		String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
		currentAttachmentName = checkFilename(currentAttachmentName);
		_dscLog.debug("This is an application/applefile attachment-"+currentAttachmentName);
		minfo.setDocTitle(currentAttachmentName);
		int partSize = part.getSize();
		//create file(attachment) object
		File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
		//create document upload object
		DSDocUpload dsdu = new DSDocUpload();
		dsdu.docUpload(currentFile, minfo);         		
	} else if ((disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && 
			!(part.getContentType().equalsIgnoreCase("message/rfc822"))) ||
			(disp != null && disp.equalsIgnoreCase(Part.INLINE) && 
			!(part.getContentType().equalsIgnoreCase("message/rfc822")) && 
			part.isMimeType("text/*") && part.getFileName() != null)) {        
		_dscLog.debug("This is an attachment...");
		String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
		currentAttachmentName = checkFilename(currentAttachmentName); 
		minfo.setDocTitle(currentAttachmentName);
		boolean isEML = currentAttachmentName.endsWith("eml");
		// Kept as a guard for calls that do not come from processForMailUploadSplit, where the
		// note may not exist yet.
		if (minfo.getMailNoteHandleString() == null) {
			DSMailUpload dsmu = new DSMailUpload();
			dsmu.mailUpload(minfo);
			_dscLog.debug("***create MailMessage for eml - "+minfo.getMailNoteDSHandle());
		}
		if ( mbean.isTrue("testEML") && isEML) {
			_dscLog.debug("+AR11084+ This is an MS outlook express (eml) attachment-"+currentAttachmentName);
			MailInfo einfo = new MailInfo();
			einfo.setCollectionDSHandle(minfo.getMailNoteDSHandle());
			einfo.setCollectionHandleString(minfo.getMailNoteHandleString());
			minfo.getMailNote();
			einfo.setCollection(minfo.getMailNote());
			einfo.setObjectOwnerName(minfo.getObjectOwnerName());
			einfo.setObjectOwner(minfo.getObjectOwner());
			einfo.setOwnByEmailUser(minfo.getOwnByEmailUser());
			//   process rfc822 header
	  		processPartRfc822Header((Part) part.getContent(),einfo);
	  		_dscLog.debug("***call processForMailUpload for nested eml!!!");  		
	  		// A .eml attachment opened as a message runs both passes for the nested message
	  		// against its own MailInfo.
	  		processForMailUploadSplit((Part) part.getContent(),einfo);
		} else {
			_dscLog.debug("This is a general attachment.");
			int partSize = part.getSize();
			if (partSize == -1) {
				throw new MailAttachmentException(MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT - "+currentAttachmentName));
			}
			File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
			DSDocUpload dsdu = new DSDocUpload();
			dsdu.docUpload(currentFile, minfo); // upload document
		}
	} else if (part.isMimeType("text/plain") && part.getFileName() == null) {
		// Body text was collected in the body pass, so text parts without a filename are skipped
		// here.
		_dscLog.debug("processForMailUploadAttachment -- Skipped text/plain message body");
	} else if (part.isMimeType("text/html") && part.getFileName() == null) {   	
		_dscLog.debug("processForMailUploadAttachment -- Skipped text/html message body");
	} else if (part.isMimeType("application/octet-stream")) {
		_dscLog.debug("This is an application/octet-stream...");
		String currentAttachmentName = part.getFileName();
		currentAttachmentName = checkFilename(currentAttachmentName);
		boolean isEML = currentAttachmentName.endsWith("eml");
		if (minfo.getMailNoteHandleString() == null) {
			DSMailUpload dsmu = new DSMailUpload();
			dsmu.mailUpload(minfo);
			_dscLog.debug("***create MailMessage for eml - "+minfo.getMailNoteDSHandle());
		}
		// The nested path needs both the .eml suffix and Part content; anything else is stored as
		// a binary document.
		if ( isEML && part.getContent() instanceof Part) {
			_dscLog.debug("This is an MS outlook express (eml) attachment-"+currentAttachmentName);
			MailInfo einfo = new MailInfo();
			einfo.setCollectionDSHandle(minfo.getMailNoteDSHandle());
			einfo.setCollectionHandleString(minfo.getMailNoteHandleString());
			minfo.getMailNote();
			einfo.setCollection(minfo.getMailNote());
			einfo.setObjectOwnerName(minfo.getObjectOwnerName());
			einfo.setObjectOwner(minfo.getObjectOwner());
			einfo.setOwnByEmailUser(minfo.getOwnByEmailUser());
			//   process rfc822 header
	  		processPartRfc822Header((Part) part.getContent(),einfo);
	  		_dscLog.debug("***call processForMailUpload for nested eml!!!");  
	  		// The nested message is stored under the outer mail note through einfo.
	  		processForMailUploadSplit((Part) part.getContent(),einfo);
		} else {
			_dscLog.debug("This is an binary attachment-"+currentAttachmentName);
			minfo.setDocTitle(currentAttachmentName);
			int partSize = part.getSize();
			//create file object
			File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
			//create document upload object
			DSDocUpload dsdu = new DSDocUpload();
			dsdu.docUpload(currentFile, minfo);
		}           
	} else if (part.isMimeType("application/msword")) {
		_dscLog.debug("This is an application/msword");
		String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
		currentAttachmentName = checkFilename(currentAttachmentName);
		minfo.setDocTitle(currentAttachmentName);
		int partSize = part.getSize();
		if ((partSize == -1)) {
			throw new MailAttachmentException(MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT - "+currentAttachmentName));
		}
		File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
		DSDocUpload dsdu = new DSDocUpload();
		dsdu.docUpload(currentFile, minfo);
	} else if (part.isMimeType("multipart/alternative")) {
		_dscLog.debug("This is a multipart/alternative");
		// Same representative choice as the body pass, so only the attachments of the chosen
		// branch are stored.
		Multipart mpa = (Multipart) part.getContent();
		boolean textplainfound = false;
		boolean htmlfound = false;
		boolean multifound = false;
		Part plainpart = null, htmlpart = null, multipart = null;
		int count = mpa.getCount();
		for (int k = 0; k < count; k++) {
			Part p = mpa.getBodyPart(k);
			_dscLog.debug("Part p is "+p+" with content type "+p.getContentType());
			if (p.isMimeType("text/plain")) {
				plainpart = p;
				textplainfound = true;
			} else if (p.isMimeType("text/html")) {
				htmlpart = p;
				htmlfound = true;
			} else if (p.isMimeType("multipart/related") || p.isMimeType("multipart/mixed")) {
				multipart = p;
				multifound = true;
			}
		}
		if (multifound) {
			Multipart mp = (Multipart) multipart.getContent();
			int count2 = mp.getCount();
        	for (int k = 0; k < count2; k++) {
        		processForMailUploadAttachment(mp.getBodyPart(k),minfo);                   
        	}				
		} else if (htmlfound) {
			processForMailUploadAttachment(htmlpart,minfo);
		} else if(textplainfound) {
			processForMailUploadAttachment(plainpart,minfo);
		} 
	} else if (part.isMimeType("multipart/*")) {
		if (part.isMimeType("multipart/signed")) {
			_dscLog.debug("This is a multipart/signed");
		} else if (part.isMimeType("multipart/mixed")) {
			_dscLog.debug("This is a multipart/mixed");
		} else {
			_dscLog.debug("This is a multipart");
		}
  		// Every child of any other multipart is checked for attachments, signed ones included.
  		Multipart mp = (Multipart) part.getContent();
  		int count = mp.getCount();
  		for (int k = 0; k < count; k++) {
  			//don't make assumptions on body parts if signature it could be: [Type: application/pkcs7-signature, Language: null, Disposition: null]
  			processForMailUploadAttachment(mp.getBodyPart(k),minfo);
  		}        
		} else if (part.isMimeType("message/rfc822")) {
		if(_dscLog.isDebugEnabled()) {
			_dscLog.debug("This is an rfc822 nested message with header lines");
		}
		_dscLog.debug("**** This is an message/rfc822 attachment");
		// Header and body failures for the nested message are logged and swallowed so the outer
		// message's remaining attachments are still processed.
		MailInfo einfo = new MailInfo();
		einfo.setCollectionDSHandle(minfo.getMailNoteDSHandle());
		einfo.setCollectionHandleString(minfo.getMailNoteHandleString());
		minfo.getMailNote();
		einfo.setCollection(minfo.getMailNote());
		einfo.setObjectOwnerName(minfo.getObjectOwnerName());
		einfo.setObjectOwner(minfo.getObjectOwner());
		einfo.setOwnByEmailUser(minfo.getOwnByEmailUser());
		//   process rfc822 header
		_dscLog.debug("***process rfc822 header for nested message/rfc822, new einfo!!!");
		try {
			processPartRfc822Header((Part) part.getContent(),einfo);
		} catch (Exception hdrexp) {
			if(_dscLog.isDebugEnabled()) {
				hdrexp.printStackTrace();
			}
			_dscLog.debug("***process rfc822 header caught "+hdrexp.toString());
		}
		_dscLog.debug("*** call processForMailUpload(222) for nested message/rfc822!!!");
		try {
			// processForMailUploadSplit creates the nested mail note itself when needed, so no
			// separate creation step follows here.
			processForMailUploadSplit((Part) part.getContent(),einfo);//intentionally recursive
			_dscLog.debug("*** after call processForMailUpload(222) ");
		} catch (Exception hdrexp) {
			if(_dscLog.isDebugEnabled()) {
				hdrexp.printStackTrace();
			}
			_dscLog.debug("***process nested processForMailUpload caught "+hdrexp.toString());
		}         			
		// The nested note is recorded in einfo's own upload list.
		einfo.addAttachmentsUpload(einfo.getMailNote());
		_dscLog.debug("***attach nested mailmessage for message/rfc822!!!");
	} else if (part.isMimeType("application/*")) {
		_dscLog.debug("This is a thunderbird's MIME type = "+part.getContentType());
		String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
		currentAttachmentName = checkFilename(currentAttachmentName);
		minfo.setDocTitle(currentAttachmentName);
		int partSize = part.getSize();
		File currentFile = saveFileLocally(
				part.getInputStream(),partSize,currentAttachmentName);
		DSDocUpload dsdu = new DSDocUpload();
		dsdu.docUpload(currentFile, minfo);
		// The TNEF check only adds log lines; the part has already been uploaded like any other
		// application type.
		if(part.isMimeType("application/ms-tnef")){
			_dscLog.debug("+26748+ found MS-TNEF mimetype in email Subject:"+minfo.getMessageSubject());		
			_dscLog.debug("+26748+ email uploaded as "+minfo.getMailNoteHandleString());		
			_dscLog.debug("+26748+ attachment save with filename "+currentAttachmentName);		
		}	
	} else {
		// Any part not matched above is uploaded as a binary document.
		_dscLog.warn("This is an unknown type, but upload as binary file!");
		String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
		currentAttachmentName = checkFilename(currentAttachmentName);
		minfo.setDocTitle(currentAttachmentName);
		int partSize = part.getSize();
		//create file object
		File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
		//create document upload object
		DSDocUpload dsdu = new DSDocUpload();
		dsdu.docUpload(currentFile, minfo);
	}
	}
	
	/**
	 * Runs the body pass first so the mail note is created with the full collected body, then the
	 * attachment pass. If no note handle exists after the creation attempt, the attachment pass is
	 * skipped and nothing reports it.
	 */
	public void processForMailUploadSplit(Part part, MailInfo minfo) throws 
		MailAttachmentException, DSMailException, IOException, MessagingException, Exception {
		processForMailUploadBody(part,minfo);
		if (minfo.getMailNoteHandleString() == null) {
			DSMailUpload dsmu = new DSMailUpload();
			dsmu.mailUpload(minfo);
		}
		if (minfo.getMailNoteHandleString() != null) {
			processForMailUploadAttachment(part,minfo);
		}
	}

	/**
	 * Shared select set passed to children() by isChildOf for every lookup.
	 */
	static DSSelectSet tss = new DSSelectSet("title");
	/**
	 * Checks whether a Collection or Workspace already holds child by comparing handles with
	 * equals, and stops at the first match. Any other parent type is logged and reported as not
	 * containing it.
	 */
	private boolean isChildOf(DSObject parent, DSHandle child) throws DSException {
		DSObjectIterator i = null;
		boolean found = false;
		if (parent.isTypeOf("Collection")){
			i = ((DSCollection) parent).children(tss);
		}else if (parent.isTypeOf("Workspace")){
			i = ((DSWorkspace) parent).children(tss);
		}else{
			_dscLog.warn("+AR14333+ isChildOf() "+parent.getHandle()+" invlaid parent type.");
			return false;
		}
		// A missing or empty child list returns false straight away.
		if (i == null || i.size() == 0) {
			_dscLog.debug(parent.getHandle()+" has no child.");
			return false;
		}
		while (i.hasNext() && !found) {
			DSObject result = i.nextObject();
			if (child.equals(result.getHandle())) {
				found = true;
			}
		}
		// Closed once the scan ends, whether or not a match was found.
		i.close();
		return found;
	}
	
	/**
	 * Attachments-only walk. Uploads each attachment as a document into the MailInfo held by _wmo
	 * and gathers text bodies into the same MailInfo; it reads the MailInfo from _wmo rather than
	 * taking one as a parameter. Nested messages are descended into with that same MailInfo, so
	 * their attachments land directly in the target.
	 */
	public void processForDocUpload(Part part) throws 
		DSMailException, MailAttachmentException, DSException, MessagingException, IOException {    
		_dscLog.debug("***** Inside processForDocUpload with part: "+part+" that has content type: "+part.getContentType()+"\n  and disposition: "+part.getDisposition());
		String disp = part.getDisposition();
		ContentType ct = null;
		String basetype = null;
		try {
			ct = newContentType(part);
			basetype = ct.getBaseType();
  		} catch (Exception e) {}
  
		// A Content-Type that cannot be parsed is ignored above, leaving basetype null, so only
		// the signature test below is bypassed and the part is still dispatched by isMimeType.
		if (disp != null && basetype != null && disp.equalsIgnoreCase(Part.ATTACHMENT) && 
			(basetype.equals("application/x-pkcs7-signature") || basetype.equals("application/pkcs7-signature") ) ) {
			_dscLog.debug("This is an smime.p7s attachment - it's not added to DocuShare");                
		} else if ((disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT)) ||
				(disp != null && disp.equalsIgnoreCase(Part.INLINE) && part.isMimeType("text/*") ) ) {        
			// Reached by any attachment, and by inline text parts whether or not they carry a
			// filename; branch order puts this ahead of the text body branch.
			_dscLog.debug("This is an attachment");
			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
			currentAttachmentName = checkFilename(currentAttachmentName); 
			// Sets the document title before upload, taken from the filename with any directory
			// parts removed.
			_wmo.getMailInfo().setDocTitle(currentAttachmentName);
			int partSize = part.getSize();
			if ((partSize == -1)) {
				throw new MailAttachmentException(MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT - "+currentAttachmentName));
			}
			File currentFile = saveFileLocally(part.getInputStream(),partSize, currentAttachmentName);
			DSDocUpload dsdu = new DSDocUpload();
			dsdu.docUpload(currentFile, _wmo.getMailInfo());
		} else if (part.isMimeType("text/*")) {
			// The first text body sets the body and base type; each later one is appended as is,
			// with no plain-to-HTML conversion.
			String messageBody = (String) part.getContent();
			if(mbean.getPrintMessageBody()) {
				_dscLog.debug("This is a message body with text: \n"+messageBody);
			} else {
				_dscLog.debug("The message body is: ***HIDDEN TEXT,printMessageBody=no***");
			}
			if (_wmo.getMailInfo().getMessageBody() == null) {
				_wmo.getMailInfo().setMessageBody(messageBody);
				_wmo.getMailInfo().setMessageBodyBaseType(newContentType(part).getBaseType());
			} else if (_wmo.getMailInfo().getMessageBody() != null) {
				String updated = messageBody;
				updated = _wmo.getMailInfo().getMessageBody() + updated;
				_wmo.getMailInfo().setMessageBody(updated);
			}
		} else if (part.isMimeType("multipart/alternative")) {
			_dscLog.debug("This is a multipart/alternative");
			Multipart mpa = (Multipart) part.getContent();
			boolean textplainfound = false;
			boolean htmlfound = false;
			boolean multifound = false;
			Part plainpart = null, htmlpart = null, multipart = null;
			int count = mpa.getCount();
			for (int k = 0; k < count; k++) {
				Part p = mpa.getBodyPart(k);
				_dscLog.debug("Part p is "+p+" with content type "+p.getContentType());
				if (p.isMimeType("text/plain")) {
					plainpart = p;
					textplainfound = true;
				} else if (p.isMimeType("text/html")) {
					htmlpart = p;
					htmlfound = true;
				} else if (p.isMimeType("multipart/related") || p.isMimeType("multipart/mixed")) {
					multipart = p;
					multifound = true;
				}
			}
			// Same representative choice among alternatives as the other walks.
			if (multifound) {
				Multipart mp = (Multipart) multipart.getContent();
				int count2 = mp.getCount();
            	for (int k = 0; k < count2; k++) {
            		processForDocUpload(mp.getBodyPart(k));                   
            	}				
			} else if (htmlfound) {
				processForDocUpload(htmlpart);
			} else if(textplainfound) {
				processForDocUpload(plainpart);
			} 
		} else if (part.isMimeType("application/msword")) {
			_dscLog.debug("This is an application/msword");
			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
			currentAttachmentName = checkFilename(currentAttachmentName);
			_wmo.getMailInfo().setDocTitle(currentAttachmentName);
			int partSize = part.getSize();
			if ((partSize == -1)) {
				throw new MailAttachmentException(MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT - "+currentAttachmentName));
			}
			File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
			DSDocUpload dsdu = new DSDocUpload();
			dsdu.docUpload(currentFile, _wmo.getMailInfo());
		} else if (part.isMimeType("multipart/*")) {
			if (part.isMimeType("multipart/signed")) {
				_dscLog.debug("This is a multipart/signed");
			} else if (part.isMimeType("multipart/mixed")) {
				_dscLog.debug("This is a multipart/mixed");
			} else {
				_dscLog.debug("This is a multipart");
			}
      		Multipart mp = (Multipart) part.getContent();
      		int count = mp.getCount();
      		for (int k = 0; k < count; k++) {
      			//don't make assumptions on body parts if signature it could be: [Type: application/pkcs7-signature, Language: null, Disposition: null]
      			processForDocUpload(mp.getBodyPart(k));
      		}        
  		} else if (part.isMimeType("message/rfc822")) {
  			_dscLog.error("This is an rfc822 nested message; it is not processed for attachments");
  			// The nested message's content is walked with the outer MailInfo, so its attachments
  			// and body text are merged into the outer upload.
  			processForDocUpload((Part) part.getContent());
  		} else {
  			// Unrecognised types are uploaded as binary documents; a part of unknown size (-1) is
  			// rejected first.
  			_dscLog.debug("+18432+ an unsupport MIME type, let mime type assignment to map document type!");
  			part.getContent();
			String currentAttachmentName = mutil.convert2UTF8(part.getFileName());
			currentAttachmentName = checkFilename(currentAttachmentName);
			_wmo.getMailInfo().setDocTitle(currentAttachmentName);
			int partSize = part.getSize();
			if ((partSize == -1)) {
				throw new MailAttachmentException(MessageFileImpl.getMessage("mailagent.message.EMPTY_ATTACHMENT +18432+ "+currentAttachmentName));
			}
			_dscLog.debug("+18432+ unsupport MIME type, upload as binary - "+currentAttachmentName);
			File currentFile = saveFileLocally(part.getInputStream(),partSize,currentAttachmentName);
			DSDocUpload dsdu = new DSDocUpload();
			dsdu.docUpload(currentFile, _wmo.getMailInfo());
  		}
  	}
  
	/**
	 * Returns a file in the local mail store that does not exist yet, appending a counter to fn
	 * when needed. Example: if "report.pdf" exists, "report.pdf0" is tried, then "report.pdf1",
	 * and so on; the counter goes after the extension.
	 */
	private File makeFilename(String fn) {
		_dscLog.debug("***** makeFilename() file="+fn);
		String _mstore = mbean.getlocalMailStore();
		// The store path and name are joined by plain concatenation, so the store path must
		// already end with a separator for the file to land inside it.
		File f = new File(_mstore+fn);
		int i = 0;
		// The test happens before the file is created, so two writers racing for the same name
		// could both pick it.
		while (f.exists()) {
			String ufname = fn + i;
			f = new File(_mstore+ufname);
			_dscLog.debug("***** makeFilename() unique filename ="+f.getName());
			i++;
		}
		return f;
	}	

	/**
	 * Strips directory parts, handling backslashes first and then slashes. Example:
	 * "C:\docs\a.txt" gives "a.txt", and "x/y\z" gives "z". A null name causes a
	 * NullPointerException.
	 */
	private String checkFilename(String fn) {
		if (fn.indexOf("\\") != -1) {
    		fn = fn.substring(fn.lastIndexOf("\\")+1);
    	}
		if (fn.indexOf("/") != -1) {
			fn = fn.substring(fn.lastIndexOf("/")+1);
		}		
		return fn;
	}	

	/**
	 * Copies the stream into a new file in the local mail store and returns that file. The stream
	 * is closed in both the success and the failure path. A read failure closes the output and
	 * throws the original IOException; the partial file stays on disk.
	 */
	public File saveFileLocally(InputStream content, int size, String fn) throws IOException {
		_dscLog.debug("***** Inside save file Locally, filename="+fn);
		fn = checkFilename(fn);
		_dscLog.debug("***** checkFilename() file="+fn);
		File file = null;
		IOException ioerr = null;
		// The stored name is lowercased and made unique, so it can differ from the attachment's
		// name; callers keep the original for the document title.
		file = makeFilename(fn.toLowerCase());
		_dscLog.debug("saveFileLocally() Temporarily file name is: "+file.getName());
		FileOutputStream fos = new FileOutputStream(file);
		// Copies in 2048-byte chunks until read returns -1; a read of 0 bytes writes nothing and
		// the loop goes on.
		byte[] contentBytes = new byte[2048];
		try {
			int read = 0;
			while (read > (-1)) {
				read = content.read(contentBytes,0, contentBytes.length);
				if (read > 0) {
					fos.write(contentBytes,0,read);
				}
			}
		} catch (IOException err) {
			// Clearing file makes the method throw ioerr below instead of returning a file.
			ioerr = err;
			if (file != null) {
				fos.close();
				fos = null;
				file = null;
			}
			_dscLog.trace("Content read failure "+err.toString());
		}
		if (fos != null) {
			fos.flush();	
			fos.close();
		}
		if (content != null) {
			content.close();
		}
		// Only reachable with a null file after a read failure, so ioerr is always set here.
		if (file == null) {
			throw ioerr;
		} else { 
			return file;
		}
	}
  
	/**
	 * Fills minfo from a nested message's headers: recipients, sender, subject, dates, Message-ID
	 * and References. Both date fallbacks read the JavaMail message of the outer _wmo, so it needs
	 * doArchive to have run first.
	 */
	public void processPartRfc822Header(Part msg, MailInfo minfo) throws MessagingException, DSException {
  		_dscLog.debug("***** Inside processPartRfc822Header");
  		String _p = "";
  		String[] addr = msg.getHeader("TO");
  		String[] caddr = msg.getHeader("CC");
  		String[] bcaddr = msg.getHeader("BCC");
		String addrs = "";
		if (addr != null && addr.length != 0) {
			int n = addr.length;
			for (int i=0;i<n;i++) {
				addrs = addr[i];
			}
			// A single To header holding commas is split into separate entries: "a@x, b@y" gives
			// ["a@x", " b@y"], with the leading space kept.
			if (addr.length == 1 && addr[0].indexOf(",") > 0) {
				addr = addr[0].split(",");
			}      		
		}
  		String caddrs = "";
		if (caddr != null && caddr.length != 0) {
			int n = caddr.length;
			for (int i=0;i<n;i++) {
				caddrs += caddr[i];
			}
			if (caddr.length == 1 && caddr[0].indexOf(",") > 0) {
				caddr = caddr[0].split(",");
			}      		
		}
  		String bcaddrs = "";
		if (bcaddr != null && bcaddr.length != 0) {
			int n = bcaddr.length;
			for (int i=0;i<n;i++) {
				bcaddrs += bcaddr[i];
			}
		}      	
		// An empty or missing To or Cc header is stored as null, not as an empty array.
		if (addr != null && addr.length != 0) {
			minfo.setMessageToAll(addr);
		} else {
			minfo.setMessageToAll(null);
		}
		if (caddr != null && caddr.length != 0) {
			minfo.setMessageCcAll(caddr);
		} else {
			minfo.setMessageCcAll(null);
		}
		String[] faddr = msg.getHeader("FROM");
		if (faddr != null && faddr.length != 0) {
			// Only the first From value is used; it is parsed as an InternetAddress, which throws
			// a MessagingException for a malformed address.
			minfo.setMessageFrom(new InternetAddress(faddr[0]));
			minfo.setMessageFromAddr(faddr[0]);
		} else {
			minfo.setMessageFrom(null);
		}
		String[] subjh = msg.getHeader("SUBJECT");
  		String subj = null;
  		// A missing Subject header becomes a single space, whose length is 1, so
  		// Content-Description is not tried and the mail title is set to " ".
  		if (subjh == null) {
  			subj = " ";
  		} else {
	  		subj = subjh[0].trim();
	  	}
  		minfo.setMessageSubject(subj);
  		// An empty subject after trimming falls back to the trimmed Content-Description, or to ""
  		// when that header is missing too.
  		if (subj == null || subj.length() == 0) {
			String[] cdh = msg.getHeader("CONTENT-DESCRIPTION");
			if (cdh == null) {
  				subj = "";
  			} else {
	  			subj = cdh[0].trim();
	  		}
	  		minfo.setMessageSubject(subj);
  		}
  		_dscLog.debug(_p+"The subject is: "+subj);
  		// The mail title is only replaced when the subject text is non-empty.
  		if (subj.length() > 0)
  			minfo.setMailTitle(minfo.getMessageSubject());
  		Date d = null;
  		String[] dh = msg.getHeader("Date");
  		String dstring = "";
  		// Looks for "SENT" only when there is no Date header.
  		if (dh == null) dh = msg.getHeader("SENT");
  		if (dh != null) {
  			dstring = dh[0];
  		}
  		_dscLog.debug(_p+"message sent date is: "+dstring);
  		try {
  			if (dstring.length() > 0) {
  				SimpleDateFormat mySDF = null;
  				try {
  					// The message-file formatter is tried first; only its ParseException leads to
  					// the fallback patterns.
  					mySDF = MessageFileImpl.getSDF();
  					_dscLog.debug(_p+"SDF pattern: "+mySDF.toPattern());
  					d = mySDF.parse(dstring);
  				} catch (ParseException pexp2) {
  					_dscLog.debug(_p+"SDF pattern failed: "+pexp2.getMessage());
					// Patterns are tried in array order with the default locale; parse(String)
					// needs to match only the start of the text, so the first pattern that matches
					// any leading part wins, and the order matters.
					for (String pattern:DatePatterns) {
						try {
				  			mySDF = new SimpleDateFormat(pattern);
		    				d = mySDF.parse(dstring);
						}
						catch(Exception pexp3) {
  							_dscLog.debug(_p+"SDF pattern failed: "+pattern);
    						continue;
						}
  			    		// Stops at the first pattern that produces a date.
  			    		if (d != null)  break;
  					}
					// If every pattern fails, df gets a last try; its ParseException reaches the
					// outer catch below.
					if (d == null) {
						_dscLog.debug(_p+"All SDF patterns failed, try: "+df.toString()); 
	  					d= df.parse(dstring);
					}
				}
  			} else {
  				// With no Date or SENT header, the sent date is taken from the JavaMail message.
  				d = _wmo.getJMesaage().getSentDate();
  			}
  		} catch (ParseException pexp) {
  			// An unparseable date string falls back to the JavaMail message's sent date instead of
  			// failing the header pass.
  			_dscLog.warn(_p+"Sent date is invalid - "+dstring+", use JMesaage.SentDate instead ");
  			d = _wmo.getJMesaage().getSentDate();
  		}
		minfo.setMessageSentDate(d);
  		String[] rdh = msg.getHeader("Received");
  		String rdstring = "";
  		// Received is preferred, then X-OriginalArrivalTime, then the sent-date string; only the
  		// first value of the chosen header is used.
  		if (rdh == null) rdh = msg.getHeader("X-OriginalArrivalTime");
  		if (rdh != null) {  
  			rdstring = rdh[0];
  		} else {
  			// no received header, fall back to the sent date
  			rdstring = dstring;
  		}
  		_dscLog.debug(_p+"message received date is: "+rdstring);
  		try {
  			if (rdstring.length() > 0) {
  				try {
		  			// Only the message-file formatter and df are tried for the received date; the
		  			// DatePatterns list is not used.
		  			d = MessageFileImpl.getSDF().parse(rdstring);
  				} catch (ParseException pexp2) {
	  				d = df.parse(rdstring);
  				}		
  			} else {
  				// An empty received string, which also means the sent string was empty, takes the
  				// JavaMail message's received date.
  				d = _wmo.getJMesaage().getReceivedDate();
  			}
  		} catch (ParseException pexp) {
  			_dscLog.warn(_p+"Received date is invalid - "+rdstring+", use JMesaage.ReceivedDate instead ");
  			d = _wmo.getJMesaage().getReceivedDate();
  		}
  		minfo.setMessageReceivedDate(d);
  		String[] midh = msg.getHeader("Message-ID");
  		// Only the Message-ID header sets the id; when it is absent, the id stored is null.
  		String midstring = null;  // Message-ID stays null if not found
  		if (midh != null) {
  			midstring = midh[0];
  		} else {
  			midh = msg.getHeader("MessageId");
  		}
	    minfo.setMessageId(midstring);
	    _dscLog.debug(_p+"Message Id is: "+minfo.getMessageId());
		try {
			String[] h = msg.getHeader("References");
			if (h == null) {
				minfo.setMessageReferences(null); 
				minfo.setRefArray(null);
			} else {
				String r = h[0];
				_dscLog.debug(_p+"References are: "+r);
	    	minfo.setMessageReferences(h);
			ArrayList a = new ArrayList();
			// Splits References on "<" and rebuilds each token: "<a@x> <b@y>" gives the tokens
			// "a@x> " and "b@y>", stored as "<a@x>" and "<b@y>".
			StringTokenizer st = new StringTokenizer(r, "<");
				while(st.hasMoreTokens()) {
					String tok = st.nextToken();
					a.add("<"+tok.trim());
				}
				// Copies the list into a String array for setRefArray.
				Object[] a2 = a.toArray();
				int siz = a2.length;
				String[] a3 = new String[siz];
				for (int k=0;k<siz;k++) {
					a3[k] = (String) a2[k];
				}
				minfo.setRefArray(a3);
				for (int l=0;l<siz;l++)
					_dscLog.debug(_p+"RefArray["+l+"]"+" is: "+a3[l]);
			}
		} catch (Exception exp) {
			if(_dscLog.isDebugEnabled()) {
		  		exp.printStackTrace();
			}
			// A failure while reading References is logged as a warning and the rest of the header
			// data is kept.
			_dscLog.warn(_p+"***process References caught "+exp.toString());
		}
		_dscLog.debug(_p+"***** done with processPartRfc822Header()");    	
  	}
  
  	/**
  	 * Stub: returns null.
  	 */
  	private Object[] getAttachments() {
  		return null;
  	}
  
  	/**
  	 * Parses s with df; on failure returns the JavaMail message's received date, or null if that
  	 * lookup throws too.
  	 */
  	private Date convert2Date(String s) {
  		try {
  			return df.parse(s);
  		} catch (ParseException pexp) {
  			if(_dscLog.isDebugEnabled()) {
  				_dscLog.debug("convert2Date() parse "+s+", caught "+pexp.toString());
  			}
  			try {
  				return _wmo.getJMesaage().getReceivedDate();
  			} catch (Exception exp) {
  				return null;
  			}
  		}
  	}
  	
  	/**
  	 * Stub: returns true.
  	 */
  	private boolean createMailMsg() {
  		return true;
  	}
  	
  	/**
  	 * No-op.
  	 */
  	public void clean() {
  	}
  	
  	/**
  	 * No-op.
  	 */
  	public void list() {
  	}

	/**
	 * An instance method, not a static entry point; it only builds an Archive and logs if
	 * construction throws.
	 */
	public void main(String[] args) {
		try {
			new Archive();
		} catch (Exception exp) {
			_dscLog.debug(_pfix+"main() exit now.");
		}
	}

	private static String classname = "Archive";
	/**
	 * Prefix put in front of log messages from doArchive and main.
	 */
	private static String _pfix = classname+"-";
	/**
	 * Uses the mail agent service's logger; every instance logs through this one static reference.
	 */
	public static DSLogger _dscLog = MailagentSVC._dscLog;
}
