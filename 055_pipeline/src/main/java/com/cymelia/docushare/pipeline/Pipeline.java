/*
 * Entry point for running a pipeline: set variables and an error handler, then call process with a
 * representation or a document, where the document form converts the final result back to a
 * document.
 */
package com.cymelia.docushare.pipeline;

import com.cymelia.docushare.pipeline.restlet.Stuple;

import org.jdom.Document;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Interface for executing pipelines, either with process(Representation)
 * or process(Document).
 */
public interface Pipeline {
	public void addVariable(String name, String value);
	public Variables getVariables();
	public Stuple process(Representation instance) throws ResourceException;
	public Document process(Document instance) throws ResourceException;
	public void setErrorHandler(ErrorHandler errorHandler);
}
