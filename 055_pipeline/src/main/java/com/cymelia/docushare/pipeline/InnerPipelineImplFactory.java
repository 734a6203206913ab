/*
 * Assisted-inject factory built in PipelineModule; the name may be null.
 */
package com.cymelia.docushare.pipeline;

import java.net.URL;

import org.jdom.Element;

public interface InnerPipelineImplFactory {
	InnerPipelineImpl create(Element pipelineElement, URL pipelineDir, String name);
}
