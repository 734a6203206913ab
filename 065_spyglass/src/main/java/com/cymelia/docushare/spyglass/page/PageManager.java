package com.cymelia.docushare.spyglass.page;

import com.cymelia.docushare.shadow.pathway.PathwayManager;

/**
 * A pathway manager for a Spyglass page.
 */
public interface PageManager extends PathwayManager {
	
	/**
	 * Get the application name of the page, if any
	 * @return The application name, otherwise null
	 */
	String getApplicationName();

}
