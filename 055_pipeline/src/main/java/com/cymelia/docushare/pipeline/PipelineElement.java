/*
 * One step handler, given its XML element and the running pipeline's operations.
 */
package com.cymelia.docushare.pipeline;

import org.jdom.Element;
import org.restlet.resource.ResourceException;

public interface PipelineElement {
	void handle(Element element, PipelineOps pipeline) throws ResourceException;
}
