/*
 * Pipeline element that validates the current representation. It converts the representation to a
 * JDOM document and checks it against the RELAX NG compact schema named by the schema child's src
 * attribute. Every outcome is recorded in Statistics with the elapsed milliseconds. A failed check
 * throws InvalidEntityContentException carrying the validator's messages and the document's root
 * element.
 */
package com.cymelia.docushare.shadow.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.shadow.jdom.RNCSchemaValidator;
import com.cymelia.docushare.shadow.resource.InvalidEntityContentException;
import com.cymelia.docushare.shadow.restlet.Statistics;

import java.net.URI;
import java.net.URISyntaxException;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * Pipeline element which handles validation of representation.
 * 
 */
@PipelineScoped
public class Validate implements PipelineElement {

	private final RNCSchemaValidator rncValidator;
	private final Statistics statistics;
	private final StupleConvert stupleConvert;

	@Inject
	public Validate(RNCSchemaValidator rncValidator, Statistics statistics, 
		StupleConvert stupleConvert) {
		
		this.rncValidator = rncValidator;
		this.statistics = statistics;
		this.stupleConvert = stupleConvert;
	}

	@Override
	public void handle(Element validateElement, PipelineOps pipeline)
		throws ResourceException
	{
		// The start time is taken before the schema lookup, so the recorded duration covers URI
		// building, conversion and validation.
		long start = System.currentTimeMillis();
		// A validate element must have a schema child; without one, the attribute read below
		// throws NullPointerException.
		Element schema = validateElement.getChild(
				com.cymelia.docushare.pipeline.elements.PipelineConstants.SCHEMA);
		try {
			// Builds a "shadow" scheme URI from the src attribute, for example "shadow:/x.rnc"; a
			// relative or malformed src becomes a ResourceException.
			URI schemaURI =
				new URI("shadow",
							null, schema.getAttributeValue(
								com.cymelia.docushare.pipeline.elements.PipelineConstants.SRC), null);
			Document doc = stupleConvert.toDocument();
			// The failure is recorded in statistics before throwing, so failed validations are
			// counted alongside successes.
			if (!rncValidator.validate(doc, schemaURI)) {
				statistics.addValidation(schemaURI, false,
					rncValidator.getErrorMessages(), null,
					System.currentTimeMillis() - start);
				// A null document yields a null element in the exception instead of a
				// NullPointerException.
				throw new InvalidEntityContentException(
					rncValidator.getErrorMessages(),
					doc == null ? null : doc.getRootElement()
					);
			}
			statistics.addValidation(schemaURI, true,
					null, null,
					System.currentTimeMillis() - start);
		}
		catch (URISyntaxException e) {
			// Wrapping turns a bad src into a ResourceException, the type this handler declares.
			throw new ResourceException(e);
		}
	}
}
