package jp.co.beltelio.docushare.webdav.method;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * A LOCK request's lockinfo body is read, whether or not the client states its length.
 */
public class LockMethodTest {

    @Test
    public void chunkedLockinfoIsRead() throws Exception {
        final ByteArrayInputStream body = new ByteArrayInputStream(("<?xml version=\"1.0\" ?><lockinfo>"
            + "<lockscope><exclusive/></lockscope><locktype><write/></locktype></lockinfo>")
            .getBytes(StandardCharsets.UTF_8));
        final Map<String, Object> values = new HashMap<String, Object>();
        values.put("getContentType", "text/xml");
        values.put("getContentLength", -1);
        values.put("getInputStream", new ServletInputStream() {
            public int read() {
                return body.read();
            }
        });
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, (p, m, a) -> values.get(m.getName()));
        LockMethod lock = new LockMethod(new WebdavMethodManager() {
            public String getEncodingType() {
                return "UTF-8";
            }
        });
        lock.parseRequest0(null, request, null, new String[] {"Reports"});
        lock.parseRequest();
        assertEquals("exclusive", lock.lockscope);
        assertEquals("write", lock.locktype);
    }
}
