/*
 * Proxies a viewer request to the PAS server and turns its answer into an object for the caller.
 * getUriRequest builds an Apache HttpClient request with the same method, path, query and body
 * stream, plus the User-Agent and Content-Type headers. handle executes it, copies the PAS status
 * onto the Restlet response and picks a return type from the status and Content-Type. Any
 * exception during execution or conversion is rethrown as a WebSystemException naming the request
 * path.
 */
package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Document Viewer handler that forwards the request to PAS and converts the PAS response.
 */
public class DocumentViewerPASHandler extends DocumentViewerHandler {

	private final DocumentViewerConfig documentViewerConfig;

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	
	@Inject
	DocumentViewerPASHandler(DocumentViewerConfig documentViewerConfig) {
		this.documentViewerConfig = documentViewerConfig;
	}

	@Override
	Object handle(Request request, Response response, Object pasResponseObj) {
		
		//Get PAS URI request
		HttpUriRequest httpUriRequest = getUriRequest(request);
		HttpClient client = getHttpClient(false);
		try {
			HttpResponse httpResponse = client.execute(httpUriRequest);
			// The status is copied as-is, so a PAS error reaches the client with its original code
			// while the body is still returned below.
			int status = httpResponse.getStatusLine().getStatusCode();
			logger.debug("DocumentViewerPASHandler.handle: ("+ request.getAttributes().get("path") +  ") Response status " + status);
			
			//Same response status as PAS
			response.setStatus(new Status(status));
			
			//Get the response content type to determine response type
			Header responseContentTypeHeader = httpResponse.getFirstHeader("Content-Type");
			logger.debug("DocumentViewerPASHandler.handle: ("+ request.getAttributes().get("path") +  ")  responseContentTypeHeader " + responseContentTypeHeader
					+ " for request " + request.getAttributes().get("path"));
			
			/*Response object types
				JSON --> JSONObject or JSONArray
				svg image --> JDOM Document
				anything else --> byte array*/
			if ((status == 200 || status == 201) 
					&& responseContentTypeHeader != null
					&& responseContentTypeHeader.getValue().contains("application/json")) {
				
				//Convert response Entity to String
				byte[] responseBytes = EntityUtils.toByteArray(httpResponse.getEntity());
				// The body is decoded as UTF-8 whatever charset the Content-Type header names.
				String responseBody = new String(responseBytes, "UTF-8");
				logger.debug("DocumentViewerPASHandler.handle: ("+ request.getAttributes().get("path") +  ") JSON Response body " + responseBody);
				
				// JSONTokener reads only the first value, to see whether the body is an array or
				// an object; the full text is then parsed again into that type.
				Object json = new JSONTokener(responseBody).nextValue();			
			    if (json instanceof JSONArray)   
			        return new JSONArray(responseBody);
			    else
			    	return new JSONObject(responseBody);
				
			} else if((status == 200 || status == 201) 
					&& responseContentTypeHeader != null
					&& responseContentTypeHeader.getValue().contains("image/svg")){
				
				//Return svg Image parsed as JDOM document
				return JDOMUtil.jdomParse(httpResponse.getEntity().getContent());
					
			} else if ((status == 200 || status == 201) 
					&& responseContentTypeHeader != null) {
				//Other content types of PAS response, return the byte[]
				
				byte[] responseBytes = EntityUtils.toByteArray(httpResponse.getEntity());
				// A success with any other declared content type is passed through as raw bytes.
				logger.debug("DocumentViewerPASHandler.handle: ("+ request.getAttributes().get("path") +  ")  Status success. Returning response body byte array.");
				return responseBytes;
			}else{	
				
				// Reached for every status other than 200 and 201, including 204, and for a
				// success without a Content-Type header; the body bytes are returned unparsed.
				byte[] responseBytes = EntityUtils.toByteArray(httpResponse.getEntity());
				logger.debug("DocumentViewerPASHandler.handle: ("+ request.getAttributes().get("path") +  ") Status " + status +". Returning response body byte array.");
				return responseBytes;
			}
		} catch (Exception e) {
			throw new WebSystemException("Exception while forwarding request "+request.getAttributes().get("path")+". Exception --> "+e);
		}
	}
	
	/**
	 * Returns null for methods other than GET, POST, DELETE and PUT, and then sets no headers.
	 */
	private HttpUriRequest getUriRequest(Request request){
		
		HttpUriRequest httpUriRequest = null;
		String viewerPath = (String) request.getAttributes().get("path");
		String queryString = request.getResourceRef().getQuery();
		// The PAS URL comes from the viewer path plus the original query string; path "/x" with
		// query "a=1" passes "/x?a=1" to generatePASURL.
		String PAS_URL = this.documentViewerConfig.generatePASURL(viewerPath + "?" + queryString );
		logger.debug("DocumentViewerPASHandler.getUriRequest PAS Forward URL --> " + PAS_URL);
		if (Method.GET.equals(request.getMethod())) {
			httpUriRequest =  new HttpGet(PAS_URL);
		}else if (Method.POST.equals(request.getMethod())) {
			httpUriRequest = new HttpPost(PAS_URL);
			// The incoming body is handed on as its stream rather than copied into memory first.
			if(request.getEntity() != null){
				try {
					((HttpPost)httpUriRequest).setEntity(EntityBuilder.create().setStream(request.getEntity().getStream()).build());
				} catch (IOException e) {
					throw new WebSystemException("IOException while creating Http POST request "+e);
				}
			}
		}else if (Method.DELETE.equals(request.getMethod())) {
			httpUriRequest = new HttpDelete(PAS_URL);
		}
		else if(Method.PUT.equals(request.getMethod())){
			httpUriRequest = new HttpPut(PAS_URL);
			if(request.getEntity() != null){
				try {
					((HttpPut)httpUriRequest).setEntity(EntityBuilder.create().setStream(request.getEntity().getStream()).build());
				} catch (IOException e) {
					throw new WebSystemException("IOException while creating Http PUT request "+e);
				}
			}
		}
		//Set the same headers from request to httpUriRequest 
		if(httpUriRequest!=null){
			// Only User-Agent and, when present, Content-Type are copied; other incoming headers
			// are not forwarded.
			httpUriRequest.setHeader("User-Agent", request.getHeaders().getFirstValue("user-agent"));
			logger.debug("DocumentViewerPASHandler.getUriRequest Set header User-Agent="+request.getHeaders().getFirstValue("user-agent"));
			
			if(request.getHeaders().getFirstValue("Content-Type") != null){
				httpUriRequest.setHeader("Content-Type", request.getHeaders().getFirstValue("Content-Type")); 
				logger.debug("DocumentViewerPASHandler.getUriRequest Set header ,Content-Type="+request.getHeaders().getFirstValue("content-type"));
			}
		}
		
		return httpUriRequest;
	}
}
