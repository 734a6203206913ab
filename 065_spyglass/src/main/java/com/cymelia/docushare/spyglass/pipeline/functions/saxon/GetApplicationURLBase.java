/*
 * Defines a zero-argument XPath extension function for pipeline transforms that yields the
 * application URL base as one string. The definition methods fix its arity at exactly zero and its
 * result type at a single string. call asks the ApplicationInfo provider for the value on each
 * invocation, so the function object caches no URL of its own.
 */
package com.cymelia.docushare.spyglass.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.spyglass.platform.ApplicationInfo;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * XPath extension function getApplicationURLBase() that returns the URL base of the current
 * application.
 */
public class GetApplicationURLBase extends PipelineFunctionCall implements ExtensionFunctionDefinition {
	public int getMinimumNumberOfArguments() {
		return 0;
	}

	public int getMaximumNumberOfArguments() {
		return 0;
	}

	public SequenceType[] getArgumentTypes() {
		return new SequenceType[0];
	}

	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) throws XPathException {
		// A null URL base becomes the empty string, so the function always yields one string item,
		// as its declared result type says.
		String value = applicationInfoProvider.get().getURLBase();
		return Value.asIterator(value == null ? StringValue.EMPTY_STRING : new StringValue(value));
	}

	@Inject
	GetApplicationURLBase(Provider<ApplicationInfo> applicationInfoProvider) {
		super("getApplicationURLBase");
		this.applicationInfoProvider = applicationInfoProvider;
	}

	private final Provider<ApplicationInfo> applicationInfoProvider;

	private static final long serialVersionUID = -1L;

}
