/*
 * Turns one configured event option into an option element holding an event, a markup element with
 * a required attribute, an optional copy of the dependency element and a copy of the schema
 * element. Each of these is read from this manager's configuration element, and each create call
 * builds a new tree.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Content;
import org.jdom.Element;

public class EventOptionManagerImpl extends BaseConfigManager implements EventOptionManager
{
	protected static final String OPTION = "option";
	protected static final String EVENT = "event";
	protected static final String EVENT_XPATH = "event";
	protected static final String MARKUP = "markup";
	protected static final String MARKUP_XPATH = "markup";
	protected static final String SCHEMA_XPATH = "schema";
	protected static final String DEPENDENCY_XPATH = "dependency";
	protected static final String REQUIRED = "required";
	protected static final String REQUIRED_XPATH = "markup/@required";

	@Inject
	public EventOptionManagerImpl() {
	}

	public Element create()
	{
		Element option = new Element(OPTION);
		option.addContent(new Element(EVENT).addContent(JDOMUtil.ref(getElement(), EVENT_XPATH, null)));
		Element markup = new Element(MARKUP).addContent(JDOMUtil.ref(getElement(), MARKUP_XPATH, null));
		// The required flag is read from the markup element's attribute, with "false" passed as
		// its default.
		markup.setAttribute(REQUIRED, JDOMUtil.ref(getElement(), REQUIRED_XPATH, "false"));
		option.addContent(markup);

		Element dependencies = JDOMUtil.selectElement(getElement(), DEPENDENCY_XPATH);
		// Dependency and schema are cloned because a JDOM element still attached to the config
		// tree can't be added to another parent; the clone is detached.
		if (dependencies != null)
			option.addContent((Content)Element.class.cast(dependencies.clone()));

		Element schema = JDOMUtil.selectElement(getElement(), SCHEMA_XPATH);
		// Schema, unlike dependency, must be present in the configuration.
		option.addContent((Content)Element.class.cast(schema.clone()));

		return option;
	}
}
