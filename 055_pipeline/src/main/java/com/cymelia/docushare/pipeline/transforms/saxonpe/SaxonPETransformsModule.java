/*
 * Guice wiring for the Saxon PE transforms. It maps file extensions and media-type strings to
 * transform providers in an SPI map binder. It also provides one ProfessionalConfiguration,
 * activated through ActivateSaxon and given the injected extension functions, one Processor built
 * on it, and one DocumentBuilder per transform scope.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import com.saxonica.config.ProfessionalConfiguration;
import com.cymelia.docushare.pipeline.Module;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionWrapper;
import com.cymelia.docushare.pipeline.transforms.SPI;
import com.cymelia.docushare.pipeline.transforms.TransformConstants;
import com.cymelia.docushare.pipeline.transforms.TransformScoped;

import java.util.Map;

import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;

public class SaxonPETransformsModule extends AbstractModule implements Module {
	@Override
	public void configure() {
		// Transform Providers
		final MapBinder<String, SPI> spiBinder = MapBinder.newMapBinder(
				binder(), String.class, SPI.class);
		// Four extensions and the XQuery media type all map to the same XQuery provider.
		spiBinder.addBinding("xquery").to(SaxonPEXQuerySPI.class);
		spiBinder.addBinding("xql").to(SaxonPEXQuerySPI.class);
		spiBinder.addBinding("xqy").to(SaxonPEXQuerySPI.class);
		spiBinder.addBinding("xq").to(SaxonPEXQuerySPI.class);
		spiBinder.addBinding(TransformConstants.APPLICATION_XQUERY_XML.toString()).to(
				SaxonPEXQuerySPI.class);
		spiBinder.addBinding("xsl").to(XSLTSPI.class);
		spiBinder.addBinding("xslt").to(XSLTSPI.class);
		spiBinder.addBinding(TransformConstants.APPLICATION_XSLT_XML.toString())
				.to(XSLTSPI.class);
		// Plain .xml transforms use L34TSPI, so their URIs are built under the shadow L34T path.
		spiBinder.addBinding("xml").to(L34TSPI.class);
		spiBinder.addBinding(TransformConstants.APPLICATION_XSLT_L34T_XML.toString()).to(L34TSPI.class); // maps to SaxonPEXSLTSPI
	}

	@Provides
	@Singleton
	ProfessionalConfiguration getProfessionalConfiguration(
			final Provider<Map<String, Provider<ExtensionFunctionDefinition>>> extensionFunctionDefinitionsProvider) {
		ProfessionalConfiguration professionalConfiguration = new ProfessionalConfiguration();
		ActivateSaxon.activate(professionalConfiguration);

		// Because the configuration is a singleton, each definition provider is called once here
		// and its result is wrapped and registered for the whole injector.
		Map<String, Provider<ExtensionFunctionDefinition>> extensionFunctionDefinitions = extensionFunctionDefinitionsProvider
				.get();
		for (Map.Entry<String, Provider<ExtensionFunctionDefinition>> entry : extensionFunctionDefinitions
				.entrySet()) {
			professionalConfiguration
					.registerExtensionFunction(new ExtensionFunctionWrapper(entry
							.getValue().get()));
		}
		return professionalConfiguration;
	}

	@Provides
	@Singleton
	Processor getProcessor(
			final ProfessionalConfiguration professionalConfiguration) {
		// Every compiler made from this processor shares the configuration and therefore its
		// registered extension functions.
		return new Processor(professionalConfiguration);
	}

	@Provides
	@TransformScoped
	DocumentBuilder getDocumentBuilder(final Processor processor) {
		// A fresh builder is made for each transform scope, not shared across transforms.
		return processor.newDocumentBuilder();
	}

}
