/*
 * Serves viewer markup-layer requests for the object whose handle is stored in the viewer session.
 * A GET on a version reads that version's annotation objects through ShadowDocumentViewerUtil. It
 * returns either every annotation's JSON data as an array, or the single annotation whose
 * layerRecordId matches the last path segment. POST and PUT parse the body as JSON, POST stamps a
 * fresh layerRecordId into it, and after an addAnnotation permission check the data is stored. A
 * document is first resolved to its preferred version, then that version's first existing
 * annotation is updated or a new one is created, all through XML requests sent with ShadowAccess.
 */
package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;

public class DocumentViewerMarkupLayerHandler extends DocumentViewerHandler {
	
	private final ShadowAccess shadowAccess;
	/**
	 * Field-injected rather than passed to the constructor, so it is set only after construction;
	 * createAnnotationToVersion reads the current user name from it for the annotation title.
	 */
	@Inject @Named("remoteUserName") private Provider<MutableProvider<String>> remoteUserNameProvider;
	private final DocumentViewerSession documentViewerSession; 	
	private final ShadowDocumentViewerUtil shadowDocumentViewerUtil;
	private final UserHandleProvider userHandleProvider;
	
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	
	/**
	 * Endpoint for creating new objects; createAnnotationToVersion posts the new annotation
	 * request here.
	 */
	private final String SHADOW_ADD_OBJECT = "/falcon/objects";
	private final String SHADOW_ELF_PROPERTIES = "/elf/properties";
	/**
	 * The %s placeholders in this path and the next two take an object handle through
	 * String.format.
	 */
	private final String SHADOW_GET_VERSION = "/object/%s/falcon/version";
	private final String SHADOW_VERSIONIFY = "/object/%s/falcon/versionify";
	/**
	 * Query whose result addAnnotationToDocument reads with XPATH_OBJECT_PROPERTY to find the
	 * document's preferred version.
	 */
	private final String PROPERTIES_PREFERRED_VERSION ="/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.falcon.VersionSeries/preferredVersion/query";
	/**
	 * Formatted with a property-group name and a property name, here the VersionSeries group and
	 * preferredVersion, to select that value on the first found object.
	 */
	private final String XPATH_OBJECT_PROPERTY="/found/objects[1]/object/%s/%s";
	
	@Inject
	DocumentViewerMarkupLayerHandler(ShadowAccess shadowAccess,DocumentViewerSession documentViewerSession,
			ShadowDocumentViewerUtil shadowDocumentViewerUtil,UserHandleProvider userHandleProvider){
		this.shadowAccess = shadowAccess;
		this.documentViewerSession = documentViewerSession;
		this.shadowDocumentViewerUtil = shadowDocumentViewerUtil;
		this.userHandleProvider = userHandleProvider;
	}

	@Override
	Object handle(Request request, Response response,Object pasResponseObj) {
		
		//Get handle from session
		String objHandle = documentViewerSession.getHandle();
		logger.debug("DocumentViewerMarkupLayerHandler.handle: session object handle "+objHandle);
		// Every branch below works on this handle, so a missing or empty one stops the request
		// before any method-specific work.
		if(objHandle == null || objHandle.isEmpty()){
			throw new WebSystemException("No handle in session.");
		}
				
		//GET - get Annotation
		if (Method.GET.equals(request.getMethod())) {
			
			String objClass  = shadowDocumentViewerUtil.getClassNameFromHandle(objHandle);
			// Only versions are read; for any other class the GET falls through and handle returns
			// null.
			if(objClass.equals("com.cymelia.xcm.falcon.Version")){
				
				String viewerPath = (String) request.getAttributes().get("path");
				int length = viewerPath.length(); 
				// Finds the first slash after the "/u" segment; for a path "a/u5/rec1",
				// indexOf("/u") is 1, the next slash is at 4, and the record id becomes "rec1".
				int idx = viewerPath.indexOf("/",viewerPath.indexOf("/u")+1);
				// Without such a slash nothing is read, and handle ends by returning null.
				if(idx != -1){ //path has a layer record segment
					
					String layerRecordId = viewerPath.substring(idx+1);
					
					Document annotaionsDoc= shadowDocumentViewerUtil.getAnnotationsForVersion(objHandle,false);
					
					// A path ending in that slash, such as "a/u5/", gives idx 4 and length 5, so
					// the record id is empty and all annotations are returned.
					if(length <=idx+1){ //No layer record Id, get annotation for all users
						logger.debug("DocumentViewerMarkupLayerHandler.handle: get annotations for all users");
						
						JSONArray annotaionDataList = new JSONArray();

						List<Element> annotationObjElements = JDOMUtil.selectElements(annotaionsDoc,
								"/found/objects[1]/object[@class=\"com.cymelia.xcm.falcon.Annotation\"]");
						if(annotationObjElements!=null)
							logger.debug("DocumentViewerMarkupLayerHandler.handle: annotation count for version "+objHandle +" is "+annotationObjElements.size());

						for(Element annotationObjElement:annotationObjElements){
							
							String currAnnotationHandle = JDOMUtil.ref(annotationObjElement, "@handle", null);
							if(currAnnotationHandle!=null){
								logger.debug("DocumentViewerMarkupLayerHandler.handle: adding annotation data for handle "+currAnnotationHandle);
								String annotationData = shadowDocumentViewerUtil.getAnnotationData(currAnnotationHandle);
								JSONObject annotationDataJson = null;
								// Each annotation's stored data must parse as a JSON object; one
								// unreadable record fails the whole request rather than being
								// skipped.
								try {
									annotationDataJson = new JSONObject(annotationData);
									annotaionDataList.put(annotationDataJson);
								} catch (JSONException e) {
									throw new WebSystemException("Could not read annotation data for annotation handle "+currAnnotationHandle+". Exception -->"+e);
								}
							}
						}
						return annotaionDataList;
					}else{ //Layer record Id present
						logger.debug("DocumentViewerMarkupLayerHandler.handle: get annotations by layer record Id "+layerRecordId);
						
						List<Element> annotationObjElements = JDOMUtil.selectElements(annotaionsDoc,
								"/found/objects[1]/object[@class=\"com.cymelia.xcm.falcon.Annotation\"]");

						// Returns the first annotation whose layerRecordId equals the requested
						// one; if none matches, the loop ends and handle returns null.
						for(Element annotationObjElement:annotationObjElements){
							
							String currAnnotationHandle = JDOMUtil.ref(annotationObjElement, "@handle", null);
							if(currAnnotationHandle!=null){
								logger.debug("DocumentViewerMarkupLayerHandler.handle: checking annotation data for annotation handle "+currAnnotationHandle);
								String annotationData = shadowDocumentViewerUtil.getAnnotationData(currAnnotationHandle);
								JSONObject annotationDataJson = null;
								try {
									annotationDataJson = new JSONObject(annotationData);
									if(annotationDataJson.has("layerRecordId")){
										String currentAnnotationLayerRecordId = (String)annotationDataJson.get("layerRecordId");
										if(layerRecordId.equals(currentAnnotationLayerRecordId)){
											logger.debug("DocumentViewerMarkupLayerHandler.handle: found matching layer record id for annotation "+currAnnotationHandle);
											return annotationDataJson;
										}
									}
								} catch (JSONException e) {
									throw new WebSystemException("Could not read annotation data for annotation handle "+currAnnotationHandle+". Exception -->"+e);
								}
							}
						}
					}
				}
			}
		} else if(Method.POST.equals(request.getMethod()) || Method.PUT.equals(request.getMethod())){
			
			//Read post data
			String requestEntity = request.getEntityAsText();
			JSONObject annotationJsonData = null;
			try {
				annotationJsonData = new JSONObject(requestEntity);
				
				// Only POST gets a new id, joining the session handle, the user handle and a
				// random UUID with underscores so that ids for the same object and user still
				// differ; a PUT body keeps whatever layerRecordId the client sent.
				if(Method.POST.equals(request.getMethod())){
					//Generate layer record Id using object handle, user handle and UUID
					String layerRecordId = objHandle+"_"+ userHandleProvider.get()+"_"+UUID.randomUUID();
					logger.debug("DocumentViewerMarkupLayerHandler.handle: Generating layer record Id "+layerRecordId+". Add to annotation data.");
					
					//Add layer record id to annotation data
					annotationJsonData.put("layerRecordId", layerRecordId);
				}
				
			} catch (JSONException jsonEx) {
				throw new WebSystemException("JSONException while saving annotation data "+jsonEx);
			}
			
			//Get Class of handle
			String objClass  = shadowDocumentViewerUtil.getClassNameFromHandle(objHandle);
			
			
			//Check Permissions
			boolean hasPermissionAddAnnotation = shadowDocumentViewerUtil.hasPermission(objHandle,"addAnnotation");
			logger.debug("DocumentViewerMarkupLayerHandler.handle hasPermissionAddAnnotation? "+hasPermissionAddAnnotation);
			// The JSON is parsed and stamped before this check, but nothing is stored unless
			// addAnnotation is allowed on the session object.
			if(!hasPermissionAddAnnotation)
				throw new WebSystemException("The user does not have enough permissions to add an annotation");
			
			
			// A document is resolved to a version before storing; any other class is rejected.
			if(objClass.equals("com.cymelia.xcm.falcon.Document")){
				addAnnotationToDocument(objHandle,annotationJsonData);
			}else if(objClass.equals("com.cymelia.xcm.falcon.Version")){
				addAnnotationToVersion(objHandle,annotationJsonData);
			}else{
				throw new WebSystemException("Unsupported class "+objClass+". Annotations can only be added to versions."); 
			}

		}
		
		return null;
	}

	/**
	 * Makes sure the document has at least one version, then looks up its preferredVersion
	 * property and hands that handle to addAnnotationToVersion.
	 */
	public void addAnnotationToDocument(String docHandle, JSONObject annotationJsonData){
		logger.debug("DocumentViewerMarkupLayerHandler.addAnnotationToDocument start");
		
		Document result = this.shadowAccess.get(String.format(SHADOW_GET_VERSION, docHandle));
		
		Element firstVersion = JDOMUtil.selectElement(result,"/found/objects[1]/object");
		// Versionify is posted with a placeholder "empty" body before the preferred-version query,
		// so the query below can find a version even for a document that had none.
		if(firstVersion == null){ //No versions exist for this document, need to versionify first
			logger.debug("DocumentViewerMarkupLayerHandler.addAnnotationToDocument: Document "+docHandle+" has no versions. Need to versionify.");
			this.shadowAccess.post(String.format(SHADOW_VERSIONIFY,docHandle), new Document(
	                new Element("empty")));
		}
		
		Document docProps = this.shadowAccess.get(String.format(PROPERTIES_PREFERRED_VERSION, docHandle));
		
		// Falls back to an empty string when the property is missing, and that empty handle is
		// still passed on.
		String prefferedVersion = JDOMUtil.ref(docProps,String.format(XPATH_OBJECT_PROPERTY, 
				"com.cymelia.xcm.falcon.VersionSeries","preferredVersion"), "");
		logger.debug("DocumentViewerMarkupLayerHandler.addAnnotationToDocument: need to add annotation data to prefferedVersion : "+
	    			prefferedVersion + " with annotation json data --> "+annotationJsonData);
		
		addAnnotationToVersion(prefferedVersion,annotationJsonData);
	}
	
	/**
	 * If the first object in the found list has a handle, that record is updated in place;
	 * otherwise a new annotation is created under the version. Only that first object is ever
	 * updated.
	 */
	public void addAnnotationToVersion(String versionHandle,JSONObject annotationJsonData){
    	
		Document annotaionsDoc= shadowDocumentViewerUtil.getAnnotationsForVersion(versionHandle,true);
    	
		String existingAnnotationHandle = JDOMUtil.ref(annotaionsDoc,
				"/found/objects[1]/object/@handle", null);
		if(existingAnnotationHandle!=null){ //Record already exists for version, update it.
			updateAnnotation(existingAnnotationHandle,annotationJsonData);
		}else{
			createAnnotationToVersion(versionHandle,annotationJsonData);
		}
	}

	/**
	 * Builds a request holding one Annotation object. Its Containable parent is the version, its
	 * annotationData holds the JSON text, and its Displayable title is the version handle and
	 * remote user name joined by an underscore. The request is posted to SHADOW_ADD_OBJECT.
	 */
	public void createAnnotationToVersion(String versionHandle,JSONObject annotationJsonData){
		
		logger.debug("DocumentViewerMarkupLayerHandler.createAnnotationToVersion adding new annotation to version "+versionHandle+
				". AnnotationJsonData --> "+annotationJsonData);
		
		Element eRequest = new Element("request");
        Element eObjects = new Element("objects");

        //Add Object class
        Element eObject = new Element("object").setAttribute("class",
                "com.cymelia.xcm.falcon.Annotation");

        //Add falcon containable
        Element eContainable = new Element(
        		"com.cymelia.xcm.falcon.Containable");
        eContainable.addContent(new Element("parent").addContent(versionHandle));
        eObject.addContent(eContainable);

        //Add falcon annotation data
        Element eAnnotationData = new Element("com.cymelia.xcm.falcon.Annotation");
        eAnnotationData.addContent(new Element("annotationData")
                .addContent(annotationJsonData.toString()));
        eObject.addContent(eAnnotationData);
        
        //Add displayable
        Element eDisplayable = new Element("com.cymelia.xcm.elf.Displayable");
        // Two get calls are needed: the injected Provider yields the MutableProvider, whose own
        // get yields the current user name.
        eDisplayable.addContent(new Element("title").addContent(versionHandle+"_"+remoteUserNameProvider.get().get()));
        eObject.addContent(eDisplayable);
        
        eObjects.addContent(eObject);
        eRequest.addContent(eObjects);
		
        logger.debug("DocumentViewerMarkupLayerHandler.createAnnotationToVersion: adding new annotation: "+JDOMUtil.jdomToString(eRequest));
        
        // The result is only logged; the new annotation's handle is not returned to the caller.
        Document result = this.shadowAccess.post(SHADOW_ADD_OBJECT, new Document(eRequest));
        
        logger.debug("DocumentViewerMarkupLayerHandler.createAnnotationToVersion: result of adding annotation: "+JDOMUtil.jdomToString(result));
    
	}
	
	/**
	 * Sends only the annotationData property for an existing annotation handle to
	 * SHADOW_ELF_PROPERTIES, replacing the stored JSON text with the new one.
	 */
	public void updateAnnotation(String annotationHandle,JSONObject annotationJsonData){
		
		logger.debug("DocumentViewerMarkupLayerHandler.updateAnnotation update annotation "+annotationHandle+
				". New AnnotationJsonData --> "+annotationJsonData);
		
		Element eRequest = new Element("request");
        Element eObjects = new Element("objects");

        //Add object handle
        Element eObject = new Element("object").setAttribute("handle",
                annotationHandle);
        
        //Add falcon annotation data
        Element eAnnotationData = new Element("com.cymelia.xcm.falcon.Annotation");
        eAnnotationData.addContent(new Element("annotationData")
                .addContent(annotationJsonData.toString()));
        eObject.addContent(eAnnotationData);
		
        eObjects.addContent(eObject);
        eRequest.addContent(eObjects);
		
        logger.debug("DocumentViewerMarkupLayerHandler.updateAnnotation: updating annotation: "+JDOMUtil.jdomToString(eRequest));
        
        Representation responseRep = this.shadowAccess.postRepresentation(SHADOW_ELF_PROPERTIES, new Document(eRequest));
        
        // An empty response is logged as success; any other representation is neither logged nor
        // reported to the caller.
        if(responseRep instanceof EmptyRepresentation){
        	logger.debug("DocumentViewerMarkupLayerHandler.updateAnnotation: annotation updated successfully.");
        }
    }
}
