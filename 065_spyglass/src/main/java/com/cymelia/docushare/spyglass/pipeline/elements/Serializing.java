/*
 * Contract for serializers: handle takes a representation and returns the one that replaces it in
 * the stuple.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public interface Serializing {

   Representation handle(Representation rep) throws ResourceException;
}
