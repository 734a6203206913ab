package com.cymelia.docushare.shadow.preferences.upgrader;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineFactory;
import com.cymelia.docushare.shadow.Nullable;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Upgrades stored preference data to the latest version by running it through a configured
 * pipeline, built fresh on each call to upgrade.
 */
public class PreferencesUpgrader
{
	private final PipelineFactory pipelineFactory;
	private final Element upgradePipelineElement;
	private final String latestVersionId;
	private final URL baseDir;
	
	private static final String VERSION_XPATH = "@version";
	
	@Inject
	public PreferencesUpgrader(PipelineFactory pipelineFactory, @Assisted @Nullable Element upgradePipelineElement, @Assisted @Nullable String latestVersionId,
			@Assisted URL baseDir)
	{
		this.pipelineFactory = pipelineFactory;
		this.upgradePipelineElement = upgradePipelineElement;
		this.latestVersionId = latestVersionId;
		this.baseDir = baseDir;
	}

	/**
	 * @param preferenceData the preference data to be upgraded, with version attribute set (at minimal),
	 * canUpgrade is called to check if this preference can be upgraded. if not,
	 * null will be returned.
	 * 
	 * @return the upgraded preference data, unwrapped, null if upgrader cannot perform upgrade or the pipeline returns no document.
	 */
	public Element upgrade(Element preferenceData)
	{
		if (!canUpgrade(preferenceData))
		{
			return null;
		}

		Pipeline pipeline = pipelineFactory.create(upgradePipelineElement, baseDir);
		// Wrapping the element in a new Document makes it that document's root, so the element
		// must not already belong to another document.
		Document upgradedPreferenceDocument = pipeline.process(new Document(preferenceData));
		if (upgradedPreferenceDocument != null)
		{
			// Detaching lets the caller attach the returned root to another document.
			return upgradedPreferenceDocument.detachRootElement();
		}
		else
		{
			return null;
		}

	}

	/**
	 * @param preferenceData
	 * @return true if upgrade can be performed, false otherwise.
	 */
	private boolean canUpgrade(Element preferenceData)
	{
		boolean canUpgrade = false;
		// With no pipeline, no data or no target version there is nothing to compare or run, so no
		// upgrade is attempted.
		if (upgradePipelineElement == null || preferenceData == null || latestVersionId == null)
		{
			return canUpgrade;
		}

		String version = JDOMUtil.ref(preferenceData, VERSION_XPATH, null);

		// Any version other than the latest, including a missing version attribute, counts as
		// upgradable; no ordering of versions is checked, so older and newer both qualify.
		if (version == null || !version.equals(latestVersionId))
		{
			canUpgrade = true;
		}

		return canUpgrade;
	}

}
