/*
 * Two-argument extension function giving the position of the last occurrence of a search string
 * within a value. The position is a 1-based integer that suits XPath substring, or -1 when the
 * search string is absent.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Int64Value;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class LastIndexOf extends TransformFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;

    @Inject
    LastIndexOf() {
        super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "lastIndexOf");
    }

    @Override
    public int getMinimumNumberOfArguments() {
        return 2;
    }

    @Override
    public int getMaximumNumberOfArguments() {
        return 2;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType []
        {
            SequenceType.SINGLE_STRING,
            SequenceType.SINGLE_STRING
        };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_INTEGER;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
            throws XPathException {
        String value = StringValue.class.cast(arguments[0].next()).getStringValue();
        String searchString = StringValue.class.cast(arguments[1].next()).getStringValue();
        return Value.asIterator(new Int64Value(call(value, searchString)));
    }
    
    /**
     * Example: value a/b/c with search string / gives Java index 3, returned as 4, so
     * substring(value, 4 + 1) yields c.
     */
    private int call(String value, String searchString) {
        // Matching is case-sensitive over whole substrings. An empty search string matches at the
        // end: for abc Java gives 3, so 4 is returned.
        int lastIndex = value.lastIndexOf(searchString);
        // -1 passes through unshifted so callers can still test for not found; shifting it would
        // give 0.
        if (lastIndex == -1) {
            return lastIndex;
        }
        // XSLT substring operator is 1-based instead of 0 like java.
        return lastIndex + 1;
    }

}
