package com.cymelia.docushare.shadow.preferences;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.Nullable;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.Element;

/*
 * This class is used to compute initial preferences for each application on this deployment
 * as well the validator for the preferences, and pipeline information for upgrades of new
 * shadow versions.
 */
public class ApplicationPreferences {
	/**
	 * Reads one application's preference configuration, resolving src references against baseDir
	 * and loading them through the shared cache.
	 */
	private static final String INITIAL_PREFERENCES = "initialPreferences";
	private static final String SCHEMA = "schema";
	private final Element configPreferencesElement;
	private final URL baseDir;
	private final Provider<InitialPreferenceCache> cacheProvider;
	private final String applicationName;
	private static final String UPGRADE_XPATH = "upgrade/pipeline";

	@Inject
	public ApplicationPreferences(Provider<InitialPreferenceCache> cacheProvider,
			@Assisted @Nullable Element configPreferencesElement, @Assisted URL baseDir, @Assisted String applicationName) {
		this.cacheProvider = cacheProvider;
		this.configPreferencesElement = configPreferencesElement;
		this.baseDir = baseDir;
		this.applicationName = applicationName;
	}

	public String getPreferenceName() {
		// A missing or empty name attribute throws, and every cache lookup calls this, so a
		// nameless element fails any src load.
		String name = configPreferencesElement.getAttributeValue("name");
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("Preference attribute, name, is missing.");
		}
		return name;
	}

	/**
	 * Returns the initial values associated with this preferences.
	 * 
	 * @param qualifier
	 *            only necessary if {class} is found in the source of the
	 *            initialPreferences. It is substituted for {class} to select
	 *            the class specific file for this preference.
	 * @return The initial values associated with this preferences.
	 */
	public Element getInitialValues(Object qualifier) {
		// Returns null when the element is null or has no initialPreferences child; otherwise an
		// inline element or the root loaded from the src file.
		Element initialPreferences = getElementOrSrc(configPreferencesElement, baseDir,
				INITIAL_PREFERENCES, qualifier);
		return initialPreferences;
	}

	/**
	 * Returns a validator for the preference indicated by name.
	 * 
	 * @return the schema element.
	 */
	public Element getValidator() {
		// Returns null when there is no schema child or it has no src; otherwise a new schema
		// element carrying only type, src and include hrefs.
		Element element = JDOMUtil.selectElement(configPreferencesElement, SCHEMA);
		if (element == null) {
			return null;
		}
		String src = element.getAttributeValue("src");
		if (src == null) {
			return null;
		}
		Element schema = new Element(element.getName(), element.getNamespace())
		      						.setAttribute("type", element.getAttributeValue("type"))
		      						.setAttribute("src", src);

		for (Element ele: JDOMUtil.selectElements(element, "include")) {
			schema.addContent(new Element(ele.getName(), ele.getNamespace()).setAttribute("href", ele.getAttributeValue("href")));
		}
		return schema;
	}

	/**
	 * Returns a copy of the element describing the pipeline for upgrading the
	 * preference to the latest version. Returns null if no pipeline is defined.
	 * 
	 * @return
	 */
	public Element getUpgradePipelineElement() {
		Element upgradeElement = JDOMUtil.selectElement(configPreferencesElement, UPGRADE_XPATH);
		if (upgradeElement == null) {
			return null;
		}
		// A clone, so callers can modify or attach it without altering the configuration tree.
		return (Element) upgradeElement.clone();
	}

	/**
	 * Returns latest version number for this preferences.
	 * 
	 * @return
	 */
	public String getLatestVersionId() {
		// Null when the version attribute is absent.
		String versionNumber = JDOMUtil.ref(configPreferencesElement, "@version", null);
		return versionNumber;

	}

	/**
	 * Gets the specified xml element in the document. First, determine whether
	 * it has the src attribute. If so, attempt to load the referenced file, and
	 * return the top-level element in the file. If not, return the element itself.
	 * 
	 * @param root
	 *            The root element to search.
	 * @param baseDir
	 *            The URL to the directory containing the configuration files.
	 * @param xpath
	 *            The XPath used to find the element with the src attribute.
	 * @param qualifier used to select proper initialPreference element when a {class} construct is present
	 * @return The element if one is found (either the one selected by xpath, or
	 *         the root of the referenced file).
	 */
	private Element getElementOrSrc(Element root, URL baseDir, String xpath, Object qualifier) {
		if (root == null)
			return null;

		Element element = JDOMUtil.selectElement(root, xpath);
		if (element == null)
			return null;

		String src = element.getAttributeValue("src");
		if (src == null) {
			// No 'src' attribute, so return the element itself.
			return element;
		}

		try {

			String fileLocation = src;
			// With a qualifier, the {class} placeholder is filled from it; without one, the
			// placeholder is dropped to reach the generic file.
			if (src.contains("{class}")) {
				if (qualifier != null) {
					String classname = getClassName(qualifier);
						// return the class specific element.
					return getClassInitialPreference(src, classname);
				}
				// no class name - must be shadow name, look for generic entry
				fileLocation = removeClassFromFilename(src);
			}
			// Resolved relative to baseDir, so a src starting with a slash resolves from the host
			// root, not from baseDir.
			URL url = new URL(baseDir, fileLocation);
			// Now use the cache to get (and possibly parse it).
			return cacheProvider.get().getInitialPreferences( url, applicationName, getPreferenceName());
		} catch (MalformedURLException e) {
			// The cause is wrapped with xpath, baseDir and src for diagnosis.
			throw new WebSystemException(String.format("ApplicationPreferences.getElementOrSrc path %s baseDir=%s src=%s",
					xpath, baseDir, src), e);
		}	
	}

	/**
	 * A null classname falls back to the generic file, like a null qualifier in getElementOrSrc.
	 */
	private Element getClassInitialPreference(String filename, String classname) {
		try {
			if (classname != null) {
				// we know the classname - add it in and then look it up. 
				String fileLocation = filename.replace("{class}", classname);
				URL url = new URL(baseDir, fileLocation);
				// Now use the cache to get (and possibly parse it).
				return cacheProvider.get().getInitialPreferences( url, applicationName, getPreferenceName());				
			}
			// no class name, will look for generic entry
			String fileLocation = removeClassFromFilename(filename);
			URL url = new URL(baseDir, fileLocation);
			// Now use the cache to get (and possibly parse it).
			return cacheProvider.get().getInitialPreferences( url, applicationName, getPreferenceName());
		} catch (MalformedURLException e) {
			throw new WebSystemException(String.format("ApplicationPreferences.getElementOrSrc baseDir=%s src=%s",
					baseDir, filename), e);
		}
	}

	/**
	 * removes the {class} construct from filename. Very simple, assumes it is not duplicated and takes care
	 * or a leading '/'.
	 * 
	 * @param filename
	 * @return filename with {class} construct removed
	 */
	private String removeClassFromFilename(String filename) {
		// Every occurrence is removed; a resulting leading slash is dropped so the path stays
		// relative to baseDir, e.g. "{class}/x.xml" becomes "x.xml". A lone "/" is kept.
		String fileLocation = filename.replace("{class}", "");
		if (fileLocation.startsWith("/") && fileLocation.length() > 1) {
			fileLocation = fileLocation.substring(1);
		}
		return fileLocation;
	}

	/**
	 * Uses the qualifier as the class to use in an initialPreferences element that contains {class}.
	 * @param qualifier
	 * @return
	 */
	private String getClassName(Object qualifier) {
		// The qualifier must be a String; any other type throws ClassCastException.
		return (String) qualifier;
	}
}
