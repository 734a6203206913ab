/*
 * Holds one user identity as values passed to the constructor, which the getters return unchanged;
 * DSUserIdentityIteratorImpl builds these from result items.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.federated.DSUserIdentityItem;

public class DSUserIdentityItemImpl implements DSUserIdentityItem {

	/**
	 * Fields are package-private, so code in this package can replace them after construction; no
	 * argument is checked, so any field may be null.
	 */
	DSHandle handle;
	String username;
	String domain;
	String email;
	String firstName;
	String lastName;
	String userLevel;

	public DSUserIdentityItemImpl(DSHandle handle, String username,
			String domain, String email, String firstName, String lastName,
			String userLevel) {
		this.handle = handle;
		this.username = username;
		this.domain = domain;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.userLevel = userLevel;
	}

	public DSHandle getHandle() {
		return handle;
	}

	public String getUsername() {
		return username;
	}

	public String getDomain() {
		return domain;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUserLevel() {
		return userLevel;
	}

}
