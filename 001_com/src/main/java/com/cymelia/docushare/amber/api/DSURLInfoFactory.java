package com.cymelia.docushare.amber.api;

import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Provides the shared DSURLInfo connection.
 */
public class DSURLInfoFactory {
	
	private static DSURLInfo urlInfo = null;
	
	/**
	 * Method getURLInfo.
	 * @return DSURLInfo
	 * @throws Exception
	 */
	public static DSURLInfo getURLInfo() throws Exception {
		// Connected once and cached. On failure nothing is cached, so the next call tries again.
		if(urlInfo!=null)
			return urlInfo;
			
		urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
		return urlInfo;
	}
}
