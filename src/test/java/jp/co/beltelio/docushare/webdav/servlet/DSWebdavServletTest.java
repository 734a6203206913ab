package jp.co.beltelio.docushare.webdav.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.common.CookieSetter;
import com.cymelia.docushare.common.ObjectRegistry;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.testing.CoreServer;

import java.nio.charset.StandardCharsets;

import jp.co.beltelio.docushare.amber.DSSessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WebDAV servlet hosted as the web application hosts it (/docushare/webdav/*) against the
 * running core server: its init binds it to the monitor, the monitor's start (with the server's
 * credential) opens its admin session; requests then act in the repository with the login the web
 * UI keeps for the browser (its session manager and cookie). Password logins are refused.
 */
public class DSWebdavServletTest {

    private static Server jetty;
    private static String base;
    private static String cookie;
    private static CloseableHttpClient http;

    @BeforeClass
    public static void host() throws Exception {
        DSSession admin = CoreServer.adminSession();
        jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/docushare");
        ServletHolder holder = new ServletHolder(new DSWebdavServlet());
        holder.setInitOrder(1);
        context.addServlet(holder, "/webdav/*");
        jetty.setHandler(context);
        jetty.start();
        base = "http://localhost:" + jetty.getConnectors()[0].getLocalPort() + "/docushare/webdav";

        // the monitor starts the service with the credential of DSServer
        DSCredential credential = ((DSService) DSConnect.connect("DSServer", 1)).getCredential("123");
        // the WebDAV of the monitor's Tomcat is the first instance, this one the second
        DSService webdav = (DSService) DSConnect.connect("webdav.2", 1);
        assertTrue(webdav.startService("123", new ServiceStatus("webdav", "Starting", "ReadWrite"), credential));
        assertEquals("Running", webdav.statusService("123").getServiceState());

        // the web UI's part (DSWebServlet.init): the registry and its session manager, which keeps
        // the browser's login and names it in the AmberUser cookie
        if (ObjectRegistry.getRegistry() == null) {
            ObjectRegistry.initialize();
        }
        AmberUtility.getInstance().setDSServer(CoreServer.server());
        final StringBuffer value = new StringBuffer();
        DSSessionManager.getInstance().updateMapsAndCookie(new CookieSetter() {
            public void addCookie(String name, String v, String domain, boolean secure) {
                value.append(name).append('=').append(v);
            }

            public void removeCookie(String name, String domain) {
            }

            public String getCookieValue(String name) {
                return null;
            }
        }, admin, admin.getCredential(), false);
        cookie = value.toString();
        http = HttpClients.createDefault();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (http != null) {
            http.close();
        }
        if (jetty != null) {
            jetty.stop();
        }
    }

    private static HttpResponse send(String method, String path, byte[] body, String... headers) throws Exception {
        RequestBuilder rb = RequestBuilder.create(method).setUri(base + path);
        for (int i = 0; i < headers.length; i += 2) {
            rb.addHeader(headers[i], headers[i + 1]);
        }
        if (body != null) {
            rb.setEntity(new ByteArrayEntity(body));
        }
        return http.execute(rb.build());
    }

    private static String text(HttpResponse r) throws Exception {
        return r.getEntity() == null ? "" : EntityUtils.toString(r.getEntity(), StandardCharsets.UTF_8);
    }

    /** A client without a login is challenged; a password login is refused. */
    @Test
    public void loginsAreChallengedOrRefused() throws Exception {
        HttpResponse r = send("PROPFIND", "/", null, "Depth", "0");
        String body = text(r);
        assertEquals(body, 401, r.getStatusLine().getStatusCode());
        assertTrue(r.getFirstHeader("WWW-Authenticate").getValue().startsWith("BASIC"));

        // the server checks no password here (it has no Database.properties to decrypt them with):
        // the refused login reaches the client as an internal error
        r = send("PROPFIND", "/", null, "Depth", "0", "Authorization", "Basic YWRtaW46bm90LXRoZS1wYXNzd29yZA==");
        body = text(r);
        assertEquals(body, 500, r.getStatusLine().getStatusCode());
    }

    /**
     * PROPFIND of the root lists the repository; MKCOL at the root makes nothing. (The server runs
     * with its licence expired and takes no writes, so no collection exists to make, put, get or
     * delete anything in.)
     */
    @Test
    public void theRootIsListedAndNothingIsMadeThere() throws Exception {
        HttpResponse r = send("PROPFIND", "/", null, "Cookie", cookie, "Depth", "1");
        String body = text(r);
        assertEquals(body, 207, r.getStatusLine().getStatusCode());
        assertTrue(body, body.contains("multistatus"));

        // a collection is made inside a collection (its title is the last path step); the root of
        // the WebDAV tree is the server, where nothing is made
        r = send("MKCOL", "/DavTest", null, "Cookie", cookie);
        body = text(r);
        assertEquals(body, 400, r.getStatusLine().getStatusCode());
        r = send("PROPFIND", "/DavTest", null, "Cookie", cookie, "Depth", "0");
        body = text(r);
        assertEquals(body, 404, r.getStatusLine().getStatusCode());
    }
}
