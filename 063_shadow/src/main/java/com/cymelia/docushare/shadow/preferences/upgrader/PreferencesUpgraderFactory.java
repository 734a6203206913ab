/*
 * Declares the assisted-injection factory that builds a PreferencesUpgrader from an upgrade
 * pipeline element, a latest version id and a base URL, with its PipelineFactory injected.
 */
package com.cymelia.docushare.shadow.preferences.upgrader;

import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.Nullable;

import java.net.URL;

import org.jdom.Element;

public interface PreferencesUpgraderFactory
{
	public PreferencesUpgrader create(	@Assisted @Nullable Element upgradePipelineElement, @Assisted @Nullable String latestVersionId,
										@Assisted URL baseDir);
}
