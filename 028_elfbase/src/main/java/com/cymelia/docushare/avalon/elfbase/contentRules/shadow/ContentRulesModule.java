/*
 * Guice module for the content-rule engine. Each FactoryModuleBuilder install generates an
 * implementation of a factory interface. The arguments given to create fill the constructor
 * parameters marked @Assisted, and the injector supplies the rest. This is how a ContentRuleTask
 * receives its token, event and chunk size together with its injected worker factories.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.shadow.events.EventExecutionToken;

/**
 * Registers the content-rule REST resources and the system-action config manager with the shadow
 * application, the factories of the content rule engine's workers, and the token that events
 * raised by a user carry for the content rules.
 */
public class ContentRulesModule extends AbstractShadowModule implements Module {
	
	@Override
	public void configure() {
		bindResource(EventActionsResource.class);
		bindResource(ActionsResource.class);
		bindResource(FailureActionsResource.class);
		bindResource(SystemActionsResource.class);
		bindResource(ManualTriggerResource.class);
		ConfigManagerBinder m = new ConfigManagerBinder(binder());
		m.def(SystemActionManagerImpl.class);

		// Each factory interface needs its own install; a factory whose interface is not installed
		// here cannot be injected.
		install(new FactoryModuleBuilder().build(ContentRuleProcessorFactory.class));
		install(new FactoryModuleBuilder().build(ContentRuleTaskFactory.class));
		install(new FactoryModuleBuilder().build(ContentRuleActionsFactory.class));
		install(new FactoryModuleBuilder().build(ContentRuleCommandFactory.class));
		install(new FactoryModuleBuilder().build(CommitEventsFactory.class));
		install(new FactoryModuleBuilder().build(RunEventActionFactory.class));
		install(new FactoryModuleBuilder().build(RunErrorActionFactory.class));
		install(new FactoryModuleBuilder().build(RunWalkerFactory.class));
		install(new FactoryModuleBuilder().build(RunBackgroundJobFactory.class));
		install(new FactoryModuleBuilder().build(DisasterLoggingFactory.class));
		install(new FactoryModuleBuilder().build(OAuthShadowAccessFactory.class));
		// A Multibinder adds ContentRuleEventToken to the set of EventExecutionToken bindings, so
		// other modules can add to that set without conflict.
		Multibinder.newSetBinder(binder(), EventExecutionToken.class).addBinding().to(ContentRuleEventToken.class);
	}
}
