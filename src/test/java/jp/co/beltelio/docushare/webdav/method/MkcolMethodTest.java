/*
 * Calls MkcolMethod.createObject while the resource manager reports that a document already lives
 * at the request path, and expects a DSWebdavException with code 405. Each collaborator is a proxy
 * that answers a method by looking up its name in a map, so a method missing from the map returns
 * null. The request's request and resourceManager fields are set directly before createObject is
 * called.
 */
package jp.co.beltelio.docushare.webdav.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;

import org.junit.Test;

/**
 * MKCOL makes a collection at a path where nothing is yet; a document already there is not taken
 * for the new collection.
 */
public class MkcolMethodTest {

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, final Map<String, Object> values) {
        // Answers by method name alone, ignoring the arguments.
        return (T) Proxy.newProxyInstance(MkcolMethodTest.class.getClassLoader(), new Class[] {type},
            (p, m, a) -> values.get(m.getName()));
    }

    @Test
    public void aDocumentAtThePathIsNotMadeACollection() throws Exception {
        Map<String, Object> request = new HashMap<String, Object>();
        // The URI is the context path plus the servlet path plus /Reports/budget.xls, so the path
        // inside WebDAV is /Reports/budget.xls.
        request.put("getRequestURI", "/docushare/webdav/Reports/budget.xls");
        request.put("getContextPath", "/docushare");
        request.put("getServletPath", "/webdav");
        Map<String, Object> document = new HashMap<String, Object>();
        // isCollection false marks the existing resource as a document, and getInnerObject gives
        // it an empty DSObject proxy.
        document.put("isCollection", Boolean.FALSE);
        document.put("getInnerObject", proxy(DSObject.class, new HashMap<String, Object>()));
        final WebdavResource existing = proxy(WebdavResource.class, document);
        Map<String, Object> collection = new HashMap<String, Object>();
        collection.put("getName", "Collection");
        collection.put("getPropDescs", new DSPropDesc[0]);

        MkcolMethod method = new MkcolMethod(new WebdavMethodManager());
        method.request = proxy(HttpServletRequest.class, request);
        // getResource returns the document for every path, so whatever path the method looks up,
        // something is already there.
        method.resourceManager = new ResourceManager(null, "/docushare/webdav") {
            @Override
            public WebdavResource getResource(DSSession session, String pathInfo, String requestUrl) {
                return existing;
            }

            @Override
            public String getURL(HttpServletRequest request) {
                return "http://localhost/docushare/webdav";
            }
        };
        try {
            method.createObject(proxy(DSSession.class, new HashMap<String, Object>()),
                new DSProperties(proxy(DSClass.class, collection)), "Collection", null, null, null);
            // Reached only if createObject returns normally.
            fail("MKCOL answered the document as the new collection");
        } catch (DSWebdavException ex) {
            // 405 is the HTTP status for Method Not Allowed.
            assertEquals(405, ex.getErrorCode());
        }
    }
}
