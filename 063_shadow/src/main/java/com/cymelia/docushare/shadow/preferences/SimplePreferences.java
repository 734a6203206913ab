package com.cymelia.docushare.shadow.preferences;

import com.google.inject.Inject;

import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Config manager that delegates preference queries to an ApplicationPreferences built in init.
 */
public class SimplePreferences implements PreferencesManager {

	private String path;
	private String name;
	private URL baseDir;
	private Document config;
	private Element preferencesElement;
	private final ApplicationPreferencesFactory applicationPreferencesFactory;
	private ApplicationPreferences applicationPreferences;

	@Inject
	SimplePreferences(ApplicationPreferencesFactory applicationPreferencesFactory) {
		this.applicationPreferencesFactory = applicationPreferencesFactory;
	}
	
	@Override
	public void init(String name, URL baseDir, String path, Document config, Element preferencesElement) {
		this.baseDir = baseDir;
		this.path = path;
		this.config = config;
		this.name = name;
		this.preferencesElement = preferencesElement;
		// Every preference method besides the getters needs init to have run first, or it throws
		// NullPointerException.
		applicationPreferences = applicationPreferencesFactory.create(preferencesElement, baseDir, name);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public URL getBaseDir() {
		return baseDir;
	}

	@Override
	public String getPath() {
		return path;
	}
	
	@Override
	public Document getConfig() {
		return config;
	}

	@Override
	public String getPreferenceName() {
		// Throws IllegalArgumentException if the element has no name attribute.
		return applicationPreferences.getPreferenceName();
	}

	/**
	 * Return initial preference information.
	 * 
	 * @param qualifier associated class, used to get appropriate initial preferences
	 * @return
	 */
	@Override
	public Element getInitialPreferences(Object qualifier) {
		return applicationPreferences.getInitialValues(qualifier);
	}


	@Override
	public Element getElement() {
		return preferencesElement;
	}

	/**
	 * returns the validator element
	 */
	@Override
	public Element getValidator() {
		return applicationPreferences.getValidator();
	}

	/**
	 * Returns the pipeline information for upgrading preference values to the latest version.
	 * @return
	 */
	@Override
	public Element getUpgradePipelineElement() {
		return applicationPreferences.getUpgradePipelineElement();
	}

	/**
	 * Returns the latest version number to which these preferences are related.
	 * @return
	 */
	@Override
	public String getLatestVersionId() {
		return applicationPreferences.getLatestVersionId();
	}

	@Override
	public String toString() {
		return super.toString() + ";name=" + getName();
	}
}
