/*
 * Zero-argument extension function that reports the JVM's default time zone ID as a string,
 * independent of any user's zone.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import java.time.ZoneId;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class GetServerZoneId extends TransformFunctionCall implements ExtensionFunctionDefinition {
    
    private static final long serialVersionUID = -1;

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
        // An empty type array matches the fixed arity of zero.
        return new SequenceType [0];
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }
    
    @Inject
    GetServerZoneId() {
        super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "getServerZoneId");
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
            throws XPathException {
        String value = call();
        return Value.asIterator( value == null ? StringValue.EMPTY_STRING : new StringValue(value) );
    }
    
    private String call() {
        // systemDefault reflects the JVM's configured default, which user.timezone or
        // TimeZone.setDefault can change. toString gives a region ID such as Europe/Paris or an
        // offset form such as +02:00 or Z.
        return ZoneId.systemDefault().toString();
    }
}
