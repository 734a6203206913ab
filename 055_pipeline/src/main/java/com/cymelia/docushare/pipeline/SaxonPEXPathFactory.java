package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XPathCompiler;

/** Provides new XPath compilers from the injected Saxon processor.
 */
public class SaxonPEXPathFactory {
	private final Processor processor;

	@Inject
	protected SaxonPEXPathFactory(Processor processor) {
		this.processor = processor;
	}
	
	/**
	 * Each call returns a new compiler.
	 */
	public XPathCompiler newXPathCompiler() {
		return processor.newXPathCompiler();
	}
}
