package com.cymelia.docushare.xcmapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.common.CookieSetter;
import com.cymelia.docushare.common.ObjectRegistry;
import com.cymelia.docushare.testing.CoreServer;

import java.nio.charset.StandardCharsets;

import jp.co.beltelio.docushare.amber.DSSessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * The XCM API servlet hosted in the web application (/docushare/xcm/*) against the running core
 * server: it authenticates the browser's login that the web UI keeps (its session manager and
 * cookie) and hands the request to the XCM application, which answers with the server's classes
 * that config/xcmapiPreferenceMappings.xml maps, and their properties; a request without a login
 * is refused.
 */
public class XcmAPIServletTest {

    @Test
    public void answersTheLoggedInUserWithTheServersSchema() throws Exception {
        DSSession admin = CoreServer.adminSession();

        // the web UI's registry is one per JVM: another web test may have made it already
        if (ObjectRegistry.getRegistry() == null) {
            ObjectRegistry.initialize();
        }
        AmberUtility.getInstance().setDSServer(CoreServer.server());
        final StringBuffer cookie = new StringBuffer();
        DSSessionManager.getInstance().updateMapsAndCookie(new CookieSetter() {
            public void addCookie(String name, String v, String domain, boolean secure) {
                cookie.append(name).append('=').append(v);
            }

            public void removeCookie(String name, String domain) {
            }

            public String getCookieValue(String name) {
                return null;
            }
        }, admin, admin.getCredential(), false);

        Server jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/docushare");
        context.addServlet(new ServletHolder(new XcmAPIServlet()), "/xcm/*");
        jetty.setHandler(context);
        jetty.start();
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            String url = "http://localhost:" + jetty.getConnectors()[0].getLocalPort() + "/docushare/xcm/shadow/xcmAPI/schema";

            HttpResponse r = http.execute(new HttpGet(url));
            EntityUtils.consume(r.getEntity());
            assertEquals(401, r.getStatusLine().getStatusCode());

            HttpGet get = new HttpGet(url);
            get.addHeader("Cookie", cookie.toString());
            r = http.execute(get);
            String body = EntityUtils.toString(r.getEntity(), StandardCharsets.UTF_8);
            assertEquals(body, 200, r.getStatusLine().getStatusCode());
            assertTrue(body, body.contains("<class name=\"Collection\"") && body.contains("<class name=\"Document\"")
                && body.contains("<property name=\"title\""));
        } finally {
            jetty.stop();
        }
    }
}
