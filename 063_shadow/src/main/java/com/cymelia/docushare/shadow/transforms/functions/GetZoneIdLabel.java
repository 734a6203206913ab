/*
 * Two-argument extension function that turns a zone ID and a BCP 47 language tag into the zone's
 * full localized display name.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Locale;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class GetZoneIdLabel extends TransformFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;

    @Inject
    GetZoneIdLabel() {
        super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "getZoneIdLabel");
    }

    @Override
    public int getMinimumNumberOfArguments() {
        return 2;
    }

    @Override
    public int getMaximumNumberOfArguments() {
        return 2;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[]{SequenceType.SINGLE_STRING};
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
            throws XPathException {
        // The first argument must be an ID that ZoneId.of accepts, such as a region ID or an
        // offset. An unknown or malformed one makes it throw DateTimeException, which is not
        // caught here.
        String zoneId = StringValue.class.cast(arguments[0].next()).getStringValue();
        // Locale.forLanguageTag does not reject ill-formed tags; it drops the first bad subtag and
        // everything after it, or yields an empty locale, so a bad tag raises no error here.
        String locale = StringValue.class.cast(arguments[1].next()).getStringValue();
        return Value.asIterator(new StringValue(ZoneId.of(zoneId).getDisplayName(TextStyle.FULL, Locale.forLanguageTag(locale))));
    }
}
