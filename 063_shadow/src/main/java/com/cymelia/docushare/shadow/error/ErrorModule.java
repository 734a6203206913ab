/*
 * Guice bindings for the error package: Messages as a singleton and ExceptionUtility unscoped.
 */
package com.cymelia.docushare.shadow.error;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.cymelia.docushare.shadow.Module;

public class ErrorModule extends AbstractModule implements Module
{
	@Override
	public void configure()
	{
		// One instance keeps the static Messages field stable.
		bind(Messages.class).in(Scopes.SINGLETON);
		bind(ExceptionUtility.class);
	}
}
