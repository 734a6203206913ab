/*
 * Registers this package's pieces with the injection setup: the two REST resources, the
 * event-group configuration manager and the two XPath extension functions.
 */
package com.cymelia.docushare.avalon.falcon.events.shadow;

import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class ShadowEventsModule extends AbstractShadowModule implements
		Module {

	@Override
	public void configure() {
		bindResource(EventsResource.class);
		bindResource(GroupsResource.class);
		// Both helper binders wrap this module's own binder, so their def calls add to this
		// module's bindings.
		ConfigManagerBinder m = new ConfigManagerBinder(binder());
		m.def(EventsGroupManagerImpl.class);
		ExtensionFunctionBinder f = new ExtensionFunctionBinder(binder());
		f.def(HaveTrashEvents.class);
		f.def(CanExpungeAll.class);
	}

}
