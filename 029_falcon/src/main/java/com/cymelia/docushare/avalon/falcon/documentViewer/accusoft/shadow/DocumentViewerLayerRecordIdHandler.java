/*
 * Answers a request for the annotation layer record id of a version. The "handle" query parameter
 * picks the version, and ShadowDocumentViewerUtil finds its annotations. A property search then
 * reads the first annotation's annotationData JSON, and its layerRecordId, if present, goes into
 * an XML response document. A missing or empty handle raises WebSystemException, and so does
 * annotationData that does not parse as a JSON object. A version with no annotation, or with no
 * layerRecordId key, yields a bare response element.
 */
package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;

/***
 * This is the handler class for the annotation layer record id request.
 * It looks up the layerRecordId stored in the annotation data of a version.
 *
 */
public class DocumentViewerLayerRecordIdHandler extends DocumentViewerHandler{
	
	private final ShadowAccess shadowAccess;
	
	/**
	 * The %s is filled with the annotation handle found for the version.
	 */
	final private String PROPERTIES_ANNOTATION_DATA = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.falcon.Annotation/annotationData/query";
	/**
	 * The first %s is the property class and the second is the property name. For example, it
	 * becomes /found/objects[1]/object/com.cymelia.xcm.falcon.Annotation/annotationData.
	 */
	final private String XPATH_OBJECT_PROPERTY = "/found/objects[1]/object/%s/%s";

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	final private ShadowDocumentViewerUtil shadowDocumentViewerUtil;
	
	@Inject
	DocumentViewerLayerRecordIdHandler(ShadowAccess shadowAccess, ShadowDocumentViewerUtil shadowDocumentViewerUtil) {
		this.shadowAccess = shadowAccess;
		this.shadowDocumentViewerUtil = shadowDocumentViewerUtil;
	}
	
	/*
	 * Handle the get layer record id request from the client. 
	 * If an annotation exists for the version and its annotationData property has a layerRecordId,
	 * the response contains that layerRecordId.
	 * Otherwise the response contains no layerRecordId.
	 */
	@Override
	public Object handle(Request request, Response response, Object pasResponseObj) {
			
		Form queryForm = request.getResourceRef().getQueryAsForm();
		String objectHandle = queryForm.getFirstValue("handle");
		logger.debug("DocumentViewerLayerRecordIdHandler.handle: objectHandle "+ objectHandle);
		if(objectHandle != null && !objectHandle.isEmpty()) {
			// An empty string means "none found". The isEmpty test below therefore treats a stored
			// empty id the same as a missing one.
			String layerRecordId = "";
			Document annotaionsDoc = shadowDocumentViewerUtil.getAnnotationsForVersion(objectHandle, true);
			// Only the first object in the search result is used, and null marks that no
			// annotation exists.
			String annotationHandle = JDOMUtil.ref(annotaionsDoc, "/found/objects[1]/object/@handle", null);
			
			if(annotationHandle != null) {
				logger.debug("DocumentViewerLayerRecordIdHandler.handle: annotation exists with handle " + annotationHandle + " for version "+ objectHandle);
				Document docProps = shadowAccess.get(String.format(PROPERTIES_ANNOTATION_DATA, annotationHandle));
				// When the property is absent, the empty default is not valid JSON. The
				// constructor then throws, so the request fails rather than returning an empty
				// response.
				String annotationData = JDOMUtil.ref(docProps, String.format(XPATH_OBJECT_PROPERTY, "com.cymelia.xcm.falcon.Annotation", "annotationData"), "");
				try {
					JSONObject annotationDataJson = new JSONObject(annotationData);
					if(annotationDataJson.has("layerRecordId")) {
						logger.debug("DocumentViewerLayerRecordIdHandler.handle: Annotation already has layerRecordId");
						// The cast succeeds only when the stored value is a JSON string.
						layerRecordId = (String)annotationDataJson.get("layerRecordId");
					}
					else {
						logger.debug("DocumentViewerLayerRecordIdHandler.handle: No layerRecordId exists for annotationHandle " + annotationHandle );
					}
				} catch (JSONException e) {
					throw new WebSystemException ("JSONException while trying to get annotation data for handle " + annotationHandle + ". Exception --> " + e);
				}
			}
			else {
				logger.debug("DocumentViewerLayerRecordIdHandler.handle: No annotation handle exists for " + objectHandle);
			}
			Document responseDoc;
			// A layerRecordId of "abc" gives
			// <response><layerRecordId>abc</layerRecordId></response>.
			if(!layerRecordId.isEmpty()) {
				responseDoc = new Document(new Element("response").addContent(new Element("layerRecordId").addContent(layerRecordId)));
			}
			else {
				responseDoc = new Document(new Element("response"));
			}
			return responseDoc;
		} else {
			throw new WebSystemException("Handle is empty");
		}
	}
	
}
