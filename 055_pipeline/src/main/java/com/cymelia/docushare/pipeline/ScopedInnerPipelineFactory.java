/*
 * Creates inner pipelines through the injected ScopedInnerPipelineImplFactory, passing the
 * element, directory and name straight through. The two-argument form passes a null name. Because
 * the factory is a singleton holding only the generated factory, concurrent callers share it
 * without shared state of their own.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URL;

import org.jdom.Element;

/**
 * Factory for creating inner pipelines that create a new variable
 * scope.
 */
@Singleton
public class ScopedInnerPipelineFactory {
	private final ScopedInnerPipelineImplFactory innerPipelineImplFactory;

	@Inject
	ScopedInnerPipelineFactory(ScopedInnerPipelineImplFactory innerPipelineImplFactory) {
		this.innerPipelineImplFactory = innerPipelineImplFactory;

	}

	public Pipeline create(Element pipelineElement, URL pipelineDir, String name) {
		return innerPipelineImplFactory.create(pipelineElement, pipelineDir, name);
	}

	public Pipeline create(Element pipelineElement, URL pipelineDir) {
		return innerPipelineImplFactory.create(pipelineElement, pipelineDir, null);
	}

}
