/*
 * Saxon extension function with no arguments that returns the current request's resource path with
 * its command-base prefix removed. Both bases come from a Paths instance obtained per call. The
 * spyglass base is tried first, then the shadow base; if neither is a prefix, the decoded path is
 * returned unchanged.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.Paths;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.restlet.Request;

public class GetResourcePath extends PipelineFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;
    private final Provider<Request> requestProvider;
    /**
     * Both providers are resolved inside each call, so the current request and Paths are used.
     */
    private final Provider<Paths> pathsProvider;
    
    @Inject
    GetResourcePath(Provider<Request> requestProvider, Provider<Paths> pathsProvider) {
        super("getResourcePath");
        this.requestProvider = requestProvider;
        this.pathsProvider = pathsProvider;
    }
    
    @Override
    public int getMinimumNumberOfArguments() {
        return 0;
    }
    
    @Override
    public int getMaximumNumberOfArguments() {
        return 0;
    }
    
    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[0];
    }
    
    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }
    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) 
        throws XPathException
    {
        return Value.asIterator(new StringValue(call()));
    }
    
    private String call() {
        
        Paths paths = pathsProvider.get();
        String spyglassCommandBase = paths.getSpyglassCommandBase();
        Request request = requestProvider.get();
        // getPath(true) returns the percent-decoded path, so the prefix tests and the result use
        // decoded text.
        String path = request.getResourceRef().getPath(true);

        // The spyglass base is tested first, so a path that starts with both bases is trimmed by
        // the spyglass one.
        if (path.startsWith(spyglassCommandBase)) {
            // Cutting at length-1 keeps the base's last character: with base /spyglass/ and path
            // /spyglass/docs/1 the result is /docs/1.
            return path.substring(spyglassCommandBase.length() - 1);
        }

        String shadowCommandBase = paths.getShadowCommandBase();

        if (path.startsWith(shadowCommandBase)) {
            return path.substring(shadowCommandBase.length() - 1);
        }
        
        // A path matching neither base comes back whole, for example /other/x stays /other/x.
        return path;
    }
}
