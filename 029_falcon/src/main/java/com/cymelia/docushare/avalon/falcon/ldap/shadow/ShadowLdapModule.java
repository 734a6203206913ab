/*
 * Registers the LDAP shadow route classes and their helpers with this module's binder so each can
 * be created by injection. Route classes go through bindResource. ShadowLdapUtil and
 * PasswordVerifier get plain bindings, and ShadowLdapUtil is injected into the resources above.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowLdapModule extends AbstractShadowModule implements Module
{

	@Override
	public void configure()
	{
		bindResource(ShadowLdapBrowseServer.class);
		bindResource(ShadowLdapConnTest.class);
		bindResource(ShadowLdapConnTestwithCustAcc.class);
		bindResource(ShadowLdapAddServer.class);
		bindResource(ShadowLdapSyncServer.class);
		bindResource(ShadowLdapIsSyncing.class);
		bindResource(ShadowLdapServerConfig.class);
		bindResource(ShadowLdapGetDeletableServers.class);
		bindResource(ShadowLdapDeleteServer.class);
		bindResource(ShadowLdapAddSingleUser.class);
		bindResource(ShadowLdapStopSyncing.class);
		bind(ShadowLdapUtil.class);
		bind(PasswordVerifier.class);
		bindResource(ShadowLdapCreateLdapUser.class);
		bindResource(ShadowLdapEditLdapUser.class);
		bindResource(ShadowLdapDeleteLdapUser.class);
		// VerifyPassword is registered through ExtensionFunctionBinder.def, using a binder that
		// wraps this module's own binder.
		ExtensionFunctionBinder f = new ExtensionFunctionBinder(binder());
		f.def(VerifyPassword.class);
	}

}
