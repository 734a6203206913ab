package com.cymelia.docushare.pipeline.restlet;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * This is a dirty little helper class to map an arbitrary representation into
 * an XML {@link Document} or {@link Element} so that the XML content can be
 * previously parsed to extract the web references easily.
 * 
 *
 */
public class RepresentationConvert {
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");

	@Inject
	RepresentationConvert() {
		
	}
	
	/**
	 * Get the document associated with the specified representation.
	 * 
	 * @param rep
	 * @return The parsed or backing document of the representation.
	 */
	public Document toDocument(Representation rep) {
		// If this check fails, the exception is thrown before any parsing or stream consumption
		// takes place.
		if (!isCompatibleXML(rep)) {
			throw(new IllegalArgumentException(String.format("Unable to convert %s to a Document", rep.getClass().getName())));
		}

		try {
			// JDOM-backed representations return their document directly, without parsing. The
			// returned document is the same instance, not a copy.
			if (rep instanceof BaseJDomRepresentation) {
				return(BaseJDomRepresentation.class.cast(rep).getDocument());
			} else if (rep instanceof BaseJDomRepresentationProducer) {
				BaseJDomRepresentation newrep = BaseJDomRepresentationProducer.class.cast(rep).getBaseJDomRepresentation();
				if (newrep == null) {
					throw(new IllegalArgumentException(String.format("Not xhtml media type: %s", rep.getMediaType())));
				} else {
					return(newrep.getDocument());
				}
			} else if (logger.isTraceEnabled()) {
				logger.trace(String.format("Converting %s-%s@%s to XML", rep, rep.getClass().getName(), rep.hashCode()));
			}
			
			// Parsing reads the representation's stream, so a stream-backed representation can be
			// converted only once.
			if (rep instanceof InputRepresentation) {
				return(JDOMUtil.jdomParse(InputRepresentation.class.cast(rep).getStream()));
			} else if (rep instanceof OutputRepresentation) {
				return(JDOMUtil.jdomParse(OutputRepresentation.class.cast(rep).getStream()));
			} else {
				// isCompatibleXML has already limited the remaining case to a
				// StringRepresentation, so this cast cannot fail.
				return(JDOMUtil.jdomParse(StringRepresentation.class.cast(rep).getText()));
			}
		} catch (JDOMException | IOException e) {
			// Parse and I/O failures are rethrown unchecked, with the original exception as the
			// cause.
			throw(new RuntimeException(e));
		}
	}
	

	/**
	 * Get the root element of the document associated with the specified
	 * representation.
	 * 
	 * @param rep
	 * @return The root element of the document.
	 */
	public Element toElement(Representation rep) {
		return(toDocument(rep).getRootElement());
	}
	
	/**
	 * @param rep
	 * @return True if the rep can be interpreted as parsable XML
	 */
	public boolean isCompatibleXML(Representation rep) {
		// A BaseJDomRepresentation is accepted whatever its media type. Other representation types
		// must also have an XML-compatible media type.
		return(
			(rep instanceof BaseJDomRepresentation)
			|| (
				(
					(rep instanceof InputRepresentation)
					|| (rep instanceof OutputRepresentation)
					|| (rep instanceof StringRepresentation)
				) && (
					isCompatibleXML(rep.getMediaType())
				)
			)
		);
	}
	
	/**
	 * @param mediaType
	 * @return True if the media type has an XML-compatible content type.
	 */
	public boolean isCompatibleXML(MediaType mediaType) {
		return(
			mediaType.isCompatible(MediaType.APPLICATION_ALL_XML)
			|| mediaType.isCompatible(MediaType.TEXT_XML)
			|| isCompatibleXHTML(mediaType)
		);
	}

	/**
	 * @param mediaType The MediaType to test
	 * @return True if the MediaType is xhtml-compatible.
	 */
	private boolean isCompatibleXHTML(MediaType mediaType) {
		return(
			"application".equals(mediaType.getMainType())
			&& mediaType.getSubType().startsWith("xhtml+")
		);
	}

}
