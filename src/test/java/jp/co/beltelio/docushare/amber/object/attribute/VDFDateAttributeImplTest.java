/*
 * Formats a fixed date through a VDFDateAttributeImpl made from a proxied attribute and Locale.US,
 * after a MessageDB is built from the amber home, and checks the start of the full text.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.amber.util.MessageDB;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

/** A date attribute built from a locale alone reads its formats from the messages. */
public class VDFDateAttributeImplTest {

    @Test
    public void localeOnlyDateFormatsWithMessageFormat() throws Exception {
        new MessageDB(new File("src/main/home/amber").getAbsolutePath() + File.separator, Locale.ENGLISH);
        Object date = new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6, 7).getTime();
        // The proxy returns the date for get and null for any other method.
        VDFDateAttribute attribute = (VDFDateAttribute) Proxy.newProxyInstance(VDFDateAttribute.class.getClassLoader(),
            new Class<?>[] { VDFDateAttribute.class }, (p, m, a) -> m.getName().equals("get") ? date : null);
        String text = new VDFDateAttributeImpl(attribute, Locale.US).gets();
        // Only the start is checked, so any text after the AM marker, such as a time zone, is not
        // compared.
        assertTrue(text, text.startsWith("Wednesday, March 4, 2020 5:06:07 AM"));
    }
}
