/*
 * Turns a bare object handle into a class-qualified one by prefixing the last dot-separated
 * segment of a class or class type and a hyphen. The Saxon entry point reads one or two string
 * arguments and routes them to the private one- or two-argument call. With one argument, the class
 * type and then the class are looked up through the injected ElfObject. A handle that already
 * contains a hyphen is returned untouched, so converting a result again yields the same string.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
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

public class FullHandle extends TransformFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;
    
    private final ElfObject elfObject;

    @Inject
    FullHandle(ElfObject elfObject) {
        // The local name given to the base class is longHandle, not the class name.
        super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "longHandle");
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
        return new SequenceType [] { SequenceType.SINGLE_STRING };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
            throws XPathException {
        String handle = StringValue.class.cast(arguments[0].next()).getStringValue();
        if (arguments.length == 1) {
            return Value.asIterator(new StringValue(call(handle)));
        } else {
            String classOrType = StringValue.class.cast(arguments[1].next()).getStringValue();
            return Value.asIterator(new StringValue(call(handle, classOrType)));
        }
    }
    
    /**
     * Java-side entry for the one-argument conversion. It declares no throws clause, which
     * compiles only because WebSystemException is unchecked, so lookup failures reach the caller
     * as runtime exceptions.
     */
    public String constructHandle(String handle) {
        return call(handle);
    }
    
    private String call(String handle) throws WebSystemException {
        if (handle.indexOf("-") != -1) {
            return handle;
        }
        else {
            // Class type is tried before class, so when both exist the class type decides the
            // prefix; null and empty results both count as absent, and if both are absent the
            // handle comes back bare.
            String classType = elfObject.getClassType(handle);
            if (classType != null && !classType.isEmpty()) {
                return constructHandle(handle, classType);
            }
            String objClass = elfObject.getClass(handle);
            if (objClass != null && !objClass.isEmpty()) {
                return constructHandle(handle, objClass);
            }
           
            return handle;
        }
    }
    
    private String call(String handle, String classOrClassType) throws WebSystemException {
        if (handle.indexOf("-") != -1) {
            return handle;
        }
        else {
            return constructHandle(handle, classOrClassType);
        }
    }
    
    /**
     * Example: handle 1234 with com.acme.Document yields Document-1234; a value without dots, such
     * as Folder, is used whole, giving Folder-1234.
     */
    private String constructHandle(String handle, String classOrClassType) {
        int dotIndex = classOrClassType.lastIndexOf(".");
        if (dotIndex == -1) {
            return classOrClassType + "-" + handle;
        }
        return classOrClassType.substring(dotIndex + 1) + "-" + handle;
    }

}
