/*
 * Holds one component ID with its path; both are set only in the constructor and returned as given
 * by the two getters, with no null check, so either may be null.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMComponentPathPair;

/**
 * ComponentID, Path pair
 */
public class DSRMComponentPathPairImpl implements DSRMComponentPathPair
{
	private DSRMComponentID componentID;
	private String path;

	public DSRMComponentPathPairImpl(DSRMComponentID componentID, String path)
	{
		this.componentID = componentID;
		this.path = path;
	}

	/**
	 * @see com.cymelia.docushare.rm.DSRMComponentPathPair#getComponentID()
	 */
	@Override
	public DSRMComponentID getComponentID() {
		return componentID;
	}

	/**
	 * @see com.cymelia.docushare.rm.DSRMComponentPathPair#getPath()
	 */
	@Override
	public String getPath() {
		return path;
	}

}
