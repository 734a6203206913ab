/*
 * Supplies fixed URL settings and builds document links from them. getPrefix joins protocol, host
 * and port, and getURL adds the servlet path, command base, "View/" and the handle. getURLInfo
 * wraps that link in a three-element array. Every value comes from constant fields, so each call
 * gives the same text for the same handle.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSURLInfo;

import java.rmi.RemoteException;
import java.util.Map;

public class PlaceholderURLImpl implements DSURLInfo {

	/**
	 * getPrefix joins these as protocol, "://", host, ":" and port.
	 */
	private String http_protocol = "http";
	private String hostName = "localhost";
	private int http_port = 8080;
	private String servletPath = "/yo_mama";
	private String commandBase = "/";

	public void setPort(int newPort) throws RemoteException {
		
	}

	public void setProtocol(String newProtocol) throws RemoteException {
		
	}

	public void setServerName(String newName) throws RemoteException {
		
	}

	public void setServletPath(String newPath) throws RemoteException {
		
	}

	@Override
	public int getPort() throws RemoteException {
		return  this.http_port;
	}

	@Override
	public String getProtocol() throws RemoteException {
		return this.http_protocol;
	}

	@Override
	public String getServletPath() throws RemoteException {
		return this.servletPath;
	}

	@Override
	public String getServerName() throws RemoteException {
		return this.hostName;
	}

	@Override
	public String getURL(DSHandle handle) throws RemoteException, DSException {
		// The handle is joined by string concatenation, so its toString text becomes the last
		// segment; a null handle yields the text null.
		return getPrefix() + getServletPath() + getCommandBase() + "View/" + handle;
	}

	@Override
	public String[] getURLInfo(DSHandle handle) throws RemoteException, DSException {
		// Passes null for the command map, which the two-argument form never reads.
		return getURLInfo(handle, null);
	}

	@Override
	public String[] getURLInfo(DSHandle handle, Map commands)
			throws RemoteException, DSException {
		// Slot 1 holds the view URL from getURL; slot 0 is a fixed string and slot 2 is empty.
		String[] all = new String[3];
		all[0] = "http://t2.gstatic.com/images?q=tbn:ANd9GcQoQDF-OyRovLMq_uokkTbQr67C5VLjrNH8jI9YcqH2O3z5MZTvzQ";
		all[1] = getURL(handle);
		all[2] = "";
		return all;
	}

	@Override
	public String getPrefix() throws RemoteException, DSException {
		return this.http_protocol + "://" + this.hostName + ":" + this.http_port;
	}

	@Override
	public String getCommandBase() throws RemoteException, DSException {
		return this.commandBase;
	}

	@Override
	public String getHomePage() throws RemoteException, DSException {
		// Uses the getPrefix parts plus commandBase but leaves out the servlet path, unlike
		// getURL.
		return this.http_protocol + "://" + this.hostName + ":" + this.http_port + this.commandBase + "eat_my_shorts";
	}

	@Override
	public String getAddUserURL() throws RemoteException, DSException {
		return this.http_protocol + "://" + this.hostName + ":" + this.http_port + this.commandBase + "booyah";
	}

	@Override
	public boolean is_viewable(DSHandle handle) throws RemoteException, DSException {
		// Every handle is reported as not viewable.
		return false;
	}

	@Override
	public String getEncoding(int mailFlag) throws RemoteException {
		// Ignores mailFlag and always returns the same encoding.
		return "UTF-8";
	}

	@Override
	public String getDateFormatLocale(String locale) throws RemoteException {
		return "en_US";
	}

	@Override
	public void ping() throws RemoteException {
	}

}
