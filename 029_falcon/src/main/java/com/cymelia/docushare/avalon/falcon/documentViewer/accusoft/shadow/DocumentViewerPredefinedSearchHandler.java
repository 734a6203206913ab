/*
 * Returns the JSON object of a predefined-search file read from the viewer's json asset folder
 * through ShadowAccess. handle caches the first parsed object in an instance field and serves it
 * on every later call. createPredefinedSearchJSON checks the file name with isInsideJsonFolder
 * before formatting it into the asset URL, and wraps read or parse errors in WebSystemException.
 */
package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.representation.Representation;

public class DocumentViewerPredefinedSearchHandler extends DocumentViewerHandler{

	/**
	 * Set on the first handle call and never cleared, so later requests get this object whatever
	 * predefinedSearchFile they name.
	 */
	private JSONObject predefinedSearchJsonObject;
	/**
	 * Held as a Provider, so ShadowAccess is obtained at each use rather than at construction.
	 */
	private final Provider<ShadowAccess> shadowAccessProvider;
	private final String PREDEFINED_SEARCH_JSON_URL = "/asset/falcon.documentViewer.accusoft/json/%s";
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	
	@Inject
	DocumentViewerPredefinedSearchHandler(Provider<ShadowAccess> shadowAccessProvider){
		this.shadowAccessProvider = shadowAccessProvider; 
			
	}
	
	@Override
	public Object handle(final Request request, final Response response,Object pasResponseObj) {
	
		//From cache
		if(predefinedSearchJsonObject != null)
		{
			logger.debug("DocumentViewerPredefinedSearchHandler.handle Predefined search Json Object already cached. Returning the same.");
			return predefinedSearchJsonObject;
		}
		else{
			logger.debug("DocumentViewerPredefinedSearchHandler.handle Creating Predefined search Json Object...");
			
			//Get File name  from the query 
			Form queryForm = request.getResourceRef().getQueryAsForm();
			String predefinedSearchFile = queryForm.getFirstValue("predefinedSearchFile");
			logger.debug("DocumentViewerPredefinedSearchHandler.handle: predefinedSearchFile " + predefinedSearchFile);
			
			//default
			if (predefinedSearchFile == null || predefinedSearchFile.isEmpty())
				predefinedSearchFile = "predefinedSearch.json";
			
			//cache
			predefinedSearchJsonObject = createPredefinedSearchJSON(predefinedSearchFile);
			return predefinedSearchJsonObject;
		}
	}
	
	public JSONObject createPredefinedSearchJSON(String predefinedSearchFileName){
		
		if(!isInsideJsonFolder(predefinedSearchFileName)){
			throw new WebSystemException("Invalid document viewer Predefined search file name "+predefinedSearchFileName);
		}
		
		//get json asset
		Representation predefinedSearchRepresentation = this.shadowAccessProvider.get().getRepresentation(String.format(PREDEFINED_SEARCH_JSON_URL,predefinedSearchFileName));
		
		try {
			//convert to string
			String predefinedSearchStr = predefinedSearchRepresentation.getText();
			//create json object
			JSONObject predefinedSearchJSON = new JSONObject(predefinedSearchStr);
			return predefinedSearchJSON;
		} catch (IOException e) {
			throw new WebSystemException("Exception while getting document viewer Predefined search json "+e);
		} catch (JSONException e) {
			throw new WebSystemException("JSONException while getting document viewer Predefined search json "+e);
		}
	}
	
	/**
	 * Rejects names that could leave the json folder: null, a leading slash or backslash, any ".."
	 * segment split on either slash kind in the raw or URL-decoded form, and a decoded name
	 * starting with a slash. "..%2Fa.json" decodes to "../a.json" and fails on its ".." segment,
	 * while "%2Fa.json" passes the raw checks but fails the final decoded one.
	 */
	private static boolean isInsideJsonFolder(String fileName){
		if(fileName == null || fileName.startsWith("/") || fileName.startsWith("\\")){
			return false;
		}
		String decoded;
		// A name that cannot be URL-decoded, such as one with a malformed % escape, is rejected
		// rather than checked further.
		try {
			decoded = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		for(String name : new String[]{fileName, decoded}){
			for(String segment : name.split("[/\\\\]")){
				if(segment.equals("..")){
					return false;
				}
			}
		}
		return !decoded.startsWith("/") && !decoded.startsWith("\\");
	}
}
