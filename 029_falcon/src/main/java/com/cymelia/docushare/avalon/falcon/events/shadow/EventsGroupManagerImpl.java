/*
 * Reads one event group's settings from the configuration element supplied by the base manager.
 * Each getter evaluates a short relative path against that element on every call instead of
 * caching the result. The label is resolved indirectly through a separate labels document.
 */
package com.cymelia.docushare.avalon.falcon.events.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.elfbase.events.shadow.EventsConstants;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class EventsGroupManagerImpl extends BaseConfigManager implements
		EventsGroupManager {

	private final Provider<ShadowAccess> shadowAccessProvider;
	private static final String PRIORITY_XPATH = "priority";
	private static final String CLASS_XPATH = "class";
	private static final String NAME_XPATH = "name";

	@Inject
	public EventsGroupManagerImpl(Provider<ShadowAccess> shadowAccessProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
	}

	public String getLabel() {
		// The config holds only a reference to a labels document, which is loaded through
		// ShadowAccess; the text of the first child of its labels root is returned, or null if
		// there is none.
		Document labels = shadowAccessProvider.get().get(
				JDOMUtil.ref(getElement(), EventsConstants.LABEL_XPATH, null));
		return JDOMUtil.ref(labels, "/labels/*[1]", null);
	}

	public int getGroupPriority() {
		// Defaults to 1 when no priority element exists; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		return Integer.valueOf(JDOMUtil.ref(getElement(), PRIORITY_XPATH, "1"));
	}

	public String getName() {
		return JDOMUtil.ref(getElement(), NAME_XPATH, "");
	}

	public Set<String> getClasses() {
		// Each class element contributes its trimmed text; duplicate names collapse into one entry
		// and the original order is not kept.
		Set<String> classes = new HashSet<String>();
		List<Element> classList = JDOMUtil.selectElements(getElement(),
				CLASS_XPATH);
		for (Element e : classList) {
			classes.add(e.getTextTrim());
		}
		return classes;
	}
}
