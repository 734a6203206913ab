/*
 * Checks that a calendar returned by the date localizer is not changed by a later parse on the
 * same localizer.
 */
package com.cymelia.docushare.shadow.features.elf;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.i18n.MessagePropertiesFileUtil;

import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * Dates read in the locale's medium format, where the language pack gives no pattern.
 */
public class DateLocalizerImplTest {

    @Test
    public void aReadCalendarStaysTheCallersOwn() {
        // A proxy whose every method returns null, so the localizer finds no pattern in the
        // language pack and falls back to the locale's medium format.
        MessagePropertiesFileUtil noPatterns = (MessagePropertiesFileUtil) Proxy.newProxyInstance(
                MessagePropertiesFileUtil.class.getClassLoader(), new Class<?>[] {MessagePropertiesFileUtil.class},
                (proxy, method, args) -> null);
        DateLocalizerImpl localizer = new DateLocalizerImpl(() -> Locale.ENGLISH, () -> noPatterns);
        // The same English medium date-time format the localizer falls back to, so the text
        // produced here is text it can read.
        DateFormat medium = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
        Date first = new Date(1577934245000L);
        Calendar read = localizer.stringToCalendar(medium.format(first));
        // A second parse of a different instant. If the localizer handed back one shared calendar,
        // this call would overwrite the first result.
        localizer.stringToCalendar(medium.format(new Date(1594000000000L)));
        // Passes only if the first result still holds the first instant after the second parse.
        assertEquals(first, read.getTime());
    }
}
