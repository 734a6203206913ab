/*
 * Fills a template data model with environment values. It adds each path base from Paths both raw
 * and with one trailing slash removed, plus the current and default locale strings, the session
 * id, the schema version as a string and a fixed "market" value. Every entry goes through the
 * three-argument method, which refuses to overwrite a key. Calling the one-argument method twice
 * on the same map therefore throws IllegalArgumentException at the first key, "contextBase".
 */
package com.cymelia.docushare.shadow.pipeline;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.EnvironmentVariablePopulator;
import com.cymelia.docushare.shadow.features.Paths;

import java.util.Locale;
import java.util.Map;

public class EnvironmentVariablePopulatorImpl implements EnvironmentVariablePopulator {

	@Inject
	private Paths paths;

	@Inject
	private Locale locale;

	@Inject
	@Named("default")
	private Locale defaultLocale;

	@Inject
	@Named("com.cymelia.docushare.shadow.ShadowSession")
	private String shadowSessionUID;

	@Inject
	@Named("com.cymelia.docushare.schemaVersion")
	private long schemaVersion;

	public void addEnvironmentData(Map<String,Object> dataModel)
		throws IllegalArgumentException {

		// Order matters only for errors: the first key already in the map stops the run, leaving
		// the earlier keys added.
		addEnvironmentData(dataModel, "contextBase", paths.getContextBase());
		addEnvironmentData(dataModel, "contextBaseTrim",
				removeTrailingSlash(paths.getContextBase()));
		addEnvironmentData(dataModel, "shadowCommandBase",
				paths.getShadowCommandBase());
		addEnvironmentData(dataModel, "serverShadowBase",
				paths.getServerShadowBase());
		addEnvironmentData(dataModel, "shadowCommandBaseTrim",
				removeTrailingSlash(paths.getShadowCommandBase()));
		addEnvironmentData(dataModel, "shadowEvergreenCommandBase",
				paths.getShadowEvergreenCommandBase());
		addEnvironmentData(dataModel, "shadowEvergreenCommandBaseTrim",
				removeTrailingSlash(paths.getShadowEvergreenCommandBase()));
		addEnvironmentData(dataModel, "spyglassCommandBase",
				paths.getSpyglassCommandBase());
		addEnvironmentData(dataModel, "spyglassCommandBaseTrim",
				removeTrailingSlash(paths.getSpyglassCommandBase()));
		// Locales are stored by toString, so a locale for English in the United States appears as
		// "en_US".
		addEnvironmentData(dataModel, "locale", locale.toString());
		addEnvironmentData(dataModel, "defaultLocale", defaultLocale.toString());
		addEnvironmentData(dataModel, "shadowSessionUID",
				shadowSessionUID);
		// The long schema version is stored as a string, so 3 becomes "3".
		addEnvironmentData(dataModel, "schemaVersion",
				String.valueOf(schemaVersion));
		addEnvironmentData(dataModel, "market", "xrx");
	}

	public void addEnvironmentData(Map<String,Object> dataModel, String key,
		Object value) throws IllegalArgumentException {
		// A key that maps to null still counts as present, so it is rejected too; the message
		// names both the key and the rejected value.
		if (dataModel.containsKey(key)) {
			throw new IllegalArgumentException(String.format("Environment" +
				" already contains key %s, so cannot add value %s", key, value));
		}
		dataModel.put(key, value);
	}

	/**
	 * Strips at most one trailing slash: "/app//" becomes "/app/", "/app/" becomes "/app", and
	 * "/app" is returned unchanged; a null path throws NullPointerException from endsWith.
	 */
	private String removeTrailingSlash(String path) {
		if (path.endsWith("/")) {
			return path.substring(0, path.length()-1);
		}
		return path;
	}

}
