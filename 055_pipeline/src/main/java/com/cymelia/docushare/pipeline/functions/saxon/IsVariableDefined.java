/*
 * XPath extension function isVariableDefined(name), which takes one string and asks the pipeline's
 * Variables object whether a variable by that name is defined. The Variables instance is looked up
 * again on each call.
 */
package com.cymelia.docushare.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.Variables;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.ValueRepresentation;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public
class IsVariableDefined extends PipelineFunctionCall implements ExtensionFunctionDefinition
{
    private static final long serialVersionUID = -1;

    /**
     * Resolved on each call, so the check runs against the Variables in scope during evaluation,
     * not at construction.
     */
    private final Provider<Variables> variablesProvider;

    @Override
    public
    int getMinimumNumberOfArguments()
    {
        return 1;
    }

    @Override
    public
    int getMaximumNumberOfArguments()
    {
        return 1;
    }

    @Override
    public
    SequenceType[] getArgumentTypes()
    {
        return new SequenceType[] { SequenceType.SINGLE_STRING };
    }

    @Override
    public
    SequenceType getResultType(final SequenceType[] suppliedArgumentTypes)
    {
        return SequenceType.SINGLE_BOOLEAN;
    }

    @Inject
    IsVariableDefined(final Provider<Variables> variablesProvider)
    {
        super("isVariableDefined");
        this.variablesProvider = variablesProvider;
    }

    @Override
    public
    SequenceIterator<? extends Item> call(final SequenceIterator<? extends Item> arguments[],
        final XPathContext xPathContext)
        throws XPathException
    {
        // Only the first item of the argument is read; a non-StringValue item makes the cast throw
        // ClassCastException.
        final String localName = StringValue.class.cast(arguments[0].next()).getStringValue();
        return Value.asIterator((ValueRepresentation)BooleanValue.get(this.call(localName)));
    }

    private
    boolean call(final String localName)
    {
        // The name is passed on unchanged, and what counts as defined is decided by
        // Variables.isDefined. The returned Variables is used without a null check.
        return this.variablesProvider.get().isDefined(localName);
    }
}
