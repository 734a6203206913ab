/*
 * Saxon extension function that takes one string handle and returns the class string the injected
 * ElfObject reports for that handle. The public call method reads the argument from its iterator,
 * hands it to the private call(String), and wraps the answer as a one-item string sequence. A
 * WebSystemException from ElfObject is unchecked and leaves call as is, without being wrapped in
 * an XPathException.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.elf.ElfObject;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/**
 * Minimum and maximum argument counts are both 1, and the argument and result types are single
 * strings, so a stylesheet passes exactly one string and gets one back.
 */
public class ClassFromHandle extends PipelineFunctionCall implements ExtensionFunctionDefinition {
       
    private static final long serialVersionUID = -1;
    private final ElfObject elfObject;
    
    @Inject
    public ClassFromHandle(ElfObject elfObject) {
        super("class");
        this.elfObject = elfObject;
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
        return new SequenceType[]{ SequenceType.SINGLE_STRING };
    }

    @Override
    public SequenceType getResultType(
            SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) 
            throws XPathException {
        // Only the first item of the first argument is read, and it is cast straight to
        // StringValue.
        String handle = StringValue.class.cast(arguments[0].next()).getStringValue();
        
        return Value.asIterator(new StringValue(call(handle)));
    }
    
    /**
     * Kept separate from the Saxon entry point so the lookup works on a plain String.
     */
    private String call(String handle) throws WebSystemException {
      return elfObject.getClass(handle);
    }
    
}
