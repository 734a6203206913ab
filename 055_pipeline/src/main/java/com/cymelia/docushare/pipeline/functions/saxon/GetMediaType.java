/*
 * XPath extension function getMediaType(), which takes no arguments and returns the media type of
 * the representation held by the current Stuple as a string. It follows a chain of lookups, from
 * the provider to the Stuple to the representation to the media type. A missing link at any step
 * gives the empty string, not an error.
 */
package com.cymelia.docushare.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.util.guice.MutableProvider;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public
class GetMediaType extends PipelineFunctionCall implements ExtensionFunctionDefinition
{
    private static final long serialVersionUID = -1;

    /**
     * The outer provider is resolved on each call, so the function reads whichever Stuple is
     * current at evaluation time rather than one captured at construction.
     */
    private final Provider<MutableProvider<Stuple>> stupleProviderProvider;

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
    GetMediaType(final Provider<MutableProvider<Stuple>> stupleProviderProvider)
    {
        // The name passed up is the name the function is called by in pipeline expressions.
        super("getMediaType");
        this.stupleProviderProvider = stupleProviderProvider;
    }

    @Override
    public
    SequenceIterator<? extends Item> call(final SequenceIterator<? extends Item> arguments[],
        final XPathContext xPathContext)
        throws XPathException
    {
        final String value = this.call();
        // A null result becomes the empty string so the declared single-string result type always
        // holds; XPath callers cannot tell an absent media type from an empty one.
        return Value.asIterator(value == null ? StringValue.EMPTY_STRING : new StringValue(value));
    }

    private
    String call()
    {
        // Each null check returns early, so any break in the chain ends the same way, with null,
        // which the caller turns into an empty string.
        final MutableProvider<Stuple> stupleProvider = this.stupleProviderProvider.get();
        if (stupleProvider == null) return null;
        final Stuple stuple = stupleProvider.get();
        if (stuple == null) return null;
        final Representation representation = stuple.representation;
        if (representation == null) return null;
        final MediaType mediaType = representation.getMediaType();
        if (mediaType == null) return null;
        return mediaType.toString();
    }
}
