/*
 * Holds a client event listener proxy together with when it was first recorded and a count
 * starting at one; two records are equal when their proxies are equal.
 */
package com.cymelia.docushare.notification.impl;

import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;

class BadProxyInfo {
	public DSClientEventListenerProxy proxy = null;
	/**
	 * Epoch milliseconds, taken when the record is constructed.
	 */
	public long firstOccurance = System.currentTimeMillis();
	public int numberOfOccurances = 1;
	
	public BadProxyInfo(DSClientEventListenerProxy proxy) {
		this.proxy = proxy;
	}
	@Override
	public boolean equals(Object obj) {
	   if (!(obj instanceof BadProxyInfo)) 
	     return false;
	   if (!proxy.equals(((BadProxyInfo)obj).proxy))
	     return false;
	   return true;
	}
}
