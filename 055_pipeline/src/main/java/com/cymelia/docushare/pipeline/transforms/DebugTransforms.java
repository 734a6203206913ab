package com.cymelia.docushare.pipeline.transforms;

/**
 * This interface allows turning on and off selected features of the transforms package for debugging
 * and troubleshooting.  This should never be used for non debugging purpose.
 * 
 */
public interface DebugTransforms {
	/**
	 * Turn on or off caching
	 * @param caching
	 */
	public void setCacheEnabled(boolean caching);
	/**
	 * Returns the current caching flag, which is true until someone turns it off.
	 */
	public boolean getCacheEnabled();
}
