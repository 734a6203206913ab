/*
 * Adds PDFConversion to the Guice set of Conversion implementations that ConversionService
 * receives. It also binds the Convert resource.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * Conversion shadow service module.
 */
public class ConversionModule extends AbstractShadowModule implements Module
{

	public void configure()
	{
		Multibinder<Conversion> multibinder = Multibinder.newSetBinder(binder(), Conversion.class );
		multibinder.addBinding().to(PDFConversion.class);

		// Generates the ConversionServiceFactory implementation, which passes Properties into
		// ConversionService's assisted parameter.
		install(new FactoryModuleBuilder().build(ConversionServiceFactory.class));

		bindResource(Convert.class);
	}

}
