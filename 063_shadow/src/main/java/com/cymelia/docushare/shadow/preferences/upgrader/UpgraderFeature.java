/*
 * Finds the PreferencesManager registered for an application whose preference name matches. It
 * turns that manager's upgrade pipeline, latest version id and base directory into a
 * PreferencesUpgrader through the assisted factory. It returns null when no manager matches or the
 * matching manager has no upgrade pipeline.
 */
package com.cymelia.docushare.shadow.preferences.upgrader;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.preferences.PreferencesManager;

public class UpgraderFeature
{
	private final ConfigMaster configMaster;
	private final PreferencesUpgraderFactory preferencesUpgraderFactory;
	
	@Inject
	public UpgraderFeature(ConfigMaster configMaster, PreferencesUpgraderFactory preferencesUpgraderFactory)
	{
		this.configMaster = configMaster;
		this.preferencesUpgraderFactory = preferencesUpgraderFactory;
	}
	
	/**
	 * 
	 * @param applicationName
	 * @param preferenceName
	 * @return null if no upgrade pipeline found.
	 */
	public PreferencesUpgrader getPreferencesUpgrader(String applicationName, String preferenceName)
	{
		PreferencesManager preferencesManager = null;
		// Takes the first manager whose name matches and stops there; a null preferenceName throws
		// NullPointerException at the equals call.
		for (PreferencesManager prefManager : configMaster.getManagers(PreferencesManager.class, applicationName))
		{
			if (preferenceName.equals(prefManager.getPreferenceName()))
			{
				preferencesManager = prefManager;
				break;
			}
		}
		
		if (preferencesManager == null)
		{
			return null;
		}
		
		// Returning null here spares callers an upgrader whose upgrade would return null every
		// time, since it refuses to run without a pipeline element.
		if (preferencesManager.getUpgradePipelineElement() == null)
		{
			return null;
		}

		PreferencesUpgrader pipelineUpgrader = preferencesUpgraderFactory.create(preferencesManager.getUpgradePipelineElement(), preferencesManager.getLatestVersionId(), preferencesManager.getBaseDir());
		
		return pipelineUpgrader;
	}

}
