/*
 * Exposes a one-string XPath extension function, named "removeShadowProtocol", that strips the
 * configured shadow protocol prefix from the start of a path. The public call unwraps the first
 * argument's string and passes it to the private overload. That overload reads the prefix from a
 * Paths instance obtained from the provider on each call, so the prefix is looked up fresh every
 * time.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class RemoveShadowProtocol extends PipelineFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1L; 

    private final Provider<Paths> pathsProvider;

    @Inject
    RemoveShadowProtocol(final Provider<Paths> pathsProvider) {
        super("removeShadowProtocol");
        this.pathsProvider = pathsProvider;
    }

    public int getMinimumNumberOfArguments() {
        return 1;
    }

    public int getMaximumNumberOfArguments() {
        return 1;
    }

    public SequenceType[] getArgumentTypes() {
        final SequenceType[] ret = { SequenceType.SINGLE_STRING };
        return ret;
    }

    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @SuppressWarnings("unchecked")
    public SequenceIterator<? extends Item> call(
            SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
            throws XPathException {

        // Only the first item of the first argument is read, as the declared arity and type allow
        // one string.
        final String arg1 = StringValue.class.cast(arguments[0].next()).getStringValue();
        return Value.asIterator(new StringValue(call(arg1)));
    }

    private String call(final String path) throws WebSystemException {
        final Paths paths = pathsProvider.get();
        final String shadowProtocol = paths.getShadowProtocol();
        // Only one leading occurrence is removed: with a prefix "s:", the path "s:/a" becomes
        // "/a", while "/a" and "/s:/a" are returned as they are.
        return path.startsWith(shadowProtocol) ? path.substring(shadowProtocol.length())
                : path;
    }
}
