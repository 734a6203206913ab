/*
 * XPath extension function isEmptyRepresentation(), which takes no arguments and reports whether
 * the current Stuple carries no usable representation. It walks from the provider to the Stuple to
 * the representation. Any missing step counts as empty and returns true, and otherwise the answer
 * depends on whether the representation is an EmptyRepresentation.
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
import net.sf.saxon.om.ValueRepresentation;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.Value;

import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;

public
class IsEmptyRepresentation extends PipelineFunctionCall implements ExtensionFunctionDefinition
{
    private static final long serialVersionUID = -1;

    /**
     * The outer provider is resolved on each call, so the answer reflects the Stuple that is
     * current during evaluation.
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
        return SequenceType.SINGLE_BOOLEAN;
    }

    @Inject
    IsEmptyRepresentation(final Provider<MutableProvider<Stuple>> stupleProviderProvider)
    {
        super("isEmptyRepresentation");
        this.stupleProviderProvider = stupleProviderProvider;
    }

    @Override
    public
    SequenceIterator<? extends Item> call(final SequenceIterator<? extends Item> arguments[],
        final XPathContext xPathContext)
        throws XPathException
    {
        // The cast to ValueRepresentation chooses which asIterator overload is called; the result
        // is always exactly one boolean item.
        return Value.asIterator((ValueRepresentation)BooleanValue.get(this.call()));
    }

    private
    boolean call()
    {
        final MutableProvider<Stuple> stupleProvider = this.stupleProviderProvider.get();
        // Absence anywhere in the chain is treated as empty, so these guards return true and never
        // false.
        if (stupleProvider == null) return true;
        final Stuple stuple = stupleProvider.get();
        if (stuple == null) return true;
        final Representation representation = stuple.representation;
        if (representation == null) return true;
        // This is a type test only, so a representation of any other class counts as non-empty
        // even if it holds no bytes.
        return representation instanceof EmptyRepresentation;
    }
}
