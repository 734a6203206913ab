/*
 * Holds one component ID together with its path string, both set in the constructor and returned
 * unchanged by the getters; null values are stored without checks.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMComponentPathPair;

public class DSRMComponentPathPairImpl implements DSRMComponentPathPair
	{
	private DSRMComponentID componentID;

	private String path;

	public DSRMComponentPathPairImpl(DSRMComponentID componentID, String path)
		{
		this.componentID = componentID;
		
		this.path = path;
		}

	public DSRMComponentID getComponentID()
		{
		return componentID;
		}

	public String getPath()
		{
		return path;
		}
	}
