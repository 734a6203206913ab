package jp.co.beltelio.docushare.webdav.amber.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSCollectionScope;

import java.lang.reflect.Proxy;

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

    /** A scope may name its depth, as the query grammar allows: the search stays in the collection. */
    @Test
    public void scopeDepthIsRead() throws Exception {
        final DSClass collection = (DSClass) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DSClass.class}, (p, m, a) -> "getName".equals(m.getName()) ? "Collection" : null);
        DSSession session = (DSSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DSSession.class}, (p, m, a) -> "getDSClasses".equals(m.getName()) ? new DSClass[] {collection} : null);
        String query = "<?xml version=\"1.0\" ?><searchrequest><simplesearch>"
            + "<select><allprop/></select>"
            + "<from><scope><href>Collection-12</href><depth>1</depth></scope></from>"
            + "</simplesearch></searchrequest>";
        DSCollectionScope scope = new HttpXmlQueryParser(session).parse(query).getCollectionScope();
        assertEquals(new DSHandle("Collection-12"), scope.getCollections()[0]);
        assertFalse(scope.allAncestors());
    }
}
