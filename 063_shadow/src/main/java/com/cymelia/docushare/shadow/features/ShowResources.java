/*
 * Pairs two property-key constants with getters that return the show-resources setting and the
 * resources level as strings.
 */
package com.cymelia.docushare.shadow.features;

/**
 * Indicates whether Shadow should retrieve resource files.
 *
 */
public interface ShowResources {
	public static final String SHOW_RESOURCES = "com.cymelia.docushare.shadow.showResources";
	public static final String RESOURCES_LEVEL = "com.cymelia.docushare.shadow.resourcesLevel";

	public String getShowResources();

	public String getResourcesLevel();
}
