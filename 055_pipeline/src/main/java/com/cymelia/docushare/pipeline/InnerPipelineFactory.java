package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URL;

import org.jdom.Element;

/**
 * Factory for creating inner pipelines that share the same
 * variable scope as their enclosing pipeline.  The media type of
 * an inner pipeline's data is not checked.
 */
@Singleton
public class InnerPipelineFactory {
	/**
	 * Inner pipelines created here have no media type check and bind the variables given at
	 * construction.
	 */
	private final InnerPipelineImplFactory innerPipelineImplFactory;

	@Inject
	InnerPipelineFactory(InnerPipelineImplFactory innerPipelineImplFactory) {
		this.innerPipelineImplFactory = innerPipelineImplFactory;

	}
	
	public Pipeline create(Element pipelineElement, URL pipelineDir) {
		// Creates an unnamed inner pipeline, which reports the enclosing pipeline's name.
		return innerPipelineImplFactory.create(pipelineElement, pipelineDir, null);
	}
	
	public Pipeline create(Element pipelineElement, URL pipelineDir, String name) {
		return innerPipelineImplFactory.create(pipelineElement, pipelineDir, name);
	}

}
