package com.cymelia.docushare.federated;

/**
 * A DSUserIdentityIterator is used to traverse users on a server in the federation.
 *
 * @see DSMSession#getMappableUsers
 */
public interface DSUserIdentityIterator
{

	/**
	 * Returns <code>true</code> if there is at least one unprocessed {@link DSUserIdentityItem}.
	 **/
	public boolean hasNext();

	/**
	 * Returns the next {@link DSUserIdentityItem} instance.
	 **/
	public DSUserIdentityItem nextItem();
}
