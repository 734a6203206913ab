/*
 * Contract for filters that transform asset content, either as a raw input stream or as a Restlet
 * representation.
 */
package com.cymelia.docushare.shadow.application.asset;

import java.io.IOException;
import java.io.InputStream;

import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public interface RepresentationStreamFilter {

	InputStream processInputStream(InputStream inputStream)
			throws ResourceException, IOException;
	Representation processInputStream(Representation representation)
			throws ResourceException, IOException;

}
