/*
 * Zero-argument extension function that returns the current date and time as an ISO-8601 string
 * with offset. It uses the time zone the injected provider supplies and falls back to the JVM
 * default zone if that path fails.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class LocalDateTimeNow extends TransformFunctionCall implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1;

    /**
     * Resolved on every call, so each evaluation uses the zone current at that moment rather than
     * one fixed at construction.
     */
    private Provider<TimeZone> timeZoneProvider;

    @Inject
    LocalDateTimeNow(Provider<TimeZone> timeZoneProvider) {
        super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "localDateTimeNow");
        this.timeZoneProvider = timeZoneProvider;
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
        return Value.asIterator( value == null ? StringValue.EMPTY_STRING : new StringValue(value) );
    }

    private String call() throws WebSystemException {
        try {
            String zoneId = timeZoneProvider.get().getID();
            // ZoneId.of rejects some IDs that TimeZone accepts, such as legacy three-letter ones.
            // That exception, like any failure from the provider, lands in the catch below.
            OffsetDateTime dateTime = OffsetDateTime.now(ZoneId.of(zoneId));
            // ISO_OFFSET_DATE_TIME prints the date, the time with any fractional seconds, and an
            // offset such as +01:00 or Z.
            String out = dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            return out;
        } catch(Exception e) {
            // Every Exception is caught, so the function still returns a timestamp in the system
            // default zone rather than failing the transform.
            return OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }
    }
}
