package com.cymelia.docushare.pipeline.functions.saxon;

import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.StructuredQName;

/**
 * Base class for any Saxon ExtensionFunction.  In almost all cases, the
 * subclass should be final to ensure thread safety (only in EXTREME
 * circumstances should the call method be synchronized(this) or have some such
 * locking mechanism).
 */
public abstract class PipelineFunctionCall extends ExtensionFunctionCall
	implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1L;
	
	private final StructuredQName qname;

	@Override
	public StructuredQName getFunctionQName() {
		return qname;
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		// The same object serves as both the definition and the call, so any per-call state kept
		// in a field would be shared by every call of the function.
		return this;
	}

	/**
	 * @param localName The local name of the function within the pipeline
	 *   extension namespace.
	 */
	protected PipelineFunctionCall(String localName) {
		super();
		// Every pipeline function lives in one fixed namespace under the prefix "p"; only the
		// local name differs between subclasses.
		this.qname = new StructuredQName("p",
				"http://www.cymelia.com/2011/docushare/extensions/pipeline", localName);
	}

}
