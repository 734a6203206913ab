/*
 * Saxon extension function that returns the first value of a named header from the current Restlet
 * request. It reads the header Series that Restlet keeps in the request attributes, and returns an
 * empty string when that Series or the header is missing, so the result is never null.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.restlet.Request;
import org.restlet.util.Series;

public class GetHeader extends PipelineFunctionCall 
	implements ExtensionFunctionDefinition {
	
	private static final long serialVersionUID = -1;
	/**
	 * The request is fetched from the provider on every call, so each call sees the request
	 * current at that time.
	 */
	private final Provider<Request> requestProvider;

	@Inject
	GetHeader(Provider<Request> requestProvider) {
		super("getHeader");
		this.requestProvider = requestProvider;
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
	public SequenceType getResultType(
			SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) 
					throws XPathException {
		return Value.asIterator(
				new StringValue(call(StringValue.class.cast(arguments[0].next()).getStringValue())));
	}

	private String call(String headerName) {
		Request request = requestProvider.get();
		
		// Headers are reached through the request attribute map under Restlet's header key. A
		// value of another type there would fail the cast.
		Series<?> headers = (Series<?>) request.getAttributes().get("org.restlet.http.headers");
		
		String value = "";
		if (headers != null) {
			value = headers.getFirstValue(headerName);
		}
		// A missing header maps to the empty string: getHeader('X-Absent') gives "".
		return (value == null) ? "" : value;
	}
}
