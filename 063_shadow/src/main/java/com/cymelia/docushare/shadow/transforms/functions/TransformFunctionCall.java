/*
 * Base for the XSLT extension functions: it stores the function's qualified name, built from
 * prefix, namespace and local name. makeCallExpression hands back the object itself, so one
 * instance is both the definition Saxon registers and the call it runs. Any field a subclass holds
 * is therefore shared by every call of that function.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.StructuredQName;

/**
 * Provides a base class for transform functions.
 * 
 */
public abstract class TransformFunctionCall extends ExtensionFunctionCall
		implements ExtensionFunctionDefinition {
	private static final long serialVersionUID = -1;

	private final StructuredQName qname;

	@Override
	public StructuredQName getFunctionQName() {
		return qname;
	}

	protected TransformFunctionCall(String prefix, String namespace,
			String localName) {
		this.qname = new StructuredQName(prefix, namespace, localName);
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return this;
	}
}
