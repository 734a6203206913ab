package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.guice.MutableProvider;

/*

Set and retrieve the SessionToken that will be used by the rest of the system.

*/

@ShadowSessionScoped
public class SessionTokenProvider implements MutableProvider<String> {

	/**
	 * Null until set is called; the provider does not create a token itself.
	 */
	private String sessionToken;
	
	@Inject
	SessionTokenProvider() {}
	
	@Override
	public void set(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	@Override
	public String get() {
		return sessionToken;
	}

}
