/*
 * Implemented by objects that can supply the DSSession they work in.
 */
package com.cymelia.docushare.opencmis.fileshare;

public interface DSSessionObject
{
	public DSSession getSession() throws DSException;
}
