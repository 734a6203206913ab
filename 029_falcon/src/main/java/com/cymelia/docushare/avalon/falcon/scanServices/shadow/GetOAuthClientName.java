package com.cymelia.docushare.avalon.falcon.scanServices.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.util.guice.MutableProvider;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * XPath extension function "getOAuthClientName"; it takes no argument and returns the name of the
 * OAuth client the current request came through (the FalconOAuthClientName header, "WebUI" for
 * the web UI), as the rest servlet stored it for the session, or "" when none was stored.
 */
public class GetOAuthClientName extends PipelineFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1L;
	private final Provider<MutableProvider<String>> oauthClientNameProvider;

	@Inject
	GetOAuthClientName(@Named("onBehalfOfToken") Provider<MutableProvider<String>> oauthClientNameProvider) {
		super("getOAuthClientName");
		this.oauthClientNameProvider = oauthClientNameProvider;
	}

	@Override
	public int getMinimumNumberOfArguments() {
		// The minimum and maximum are both zero, so the function accepts no arguments at all.
		return 0;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 0;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[0];
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
		// The provider is resolved on each call, not at construction, so the value is the one
		// current when the XPath runs.
		String name = oauthClientNameProvider.get().get();
		// Null becomes "" so the result is always the single string that getResultType declares.
		return Value.asIterator(new StringValue(name == null ? "" : name));
	}
}
