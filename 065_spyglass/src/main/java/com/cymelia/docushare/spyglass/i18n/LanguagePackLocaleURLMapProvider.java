package com.cymelia.docushare.spyglass.i18n;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.common.i18n.LanguagePackLocaleURLMapBase;
import com.cymelia.docushare.shadow.features.DebugJar;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * LanguagePackLocaleURLMapProvider It examines getLanguagePackBaseURL() and
 * determines if it is in DEBUG mode and/or has the source of the LP is
 * available.
 * 
 * If both, all LP files are loaded from the source path. If not, from the jar
 * file.
 */
@Singleton
public class LanguagePackLocaleURLMapProvider extends
		LanguagePackLocaleURLMapBase implements
		Provider<Map<Locale, Collection<URL>>> {

	private static final Logger logger = Logger
			.getLogger("com.cymelia.docushare.spyglass");

	private final DebugJar debugJar;

	private static final String MARKER_RESOURCE_PATH = "com/cymelia/docushare/spyglass/l10n/";

	@Inject
	public LanguagePackLocaleURLMapProvider(DebugJar debugJar) {
		super(MARKER_RESOURCE_PATH);
		this.debugJar = debugJar;
	}

	/**
	 * Makes sure a base path ends in "/" so that resolving "languagePacks/" appends it instead of
	 * replacing the last segment: "file:/src/lp" becomes "file:/src/lp/languagePacks/".
	 */
	private String endsWithSlash(String path) {
		if (path.endsWith("/")) {
			return path;
		} else
			return path + "/";
	}

	/**
	 * determine the location of the LP files based on the presence of the source
	 * directory
	 */
	protected URL getLanguagePackBaseURL(URL languagePackURL, Document lpDoc)
			throws JDOMException, IOException {
		URL baseURL = null;

		// Outside debug mode the source directory attribute is never read, and the language pack
		// always comes from the jar.
		if (!debugJar.isDebugJar()) {
			// NOT in DEBUG mode, retrieve from base jar
			baseURL = getBaseURLFromJAR(languagePackURL);
		} else {
			// in debug jar mode, retrieve lp from source IF IT IS THERE
			final String sourcePath = JDOMUtil.ref(lpDoc,
					"/languagePack/@sourceDirectory", "");
			// check if the source is available, if not revert to base jar

			try {
				// The sourceDirectory attribute must hold an absolute file URI; an empty or
				// relative value makes the File constructor throw IllegalArgumentException, which
				// falls back to the jar below.
				URI pathuri = new URI(sourcePath);

				// A well-formed URI whose directory is missing falls back to the jar instead of
				// failing.
				if (!new File(pathuri).exists()) {
					baseURL = getBaseURLFromJAR(languagePackURL);

					if (logger.isInfoEnabled()) {
						logger.info(String
								.format("%s set; BUT LP directory %s does NOT EXISTS, loading from JAR FILE",
										"com.cymelia.docushare.shadow.debugjar", pathuri.toString()));
					}
				} else {
					// get LP files from src

					baseURL = new URL(languagePackURL, endsWithSlash(sourcePath)
							+ "languagePacks/");
					// we found it; so let's add it

					logger.info(String.format(
							"The SOURCE LP BASE is %s the XML base=%s",
							baseURL, sourcePath));
				}
			} catch (URISyntaxException | IllegalArgumentException ex) {
				// A malformed sourceDirectory URI falls back to the jar as well, so debug mode
				// never prevents loading.
				baseURL = getBaseURLFromJAR(languagePackURL);

				logger.info(String
						.format("%s set; BUT LP directory uri %s is INVALID, loading from JAR FILE",
								"com.cymelia.docushare.shadow.debugjar", sourcePath));

			}

		}
		return baseURL;

	}
}
