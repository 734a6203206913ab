package com.cymelia.docushare.pipeline.restlet;

/**
 * In cases where it makes sense and is more direct to return a 
 * {@link BaseJDomRepresentation} instead of a detailed
 * {@link org.restlet.representation.Representation} interpretation, but it is
 * still necessary to return a {@link org.restlet.representation.Representation},
 * this "producer" interface provide a mechanism for the (converting) caller to
 * fetch the backing {@link BaseJDomRepresentation}.
 * 
 * @see com.cymelia.docushare.pipeline.restlet.RepresentationConvert
 */
public interface BaseJDomRepresentationProducer {

	/**
	 * This may return null when the producer has no XML backing, and RepresentationConvert treats
	 * null as an error.
	 */
	BaseJDomRepresentation getBaseJDomRepresentation();
}
