/*
 * Guice module for object resources: it registers seven resource classes and adds one XML-property
 * observer to each of two observer multibindings, the create set and the set-properties set. Guice
 * gathers each multibinding's members into one set, which is injected wherever that observer set
 * is required.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;

public class ShadowObjectModule extends AbstractShadowModule
	implements Module {

	@Override
	public void configure() {
		bindResource(ChangeClassTypeResource.class);
		bindResource(ExpungeObject.class);
		bindResource(ShadowObject.class);
		bindResource(ShadowObjects.class);
		bindResource(PropertiesResource.class);
		bindResource(PropertyRNCSchemaResource.class);
		bindResource(DependentPropertiesResource.class);

		Multibinder<BeforeCreateObserver> m = Multibinder.newSetBinder(binder(),BeforeCreateObserver.class);
		m.addBinding().to(CreateXmlPropertyObserver.class);
		Multibinder<BeforeSetPropertiesObserver> m1 = Multibinder.newSetBinder(binder(),BeforeSetPropertiesObserver.class);
		m1.addBinding().to(SetXmlPropertyObserver.class);
	}
}
