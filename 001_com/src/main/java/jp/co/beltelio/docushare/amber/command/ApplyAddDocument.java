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
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.MultiPartFormDataWebRequest;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Web command that adds one uploaded document to the container named by the request handle, then
 * redirects the browser to a page chosen from the parent type and routing options.
 */
public class ApplyAddDocument extends ApplyAdd {
	/**
	 * Key under which paging values are cleared from the session; replaced by a non-empty
	 * "application" request parameter, and the change stays on this instance.
	 */
	protected String application = "Paging";  //default application
	
	/**
	 * Run method.
	 */
	public void run(WebRequest request)
			throws DSWebException, DSException {
		// Stays null when the request is not multipart, but then the method throws before it is
		// read.
		Map map = null;

		// Check request type
		if (request instanceof MultiPartFormDataWebRequest) {
			// Handle the multipart-form-data request
			map = handleMultipartFormDataRequest(
					(MultiPartFormDataWebRequest) request, true);
			
			// This is called after the handling of the request so if there
			// was a problem, we won't get here
			redirectRequest(
				(MultiPartFormDataWebRequest) request,
				new DSHandle((String)map.get("handle")),
				(String) map.get("title") );
		} else {
			// Only multipart form posts can carry the file, so any other request type is refused.
			throw new DSWebInfoException("bad_request");
		}
	}
	

	/*****
     * This method creates the document object, input the properties and the file content,
     * and sets the ACL, if any. This method also does error checking.
     *
     * Returns a map with the handle and the title of the new document.
     */

	protected Map handleMultipartFormDataRequest(
		MultiPartFormDataWebRequest request, boolean singleAdd)
			throws DSWebException, DSException {
		// Initialize values
		DSHandle handle = request.getHandle();
		// Every later step needs the parent handle, so fail before touching the session.
		if (handle == null) {
			throw new DSWebIncompleteException("handle");
			}
		
		/* Clearing paging values of the application from the session */
		String appl = request.getParameter("application");
		if(appl != null && !appl.isEmpty()) {
			this.application = appl;
		}
		
		// The parent's paging state is dropped so the listing is recomputed and includes the new
		// document.
		VDFSession session = request.getVDFSession();
		session.removePagingValue(handle.toString(), application, "offset");
		session.removePagingValue(handle.toString(), application, "page_size");
		session.removePagingValue(handle.toString(), application, "total");
		
		String targetClass = request.getParameter("class");
		String docFileName = request.getFileName();

		File docFile = request.getTempFile();
		String template = request.getParameter("template");
		// An empty template parameter counts as no template.
		boolean usingTemplate = (template!=null && template.length()>0);

		String isInteractParam = request.getParameter("is_interact");
		
		String documentSource = request.getParameter("source");
		// Both placeholder modes create a document with no uploaded content; only the exact source
		// values match.
		boolean placeholderForScannedDoc = documentSource!=null && 
			"scannedFile".equals(documentSource);
		boolean placeholderForUploadLater = documentSource!=null && 
			"uploadLater".equals(documentSource);
	
		DSSession dssession = request.getDSSession();
		DSClass docclass = dssession.getDSClass(targetClass);
		DSClass verclass = dssession.getDSClass("Version");
		DSClass renclass = dssession.getDSClass("Rendition");

		DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();

		// A missing file is acceptable only for placeholders or when a template supplies the
		// content.
		if ( !placeholderForScannedDoc && !placeholderForUploadLater &&
		    	(docFileName == null || docFile == null ) ) {
			// didn't add a file!
			String label = "filename";
			// Falls back to the literal "filename" when the class has no localized label for the
			// property.
			try {
				label = docclass.getPropLabel(docclass.getName()
                                              + ".original_file_name",
                                              dssession.getLocale());
			} catch (Exception e) {
				// Nothing to do
			}
			
			if( !usingTemplate ) {
				throw new DSWebIncompleteException(label);
			} else {
				// We will use the template name also as the filename
				docFileName = template;
				// The template file is used in place of an upload; it is also kept after use.
				docFile = DocTemplatesI18N.getTemplateFile( template, dssession.getLocale() );
			}
		}

		// A missing or non-numeric max_versions is ignored; only a parsed value of zero or below
		// is rejected.
		try {
			if (Integer.parseInt(request.getParameter("max_versions")) <= 0) {
				String label = "max_versions";
				try {
					label = docclass.getPropLabel("max_versions", request.getLocale());
				} catch (DSException e) {
					// Nothing to do
				}
				throw new DSWebInfoException("greater_than_zero", label);
			}
		} catch (NumberFormatException e) {
			//	Nothing to do
		}
		
		// Create a prototype based on the source document
		// because it contains the aspects and properties
		DSProperties docprops = createPrototype(request, docclass);

		// Placeholders still need a content element, so an empty temp file stands in and the
		// object is marked isPlaceholder.
		if( placeholderForScannedDoc || placeholderForUploadLater ) {
			docprops.setPropValue( "isPlaceholder", true );
			// Create an empty, temporary file
			try {
				docFile = File.createTempFile( "NoContent", ".txt", new File(dsConfig.getTempDirectory(dssession)) );
				docFileName = docFile.getName();
				}
			catch( IOException ioe ) {
				throw new DSWebSystemException( ioe );
			}
		}

		// validate properties
		validateProps(docprops, request);
		
		// Only "1" or "0" after trimming set isInteract; any other value leaves the prototype as
		// is.
		if (isInteractParam != null) {
			//Validate the is_interact value
			if (isInteractParam.trim().equals("1"))
				docprops.setPropValue("isInteract", new Boolean(true));
			else if (isInteractParam.trim().equals("0"))
				docprops.setPropValue("isInteract", new Boolean(false));
		}

		// Version and rendition share the document title, read after validation so they match what
		// is stored.
		DSProperties verprops = verclass.createPrototype();
		verprops.setPropValue("title", docprops.getPropValue("title"));

		DSProperties renprops = renclass.createPrototype();
		renprops.setPropValue("title", docprops.getPropValue("title"));

		// Get the parent folder and create the new object 
		DSObject parent = dssession.makeEmptyObject(handle);
		// Template files must not be deleted after use
		boolean deleteTempFile = !usingTemplate;
		// Uploaded and placeholder temp files are deleted after use; template files are not.
		DSContentElement[] contents =
			new DSContentElement[] {new FileContentElement (docFile.getPath(), docFileName, deleteTempFile)};
		
		String linkType = null;	// Computed below from the parent
		
		String route_document = request.getParameter("route_document");
		
		// Attachment-style parents take their own link type before routing is considered, so draft
		// routing never applies to them.
		if (parent.isTypeOf("MailMessage")) {
			//Mail attachment
		    linkType = "attachment";
		} else if (parent.isTypeOf("WikiPage")) {
			//WikiPage attachment
		    linkType = "attach";
		} else if (parent.isTypeOf("Bulletin")) {
		    linkType = "attach";
		} else if ("yes".equals(route_document) && dsConfig.getEnableRouting(dssession)) {
			//Add the document as a draft
			linkType = "draftContainment"; 
			// Draft routing happens only when the user asked for it and routing is enabled in the
			// configuration.
			docprops.setPropValue("add_as_draft", new Boolean(true));
		} else
		    linkType = dssession.getContainerLinkType(parent.getHandle().getClassName(), request.getClassname());
		
		// Left null, no explicit ACL is passed to createDocument.
		DSAclEntry[] aclEntries = null;
		
		String inherit = request.getInherit();
		if (inherit != null) {
			// "owner" passes an empty ACL; any other inherit value besides "restrictWrite" leaves
			// it null.
			if (inherit.equals("owner")) {
				// Use an "empty" ACL which includes only the user as owner
				aclEntries = new DSAclEntry[0];
			} else if (inherit.equals("restrictWrite")) {
				// Get the ACL of the parent.
				DSAclEntry[] parentAcl = parent.getAclEntries();
				// The parent's entries are changed in place and reused as the new document's ACL.
				if (parentAcl != null) {
					for (int i = 0; i < parentAcl.length; i++) {
						// Remove write permission bits from every principal except
						// the two domain principals and the logged-in user
						if ( (!(parentAcl[i].principal.equals(dssession.getDomainPrincipal(1004))) &&
							!(parentAcl[i].principal.equals(dssession.getDomainPrincipal(1005))) &&
							!(parentAcl[i].principal.equals(dssession.getLoginPrincipalHandle()))) ){
							  // Clears bits 1, 2 and 0x10 and keeps all others; for example
							  // permissions 0x17 become 0x04.
							  parentAcl[i].permissions = parentAcl[i].permissions & ~1 & ~2 & ~0x10;
						}
					}
					aclEntries = parentAcl;
				}
			}
		}
		
		// Add the object to its container.
		DSHandle newDocHandle = dssession.createDocument(docprops, verprops, renprops, contents, "", linkType, parent, null, aclEntries);
		// The handle string is used in the user message and the returned map.
		String newDocHandleString = newDocHandle.toString();
		// Send notification of insertion of the object.
		HashMap user_msg = new HashMap();
		user_msg.put("provider","Add Document");
		user_msg.put("type","info");
		// Single and multi-add use different message keys; the title is passed through
		// xss_safe_value before it goes into the message.
		if( singleAdd ) {
			user_msg.put("message",
				dsConfig.getMessage("dsadd.added", new Object[] { 
					request.getCommandBase(),
					newDocHandleString, 
		        	AmberUtility.xss_safe_value((String)docprops.getPropValue("title"))
            		}, request.getLocale()));
    		} else {
			user_msg.put("message",
	        dsConfig.getMessage("dsadd.multiAdd", new Object[] { 
	        	request.getCommandBase(),
	        	newDocHandleString,
	        	AmberUtility.xss_safe_value((String)docprops.getPropValue("title"))
            		}, request.getLocale()));
    		}
		request.getVDFSession().set_user_msg(user_msg);

		// Drop the cached paged object and associated collection data after the add
		SessionDataManager dataMgr = SessionDataManager.getInstance();
		// Cached paged listing and associated-collection data would otherwise show the folder
		// without the new document.
		dataMgr.remove(request.getId(), DSPagedObjectBean.createKey());
		// The key depends on the session space; with no space the bare prefix is used.
		String associatedCol = "com.cymelia.docushare.associatedCollection" + (dssession.getSpace()==null ? "" : dssession.getSpace());
		dataMgr.remove(request.getId(), associatedCol);
		
		String title = (String)docprops.getPropValue("title");
		HashMap<String,String> newMap = new HashMap<String,String>();
		newMap.put("handle", newDocHandleString);
		newMap.put("title", title);
		// Handle and title for the caller's redirect step.
		return newMap;
	}


	/**
	 * Chooses where the browser goes after the add. Runs only after the document exists.
	 */
	private void redirectRequest(
		MultiPartFormDataWebRequest request, DSHandle newDocHandle, String title)
			throws DSWebException, DSException {
		
		// Initialize values
		DSHandle handle = request.getHandle();
		if (handle == null) {
			throw new DSWebIncompleteException("handle");
		}

		String newDocHandleString = newDocHandle.toString();
		DSSession dssession = request.getDSSession();

		String[] args = new String[] { newDocHandleString };
		
		String route_document = request.getParameter("route_document");

		// get the parent
		DSObject parent = dssession.makeEmptyObject(handle);

		String documentSource = request.getParameter("source");
		boolean placeholderForScannedDoc = documentSource!=null && 
			"scannedFile".equals(documentSource);
		
		DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
		

		String predecessor = request.getParameter("predecessor");
		String record_id = request.getParameter("record_id");
		// Both parameters are needed to link the new object to a records instance and its
		// predecessor.
		if(predecessor != null && record_id != null) {
			if ( request.getLogger().isDebugEnabled()) {
				request.getLogger().debug( "ApplyAddDocument predecessor=" + predecessor + ", record_id=" + record_id + ".");
			}
			// set the rm_instance_handle field to associate the new object
			// with the instance
			String[] instance_handles = new String[]{ record_id} ;
			DSObject newObject = dssession.makeEmptyObject(newDocHandle);
			newObject.set("rm_instance_handle", instance_handles );
			// Saved before addSource, so the instance field is stored even if the association step
			// throws.
			newObject.save();
			// add the successor association with the predecessor
			DSObject predecessorObj = dssession.makeEmptyObject( new DSHandle( predecessor ) );
			newObject.addSource( "recordSuccessor", predecessorObj);
		}

		// "yes" redirects without checking the routing setting here; "publish" needs routing
		// enabled.
		if (("yes".equals(route_document)) || 
			("publish".equals(route_document) && dsConfig.getEnableRouting(dssession))) {

			try{
				Integer routingTemplate=null;
				Boolean parentAddAsDraft = null;

				// A missing or non-Integer property leaves the value null, which takes the
				// DraftJustAdded branch.
				try {
					routingTemplate = (Integer) parent.get("routing_template_id");
				} catch(Exception e){
					//do nothing
				}
				try {
					parentAddAsDraft = (Boolean) parent.get("add_as_draft");
				} catch(Exception e){
					//do nothing
				}
					
				//Go to the object itself if the parent has a routing template and adds as draft
				if(	(routingTemplate!=null && routingTemplate>0) && (parentAddAsDraft!= null && parentAddAsDraft) )
				{	
					// redirect to the object
					request.sendRedirect(request.getCommandBase() + "Services/" + newDocHandleString	); 
				} else {
					request.sendRedirect(request.getCommandBase() + "Services/" + newDocHandleString + "/DraftJustAdded" ); 
				}
			} catch (Exception e){
				// Any failure while redirecting falls back to the document's Services page.
				request.redirectTo("Services", args);
			}		


		} else if( placeholderForScannedDoc ) {
			request.sendRedirect( request.getCommandBase() + "Services/" + newDocHandleString + "/PlaceholderJustAdded" );
		} else {
			// Redirect as appropriate
			if (parent.isTypeOf("Bulletin")) {
				// Bulletin parents are shown again rather than the new item.
				request.redirectTo("View/" + parent.getHandle().toString() + "?init=true", null, null);	
			} else if (parent.isTypeOf("WikiPage")) {
				// check if this is an image
				String key;
				try {
					DSObject newObject = dssession.getObject(newDocHandle, new DSSelectSet("content_type"));
					String mimeType = ((DSDocument) newObject).getContentType();
					boolean isImage = mimeType != null
							&& mimeType.startsWith("image/");
					key = isImage ? "attachedImage"
							: "attached";
					request.sendRedirect(request.getCommandBase()
							+ "Edit/"
							+ parent.getHandle() + "?" + key + "="
							+ URLEncoder.encode(title, "UTF-8"));
				} catch (UnsupportedEncodingException uex) {
					// Should not get exception for UTF-8
					throw new RuntimeException("Can't happen", uex);
				}
				
			}else {
				// Default: the new document's Services page.
				request.redirectTo("Services", args);
			}
		}	
	}
}
