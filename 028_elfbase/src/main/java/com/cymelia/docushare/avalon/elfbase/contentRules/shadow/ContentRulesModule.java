package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

/**
 * Registers the content-rule REST resources and the system-action config manager with the shadow
 * application.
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
	}
}
