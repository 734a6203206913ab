package com.cymelia.docushare.common.concurrent;

/**
 * Lets holders such as caches ask an entry whether it has expired.
 */
public interface Expirable {

	/**
	 * Return true when the object is expired.
	 *
	 * @return true when the object is expired.
	 */
	public boolean isExpired();
}
