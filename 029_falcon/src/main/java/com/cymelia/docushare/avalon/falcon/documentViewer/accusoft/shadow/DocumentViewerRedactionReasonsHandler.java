package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.representation.Representation;

/**
 * DocumentViewer's redaction reason fetch handler.
 * Fetch redaction reasons details from the redaction reason
 * json file and cache them per locale
 *
 */
public class DocumentViewerRedactionReasonsHandler extends DocumentViewerHandler {
    /**
     * The map is created lazily on the first miss and is keyed only by locale, so the first file
     * name fetched for a locale is the one every later call for that locale gets back, whatever
     * redactionReasonsFile those calls ask for.
     */
    private HashMap<Locale,JSONObject> redactionReasonsJsonObjectMap;
    private final Provider<ShadowAccess> shadowAccessProvider;
    private Provider<Locale> localeProvider;
    /**
     * The file name fills the %s placeholder, so "redactionReason.json" becomes
     * /l10n/asset/falcon.documentViewer.accusoft/languages/redactionReason.json.
     */
    private final String LANGUAGE_JSON_FILE_URL = "/l10n/asset/falcon.documentViewer.accusoft/languages/%s";
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    /**
     * Constructor for all member parameters.
     *
     * @param shadowAccessProvider ShadowAccess provider provided by Guice
     * @param localeProvider Locale provider provided by Guice
     */
    @Inject
    DocumentViewerRedactionReasonsHandler (
                  Provider<ShadowAccess> shadowAccessProvider,
                  Provider<Locale> localeProvider) {

        this.shadowAccessProvider = shadowAccessProvider;
        this.localeProvider =  localeProvider;
    }
    /**
     * Fetch redaction reason json file for the locale.
     *
     * @param request original Restlet request
     * @param response original Restlet response
     * @param pasResponseObj null
     * @return redaction reasons JSON file object for the locale
     */
    @Override
    public Object handle(Request request, Response response, Object pasResponseObj) { 
        // The locale is read before the cache check because it is the cache key.
        Locale userLocale = localeProvider.get();
        if(redactionReasonsJsonObjectMap != null && 
           redactionReasonsJsonObjectMap.containsKey(userLocale)) {
            logger.debug("DocumentViewerRedactionReasonsHandler.handle " + 
                         "Redaction Reason json for locale " + userLocale + 
                         " already cached. Returning the same.");
            return redactionReasonsJsonObjectMap.get(userLocale);    
        }
        
        logger.debug("DocumentViewerRedactionReasonsHandler.handle Creating Redaction Reason Json Object...");
        Form queryForm = request.getResourceRef().getQueryAsForm();
        String redactionReasonsFile = queryForm.getFirstValue("redactionReasonsFile");
        logger.debug("DocumentViewerRedactionReasonsHandler.handle: redactionReasonsFile "+redactionReasonsFile);
        if(redactionReasonsFile == null || redactionReasonsFile.isEmpty()) {
            // A missing or empty query value falls back to the default file name.
            redactionReasonsFile = "redactionReason.json";
        }
        // Loading and parsing run before the map is touched, so a failure throws and leaves
        // nothing cached for this locale.
        JSONObject redactionReasonJsonObject = createRedactionReasonsJSON(redactionReasonsFile);
        //Cache the json Object if not already present
        if(redactionReasonsJsonObjectMap == null) {
            redactionReasonsJsonObjectMap = new HashMap();
        }
        logger.debug("DocumentViewerRedactionReasonsHandler.handle Caching Redaction Reason json for locale " + userLocale);
        redactionReasonsJsonObjectMap.put(userLocale, redactionReasonJsonObject);
        return redactionReasonJsonObject;
    }
    /**
      * This method gets the corresponding redaction reason json file
      * and returns the JSON object
      * @param redactionReasonsFile Name of Redaction Reason json file
      * @return JSON object parsed from the redaction reason json file
      */
    public JSONObject createRedactionReasonsJSON(String redactionReasonsFile) {
        // The name is checked before it goes into the URL, so it can only resolve to an entry
        // under the languages folder.
        if(!isLanguagesFolderEntry(redactionReasonsFile)) {
            throw new WebSystemException("Invalid document viewer redactionReason file name " + redactionReasonsFile);
        }
        //Read the redaction reason file as string and convert to JSON object
        Representation redactionReasonRepresentation = shadowAccessProvider.get().getRepresentation(String.format(LANGUAGE_JSON_FILE_URL, redactionReasonsFile));
        try {
            String redactionReasonStr = redactionReasonRepresentation.getText();
            JSONObject redactionReasonJSON = new JSONObject(redactionReasonStr);
            return redactionReasonJSON;
        } catch (IOException e) {
            throw new WebSystemException("Exception while getting document viewer redactionReason json " + e);
        } catch (JSONException e) {
            throw new WebSystemException("JSONException while getting document viewer redactionReason json " + e);
        }
    }

    /**
     * Checks that the given file name denotes an entry below the languages folder.
     */
    private static boolean isLanguagesFolderEntry(String fileName) {
        // Null, empty and absolute names are refused outright.
        if(fileName == null || fileName.isEmpty() || fileName.startsWith("/")) {
            return false;
        }
        // Backslashes and the characters %, ?, # and ; are refused because they could change how
        // the formatted URL is read.
        if(fileName.contains("\\") || fileName.contains("%") || fileName.contains("?")
           || fileName.contains("#") || fileName.contains(";")) {
            return false;
        }
        // The limit of -1 keeps trailing empty segments, so "a/" and "a//b" fail the empty-segment
        // check instead of passing.
        for(String segment : fileName.split("/", -1)) {
            // Empty, "." and ".." segments are refused so the path cannot climb out of the
            // languages folder or collapse into another entry.
            if(segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return false;
            }
        }
        return true;
    }
 
}
