/*
 * Provides an XPath extension function, isGovernanceGroupMember, that takes one string naming a
 * governance group and returns a single boolean. Saxon calls the iterator-based call, which
 * unwraps the string. That call then delegates to the private call, which returns
 * UserAccess.governanceGroupMember for that name.
 */
package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.transforms.functions.TransformFunctionCall;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class IsGovernanceGroupMember 
extends TransformFunctionCall
        implements ExtensionFunctionDefinition
{
    private final Provider<UserAccess> userAccessProvider;
    @Inject
    public IsGovernanceGroupMember(Provider<UserAccess> userAccessProvider) {
        // The function is addressed by this namespace URI plus the local name, so a stylesheet
        // must declare a prefix for the URI to call it.
        super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "isGovernanceGroupMember");
        this.userAccessProvider = userAccessProvider;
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
        return new SequenceType[] { SequenceType.SINGLE_STRING };
    }
    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_BOOLEAN;
    }
    @Override
    public SequenceIterator<? extends Item> call(
            SequenceIterator<? extends net.sf.saxon.om.Item>[] arguments,
            XPathContext xPathContext)
            throws net.sf.saxon.trans.XPathException
    {
        // Only the first item of the single argument is read. For example,
        // isGovernanceGroupMember('finance') yields finance here, and the boolean answer is
        // wrapped back into a one-item sequence.
        String governanceGroup = StringValue.class
            .cast(arguments[0].next())
        .getStringValue();
        
        return Value.asIterator(BooleanValue.get(call(governanceGroup)));
    }

    private boolean call(String governanceGroup) {
        // The provider is resolved on each call rather than once at construction, so every
        // evaluation uses whatever UserAccess instance Guice supplies at that moment.
        return userAccessProvider
        .get()
        .governanceGroupMember(governanceGroup);
    }
}
