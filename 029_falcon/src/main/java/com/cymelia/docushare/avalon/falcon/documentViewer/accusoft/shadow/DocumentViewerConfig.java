/*
 * Reads the document viewer's PAS connection settings from a preferences document fetched through
 * ShadowAccess and cached on first use. Each getter passes its own fixed default to the lookup.
 * generatePASURL joins the scheme, host and port with a command path to build request URLs.
 */
package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

/***
 * DocumentViewerConfig class provides access to document viewer config stored in "/elf/preferences/falcon.documentViewer.accusoft/accusoftPreferences/site"
 *
 */
public class DocumentViewerConfig {
		
	final private String ACCUSOFT_PREFERENCES = "/elf/preferences/falcon.documentViewer.accusoft/accusoftPreferences/site";

	private Document configDoc;
	private final Provider<ShadowAccess> shadowAccessProvider;

	@Inject
    DocumentViewerConfig(Provider<ShadowAccess> shadowAccessProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
    }
	
	public Document getConfig() {
		// A null result is not cached, so the fetch is repeated on every call until it returns a
		// document.
		if (configDoc != null) {
			return configDoc;
		}
		configDoc = shadowAccessProvider.get().get(ACCUSOFT_PREFERENCES);
		return configDoc;
	}
	
	public String getPASScheme() {
		return JDOMUtil.ref(getConfig(), "/preferences/pasConfig/scheme", "http");
	}

	public String getPASHost() {
		return JDOMUtil.ref(getConfig(), "/preferences/pasConfig/host", "localhost");
	}

	public String getPASPort() {
		return JDOMUtil.ref(getConfig(), "/preferences/pasConfig/port", "3000");
	}

	public String getPASSecretKey() {
		return JDOMUtil.ref(getConfig(), "/preferences/pasConfig/secretKey", "mysecretkey");
	}

	public String generatePASURL(String command) {
		if (!command.startsWith("/")) {
			command = "/" + command;
		}
		return getPASScheme() + "://" + getPASHost() + ":" + getPASPort() + command;
	}
}
