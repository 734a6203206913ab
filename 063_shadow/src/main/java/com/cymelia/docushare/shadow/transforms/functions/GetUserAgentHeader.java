/*
 * Zero-argument extension function that returns the User-Agent header of the HTTP request being
 * served, or an empty string when the request has none.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import javax.servlet.http.HttpServletRequest;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class GetUserAgentHeader extends TransformFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;

    /**
     * This is a Provider rather than the request itself, so each call obtains the request current
     * at that time instead of one fixed when this object was built.
     */
    private final Provider<HttpServletRequest> httpRequestProvider;

    @Inject
    GetUserAgentHeader(Provider<HttpServletRequest> httpRequestProvider) {
        super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "getUserAgentHeader");
        this.httpRequestProvider = httpRequestProvider;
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
        return new SequenceType [0];
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
            throws XPathException {
        String value = call();
        // getHeader returns null for a missing header; the null test turns that into the empty
        // string, so the declared single-string result holds.
        return Value.asIterator( value == null ? StringValue.EMPTY_STRING : new StringValue(value) );
    }
    
    private String call() {
        // The servlet API matches header names case-insensitively, so a lower-case user-agent
        // header also matches.
        return httpRequestProvider.get().getHeader("User-Agent");
    }
}
