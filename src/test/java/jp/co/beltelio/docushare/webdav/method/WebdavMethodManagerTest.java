package jp.co.beltelio.docushare.webdav.method;

import static org.junit.Assert.assertEquals;

import jp.co.beltelio.docushare.webdav.Method;
import jp.co.beltelio.docushare.webdav.amber.HttpXmlMethodManager;

import org.junit.Test;

/**
 * The WebDAV servlet and the web UI's HTTP XML requests hand each request to the handler that
 * their method list names for it.
 */
public class WebdavMethodManagerTest {

    private static void assertEveryMethodHasItsHandler(WebdavMethodManager manager) {
        String[][] names = manager.getMethodNames();
        for (int i = 0; i < names.length; i++) {
            Method method = manager.getMethod(names[i][0].toLowerCase());
            assertEquals(names[i][0], names[i][1], method.getClass().getName());
        }
    }

    @Test
    public void webdavRequestsReachTheirHandlers() {
        WebdavMethodManager manager = new WebdavMethodManager();
        assertEveryMethodHasItsHandler(manager);
        assertEquals(PostMethod.class, manager.getMethod("POST").getClass());
    }

    @Test
    public void httpXmlRequestsReachTheirHandlers() {
        WebdavMethodManager manager = new HttpXmlMethodManager();
        assertEveryMethodHasItsHandler(manager);
        assertEquals(jp.co.beltelio.docushare.webdav.amber.method.ApplyUnifyMethod.class,
            manager.getMethod("APPLYUNIFY").getClass());
    }
}
