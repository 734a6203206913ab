/*
 * Guice provider that returns a new, empty LDAPObjectBean on every get call.
 */
package com.cymelia.falcon.directory.bean;

import com.google.inject.Provider;

public class LDAPObjectBeanProvider implements Provider<LDAPObjectBean> { 
	
	@Override
	public LDAPObjectBean get() 
	{
		return new LDAPObjectBean();
	}
}
