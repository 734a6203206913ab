package jp.co.beltelio.docushare.webdav.method;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * COPY and MOVE take their target from the Destination header, relative to the WebDAV tree.
 */
public class CopyMethodTest {

    @Test
    public void relativeDestinationKeepsAColonInAFolderName() throws Exception {
        final Map<String, Object> values = new HashMap<String, Object>();
        values.put("getHeader", "/docushare/webdav/Reports/Q1:Q2/budget.xls");
        values.put("getServerName", "localhost");
        values.put("getRequestURI", "/docushare/webdav/Reports/budget.xls");
        values.put("getContextPath", "/docushare");
        values.put("getServletPath", "/webdav");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, (p, m, a) -> values.get(m.getName()));
        assertEquals("/Reports/Q1:Q2/budget.xls", new CopyMethod(new WebdavMethodManager()).getDestination(request));
    }
}
