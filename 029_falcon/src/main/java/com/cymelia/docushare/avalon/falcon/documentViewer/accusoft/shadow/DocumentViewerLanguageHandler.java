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

/***
 * This is the handler class for the document viewer language request.
 * It returns the language json for the user's locale.
 *
 */
public class DocumentViewerLanguageHandler extends DocumentViewerHandler{
	
	final private String LANGUAGE_JSON_FILE_URL = "/l10n/asset/falcon.documentViewer.accusoft/languages/%s";
	private final Provider<ShadowAccess> shadowAccessProvider;
	private Provider<Locale> localeProvider;
	/**
	 * Created lazily on first use and kept for the life of this handler, keyed by locale.
	 * The language file cached for each locale is kept in languageFileMap.
	 */
	private HashMap<Locale, JSONObject> languageJsonObjectMap;
	private HashMap<Locale, String> languageFileMap;

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	@Inject
	DocumentViewerLanguageHandler(Provider<ShadowAccess> shadowAccessProvider, Provider<Locale> localeProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
		this.localeProvider = localeProvider;
	}
	
	/***
	 * Checks if a language json already exists for the user's locale, if present, it returns the locale json. 
	 * If not present, it creates the language json object by making a call to 
	 * "/l10n/asset/falcon.documentViewer.accusoft/languages/" end point and gets the requested language file
	 * (documentViewer.json by default). createLanguageJSON method creates this JSON Object 
	 * 
	 * For subsequent calls from the same locale, it gets the locale specific language json from 
	 * the languageJsonObjectMap instead of making call to the DS server.
	 */
	@Override
	public Object handle(Request request, Response response, Object pasResponseObj) {
		Locale userLocale = localeProvider.get();
		
		Form queryForm = request.getResourceRef().getQueryAsForm();
		String languageFile = queryForm.getFirstValue("languageFile");
		logger.debug("DocumentViewerLanguageHandler.handle: languageFile "+ languageFile);
		
		// A missing or empty languageFile parameter falls back to documentViewer.json.
		if(languageFile == null || languageFile.isEmpty()) {
			languageFile = "documentViewer.json";
		}

		// A cached entry is returned only when it was loaded from the same languageFile.
		if(languageJsonObjectMap != null && languageJsonObjectMap.containsKey(userLocale)
				&& languageFile.equals(languageFileMap.get(userLocale))) {
			logger.debug("DocumentViewerLanguageHandler.handle Language json for locale " + userLocale + " already cached. Returning the same.");
			return languageJsonObjectMap.get(userLocale);
		}
		logger.debug("DocumentViewerLanguageHandler.handle Creating language Json Object...");

		// Loading happens before the map is touched, so a failed load leaves the cache as it was.
		JSONObject languageJsonObject = createLanguageJSON(languageFile);
		if(languageJsonObjectMap == null) {
			languageJsonObjectMap = new HashMap<Locale, JSONObject>();
			languageFileMap = new HashMap<Locale, String>();
		}
		logger.debug("DocumentViewerLanguageHandler.handle Caching Language json for locale " + userLocale);
		languageJsonObjectMap.put(userLocale, languageJsonObject);
		languageFileMap.put(userLocale, languageFile);
		return languageJsonObject;
	}
	
	/***
	 * Creates the Language Json
	 * @return the language json of the given file
	 */
	public JSONObject createLanguageJSON(String languageFileName) {
		// Only a bare file name may be inserted into the asset path; slashes, backslashes and ".."
		// are rejected before any request is made.
		if (!isPlainFileName(languageFileName)) {
			throw new WebSystemException("Invalid document viewer language file name " + languageFileName);
		}
		
		Representation languageRepresentation = shadowAccessProvider.get().getRepresentation(String.format(LANGUAGE_JSON_FILE_URL, languageFileName));
		try {
			// Read and parse failures are both rethrown as WebSystemException, so callers see a
			// single exception type.
			String languageStr = languageRepresentation.getText();
			JSONObject languageJSON = new JSONObject(languageStr);
			return languageJSON;
		} catch (IOException e) {
			throw new WebSystemException("Exception while getting document viewer language json " + e);
		} catch (JSONException e) {
			throw new WebSystemException("JSONException while getting document viewer language json " + e);
		}
	}

	/**
	 * Null and empty names fail as well, e.g. "de/x.json" and "..json" are both rejected.
	 */
	private static boolean isPlainFileName(String fileName) {
		return fileName != null && !fileName.isEmpty()
				&& fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0
				&& !fileName.contains("..");
	}
}
