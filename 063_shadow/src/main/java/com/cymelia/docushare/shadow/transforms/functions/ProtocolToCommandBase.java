/*
 * Exposes Paths.protocolToCommandBase to XSLT as a function taking one string and returning a
 * string. The stylesheet's argument is read in the public call. It is passed unchanged to a Paths
 * instance obtained from the provider for that call, and the result is wrapped back into a Saxon
 * string value. No other state is kept between calls.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * Wraps the Paths.protocolToCommandBase method as an XSLT extension
 * function.
 * 
 */
public class ProtocolToCommandBase extends TransformFunctionCall implements
		ExtensionFunctionDefinition {
	private static final long serialVersionUID = -1;

	/**
	 * A Provider rather than a Paths instance, so each call asks the injector for the Paths it
	 * uses at that moment.
	 */
	private final Provider<Paths> pathsProvider;

	@Inject
	ProtocolToCommandBase(Provider<Paths> pathsProvider) {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources",
				"protocolToCommandBase");
		this.pathsProvider = pathsProvider;
	}

	@Override
	public int getMinimumNumberOfArguments() {
		return 1;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 1;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
		String href = StringValue.class
				.cast(arguments[0].next()).getStringValue();
		return Value.asIterator(new StringValue(call(href)));
	}

	private String call(String href) throws WebSystemException {
		return pathsProvider.get().protocolToCommandBase(href);
	}
}
