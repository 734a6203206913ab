package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Document;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;

/**
 * utility for converting the current {@link Stuple} to an XML document
 */
@PipelineScoped
public class StupleConvert {

	private final MutableProvider<Stuple> stupleProvider;
	private final RepresentationConvert representationConvert;

	@Inject
	public StupleConvert(MutableProvider<Stuple> stupleProvider, RepresentationConvert representationConvert) {
		this.stupleProvider = stupleProvider;
		this.representationConvert = representationConvert;
	}

	/**
	 * False when no tuple is set, it has no representation, or the representation is not
	 * compatible XML.
	 */
	public boolean hasDocument() {
		Stuple stuple = stupleProvider.get();
		if (stuple == null) {
			return false;
		}
		Representation representation = stuple.representation;
		return (representation != null && representationConvert.isCompatibleXML(representation));
	}

	/**
	 * retrieve XML Document from current tuple, cache Stuple with new representation XML document - return null if there is no representation or
	 * it is empty, throw if the representation is not XML
	 */
	public Document toDocument() {
		// Assumes a tuple is present; a null tuple fails here, unlike hasDocument.
		Stuple stuple = stupleProvider.get();
		Representation representation = stuple.representation;
		if (representation == null) {
			return null;
		}
		// Already parsed, so the document is returned without reparsing or replacing the tuple.
		if (representation instanceof BaseJDomRepresentation) {
			return ((BaseJDomRepresentation) representation).getDocument();
		}
		if (representationConvert.isCompatibleXML(representation)) {
			Document document = representationConvert.toDocument(representation);
			// The tuple is replaced with a parsed representation keeping status and cache fields,
			// so later calls take the cheap branch above.
			stupleProvider.set(new Stuple(new BaseJDomRepresentation(representation.getMediaType(), document), stuple.status, stuple.cacheControl, stuple.maxAge));
			return document;
		}
		// Checked after the XML test, so only an empty representation that is not compatible XML
		// yields null.
		if (representation instanceof EmptyRepresentation) {
			return null;
		} else {
			throw new IllegalArgumentException(String.format("Pipeline error: document is not available.  (Representation is type: %s", representation.getClass()));
		}
	}
}
