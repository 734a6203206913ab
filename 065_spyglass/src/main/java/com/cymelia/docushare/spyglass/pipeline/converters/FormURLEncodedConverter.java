/*
 * Turns application/x-www-form-urlencoded bodies into XML. The body is read as a Form,
 * FormSimpleXML parses it into a JDOM document, and the factory wraps that document.
 */
package com.cymelia.docushare.spyglass.pipeline.converters;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.Converter;
import com.cymelia.docushare.pipeline.FormSimpleXML;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class FormURLEncodedConverter implements Converter {

	private final FormSimpleXML formSimpleXML;
	private final JDomRepresentationFactory jdomRepresentationFactory;
	
	@Inject
	public FormURLEncodedConverter(
			FormSimpleXML formSimpleXML,	JDomRepresentationFactory jdomRepresentationFactory) 
	{
		this.formSimpleXML = formSimpleXML;
		this.jdomRepresentationFactory = jdomRepresentationFactory;
	}

	@Override
	public boolean canConvert(MediaType in, MediaType out) {
		// Only form input to application/xml output is offered, with parameters ignored.
		return (in.equals(MediaType.APPLICATION_WWW_FORM, true) &&
			out.equals(MediaType.APPLICATION_XML, true));
	}

	@Override
	public Representation handle(Representation rep, MediaType mediaType) {
		// A text/xml target is also accepted, but the output is always labelled application/xml.
		// Any other type throws WebSystemException.
		if (MediaType.APPLICATION_XML.equals(mediaType, true) 
				|| MediaType.TEXT_XML.equals(mediaType, true))
		{
			return jdomRepresentationFactory.create(
				MediaType.APPLICATION_XML, formSimpleXML.parse(new Form(rep)));
		} 
		throw new WebSystemException("Unsupported conversion to "+mediaType.getName());
	}

        @Override
        public CacheStatus getCacheStatus() {
                // No cache status is reported for this converter.
                return null;
        }
}
