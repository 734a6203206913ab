/*
 * Exposes two settings read from system properties. They fall back to fixed defaults when unset.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.ShowResources;

public class ShowResourcesImpl implements ShowResources {

	/**
	 * Read once when the class loads; changing the property afterwards has no effect on this
	 * value.
	 */
	private static final String showResources = 
			System.getProperty("com.cymelia.docushare.shadow.showResources", "falcon");
	/**
	 * Also read once at class load; defaults to "public" when the property is unset.
	 */
	private static final String resourcesLevel = 
			System.getProperty("com.cymelia.docushare.shadow.resourcesLevel", "public");

	@Inject
	ShowResourcesImpl() {}

	@Override
	public String getShowResources() {
		return showResources;
	}

	@Override
	public String getResourcesLevel() {
		return resourcesLevel;
	}
}
