/*
 * Registers the XSLTForms wiring with the injector: it binds the controller interface to its
 * implementation, registers the serialize resource, and generates an assisted factory for
 * XFormsHTMLRepresentation.
 */
package com.cymelia.docushare.spyglass.xsltforms;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.spyglass.Module;

public class XSLTFormsModule extends AbstractShadowModule implements Module {
	
	/* (non-Javadoc)
	 * @see com.google.inject.AbstractModule#configure()
	 */
	@Override
	public void configure() {
		// Guice will manage the creation of instances of XSLTFormsController
		bind(XSLTFormsController.class)
			.to(XSLTFormsControllerImpl.class);
		bindResource(XSLTFormsTransformResource.class);
		install(new FactoryModuleBuilder().
					build(XFormsHTMLRepresentationFactory.class));
	}
}
