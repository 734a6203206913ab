/*
 * Checks that a CompoundQuery built from a request-style parameter map with one date clause parses
 * the given date value and yields a query naming the property. A MessageDB is built first from the
 * amber home under src/main. The session is a proxy whose only non-null answer is Locale.US, for
 * getLocale.
 */
package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** A query built from a parameter map reads its date format from the messages. */
public class CompoundQueryTest {

    @Test
    public void mapQueryParsesDateWithMessageFormat() throws Exception {
        // The new MessageDB is not kept, so building it must happen before the query is made.
        new MessageDB(new File("src/main/home/amber").getAbsolutePath() + File.separator, Locale.ENGLISH);
        DSSession session = (DSSession) Proxy.newProxyInstance(DSSession.class.getClassLoader(),
            new Class<?>[] { DSSession.class }, (p, m, a) -> m.getName().equals("getLocale") ? Locale.US : null);
        Map<String, String[]> map = new HashMap<>();
        // One date clause is declared, so the fields below use index 0.
        map.put("nqueries_date", new String[] { "1" });
        // The value uses a 12-hour clock with an AM marker.
        map.put("date_value0", new String[] { "03/04/2020 10:30 AM" });
        map.put("date_prop0", new String[] { "Object.modified_date" });
        map.put("date_cmp0", new String[] { ">=" });
        String query = new CompoundQuery(map).createDSQuery(session).toString();
        // The query text doubles as the failure message, so a failing run shows what was produced.
        assertTrue(query, query.contains("modified_date"));
    }
}
