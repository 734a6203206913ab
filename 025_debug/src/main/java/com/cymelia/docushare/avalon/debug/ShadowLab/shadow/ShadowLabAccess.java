package com.cymelia.docushare.avalon.debug.ShadowLab.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

/******************************************************************************
 Shadow Lab Access test function.
 
 XSL that requires shadow lab access can use this function to see whether
 access has been given. 
 ******************************************************************************/
public class ShadowLabAccess extends PipelineFunctionCall implements ExtensionFunctionDefinition {
    private static final long serialVersionUID = -1L;
    
    // indicate that we need 1 argument
    public int getMinimumNumberOfArguments() { return 1; }
    /**
     * The minimum and maximum are both 1, so the function takes exactly one argument.
     */
    public int getMaximumNumberOfArguments() { return 1; }
    
    // the argument is a string
    public SequenceType[] getArgumentTypes() {
        // There is one entry per argument, in order, and its length must agree with the argument
        // counts above.
        SequenceType[] types = new SequenceType[1];
        types[0] = SequenceType.SINGLE_STRING;
        return types;
    }
    
    // returns a boolean
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) { 
        return SequenceType.SINGLE_BOOLEAN; 
    }
    
    /**********************************************
     Dependency Injection Constructor
     **********************************************/
    @Inject
    ShadowLabAccess()
    {
        super("hasShadowLabAccess");
    } 

    /**********************************************
     Main call. Reads the password argument and
     returns whether access is granted.
     **********************************************/
    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) 
            throws XPathException {
        
        // argument 0 is password
        String password = StringValue.class.cast(arguments[0].next()).getStringValue();
        
        // The single boolean is wrapped as a one-item sequence to match the SINGLE_BOOLEAN result
        // type declared above.
        return Value.asIterator(BooleanValue.get(call(password)));
    }
    
    /**********************************************
     The actual call. Compares the provided
     password to the hard coded password.
     
     @param password
     @return true if access is granted
     **********************************************/
    private boolean call(String password)
    {
        // Calling equals on the literal means a null argument returns false instead of throwing.
        // The match is exact and case-sensitive, so an empty string also yields false.
        return "IAcceptTheRisk".equals(password);
    }
    
}
