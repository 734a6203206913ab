package com.cymelia.docushare.shadow.pipeline.macros;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

/**
 * Config-backed accessor for one named macro definition.
 */
public interface MacroManager extends ConfigManager {

	/**
	 * @return Name of this macro
	 */
	public String getMacroName();

	/**
	 * @return Macro definition of this macro
	 */
	public Element getDefinition();

}
