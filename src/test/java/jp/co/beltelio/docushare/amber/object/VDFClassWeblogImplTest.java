/*
 * Checks that VDFClassWeblogImpl.validateAdd rewrites the atom id of a posted feed, so that two
 * validations give two different ids. The class is built over a proxied DSClass and a VDFSession
 * whose web request returns a proxied HttpServletRequest. The install property is set first when
 * absent and cleared afterwards. feedId builds a minimal XML document, runs validateAdd on it and
 * reads the id back from the same element tree.
 */
package jp.co.beltelio.docushare.amber.object;

import static org.junit.Assert.assertNotEquals;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSession;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.After;
import org.junit.Test;

/** The atom id a new weblog's posted feed gets before the add. */
public class VDFClassWeblogImplTest {

    private static final String INSTALL_KEY = "com.cymelia.docushare.install";

    /** The web config reads the install home when it is first built. */
    private final String install = System.getProperty(INSTALL_KEY);

    @After
    public void restore() {
        if (install == null) {
            System.clearProperty(INSTALL_KEY);
        }
    }

    private static <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            // Booleans answer false, ints 80 and Strings "host", and all other return types get
            // null, so any int or String getter on the request gives a plain value.
            return r == boolean.class ? Boolean.FALSE : r == int.class ? 80 : r == String.class ? "host" : null;
        }));
    }

    private static String feedId(VDFClassWeblogImpl weblogClass) throws Exception {
        Namespace atom = Namespace.getNamespace("atom", "http://www.w3.org/2005/Atom");
        // The id starts as "x" in both calls, so any difference in the result comes from
        // validateAdd.
        Element feed = new Element("feed", atom).addContent(new Element("id", atom).setText("x"));
        // The feed sits under object/xmlFields; only feed and id carry the Atom namespace.
        Document doc = new Document(new Element("object").addContent(new Element("xmlFields").addContent(feed)));
        // The first argument is null, the content type is application/xml and the path is "/".
        weblogClass.validateAdd(null, doc, "application/xml", "/");
        // The same feed element is read after validation, so the result is whatever validateAdd
        // left in the tree.
        return feed.getChild("id", atom).getText();
    }

    @Test
    public void eachNewWeblogGetsItsOwnFeedId() throws Exception {
        if (install == null) {
            System.setProperty(INSTALL_KEY, new File(".").getAbsolutePath());
        }
        final HttpServletRequest http = proxy(HttpServletRequest.class);
        VDFSession session = new VDFSession(proxy(DSSession.class), null);
        session.setWebRequest(new WebRequest() {
            public HttpServletRequest getHttpRequest() {
                return http;
            }
            public String getParameter(String name) {
                return null;
            }
            public String[] getParameterValues(String name) {
                return null;
            }
            public Map getParameterMap() {
                return null;
            }
            public Iterator getParameterNames() {
                return null;
            }
            public void close() {
            }
        });
        VDFClassWeblogImpl weblogClass = new VDFClassWeblogImpl(proxy(DSClass.class), session);

        // Both ids come from one class instance, so equal ids fail the test.
        assertNotEquals(feedId(weblogClass), feedId(weblogClass));
    }
}
