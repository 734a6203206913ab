/*
 * Saxon extension function with no arguments that returns the full text of the current stuple's
 * representation. Each call goes through two providers to reach the Stuple current at that moment.
 * It opens a Reader on that Stuple's representation and drains it into one String. An IOException
 * while reading becomes an XPathException, so the stylesheet sees a dynamic error.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * Extension function for Saxon xsl transforms that returns the text of the
 * current stuple's representation.
 */
public class GetRepresentationText extends PipelineFunctionCall 
    implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;
    /**
     * The outer Provider yields a MutableProvider, and that one's get() yields the Stuple held at
     * call time. This lets the representation change between calls without re-injecting this
     * function.
     */
    private final Provider<MutableProvider<Stuple>> stupleProvider;
    
    @Inject
    public GetRepresentationText(Provider<MutableProvider<Stuple>> stupleProvider) {
        super("getRepresentationText");        
        this.stupleProvider = stupleProvider;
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
            throws XPathException {      
        return Value.asIterator(new StringValue(call()));
    }

    private String call() throws XPathException {
        try {
            // A new Reader is requested from the representation on each call, and all of its text
            // is read.
            return readString(stupleProvider.get().get().representation.getReader());
        } catch (IOException e) {
            throw new XPathException(e);                    
        }
    }
    /**
     * Collects everything the reader produces until end of stream, in chunks of at most bufsize
     * chars.
     */
    private String readString(Reader reader) throws IOException {
	    BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuilder result = new StringBuilder();
		final int bufsize = 4096;
		char [] buf = new char[bufsize];
		int count = 0;
		// read returns -1 at end of stream and never 0 for a non-zero length, so the loop stops
		// only at the end. For example, 10000 chars arrive as 4096, 4096 and then 1808.
		while((count = bufferedReader.read(buf, 0, bufsize)) > 0) {
			result.append(buf, 0, count);
		}		
		return result.toString();
    }
}
