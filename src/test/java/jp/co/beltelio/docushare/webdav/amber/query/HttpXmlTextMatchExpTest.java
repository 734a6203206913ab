package jp.co.beltelio.docushare.webdav.amber.query;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryPrinter;
import com.cymelia.docushare.query.DSTextMatchExp;

import org.junit.Test;

/**
 * A text match from an HTTP XML query searches the property for the text it was given.
 */
public class HttpXmlTextMatchExpTest {

    @Test
    public void theMatchSearchesForItsText() {
        String query = new DSQueryPrinter(new HttpXmlTextMatchExp(DSTextMatchExp.CONTAINS, "title", "budget")).toString();
        assertEquals(new DSQueryPrinter(DSQuery.contains("title", "budget")).toString(), query);
    }
}
