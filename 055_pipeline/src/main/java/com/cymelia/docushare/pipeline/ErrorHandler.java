/*
 * Receives pipeline failures together with the pipelineError trace element built by the pipeline.
 */
package com.cymelia.docushare.pipeline;

import org.jdom.Element;
import org.restlet.resource.ResourceException;

public interface ErrorHandler {
	public void exception(ResourceException e, Element trace);
	public void warning(ResourceException e, Element trace);
}
