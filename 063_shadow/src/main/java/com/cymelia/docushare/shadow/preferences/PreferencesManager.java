/*
 * Config manager contract for one application preference: its name, its initial values chosen by a
 * qualifier, its schema validator, its upgrade pipeline and its latest version.
 */
package com.cymelia.docushare.shadow.preferences;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

public interface PreferencesManager extends ConfigManager {

	Element getInitialPreferences(Object qualifier);

	String getPreferenceName();
	
	Element getValidator();
	
	Element getUpgradePipelineElement();
	
	String getLatestVersionId();
}
