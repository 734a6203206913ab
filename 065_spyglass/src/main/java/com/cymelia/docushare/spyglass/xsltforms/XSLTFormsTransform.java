/*
 * Holds the site-wide choice between running XSLTForms on the server and running it in the
 * browser, backed by the spyglass.base site preference. The singleton reads the preference lazily
 * on first use and caches the answer; setServerTransform updates the cache and writes the
 * preference.
 */
package com.cymelia.docushare.spyglass.xsltforms;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;

@Singleton
public class XSLTFormsTransform {

	/** null means don't know via the cache, TRUE or FALSE means cache has initted the values **/
	private Boolean serverTransform = null;
	
	private final Provider<Preferences> preferenceProvider;
	
	@Inject
	XSLTFormsTransform(Provider<Preferences> preferenceProvider) {
		this.preferenceProvider = preferenceProvider;
	}
	
	public void  setServerTransform(boolean doTransformOnServer) {
		this.serverTransform = doTransformOnServer;
		preferenceProvider.get().setSitePreference("spyglass.base", 
				"xsltformsTransform", false, makePreference(doTransformOnServer));
	}

	public boolean getServerTransform() {
		if (serverTransform == null) {
			initCache();
		}
		return serverTransform;
	}

	private void initCache() {
		Element xml = preferenceProvider.get().getSitePreferenceByPrecedence("spyglass.base",
				"xsltformsTransform");
		// The default applies when the preference has no server value; new Boolean reads true, in
		// any case, as true and anything else as false.
		serverTransform = new Boolean(JDOMUtil.ref(xml, "XSLTFormsTransform/server", "false"));
	}

	private Element makePreference(boolean doTransformOnServer) {
		// Builds the same preferences/XSLTFormsTransform/server shape that initCache reads back.
		Element xml = new Element("server").addContent(Boolean.toString(doTransformOnServer));
		Element root = new Element("preferences").setAttribute("name", "xsltformsTransform").setAttribute("version", "1")
			.addContent(new Element("XSLTFormsTransform").addContent(xml));
		return root;
	}

}
