/*
 * Creates a document from a multipart upload, a document template or an empty placeholder, stores
 * it under the object named by the request handle, and redirects according to the parent type and
 * the routing choice. run rejects any request that is not multipart and hands the rest to
 * handleMultipartFormDataRequest, which works in a fixed order. It reads the parameters, checks
 * the file or template, validates max_versions, and builds the document, version and rendition
 * properties. It then picks a link type and ACL, calls createDocument, posts a user message, drops
 * cached session data, optionally links the document to a record, and redirects.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.DocTemplatesI18N;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.MultiPartFormDataWebRequest;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Handles ApplyAddDocument action.
 */

public class ApplyAddDocument extends ApplyAdd {

	/**
	 * Only multipart requests carry the uploaded file name and temp file, so any other request
	 * type ends with bad_request.
	 */
	public void run(WebRequest r) throws DSWebException, DSException {

		if (r instanceof MultiPartFormDataWebRequest) {
			handleMultipartFormDataRequest((MultiPartFormDataWebRequest) r);
			return;
		} else {
			throw new DSWebInfoException("bad_request");
		}

	} // run

	private void handleMultipartFormDataRequest(MultiPartFormDataWebRequest r)
			throws DSWebException, DSException {

		// ///////////////////////////////////////////////////////////////////
		// Get all the request parameters
		// ///////////////////////////////////////////////////////////////////

		DSHandle handle = r.getHandle();
		// The handle names the parent object; without it there is nowhere to create the document,
		// so the request is reported as incomplete.
		if (handle == null) {
			throw new DSWebIncompleteException("handle");
		}

		String targetClass = r.getParameter("class");
		String docFileName = r.getFileName();
		File docFile = r.getTempFile();

		// If no filename or tempfile, see if template specified.
		String template = r.getParameter("template");
		// A template counts only when the parameter is non-empty, and it is used later only if no
		// uploaded file arrived.
		boolean usingTemplate = (template != null && template.length() > 0);

		String isInteractParam = r.getParameter("is_interact");

		String documentSource = r.getParameter("source");
		// Placeholders for scanned or later-uploaded documents need no file: they skip the
		// required-file check and get an empty temp file further down.
		boolean placeholderForScannedDoc = ((documentSource != null) && ("scannedFile"
				.equals(documentSource)));
		boolean placeholderForUploadLater = ((documentSource != null) && ("uploadLater"
				.equals(documentSource)));

		// Cache off the session object.
		DSSession dssession = r.getDSSession();

		// ///////////////////////////////////////////////////////////////////
		// Class, Version, and Rendition
		// ///////////////////////////////////////////////////////////////////

		DSClass docclass = dssession.getDSClass(targetClass);
		DSClass verclass = dssession.getDSClass("Version");
		DSClass renclass = dssession.getDSClass("Rendition");

		// ///////////////////////////////////////////////////////////////////

		ConfigManager cmgr = ConfigManager.getInstance();
		DSConfig config = cmgr.getDSConfig();

		// ///////////////////////////////////////////////////////////////////
		// Enforce required fields
		// ///////////////////////////////////////////////////////////////////

		// Enforce required fields except for scanned files, placeholders.
		//
		if ((!placeholderForScannedDoc && !placeholderForUploadLater)
				&& (docFileName == null || docFile == null)) {

			// //////////////////////////////////////////////////
			// There's no file or a problem with the file. If there's
			// no template, error out.
			//
			String label = "filename";
			// The localized label of the class's original_file_name property names the missing
			// field in the error. Any failure to look it up keeps the plain "filename" label.
			try {
				label = docclass.getPropLabel(docclass.getName()
						+ ".original_file_name", dssession
						.getLocale());
			} catch (Exception e) {
			}

			// With a template, its name becomes the stored file name and its template file becomes
			// the content; without one the request is incomplete.
			if (usingTemplate) {
				docFileName = template;
				// Never got filename or tempfile from Multipart handler,
				// so use the template file instead.
				docFile = DocTemplatesI18N.getTemplateFile(template, dssession
						.getLocale());
			} else {
				throw new DSWebIncompleteException(label);
			}
		}

		// ///////////////////////////////////////////////////////////////////

		// ///////////////////////////////////////////////////////////////////
		// maxversion must be >0 if present.
		// ///////////////////////////////////////////////////////////////////

		try {
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric value,
			// and that exception is swallowed. So only an explicit number of zero or less is
			// rejected; for example "0" raises greater_than_zero with the localized max_versions
			// label.
			int maxversions = Integer.parseInt(r.getParameter("max_versions"));
			if (maxversions <= 0) {
				String label = "max_versions";
				try {
					label = docclass.getPropLabel("max_versions", r.getLocale());
				} catch (DSException dce) {
				}

				throw new DSWebInfoException("greater_than_zero", label);
			}
		} catch (NumberFormatException nfe) {
			;
		}

		// ///////////////////////////////////////////////////////////////////

		// ///////////////////////////////////////////////////////////////////
		// Properties, Version, and Rendition
		// ///////////////////////////////////////////////////////////////////

		DSProperties docprops = createPrototype(r, docclass);

		// Mark the document as a placeholder.
		//
		if (placeholderForScannedDoc || placeholderForUploadLater) {
			// Placeholders are flagged and get a fresh empty file in the configured temp
			// directory, with a name starting with NoContent and ending in .txt. It replaces any
			// upload or template, and its generated name becomes the document's file name.
			docprops.setPropValue("isPlaceholder", true);
			// Replace whatever file we are given with an empty placeholder
			// file in the temp directory.
			//
			try
			{
			docFile = File.createTempFile("NoContent", ".txt" , new File(config
					.getTempDirectory(dssession)));


			docFileName = docFile.getName();
			}
			catch ( IOException ioe )
			{
			// A failure creating the temp file is wrapped as a system error before any document
			// exists.
			throw new DSWebSystemException( ioe ) ;
			}
		}

		// Validate the properties
		validateProps(docprops);

		// Optional is_interact flag: "1" sets it, "0" clears it.
		if (isInteractParam != null) {
			// Values are trimmed, so " 1 " counts. Any value other than 1 or 0 leaves isInteract
			// as the prototype set it.
			if (isInteractParam.trim().equals("1")) {
				docprops.setPropValue("isInteract", new Boolean(true));
			} else if (isInteractParam.trim().equals("0")) {
				docprops.setPropValue("isInteract", new Boolean(false));
			}
		}

		// The version and rendition prototypes receive only the document title; the other document
		// properties are not copied to them.
		DSProperties verprops = verclass.createPrototype();
		verprops.setPropValue("title", docprops.getPropValue("title"));

		DSProperties renprops = renclass.createPrototype();
		renprops.setPropValue("title", docprops.getPropValue("title"));

		// ///////////////////////////////////////////////////////////////////

		// Get the parent handle from the Handle in the URI
		DSObject parent = dssession.makeEmptyObject(handle);

		// ///////////////////////////////////////////////////////////////////

		boolean deleteTempFile = (usingTemplate ? false : true);
		DSContentElement[] contents = { (DSContentElement) new FileContentElement(
				docFile.getPath(), docFileName, deleteTempFile) };

		// ///////////////////////////////////////////////////////////////////

		String linkType = null;

		// The parent type checks below come before the routing check, so mail messages, wiki pages
		// and bulletins get their attachment link types even when route_document is yes.
		String route_document = r.getParameter("route_document");

		/*
		 * Any added DSXxx types which impose specific restrictions on what can
		 * and can't be added to them go here...
		 */

		if (parent.isTypeOf("MailMessage")) {
			linkType = "attachment";
		}

		else if (parent.isTypeOf("WikiPage")) {
			linkType = "attach";
		}

		else if (parent.isTypeOf("Bulletin")) {
			linkType = "attach";
		}

		else if (("yes".equals(route_document))
				&& (config.getEnableRouting(dssession))) {
			// Routed documents use draftContainment and are marked add_as_draft. That property is
			// set after validateProps has already run.
			linkType = "draftContainment";
			docprops.setPropValue("add_as_draft", new Boolean(true));
		} else {

			// /////////////////////////////////////////////////////////////
			// Use the parent's first container link type, if any.
			// /////////////////////////////////////////////////////////////

			String[] containerTypes = dssession
					.getContainerSourceLinkTypes(new DSHandle[] { handle });
			// Otherwise the first container source link type reported for the parent is used; with
			// none, linkType stays null.
			if (containerTypes.length > 0) {
				linkType = containerTypes[0];
			}

		}

		// ///////////////////////////////////////////////////////////////////

		DSAclEntry[] aclEntries = null;

		String inherit = r.getInherit();
		// A null inherit value passes a null ACL. "owner" passes an empty entry array, and
		// "restrictWrite" starts from the parent's entries. Any other value, or a null parent ACL,
		// also leaves the argument null.
		if (inherit != null) {
			if (inherit.equals("owner")) {
				aclEntries = new DSAclEntry[0];
			} else if (inherit.equals("restrictWrite")) {
				aclEntries = parent.getAclEntries();
				if (aclEntries != null) {
					// Strip permissions 1, 2 and 0x10 from every entry except
					// domain principals 1004 and 1005 and the login principal.
					for (int i = 0; i < aclEntries.length; i++) {
						if (aclEntries[i].principal.equals(dssession
								.getDomainPrincipal(1004))
								|| aclEntries[i].principal
										.equals(dssession
												.getDomainPrincipal(1005))
								|| aclEntries[i].principal
										.equals(dssession.getLoginPrincipalHandle())) {
						} else {
							// Entries other than the two domain principals and the login principal
							// lose three permission bits; for example 0x1F becomes 0x0C. The
							// exempt entries keep their permissions.
							aclEntries[i].permissions &= ~1;
							aclEntries[i].permissions &= ~2;
							aclEntries[i].permissions &= ~0x10;
						}
					}
				}
			}
		}

		// ///////////////////////////////////////////////////////////////////
		// API CALL: dssession.createDocument
		// ///////////////////////////////////////////////////////////////////

		DSHandle newDocHandle = dssession.createDocument(docprops, // Properties
				verprops, // Version Prototype
				renprops, // Rendition Prototype
				contents, // Content Elements
				"", // Version Comment
				linkType, // Link Type
				parent, // Parent DSObject
				null, // DSLinkProperties
				aclEntries); // ACL

		// ///////////////////////////////////////////////////////////////////

		String newDocHandleString = newDocHandle.toString();

		// ///////////////////////////////////////////////////////////////////

		HashMap user_msg = new HashMap();
		// The message is stored in the VDF session. The title is passed through
		// AmberUtility.xss_safe_value before it is formatted into dsadd.added together with the
		// command base and the new handle.
		user_msg.put("provider", "Add Document");
		user_msg.put("type", "info");
		user_msg.put("message", config.getMessage("dsadd.added",
				new Object[] {
						r.getCommandBase(),
						newDocHandleString,
						AmberUtility.xss_safe_value((String) docprops
								.getPropValue("title")) }, r.getLocale()));
		r.getVDFSession().set_user_msg(user_msg);

		// ///////////////////////////////////////////////////////////////////

		String args[] = new String[1];
		args[0] = newDocHandleString;

		// ///////////////////////////////////////////////////////////////////
		// Drop the cached paged-object and associated-collection data for
		// this session.
		// ///////////////////////////////////////////////////////////////////

		SessionDataManager sdmgr = SessionDataManager.getInstance();
		// Cached paged-object and associated-collection data for this request id are removed so
		// they are not reused after the add. The associated-collection key ends with the session's
		// space name, or with nothing when the session has no space.
		sdmgr.remove(r.getId(), DSPagedObjectBean.createKey());
		String associatedCol = "com.cymelia.docushare.associatedCollection"
				+ ((dssession.getSpace() == null) ? "" : dssession.getSpace());
		sdmgr.remove(r.getId(), associatedCol);

		// /////////////////////////////////////////////////////////////////////
		// Linking document to existing record.
		// /////////////////////////////////////////////////////////////////////
		
		String predecessor = r.getParameter( "predecessor" ) ;
		String record_id = r.getParameter( "record_id" ) ;

		// Record linking runs only when both predecessor and record_id are present. The document
		// is saved with rm_instance_handle set to a one-element array holding record_id, and then
		// the predecessor is added as a recordSuccessor source.
		if(( predecessor != null )&&( record_id != null ))
		{
			if ( r.getLogger().isDebugEnabled() )
			{
				r.getLogger().debug(
					"ApplyAddDocument predecessor=" + predecessor +
					", record_id=" + record_id + "." ) ;
				}
	
			String[] instance_handles = new String[ 1 ] ;
			instance_handles[ 0 ] = record_id ;
	
			// Save Document.
			DSObject newObject = dssession.makeEmptyObject(newDocHandle) ;
			newObject.set( "rm_instance_handle" , instance_handles ) ;
			newObject.save() ;
	
			// Set predecessor (recordSuccessor) link.
			DSObject predecessorObj = dssession.makeEmptyObject(
				new DSHandle(predecessor)) ;
			newObject.addSource( "recordSuccessor" , predecessorObj ) ;
		}

		// ///////////////////////////////////////////////////////////////////

		if (("yes".equals(route_document))
				|| (("publish".equals(route_document)) && (config
						.getEnableRouting(dssession))))
		{
			// This branch is taken for route_document yes whatever the routing setting, but for
			// publish only when routing is enabled.
			try {

				Integer routing_template_id = null;
				Boolean parent_add_as_draft = null;

				try {
					// Reading either parent property may fail; the exception is ignored and the
					// value stays null, which leads to the DraftJustAdded page.
					routing_template_id = (Integer) parent
							.get("routing_template_id");
				} catch (Exception t) {
				}
				try {
					parent_add_as_draft = (Boolean) parent.get("add_as_draft");
				} catch (Exception t) {
				}

				// Only a parent with a positive routing template id and add_as_draft true sends
				// the user to the plain Services page; otherwise DraftJustAdded follows. If
				// sending the redirect throws, the Services page for the new handle is used
				// instead.
				if ((routing_template_id != null)
						&& (routing_template_id.intValue() > 0)
						&& (parent_add_as_draft != null)
						&& (parent_add_as_draft.booleanValue() == true)) {
					r.sendRedirect(r.getCommandBase() + "Services/"
							+ newDocHandleString);
				} else {
					r.sendRedirect(r.getCommandBase() + "Services/"
							+ newDocHandleString + "/DraftJustAdded");
				}
			} catch (Exception t) {
				// If something was amiss, fall back to the Services page.
				r.redirectTo("Services", args);
			}
		}

		else if(placeholderForScannedDoc)
		{
			/*
			 * Now that we've created our placeholder, we need to redirect to
			 * the armed action command.
			 */
			r.sendRedirect(r.getCommandBase() + "Services/"
							+ newDocHandleString + "/PlaceholderJustAdded");
		}
		else if (parent.isTypeOf("Bulletin")) {
			
			// Back to the bulletin view.
			//
			r.redirectTo("View/" + parent.getHandle().toString(), null, null);

		} else if (parent.isTypeOf("WikiPage")) {
			try {
				String title = (String) docprops.getPropValue("title");

				// Find content_type.
				DSSelectSet search = new DSSelectSet("content_type");
				DSDocument newdoc = (DSDocument)dssession.getObject( newDocHandle, search);

				String mimeType = newdoc.getContentType();
				
				// For wiki pages the new document's content type chooses the Edit page parameter.
				// For example image/png gives attachedImage=<title>, while any other or missing
				// type gives attached=<title>, with the title URL-encoded as UTF-8.
				boolean isImage = (mimeType != null && mimeType.startsWith("image/"));
				String key = isImage ? "attachedImage" : "attached";
				
				r.sendRedirect(r.getCommandBase() + "Edit/"
						+ parent.getHandle() + "?" + key + "="
						+ URLEncoder.encode(title, "UTF-8"));
			} catch (UnsupportedEncodingException uex) {
				// UTF-8 is always supported.
				throw new RuntimeException("Can't happen", uex);
			}

		} else {

			// The remaining cases, including upload-later placeholders under other parent types,
			// go to the new document's Services page.
			r.redirectTo("Services", args);
		}

	} // handleMultipartFormDataRequest

} // class
