package jp.co.beltelio.docushare.webdav.amber.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.util.DOMUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.xml.DOMPrinter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A PROPPATCH body may be laid out with whitespace between its elements, as clients pretty-print
 * it: the ACL and the owner it sets reach the object. A title pasted with a line break character
 * that XML does not allow is still answered as well-formed XML.
 */
public class HttpXmlObjectResourceTest {

    /** The calls the object received, by method name: their arguments. */
    private final Map<String, Object[]> calls = new HashMap<>();

    private HttpXmlObjectResource resource() {
        final DSUser user = (DSUser) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DSUser.class}, (p, m, a) -> null);
        final DSSession session = (DSSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DSSession.class}, (p, m, a) -> "getObject".equals(m.getName()) ? user : null);
        DSObject object = (DSObject) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DSObject.class}, (p, m, a) -> {
                calls.put(m.getName(), a);
                return "getSession".equals(m.getName()) ? session : null;
            });
        return new HttpXmlObjectResource(new ObjectResource(object, "/Document-7", null, true));
    }

    private static Element parse(String xml) throws Exception {
        return DOMUtil.domParse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    public void laidOutAclIsSet() throws Exception {
        resource().set(parse("<acl>\n  <ace>\n    <principal>\n      <dsref handle=\"User-2\"/>\n    </principal>\n"
            + "    <grant>\n      <readobject/>\n    </grant>\n  </ace>\n</acl>"));
        DSAclEntry[] entries = (DSAclEntry[]) calls.get("replaceAclEntries")[0];
        assertEquals(1, entries.length);
        assertEquals(new DSHandle("User-2"), entries[0].principal);
        assertTrue(entries[0].hasReadObjectPermission());
    }

    @Test
    public void laidOutOwnerIsSet() throws Exception {
        assertTrue(resource().set(parse("<entityowner>\n  <dsref handle=\"User-2\"/>\n</entityowner>")));
        assertTrue(calls.containsKey("setOwner"));
    }

    @Test
    public void titleWithControlCharacterIsWellFormed() throws Exception {
        Document doc = DOMUtil.newDocument();
        Element displayname = doc.createElement("displayname");
        displayname.appendChild(resource().createEncodedElement(doc, "displayname", "Budget\u000bQ3"));
        doc.appendChild(displayname);
        StringWriter out = new StringWriter();
        DOMPrinter printer = new DOMPrinter(out);
        printer.generateXMLText(doc, "UTF-8");
        printer.sendData();
        assertEquals("BudgetQ3", parse(out.toString()).getTextContent());
    }
}
