/*
 * Saxon extension function named getApplicationFromURLBase that maps one URL base string to an
 * application name. It asks the ApplicationInfo obtained from the injected provider and wraps the
 * name as a single string item for the XPath caller.
 */
package com.cymelia.docushare.spyglass.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.spyglass.platform.ApplicationInfo;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class GetApplicationFromURLBase extends PipelineFunctionCall implements ExtensionFunctionDefinition {
	public int getMinimumNumberOfArguments() {
		return 1;
	}

	public int getMaximumNumberOfArguments() {
		return 1;
	}

	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	/**
	 * The single declared string argument is read as the first item of its iterator and passed to
	 * the private helper, whose result is wrapped as one StringValue.
	 */
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) throws XPathException {
		String arg1 = StringValue.class.cast(arguments[0].next()).getStringValue();
		return Value.asIterator(new StringValue(call(arg1)));
	}

	private String call(String urlBase) throws WebSystemException {
		// ApplicationInfo is fetched from the provider on every call rather than held, so each
		// lookup uses whatever instance the injector supplies at that moment.
		return applicationInfoProvider.get().getNameFromURLBase(urlBase);
	}

	@Inject
	GetApplicationFromURLBase(Provider<ApplicationInfo> applicationInfoProvider) {
		super("getApplicationFromURLBase");
		this.applicationInfoProvider = applicationInfoProvider;
	}

	private final Provider<ApplicationInfo> applicationInfoProvider;

	private static final long serialVersionUID = -1L;

}
