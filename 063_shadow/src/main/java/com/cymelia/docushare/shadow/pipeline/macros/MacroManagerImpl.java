/*
 * Reads a macro's name and definition from the configuration element that BaseConfigManager holds,
 * using the relative paths "name" and "macro". getName returns the macro name, so the config
 * manager reports itself under that name.
 */
package com.cymelia.docushare.shadow.pipeline.macros;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;

public class MacroManagerImpl extends BaseConfigManager implements MacroManager {

	@Inject
	public MacroManagerImpl() {
		// nothing
	}
	private static final String NAME_XPATH      = "name";
	private static final String MACRO_DEFINITION_XPATH    = "macro";

	@Override
    public String getName() {
		return getMacroName();
	}

	@Override
    public String getMacroName() {
		// The null third argument is passed to JDOMUtil.ref together with the "name" path.
		return JDOMUtil.ref(getElement(), NAME_XPATH, null);
	}

	@Override
    public Element getDefinition() {
		return JDOMUtil.selectElement(getElement(), MACRO_DEFINITION_XPATH);
	}

}
