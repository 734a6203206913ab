package com.cymelia.docushare.pipeline;

import java.net.URL;

import org.jdom.Element;

/**
 * factory for pipeline scoped components for an inner pipeline
 */
public interface ScopedInnerPipelineImplFactory {
	/**
	 * create a pipeline
	 */
	ScopedInnerPipelineImpl create(Element pipelineElement, URL pipelineDir, String name);
}
