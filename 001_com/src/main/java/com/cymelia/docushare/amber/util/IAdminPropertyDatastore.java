package com.cymelia.docushare.amber.util;

import java.util.HashMap;

/**
 * Implementations build admin properties and store them on a datastore object whose concrete type
 * is left to them.
 */
public interface IAdminPropertyDatastore {
	/**
	 * Set dsobject admin property.
	 * @param mDatastore DSSession or DSCollection etc.
	 * @throws Exception
	 */
	public void storeAdminProperties (Object mDatastore) throws Exception;
	/**
	 * Create the admin properties.
	 * @param mDatastore DSSession or DScollection etc.
	 * @return properties hashmap
	 * @throws Exception
	 */
	public HashMap createAdminProperties (Object mDatastore) throws Exception;
}
