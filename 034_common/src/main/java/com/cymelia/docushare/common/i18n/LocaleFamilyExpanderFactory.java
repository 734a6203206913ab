/*
 * Guice assisted-inject factory binding a locale collection to a LocaleFamilyExpander.
 */
package com.cymelia.docushare.common.i18n;

import java.util.Collection;
import java.util.Locale;

public interface LocaleFamilyExpanderFactory {
	public LocaleFamilyExpander create(Collection<Locale> locales);
}
