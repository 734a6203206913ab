package jp.co.beltelio.docushare.webdav.amber.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cymelia.docushare.DSException;

import org.junit.Test;

/**
 * A SEARCH request's DASL query that breaks the query grammar is refused as a bad request (code
 * 8) rather than failing the request.
 */
public class HttpXmlQueryParserTest {

    @Test
    public void queryOutOfGrammarIsRefusedAsInvalid() throws Exception {
        String query = "<?xml version=\"1.0\" ?><searchrequest><simplesearch>"
            + "<select><prop><displayname/></prop></select>"
            + "<from><scope><href>Collection-12</href></scope></from>"
            + "<where><eq><prop><displayname/></prop><literal>budget</literal></eq></where>"
            + "<limit><nresults>25</nresults></limit>"
            + "</simplesearch></searchrequest>";
        try {
            new HttpXmlQueryParser(null).parse(query);
            fail("the query was accepted");
        } catch (DSException ex) {
            assertEquals(8, ex.getErrorCode());
        }
    }
}
