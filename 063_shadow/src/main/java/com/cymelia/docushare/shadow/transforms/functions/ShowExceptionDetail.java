/*
 * Exposes the ExceptionDetail setting to XSLT as a function with no arguments that returns an
 * xs:boolean. The injected ExceptionDetail is held directly rather than through a Provider. Every
 * call on this function object therefore consults the same instance, and its showExceptionDetail
 * answer is read again on each call.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.ExceptionDetail;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.Value;

public class ShowExceptionDetail extends TransformFunctionCall implements
        ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;
    /**
     * Kept for the whole lifetime of this object, which also serves as its own call expression.
     */
    private final ExceptionDetail exceptionDetail;

    @Inject
    ShowExceptionDetail(
            final ExceptionDetail exceptionDetail

    ) {
        super(
                "",
                "http://www.cymelia.com/2011/docushare/extensions/resources",
                "showExceptionDetail"
        );

        this.exceptionDetail = exceptionDetail;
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
        return new SequenceType[] { };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_BOOLEAN;
    }

    @Override
    public SequenceIterator<? extends Item> call(
            SequenceIterator<? extends Item>[] arguments,
            XPathContext xPathContext
    ) throws XPathException {
        // Maps the Java boolean onto Saxon's shared TRUE and FALSE values; any supplied arguments
        // are ignored.
        return Value.asIterator(
            this.exceptionDetail.showExceptionDetail() ?
                BooleanValue.TRUE :
                BooleanValue.FALSE
        );
    }
}
