/*
 * XPath extension function isErrorStatus(code), which parses its single string argument as an
 * integer HTTP status code. It asks Restlet whether that code is an error status, meaning a client
 * or server error.
 */
package com.cymelia.docushare.pipeline.functions.saxon;

import com.google.inject.Inject;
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
class IsErrorStatus extends PipelineFunctionCall implements ExtensionFunctionDefinition
{
    private static final long serialVersionUID = -1;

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
    IsErrorStatus()
    {
        super("isErrorStatus");
    }

    @Override
    public
    SequenceIterator<? extends Item> call(final SequenceIterator<? extends Item> arguments[],
        final XPathContext xPathContext)
        throws XPathException
    {
        // Only the first item of the argument is read. If it is not a StringValue, the cast throws
        // ClassCastException, not XPathException.
        final String status = StringValue.class.cast(arguments[0].next()).getStringValue();
        return Value.asIterator((ValueRepresentation)BooleanValue.get(this.call(status)));
    }

    private
    boolean call(final String status)
    {
        // For example, "404" and "503" give true, and "200" or "302" give false. A non-numeric
        // string such as "abc" throws NumberFormatException out of the function.
        return org.restlet.data.Status.isError(Integer.parseInt(status));
    }
}
