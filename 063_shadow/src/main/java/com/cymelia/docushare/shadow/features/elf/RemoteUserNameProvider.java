/*
 * Holds one username for each shadow session. Whatever set last stored is returned by get, or null
 * before the first set.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.guice.MutableProvider;

/*

Keeps track of the current session's username.

*/

@ShadowSessionScoped
public class RemoteUserNameProvider implements MutableProvider<String> {

	private String username;
	
	@Inject
	RemoteUserNameProvider() {}
	
	@Override
	public void set(String username) {
		this.username = username;
	}

	@Override
	public String get() {
		return username;
	}

}
