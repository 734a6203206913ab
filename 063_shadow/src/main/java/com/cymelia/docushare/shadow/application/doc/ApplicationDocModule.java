/*
 * Guice bindings for the documentation subsystem: maps the documentation map and RNC generator
 * interfaces to their implementations and registers the rnc and rncx schema resources.
 */
package com.cymelia.docushare.shadow.application.doc;

import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ApplicationDocModule extends AbstractShadowModule {
	
	@Override
	public void configure() {
		bind(ResourceDocumentationMap.class).to(ResourceDocumentationMapImpl.class);
		bind(ResourceRNCGenerator.class).to(ResourceRNCGeneratorImpl.class);

		bindResource (ShadowResourceRNCSchemaResource.class);
		bindResource (ShadowResourceRNCXSchemaResource.class);
	}

}
