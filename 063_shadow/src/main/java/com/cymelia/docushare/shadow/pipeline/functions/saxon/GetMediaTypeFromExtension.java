/*
 * Saxon extension function that maps one file-name string to a media-type string by calling the
 * injected MimeTyper. It passes null as the second argument of getContentType. The shape is the
 * same as its siblings: one string argument in, and one string result wrapped as a single-item
 * sequence.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.application.asset.MimeTyper;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * Extension function for Saxon xsl transforms that returns the media type
 * for a file name.
 */ 
public class GetMediaTypeFromExtension extends PipelineFunctionCall implements ExtensionFunctionDefinition {
    private static final long serialVersionUID = -1;
    /**
     * A single MimeTyper is injected at construction and shared by every call.
     */
    private final MimeTyper mimeTyper;
    
    @Override
    public int getMinimumNumberOfArguments() {
        return 1;   
    }
    
    @Override
    public int getMaximumNumberOfArguments() {
        return 1;
    }
    
    @Override
    public SequenceType [] getArgumentTypes() {
        return new SequenceType[]{ SequenceType.SINGLE_STRING };
    }
    
    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }
    
    @Inject
    GetMediaTypeFromExtension(MimeTyper mimeTyper) {
        super("getMediaTypeFromExtension");
        this.mimeTyper = mimeTyper;
    }
    
    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) 
        throws XPathException
    {
        // Only the first item of the one argument is read, and it is cast directly to StringValue.
        String filename = StringValue.class.cast(arguments[0].next()).getStringValue();
        
        return Value.asIterator(new StringValue(call(filename)));
    }
    
    private String call(String filename) {
        // The only lookup input is the file name; the second parameter is always null here.
        return mimeTyper.getContentType(filename, null);
    }
}
