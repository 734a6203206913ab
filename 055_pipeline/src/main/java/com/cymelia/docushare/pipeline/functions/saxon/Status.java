package com.cymelia.docushare.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.saxonica.config.ProfessionalConfiguration;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.util.guice.MutableProvider;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.ValueRepresentation;
import net.sf.saxon.option.jdom.DocumentWrapper;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.Value;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This is an extension function that can be called from XSL to get the status
 * from the last REST call.  The result is a document with a status root
 * element holding the code (e.g. 200), the description (standard web based
 * description, e.g. "Server has generated a response for this request") and
 * the name (the reason phrase of the http status code, e.g. "OK").
 * 
 * The function takes no arguments.
 */
public class Status extends PipelineFunctionCall implements
		ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1L;
	
	private static final String STATUS = "status";
	private static final String CODE = "code";
	private static final String DESCRIPTION = "description";
	private static final String NAME = "name";
	
	
	private final Provider<MutableProvider<Stuple>> stupleProvider;
	private final Provider<ProfessionalConfiguration> professionalConfigurationProvider;

	@Override
	public int getMinimumNumberOfArguments() {
		return 0;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 0;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		// An empty argument-type array matches the minimum and maximum arity of zero.
		return(new SequenceType[] { });
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return(SequenceType.OPTIONAL_DOCUMENT_NODE);
	}

	@Inject
	Status(Provider<MutableProvider<Stuple>> stupleProvider, Provider<ProfessionalConfiguration> professionalConfigurationProvider) {
		super(STATUS);
		this.professionalConfigurationProvider = professionalConfigurationProvider;
		this.stupleProvider = stupleProvider;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
		// The JDOM document is wrapped for Saxon using the configuration from the provider. The
		// base URI is null because the document is built in memory.
		ValueRepresentation<? extends Item> v = new DocumentWrapper(call(), null, professionalConfigurationProvider.get());
		return(Value.asIterator(v));
	}
	
	private Document call() {
		// This reads the Stuple held by the mutable provider at call time, that is, the status of
		// the most recent REST call. If no Stuple or status has been set, this line throws.
		org.restlet.data.Status s = stupleProvider.get().get().status;
		// The code is written as decimal text, so a 200 status gives the element <code>200</code>.
		return(new Document(new Element(STATUS)
			.addContent(new Element(CODE).addContent(String.valueOf(s.getCode())))
			.addContent(new Element(DESCRIPTION).addContent(s.getDescription()))
			.addContent(new Element(NAME).addContent(s.getReasonPhrase()))));
	}

}
