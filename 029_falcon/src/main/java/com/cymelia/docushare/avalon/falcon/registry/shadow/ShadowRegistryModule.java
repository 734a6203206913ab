/*
 * Guice module that binds the group membership REST resource and adds CheckAllUsersRemoval to the
 * multibound set of before-set-properties observers, alongside any other modules' bindings of that
 * set.
 */
package com.cymelia.docushare.avalon.falcon.registry.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;

/**
 * Falcon registry specific shadow module
 */
public class ShadowRegistryModule extends AbstractShadowModule implements Module {

	@SuppressWarnings("javadoc")
	public void configure() {
		bindResource(GroupMembership.class);

		// Observers
		Multibinder<BeforeSetPropertiesObserver> m = Multibinder.newSetBinder(binder(), BeforeSetPropertiesObserver.class);
		m.addBinding().to(CheckAllUsersRemoval.class);
	}
}
