/*
 * Guice assisted-inject factory, implemented through PreferencesModule's FactoryModuleBuilder,
 * that builds ApplicationPreferences from per-call arguments.
 */
package com.cymelia.docushare.shadow.preferences;

import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.Nullable;

import java.net.URL;

import org.jdom.Element;

public interface ApplicationPreferencesFactory {
	ApplicationPreferences create(@Nullable @Assisted Element preferencesElement, @Assisted URL baseDir, String applicationName);
}
