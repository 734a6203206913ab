package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSHandle;

/**
 * DSUserIdentityItem provides accessors to read the identity attributes of a user.
 *
 * @see DSMSession#getMappableUsers
 */
public interface DSUserIdentityItem {
	/**
	 * Get the user handle.
	 **/
	public DSHandle getHandle();

	/**
	 * Get the username.
	 **/
	public String getUsername();

	/**
	 * Get the name of the user's domain.
	 **/
	public String getDomain();

	/**
	 * Get the user's email.
	 **/
	public String getEmail();

	/**
	 * Get the user's first name.
	 **/
	public String getFirstName();

	/**
	 * Get the user's last name.
	 **/
	public String getLastName();

	/**
	 * Get the userLevel.
	 **/
	public String getUserLevel();
}
