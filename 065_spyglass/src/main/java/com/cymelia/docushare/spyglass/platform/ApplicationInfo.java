package com.cymelia.docushare.spyglass.platform;

/**
 * Maps between applications and their base URLs.
 */
public interface ApplicationInfo {
	/** get the application's base URL */
	String getURLBase();

	/**
	 * For the given URLBase, find the application name that matches this URLBase
	 */
	String getNameFromURLBase(String basePath);
}
