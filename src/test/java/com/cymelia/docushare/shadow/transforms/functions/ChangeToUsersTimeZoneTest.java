/*
 * Runs three date functions on one winter and one summer local time in New York and checks the
 * resulting strings. Since the two dates differ only in season, the offset must come from each
 * date, not from one fixed offset.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import static org.junit.Assert.assertEquals;

import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.elf.DateLocalizerImpl;

import java.util.Locale;
import java.util.TimeZone;

import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.junit.Test;

/**
 * A date and time without an offset is read in the user's time zone with the offset in force on
 * that date, in winter and in summer alike.
 */
public class ChangeToUsersTimeZoneTest {
    private static final Provider<TimeZone> NEW_YORK = () -> TimeZone.getTimeZone("America/New_York");

    /**
     * Passes each input as a single string argument with a null context, takes the first item of
     * the result and joins the two answers with a bar.
     */
    private static String winterAndSummer(TransformFunctionCall function) throws Exception {
        StringBuilder result = new StringBuilder();
        for (String in : new String[] {"2020-01-15T12:00:00", "2020-07-15T12:00:00"}) {
            result.append(result.length() == 0 ? "" : "|").append(function.call(
                    new SequenceIterator[] {Value.asIterator(new StringValue(in))}, null).next().getStringValue());
        }
        return result.toString();
    }

    @Test
    public void theOffsetIsTheOneOfTheDate() throws Exception {
        String local = "2020-01-15T12:00:00-05:00|2020-07-15T12:00:00-04:00";
        assertEquals(local, winterAndSummer(new ChangeToUsersTimeZone(null, NEW_YORK, () -> Locale.ENGLISH)));
        assertEquals(local, winterAndSummer(new AppendUsersTimeZone(NEW_YORK)));
        // UTC moves by the offset: 12:00 at -05:00 is 17:00Z, and 12:00 at -04:00 is 16:00Z.
        assertEquals("2020-01-15T17:00:00Z|2020-07-15T16:00:00Z",
                winterAndSummer(new DateTimeToUTC(new DateLocalizerImpl(null, null), NEW_YORK)));
    }
}
