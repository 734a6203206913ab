package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;

/**
* This class handles the creation of the document viewer session. 
*
*
*/
public class DocumentViewerSessionHandler extends DocumentViewerHandler {
     
    private final ShadowAccess shadowAccess;
   
    private final DocumentViewerConfig documentViewerConfig;   
    
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
 
    private final String VIEWING_SESSION_URL = "/ViewingSession";
    
    /**
     * The object handle is substituted into %s to search for the filename property. Parameters are
     * separated with ';'.
     */
    private final String PROPERTIES_FILENAME_FORMAT = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.elf.ContentBearing/filename/query";

    /**
     * This constructor uses the DI framework to provide the collaborators.
     *     
     * @param shadowAccess ShadowAccess provided by Guice
     * @param documentViewerConfig config setting for Accusoft PAS 
     */
    @Inject
    DocumentViewerSessionHandler
    (
        ShadowAccess shadowAccess,
		DocumentViewerConfig documentViewerConfig
    )
    {
    	this.shadowAccess = shadowAccess;
    	this.documentViewerConfig = documentViewerConfig;
    }
    /**
     * This method handles the document viewer createSession call.
     * It transforms the shadow request into the session creation call to the
     * Accusoft Presentation Server.
     * 
     * @param request original Restlet request
     * @param response original Restlet response
     * @param pasResponseObj null
     * @return Document the JDOM document of the Accusoft PAS response.
     */
     @Override
     public Object handle(Request request, Response response, Object pasResponseObj) {   
            Form queryForm = request.getResourceRef().getQueryAsForm();
            String objectHandle = queryForm.getFirstValue("handle");
            logger.debug("DocumentViewerSessionHandler.handle: objectHandle "+objectHandle);
            // A missing or empty handle is rejected before any lookup or call to PAS is made.
            if(objectHandle != null && !objectHandle.isEmpty()) {
                Document props = shadowAccess.get(String.format(PROPERTIES_FILENAME_FORMAT, objectHandle));
                // If the search finds no filename, the value is "", and the markupId then becomes
                // just the handle followed by "_".
                String fileName = JDOMUtil.ref(props, "/found/objects[1]/object/com.cymelia.xcm.elf.ContentBearing/filename", "");
                logger.debug("DocumentViewerSessionHandler.handle: fileName "+fileName);
                JSONObject sourceJson = new JSONObject();
                JSONObject sourceContentJson = new JSONObject();
                try {
                    sourceContentJson.put("type", "upload");
                    sourceContentJson.put("displayName", fileName);
                    // The markupId joins the handle and the file name with "_". For example,
                    // handle "Document-12" and file "a.pdf" give "Document-12_a.pdf".
                    sourceContentJson.put("markupId", objectHandle+"_"+fileName);
                    sourceJson.put("source", sourceContentJson);
                } catch (JSONException e) {
                    throw new WebSystemException(e);
                }
                Document responseDoc = createSession( sourceJson, response);
                return responseDoc;
            } else {
                  throw new WebSystemException("Handle is empty");
            }
    }
    /**
      * This method creates session using document pas
      * and returns the pas response 
      * @param sourceJson JSON object sent to PAS
      * @param response original Restlet response
      * @return Document the JDOM document of the Accusoft PAS response.
      */
     private Document createSession(JSONObject sourceJson, Response response) {
         // The PAS URL is built from the configuration on every call.
         String PAS_URL_VIEWSESSION = documentViewerConfig.generatePASURL(VIEWING_SESSION_URL);
    	 try{
            HttpPost request = new HttpPost(PAS_URL_VIEWSESSION);
            logger.debug("DocumentViewerSessionHandler.handle: URL --> " + PAS_URL_VIEWSESSION);
    		StringEntity params =new StringEntity(sourceJson.toString());
            request.addHeader("content-type", "application/json");
            request.setEntity(params);
            // The false argument is passed to the HttpClient factory in DocumentViewerHandler.
            HttpClient client = getHttpClient(false);  
            HttpResponse httpResponse = client.execute(request);
            int status = httpResponse.getStatusLine().getStatusCode();
            logger.debug("DocumentViewerSessionHandler.handle: response status "+status);
            // The body is read as UTF-8 whatever charset the response declares.
            String responseBody = EntityUtils.toString(httpResponse.getEntity(), Charset.forName("UTF-8"));
            logger.debug("DocumentViewerSessionHandler.handle: responseBody "+responseBody);
            Header responseContentTypeHeader = httpResponse.getFirstHeader("Content-Type");  
            logger.debug("DocumentViewerSessionHandler.handle: responseContentTypeHeader "+responseContentTypeHeader);
            Document responseDoc;
            //If the response status is 200 Ok and Content-Type is application/json, then form the success response
            if(status ==  200 && responseContentTypeHeader != null && responseContentTypeHeader.getValue().contains("application/json")) {
                    JSONObject responseJson = new JSONObject(responseBody);
                    // getString throws if viewingSessionId is missing, and the catch below turns
                    // that into a WebSystemException.
                    String viewingSessionId = responseJson.getString("viewingSessionId");
                    responseDoc = new Document(new Element("response").addContent(
                                         new Element("viewingSessionId").addContent(viewingSessionId)));
                    return responseDoc;
            } 
            //If the response status is not 200 and Content-Type is application/json, then form the error response
            else if(responseContentTypeHeader != null && responseContentTypeHeader.getValue().contains("application/json")) {
                    JSONObject responseJson = new JSONObject(responseBody);
                    String errorMsg = responseJson.getString("errorCode");
                    responseDoc = new Document(new Element("response").addContent(
                                         new Element("error").addContent(errorMsg)));
                    return responseDoc;
            } 
            //If the headers contains accusoft-status-message , then create the response with that message
            else if(httpResponse.getFirstHeader("accusoft-status-message")!=null){
                    responseDoc = new Document(new Element("response").addContent(
                                         new Element("error").addContent(httpResponse.getFirstHeader("accusoft-status-message").getValue())));
            }
            else {
                // As a last resort the error text is just the numeric status, for example "500".
                responseDoc = new Document(new Element("response").addContent(
                                         new Element("error").addContent(String.valueOf(status))));
            }
            return responseDoc;
            } catch (Exception ex) {
                throw new WebSystemException("Error while creating sesion " + ex);
            }    
    }
}
