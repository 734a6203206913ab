/*
 * Guice assisted-inject factory that builds a DSTemplateRepresentation from a template URL and
 * data model.
 */
package com.cymelia.docushare.spyglass.ftl;

import java.net.URL;
import java.util.Map;

import org.restlet.resource.ResourceException;

public interface DSTemplateRepresentationFactory {
	public DSTemplateRepresentation create(URL url, Map<String, Object> dataModel) throws ResourceException;
}
