/*
 * Saxon extension function with no arguments that returns the string Guice binds under the name
 * com.cymelia.docushare.shadow.ShadowSession. It wraps that string as a single-item sequence and
 * does no further processing.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * Extension function for Saxon xsl transforms that returns the shadow
 * session UID.
 */ 
public class GetShadowSessionUID extends PipelineFunctionCall implements ExtensionFunctionDefinition {
    private static final long serialVersionUID = -1;
    /**
     * A named Provider rather than a String, so the value is read on each call instead of being
     * fixed when the function is built.
     */
    private final Provider<String> shadowSessionUIDProvider;
    
    @Override
    public int getMinimumNumberOfArguments() {
        return 0;
    }
    
    @Override
    public int getMaximumNumberOfArguments() {
        return 0;
    }
    
    @Override
    public SequenceType [] getArgumentTypes() {
        return new SequenceType[0];
    }
    
    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }
    
    @Inject
    GetShadowSessionUID(@Named("com.cymelia.docushare.shadow.ShadowSession") Provider<String> shadowSessionUIDProvider) {
        super("getShadowSessionUID");
        this.shadowSessionUIDProvider = shadowSessionUIDProvider;
    }
    
    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) 
        throws XPathException
    {
        // Unlike its siblings there is no private helper; the provided value is wrapped directly.
        return Value.asIterator(new StringValue(shadowSessionUIDProvider.get()));
    }
}
