package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.Request;
import org.restlet.Response;

/***
 * Handler for the burned-in markup result sent by the PAS server.
 * 
 * The PAS response (byte array) is used to create a new version of the document which is getting redacted
 * (or of the version's parent document, if a version is redacted). This new version is a PDF file 
 * containing the burned markup. Afterwards a burnIn event is triggered on the document.
 *
 */
public class DocumentViewerMarkupBurnerHandler extends DocumentViewerHandler {

	private final String SHADOW_FALCON_OBJECT_VERSION = "/object/%s/falcon/version";

	private final ShadowAccess shadowAccess;
	private final DocumentViewerSession documentViewerSession;

	final private ShadowDocumentViewerUtil shadowDocumentViewerUtil;

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	final private String PROPERTIES_PARENT = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.falcon.Containable/parent/query";
	final private String PROPERTIES_FILE_NAME = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.elf.ContentBearing/filename/query";
	final private String XPATH_OBJECT_PROPERTY = "/found/objects[1]/object/%s/%s";

	private static final String BURN_IN_EVENT_NAME = "com.cymelia.dsbu.events.falcon.burnIn";
	
	@Inject
	DocumentViewerMarkupBurnerHandler(ShadowAccess shadowAccess, DocumentViewerSession documentViewerSession, ShadowDocumentViewerUtil shadowDocumentViewerUtil) {
		this.shadowAccess = shadowAccess;
		this.documentViewerSession = documentViewerSession;
		this.shadowDocumentViewerUtil = shadowDocumentViewerUtil;
	}

	/**
	 * Adds the burned-in content sent by PAS as a new version to the document in the session
	 * (if document is the target handle) or to the version's "parent" document (if version is the target handle),
	 * then triggers the burnIn event.
	 */
	@Override
	Object handle(Request request, Response response, Object pasResponseObj) {
		logger.debug("DocumentViewerMarkupBurnerHandler.handle start");

		// The target is always the object held in the viewer session, not anything taken from the
		// request.
		String objHandle = documentViewerSession.getHandle();

		logger.debug("DocumentViewerMarkupBurnerHandler.handle: session object handle " + objHandle);

		logger.debug("DocumentViewerMarkupBurnerHandler.handle There must be a PAS response which needs to be added as a version to the object (doc or version) " + objHandle
				+ ". PAS Response " + pasResponseObj );
		/*
		 * Save the result of the job as a version and fire the burnIn event.
		 */
		String burnedInVersionHandle = createVersion(objHandle, pasResponseObj, response);
		// A null handle means the version was created but its handle could not be read, so no
		// event is fired.
		if(burnedInVersionHandle != null) {
			Document eventDoc = new Document();
			eventDoc.addContent(new Element("burnedInVersion").setText(burnedInVersionHandle));
			HashMap<String, String> associatedObjects = new HashMap<String, String>();
			String objClass = shadowDocumentViewerUtil.getClassNameFromHandle(objHandle);
			// For a version, the event goes to its parent document, with the redacted version
			// passed under the "version" key. For a document, the map stays empty.
			if (objClass.equals("com.cymelia.xcm.falcon.Version")) {
				Document versionProps = shadowAccess.get(String.format(PROPERTIES_PARENT, objHandle)); 
				String docHandle = JDOMUtil.ref(versionProps, String.format(XPATH_OBJECT_PROPERTY, "com.cymelia.xcm.falcon.Containable", "parent"), "");
				associatedObjects.put("version", objHandle);
				shadowDocumentViewerUtil.triggerEvent(docHandle, associatedObjects, eventDoc, BURN_IN_EVENT_NAME);
			} else {
				shadowDocumentViewerUtil.triggerEvent(objHandle, associatedObjects, eventDoc, BURN_IN_EVENT_NAME);
			}			
		}
		return null;
	}

	/**
	 * Creates a version to the doc or to the version's parent doc.
	 * Incoming request has either the document or version handle. 
	 * If version handle, it means, it is version being redacted, then the redacted content is added as a version to its' parent doc.
	 * If document handle, a new version to this doc is added.
	 * 
	 * @param docOrVersionHandle
	 * @param pasResponseObj
	 * @param response
	 * @return the handle of the new version
	 */
	public String createVersion(String docOrVersionHandle, Object pasResponseObj, Response response) {
		Document docOrVersionProps = shadowAccess.get(String.format(PROPERTIES_FILE_NAME, docOrVersionHandle)); 
		// The stored file name is kept only for its base part; a missing name falls back to
		// burnt-in-version.pdf.
		String fileName = JDOMUtil.ref(docOrVersionProps, String.format(XPATH_OBJECT_PROPERTY, "com.cymelia.xcm.elf.ContentBearing", "filename"), "burnt-in-version.pdf");
		
		//change the extension of the file to .pdf
		int dotIndex = fileName.lastIndexOf(".");
		// The last extension is replaced, e.g. "report.v2.docx" becomes "report.v2.pdf" and
		// "notes" becomes "notes.pdf".
		fileName = (dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName) + ".pdf";
		// Throws NullPointerException if the search found no object, because the attribute cannot
		// be selected.
		String objClass = JDOMUtil.selectAttribute(docOrVersionProps, "found/objects[1]/object/@class").getValue();
		String burnedInVersionHandle;
		// A new version cannot be added under a version, so a redacted version's content goes to
		// its parent document.
		if (objClass.equals("com.cymelia.xcm.falcon.Version")) {
			/*
			 * Adding new version to the parent document of this version.
			 */
			Document versionProps = shadowAccess.get(String.format(PROPERTIES_PARENT, docOrVersionHandle)); 
			// A missing parent becomes "", which is then used as the document handle.
			String parentDochandle = JDOMUtil.ref(versionProps, String.format(XPATH_OBJECT_PROPERTY, "com.cymelia.xcm.falcon.Containable", "parent"), "");
			burnedInVersionHandle = createVersionToDocument(parentDochandle, fileName, pasResponseObj, response);
		}
		/*
		 * Adding new version to this same document
		 */ 
		else {
			burnedInVersionHandle = createVersionToDocument(docOrVersionHandle, fileName, pasResponseObj, response);
		}
		return burnedInVersionHandle;
	}

	/**
	 * Writes the PAS response to a temp file and adds it as a new version to the document.
	 * 
	 * @param docHandle
	 * @param fileName
	 * @param pasResponseObj
	 * @param response
	 * @return the handle of the new version
	 */
	public String createVersionToDocument(String docHandle, String fileName, Object pasResponseObj, Response response) {
		logger.debug("DocumentViewerMarkupBurnerHandler.createVersionToDocument adding new version to document " + docHandle + ". pasResponseObj (must be a byte array) --> " + pasResponseObj);
		File tmpFile = null;
		String burnedInVersionHandle;
		try {
			// The permission is checked on the document that will receive the version, which is
			// the parent when a version was redacted.
			boolean hasPermissionAddVersion = shadowDocumentViewerUtil.hasPermission(docHandle, "addVersion");
			logger.debug("DocumentViewerMarkupBurnerHandler.createVersionToDocument hasPermissionAddVersion? " + hasPermissionAddVersion);
			if(!hasPermissionAddVersion) {
				throw new WebSystemException("The user does not have enough permissions to add a burned-in version");
			} else {
				//write the PAS response to a local tmp file
				String tmpURI = shadowDocumentViewerUtil.getContent();
				if(tmpURI == null) {
					throw new WebSystemException("DocumentViewerMarkupBurnerHandler.createVersionToDocument: Unable to get content");
				}
				tmpFile = shadowDocumentViewerUtil.getTempFile(tmpURI);
				logger.debug("DocumentViewerMarkupBurnerHandler.createVersionToDocument tmpFile " + tmpFile);
				// pasResponseObj must be a byte[]; anything else throws ClassCastException, which
				// is wrapped below like every other failure.
				Files.write(Paths.get(tmpFile.toURI()), (byte[]) pasResponseObj);

				//add the new version 
				burnedInVersionHandle = addVersionToDocument(docHandle, fileName, tmpFile);
			}
		}		
		catch (Exception e) {
			// Every failure, including the permission and content errors above, is rewrapped here,
			// so the original exception type is lost.
			throw new WebSystemException("Exception while creating (burn-in) version. Exception --> " + e);
		} finally {
			//delete the local file
			if(tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}
		}
		return burnedInVersionHandle;
	}

	/**
	 * Uses the local File and creates a new version to the input docHandle
	 * 
	 * @param docHandle
	 * @param fileName
	 * @param localFile
	 * @return the handle of the new version
	 */
	public String addVersionToDocument(String docHandle, String fileName,  File localFile) {
		logger.debug("DocumentViewerMarkupBurnerHandler.addVersionToDocument adding new version to doc " + docHandle);

		Element eRequest = new Element("request");
		// The preferred version is left unchanged, and the document is unlocked as part of adding
		// the version.
		eRequest.setAttribute("updatePreferred", "false");
		eRequest.setAttribute("unlock", "true");

		Element eObjects = new Element("objects");
		Element eObject = new Element("object").setAttribute("class", "com.cymelia.xcm.falcon.Version");
		Element eContainable = new Element("com.cymelia.xcm.elf.ContentBearing");
		eContainable.addContent(new Element("filename").addContent(fileName));
		eContainable.addContent(new Element("uri").addContent(localFile.toURI().toString()));
		// The size is read after the bytes are written, so it matches the burned-in PDF.
		eContainable.addContent(new Element("sizeInBytes").addContent(String.valueOf(localFile.length())));

		eObject.addContent(eContainable);
		eObjects.addContent(eObject);
		eRequest.addContent(eObjects);
		logger.debug("DocumentViewerMarkupBurnerHandler.addVersionToDocument: adding new version: " + JDOMUtil.jdomToString(eRequest));
		
		Document result = shadowAccess.post(String.format(SHADOW_FALCON_OBJECT_VERSION, docHandle), new Document(eRequest));
		
		logger.debug("DocumentViewerMarkupBurnerHandler.addVersionToDocument: result of adding version: " + JDOMUtil.jdomToString(result));

		// Returns null when the result has no handle, which makes handle skip the event.
		return JDOMUtil.ref(result, "/data/handle", null);
	}
}
