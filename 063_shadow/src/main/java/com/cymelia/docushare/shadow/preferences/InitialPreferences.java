package com.cymelia.docushare.shadow.preferences;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Looks up initial preferences by querying the PreferencesManagers registered with ConfigMaster.
 */
public class InitialPreferences {
	private final ConfigMaster configMaster;

	@Inject
	public InitialPreferences(ConfigMaster configMaster) {
		this.configMaster = configMaster;
	}
	
	/**
	 * Does the specified preference exist?  So we don't throw an exception unnecessarily
	 * @param applicationName the application
	 * @param preferenceName the preferences for the application
	 * @return true if the preferences exist for the application
	 */
	public boolean preferenceExists(String applicationName, String preferenceName) {
		for (PreferencesManager pMan : configMaster.getManagers(PreferencesManager.class, applicationName)) {
			// The name match ignores case, the same rule getInitialPreferencesElement uses.
			if (preferenceName.equalsIgnoreCase(pMan.getPreferenceName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the initial preferences for the specified application preference.
	 * 
	 * @param applicationName
	 *            The name of the application.
	 * @param preferenceName
	 *            The preference name within the application.
	 * @return content Get the initial preferences for the specified application
	 *         preference.
	 */
	public Element getPreferences(String applicationName, String preferenceName) {
		// A null qualifier picks the generic file when the src holds {class}.
		Element root = getInitialPreferencesElement(applicationName, preferenceName, null);
		return root;
	}
	
	public List<String> listApplicationInitialPreferences(String applicationName) {
		List<String> list = new ArrayList<>();
		for (PreferencesManager pMan : configMaster.getManagers(PreferencesManager.class, applicationName)) {
			String preferenceName = pMan.getPreferenceName();
			list.add(preferenceName);
		}
		return list;
	}
	
	public Map<String, List<String>> listAllInitialPreferences() {
		Map<String, List<String>> applications = new HashMap<>();
		List<String> preferences = new ArrayList<>();
		String lastApplicationName = null;
		// Groups managers by application name as they arrive, so it assumes the managers of one
		// application are contiguous. If one reappears later, its earlier list is replaced.
		for (PreferencesManager pMan : configMaster.getManagers(PreferencesManager.class)) {
			String applicationName = pMan.getName();
			
			if (lastApplicationName != null && !lastApplicationName.equals(applicationName)) {
				applications.put(lastApplicationName, preferences);
				preferences = new ArrayList<>();
				lastApplicationName = applicationName;
			} else if (lastApplicationName == null) {
				lastApplicationName = applicationName;
			}
			String preferenceName = pMan.getPreferenceName();
			preferences.add(preferenceName);
		}
		// add the preferences collected for the final application
		if (lastApplicationName != null) {
			applications.put(lastApplicationName, preferences);
		}
		
		return applications;
	}
	
	/**
	 * Gets the initial preferences for the specified application preference.
	 * 
	 * @param applicationName
	 *            The name of the application.
	 * @param preferenceName
	 *            The preference name within the application.
	 * @param qualifier
	 *            parameter used to pick appropriate initial values without duplicating information in application preferences.
	 * @return content Get the initial preferences for the specified application
	 *         preference.
	 */
	private Element getInitialPreferencesElement(String applicationName, String preferenceName, Object qualifier) {
		Element applPreferences;

		try {
			// The first manager whose name matches ignoring case wins.
			for (PreferencesManager pMan : configMaster.getManagers(PreferencesManager.class, applicationName)) {
				if (preferenceName.equalsIgnoreCase(pMan.getPreferenceName())) {
					applPreferences = pMan.getInitialPreferences(qualifier);
					if (applPreferences == null) {
						return null;
					}
					// Cloned so callers can change the result without touching the cached element.
					return (Element) applPreferences.clone();
				}
			}
		} catch (Exception e) {
			// Any failure, including validation, is wrapped with the application and preference
			// names.
			throw new WebSystemException(String.format("Unable to get initial preferences for: %s/%s", applicationName, preferenceName), e);
		}

		// Reached only when no manager matches; an unknown name throws rather than returning null.
		throw new WebSystemException(String.format("Unknown application/preference name: %s/%s", applicationName, preferenceName));
	}
}
