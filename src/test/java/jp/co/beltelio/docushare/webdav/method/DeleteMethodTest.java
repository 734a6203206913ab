package jp.co.beltelio.docushare.webdav.method;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.util.DOMUtil;

import java.lang.reflect.Proxy;

import jp.co.beltelio.docushare.webdav.resource.ResourceException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A DELETE that meets a locked document answers with a multistatus that names the document and
 * its status.
 */
public class DeleteMethodTest {

    @Test
    public void lockedResourceIsReportedAsLocked() throws Exception {
        WebdavResource locked = (WebdavResource) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {WebdavResource.class}, (p, m, a) -> "getUrl".equals(m.getName()) ? "/Document-7" : null);
        Document doc = DOMUtil.newDocument();
        Element multistatus = doc.createElement("multistatus");
        new DeleteMethod(new WebdavMethodManager()).createErrorResponse(new ResourceException(423, locked), doc, multistatus);
        assertEquals("HTTP/1.1 423 Locked", multistatus.getElementsByTagName("status").item(0).getTextContent());
    }
}
