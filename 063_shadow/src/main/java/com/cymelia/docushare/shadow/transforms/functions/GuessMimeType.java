/*
 * Single-argument extension function that returns the content type the injected MimeTyper reports
 * for a file name. No file content is read here; only the name and a null second argument are
 * passed.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.application.asset.MimeTyper;
import com.cymelia.docushare.shadow.error.WebSystemException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class GuessMimeType extends TransformFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;

    /**
     * Shared across calls; the function holds no per-call state of its own.
     */
    private final MimeTyper mimeTyper;

    @Inject
    public GuessMimeType(MimeTyper mimeTyper) {
        super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "guessMimeType");
        this.mimeTyper = mimeTyper;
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
        return new SequenceType [] { SequenceType.SINGLE_STRING };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
            throws XPathException {
        String filename = StringValue.class.cast(arguments[0].next()).getStringValue();
        // The file name is the whole string value of the first argument. Whatever MimeTyper
        // returns is wrapped unchanged, and a WebSystemException from it propagates out of the
        // call.
        return Value.asIterator(new StringValue(call(filename)));
    }
    
    private String call(String filename) throws WebSystemException {
        return mimeTyper.getContentType(filename, null);
    }

}
