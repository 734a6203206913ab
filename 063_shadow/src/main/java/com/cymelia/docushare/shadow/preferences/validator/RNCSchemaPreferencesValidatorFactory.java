/*
 * Assisted factory for RNCSchemaPreferencesValidator; the named @Assisted keys, not argument
 * position, match the constructor's parameters, which come in reverse order.
 */
package com.cymelia.docushare.shadow.preferences.validator;

import com.google.inject.assistedinject.Assisted;

public interface RNCSchemaPreferencesValidatorFactory
{
	public RNCSchemaPreferencesValidator create(
			@Assisted("applicationName") String applicationName,
			@Assisted("preferenceName") String preferenceName);
}
