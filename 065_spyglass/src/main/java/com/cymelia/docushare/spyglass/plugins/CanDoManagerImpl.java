/*
 * Reads the id attribute of its config element, null when absent, and hands out deep clones of
 * that element so callers can attach them elsewhere.
 */
package com.cymelia.docushare.spyglass.plugins;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;

public class CanDoManagerImpl extends BaseConfigManager
	implements CanDoManager {

	@Inject
	public CanDoManagerImpl() {
	}

	@Override
	public String getId() {
		return JDOMUtil.ref(getElement(), "@id", null);
	}

	@Override
	public Element toElement() {
		return Element.class.cast(getElement().clone());
	}
}
