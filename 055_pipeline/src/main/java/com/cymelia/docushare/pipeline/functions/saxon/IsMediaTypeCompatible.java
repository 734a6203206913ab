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

import org.restlet.data.MediaType;

public
class IsMediaTypeCompatible extends PipelineFunctionCall implements ExtensionFunctionDefinition
{
    private static final long serialVersionUID = -1;

    @Override
    public
    int getMinimumNumberOfArguments()
    {
        return 2;
    }

    @Override
    public
    int getMaximumNumberOfArguments()
    {
        return 2;
    }

    @Override
    public
    SequenceType[] getArgumentTypes()
    {
        // A new array is built on every call, so callers cannot affect each other through it.
        return new SequenceType[] { SequenceType.SINGLE_STRING, SequenceType.SINGLE_STRING };
    }

    @Override
    public
    SequenceType getResultType(final SequenceType[] suppliedArgumentTypes)
    {
        return SequenceType.SINGLE_BOOLEAN;
    }

    @Inject
    IsMediaTypeCompatible()
    {
        super("isMediaTypeCompatible");
    }

    @Override
    public
    SequenceIterator<? extends Item> call(final SequenceIterator<? extends Item> arguments[],
        final XPathContext xPathContext)
        throws XPathException
    {
        // Only the first item of each argument is read, and each must be a StringValue or the cast
        // fails.
        final String arg1 = StringValue.class.cast(arguments[0].next()).getStringValue();
        final String arg2 = StringValue.class.cast(arguments[1].next()).getStringValue();
        return Value.asIterator((ValueRepresentation)BooleanValue.get(this.call(arg1, arg2)));
    }

    private
    boolean call(final String arg1, final String arg2)
    {
        // MediaType.valueOf can return null, so both values are checked before the comparison. A
        // null on either side gives false, not an exception.
        final MediaType thisType = MediaType.valueOf(arg1);
        final MediaType otherType = MediaType.valueOf(arg2);
        return
            thisType != null &&
            otherType != null &&
            thisType.isCompatible(otherType);
    }
}
