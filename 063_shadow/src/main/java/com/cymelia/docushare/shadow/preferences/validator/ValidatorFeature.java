/*
 * Gives callers either a validator or a validator configuration element for one application
 * preference. Validators are built as RNC schema validators from the two names alone. The element
 * comes from the first PreferencesManager of that application whose preference name matches, or is
 * null when none does.
 */
package com.cymelia.docushare.shadow.preferences.validator;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.preferences.PreferencesManager;

import org.jdom.Element;

public class ValidatorFeature
{

	private final ConfigMaster configMaster;
	private final RNCSchemaPreferencesValidatorFactory rncSchemaPreferencesValidatorFactory;

	@Inject
	public ValidatorFeature(ConfigMaster configMaster,
			RNCSchemaPreferencesValidatorFactory rncSchemaPreferencesValidatorFactory)
	{
		this.configMaster = configMaster;
		this.rncSchemaPreferencesValidatorFactory = rncSchemaPreferencesValidatorFactory;
	}

	public PreferencesValidator getPreferencesValidator(String applicationName, String preferenceName)
	{
		// No manager lookup happens here, so a validator is created even for names that no manager
		// declares.
		return rncSchemaPreferencesValidatorFactory.create(applicationName, preferenceName);
	}
	
	public Element getValidatorElement(String applicationName, String preferenceName)
	{
		PreferencesManager preferencesManager = null;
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


		return preferencesManager.getValidator();
	}

}
