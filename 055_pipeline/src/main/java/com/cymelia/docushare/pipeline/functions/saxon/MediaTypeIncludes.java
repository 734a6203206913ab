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
class MediaTypeIncludes extends PipelineFunctionCall implements ExtensionFunctionDefinition
{
    private static final long serialVersionUID = -1;

    /**
     * One static array serves every instance and every call, and getArgumentTypes returns it
     * directly rather than a copy.
     */
    private static final SequenceType[] argumentTypes = new SequenceType[]
    {
        SequenceType.SINGLE_STRING,
        SequenceType.SINGLE_STRING
    };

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
        return argumentTypes;
    }

    @Override
    public
    SequenceType getResultType(final SequenceType[] suppliedArgumentTypes)
    {
        return SequenceType.SINGLE_BOOLEAN;
    }

    @Inject
    MediaTypeIncludes()
    {
        super("mediaTypeIncludes");
    }

    @Override
    public
    SequenceIterator<? extends Item> call(final SequenceIterator<? extends Item> arguments[],
        final XPathContext xPathContext)
        throws XPathException
    {
        // The argument order matters: the first argument is the including type and the second is
        // the type being tested.
        final String arg1 = StringValue.class.cast(arguments[0].next()).getStringValue();
        final String arg2 = StringValue.class.cast(arguments[1].next()).getStringValue();
        return Value.asIterator((ValueRepresentation)BooleanValue.get(this.call(arg1, arg2)));
    }

    private
    boolean call(final String arg1, final String arg2)
    {
        // MediaType.valueOf can return null, so both values are checked and a null on either side
        // gives false.
        final MediaType thisType = MediaType.valueOf(arg1);
        final MediaType includedType = MediaType.valueOf(arg2);
        // Evaluation short-circuits, so includes is called only when both types parsed to non-null
        // values.
        return
            thisType != null &&
            includedType != null &&
            thisType.includes(includedType);
    }
}
