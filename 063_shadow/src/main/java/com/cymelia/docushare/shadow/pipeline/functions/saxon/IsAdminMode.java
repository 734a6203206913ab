/*
 * Saxon extension function with no arguments that returns true only when the site-access string
 * bound under com.cymelia.docushare.amber.base.siteAccess equals admin, ignoring case. The value
 * is read from its provider on each call, so it reflects the access mode current at that moment.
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
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.Value;

public class IsAdminMode extends PipelineFunctionCall implements ExtensionFunctionDefinition {
    private final Provider<String> siteAccessProvider;

    @Inject
    public IsAdminMode(@Named("com.cymelia.docushare.amber.base.siteAccess") Provider<String> siteAccessProvider) {
        super("isAdminMode");
        this.siteAccessProvider = siteAccessProvider;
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
        return SequenceType.SINGLE_BOOLEAN;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments,
            XPathContext clientContext) throws XPathException {
        // BooleanValue.get maps the Java boolean to Saxon's boolean value.
        return Value.asIterator(BooleanValue.get(call()));
    }

    private boolean call() {
        // Putting the literal first makes a null site access give false instead of throwing.
        // "ADMIN" and "Admin" both give true, and "administrator" gives false.
        return "admin".equalsIgnoreCase(siteAccessProvider.get());
    }
}
