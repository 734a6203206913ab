/*
 * XPath extension function getQuery(), which takes no arguments and returns the query part of the
 * current request's resource reference. An absent query comes back as the empty string.
 */
package com.cymelia.docushare.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.restlet.Request;

public
class GetQuery extends PipelineFunctionCall implements ExtensionFunctionDefinition
{
    private static final long serialVersionUID = -1;

    /**
     * Resolved on each call, so the request in scope at evaluation time is the one read.
     */
    private final Provider<Request> requestProvider;

    @Override
    public
    int getMinimumNumberOfArguments()
    {
        return 0;
    }

    @Override
    public
    int getMaximumNumberOfArguments()
    {
        return 0;
    }

    @Override
    public
    SequenceType[] getArgumentTypes()
    {
        return new SequenceType[0];
    }

    @Override
    public
    SequenceType getResultType(final SequenceType[] suppliedArgumentTypes)
    {
        return SequenceType.SINGLE_STRING;
    }

    @Inject
    GetQuery(final Provider<Request> requestProvider)
    {
        super("getQuery");
        this.requestProvider = requestProvider;
    }

    @Override
    public
    SequenceIterator<? extends Item> call(final SequenceIterator<? extends Item> arguments[],
        final XPathContext xPathContext)
        throws XPathException
    {
        final String value = this.call();
        // Null, when the reference has no query, maps to the empty string so the single-string
        // result type holds.
        return Value.asIterator(value == null ? StringValue.EMPTY_STRING : new StringValue(value));
    }

    private
    String call()
    {
        // The request and its resource reference are used without null checks, so both are
        // expected to be present whenever the function runs.
        final Request request = this.requestProvider.get();
        // For a reference ending in "?a=1&b=2", the result is "a=1&b=2".
        return request.getResourceRef().getQuery();
    }
}
