/*
 * Saxon extension function that turns a short handle into a long handle prefixed by a class name.
 * It takes one or two string arguments. With one argument it asks ElfObject for the class type,
 * then the class. With two arguments it uses the given class without any lookup. Both paths end in
 * constructHandle, which keeps only the text after the last dot.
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
 * This function constructs a handle as follows:
 * 
 *      [handle] => [class or class.typeName]-handle
 * 
 * Without a second argument, the object's classType is used if present,
 * otherwise its class. A handle that already contains "-" is returned as is.
 * 
 * handle is the first argument of the function.  class or class.typeName is 
 * the second argument (optional).
 */
public class LongHandle extends PipelineFunctionCall 
        implements ExtensionFunctionDefinition {
    
    private static final long serialVersionUID = -1;
    private final ElfObject elfObject;
    
    @Inject
    public LongHandle(ElfObject elfObject) {
        super("longHandle");
        this.elfObject = elfObject;
    }

    @Override
    public int getMinimumNumberOfArguments() {
        return 1;
    }

    @Override
    public int getMaximumNumberOfArguments() {
        return 2;
    }
    
    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[]{ SequenceType.SINGLE_STRING };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, 
            XPathContext xPathContext) throws XPathException {
        
        String handle = StringValue.class.cast(arguments[0].next()).getStringValue();
        
        // The length of the arguments array tells whether the optional second argument was
        // supplied.
        if (arguments.length == 1) {
            return Value.asIterator(new StringValue(call(handle)));
        }
        
        String classOrType = StringValue.class.cast(arguments[1].next()).getStringValue();
                
        return Value.asIterator(new StringValue(call(handle, classOrType)));
    }

    private String call(String handle) throws WebSystemException {

        // Any hyphen anywhere means the handle is already long, and the check runs before
        // ElfObject is consulted, so no lookup happens then.
        if (handle.indexOf("-") != -1) {
            return handle;
        }

        // Null and empty both count as absent, so the lookup falls through to the class.
        String classType = elfObject.getClassType(handle);

        if (classType != null && !classType.isEmpty()) {
            return constructHandle(handle, classType);
        }

        String objClass = elfObject.getClass(handle);

        if (objClass != null && !objClass.isEmpty()) {
            return constructHandle(handle, objClass);
        }

        // If ElfObject reports neither a class type nor a class, the short handle is returned
        // unchanged.
        return handle;
    }
    
    private String call(String handle, String classOrClassType) throws WebSystemException {
        
        if (handle.indexOf("-") != -1) {
            return handle;
        }
                
        // The given class is used as is, even when empty: handle 123 with "" gives -123.
        return constructHandle(handle, classOrClassType);
    }
    
    private String constructHandle(String handle, String classOrClassType) {
        // With handle 123, Document.Report gives Report-123 and Collection gives Collection-123. A
        // trailing dot, as in Report., leaves an empty prefix and gives -123.
        int dotIndex = classOrClassType.lastIndexOf(".");
        
        // Use only the part after the last dot as the prefix.
        if (dotIndex == -1) {
            return classOrClassType + "-" + handle;
        } else {
            return classOrClassType.substring(dotIndex + 1) + "-" + handle;
        }
    }
}
