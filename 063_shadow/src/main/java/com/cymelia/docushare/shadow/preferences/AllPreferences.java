/*
 * Builds JDOM XML listings of preference names per application from the data InitialPreferences
 * supplies. listAllPreferences wraps one application element per map entry under an applications
 * root. listApplicationPreferences returns a single application element. Both share toElement for
 * the per-application shape.
 */
package com.cymelia.docushare.shadow.preferences;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class AllPreferences {

	private final InitialPreferences initialPreferences;

	@Inject
	public AllPreferences(InitialPreferences initialPreferences) {
		this.initialPreferences = initialPreferences;
	}
	
	public Element listAllPreferences() {
		Map<String, List<String>> applicationList = initialPreferences.listAllInitialPreferences();
		Element root = new Element(ShadowConstants.APPLICATIONS);
		// Application elements come out in the map's iteration order, which for the HashMap built
		// by InitialPreferences is unspecified.
		for (Map.Entry<String, List<String>> entry : applicationList.entrySet()) {
			root.addContent(toElement(entry.getKey(), entry.getValue()));
		}
		return root;
	}
	
	public Element listApplicationPreferences(String applicationName) {
		List<String> preferenceList = initialPreferences.listApplicationInitialPreferences(applicationName);
		return toElement(applicationName, preferenceList);
	}
	
	/**
	 * Each name becomes the text of its own preference child; an empty list yields an application
	 * element carrying only its name attribute.
	 */
	private Element toElement(String applicationName, List<String > preferenceList) {
		Element root = new Element(ShadowConstants.APPLICATION).setAttribute(ShadowConstants.NAME, applicationName);
		for (String name : preferenceList) {
			Element prefElement = new Element(ShadowConstants.PREFERENCE).addContent(name);
			root.addContent(prefElement);
		}
		return root;
	}
}
