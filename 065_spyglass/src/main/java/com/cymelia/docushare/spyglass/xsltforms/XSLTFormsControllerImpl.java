/*
 * Session-scoped source of XSLTForms set-up for one request's locale and parameters.
 * setupXSLTFormsProcessing returns the processing instructions a document needs, and these depend
 * on whether the site transforms on the server. setupXSLTFormsTransform returns the stylesheet
 * parameters used for a server-side transform. Both map the locale through the same table and read
 * the xsltformsdebug request parameter.
 */
package com.cymelia.docushare.spyglass.xsltforms;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jdom.ProcessingInstruction;

@ShadowSessionScoped
public class XSLTFormsControllerImpl implements XSLTFormsController{
	
	private final Locale locale;
	private final HttpServletRequest httpRequest;
	private final Paths paths;
	private final XSLTFormsTransform xsltformsTransform;
	
	@Inject
	public XSLTFormsControllerImpl (Paths paths, HttpServletRequest httpRequest, Locale locale,
			XSLTFormsTransform transform) {
		this.locale = locale;
		this.paths = paths;
		this.httpRequest = httpRequest;
		this.xsltformsTransform = transform;
	}

	public List<ProcessingInstruction>setupXSLTFormsProcessing() {
		return addXSLTFormsPI();
	}
	
	public Map<String, String> setupXSLTFormsTransform() {
		/** map containing the variables that XSLTForms needs to work**/
		Map<String, String> transformVars = new HashMap<String, String>();
		// baseuri appends the path directly after the command base, while xsltforms_home puts a
		// slash after the protocol string, matching the URL built in XFormsHTMLRepresentation.
		transformVars.put("baseuri", String.format("%sasset/spyglass.xsltforms/", paths.getShadowCommandBase()));
		transformVars.put("pwd", "");
		transformVars.put("xsltforms_home", String.format("%s/asset/spyglass.xsltforms/", paths.getShadowProtocol()));
		transformVars.put("xsltforms_caller", "false");
		transformVars.put("xsltforms_chain", "false");
		transformVars.put("xsltforms_config", "");
		// Presence alone turns debug on: any value, even an empty one, gives the string true, and
		// absence gives false.
		transformVars.put("xsltforms_debug", String.valueOf((httpRequest.getParameter("xsltformsdebug") != null)));

		String localeString = locale.toString();
		// For example, locale en_US becomes en_us, while fr_FR is not in the table and passes
		// through as fr_FR.
		if (localeMapping.containsKey(localeString)) localeString = localeMapping.get(localeString);		
		transformVars.put("xsltforms_lang", localeString);
		return transformVars;
	}

	/**
	 * Maps Java locale strings to the language codes XSLTForms expects.
	 * Locales not in this map are passed through unchanged.
	 */
	private static final Map<String, String> localeMapping;
	
	static {
		// Double-brace initialisation fills an anonymous HashMap subclass, which is then wrapped
		// read-only so the shared static table cannot be changed.
		Map<String, String> mutableLocaleMapping = new HashMap<String, String>() {{
			put("en_US", "en_us");
			put("nb_NO", "nb_no");
			put("nn_NO", "nn_no");
		}};
		localeMapping = Collections.unmodifiableMap(mutableLocaleMapping);
	}
	
	/**
	 * @return a list containing the processing instructions needed by xsltforms processing.
	 */
	private List<ProcessingInstruction> addXSLTFormsPI() {
		List<ProcessingInstruction> allPI = new ArrayList<ProcessingInstruction>();
		// In client-side mode the browser needs an xml-stylesheet instruction pointing at
		// xsltforms.xsl, plus an options instruction carrying debug and language. In server mode
		// both are left out and only css-conversion is returned.
		if (!xsltformsTransform.getServerTransform()) {
			addPI(allPI, "xml-stylesheet", String.format("href=\"%sasset/spyglass.xsltforms/xsltforms.xsl\" type=\"text/xsl\"", paths.getShadowCommandBase() ));
			String localeString = locale.toString();

			if (localeMapping.containsKey(localeString)) localeString = localeMapping.get(localeString);
						
			if (httpRequest.getParameter("xsltformsdebug") != null) {
				addPI (allPI, "xsltforms-options", String.format("debug=\"yes\" lang=\"%s\" css=\"no\"",localeString));
			}
			else {
				addPI (allPI, "xsltforms-options", String.format("debug=\"no\" lang=\"%s\" css=\"no\"",localeString));
			}
		}
		addPI (allPI, "css-conversion", "no");
		return allPI;
	}

	/**
	 * Add a simple processing instruction
	 * @param all
	 * @param target
	 * @param data
	 */
	private void addPI(List<ProcessingInstruction> all, String target, String data){
		ProcessingInstruction pi = new ProcessingInstruction (target, data);
		all.add(pi);
	}



}
