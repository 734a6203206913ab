/*
 * Contract for a redirect target: handle receives the selected string value and issues the
 * redirect on the response.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.cymelia.docushare.pipeline.PipelineOps;

import org.restlet.resource.ResourceException;

public interface Redirecting {

   void handle(String value, PipelineOps pipeline) throws ResourceException;
}
