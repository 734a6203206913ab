/*
 * Guice wiring for pipelines: it generates the three assisted pipeline factories and ties the
 * PipelineScoped annotation to PipelineScope.REQUEST. It also binds the mutable Stuple provider,
 * and binds the CacheStatus named PipelineScoped to one PipelineCacheStatus per pipeline scope.
 * Each pipeline scope also gets a fresh rootless document named pipelineStateDoc.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.guice.MutableProviders;

import org.jdom.Document;

public class PipelineModule extends AbstractModule implements Module {
    
        @Override
        public void configure() {
	    install(new FactoryModuleBuilder()
		    .build(PipelineImplFactory.class));
	    install(new FactoryModuleBuilder()
		    .build(InnerPipelineImplFactory.class));
	    install(new FactoryModuleBuilder()
		    .build(ScopedInnerPipelineImplFactory.class));
	    
	    bindScope(PipelineScoped.class, PipelineScope.REQUEST);
	    bind(MutableProviders.of(Stuple.class)).to(StupleProvider.class);
	    bind(CacheStatus.class).annotatedWith(Names.named("PipelineScoped")).to(PipelineCacheStatus.class).in(PipelineScoped.class);
	}
	
	@Provides @PipelineScoped @Named("pipelineStateDoc")
	public Document providePipelineStateDoc() {
		// Starts without a root; process adds a clone of the passed state's root when one is
		// given.
		return new Document();		
	}
}
