package com.cymelia.docushare.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.testing.CoreServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scan servlet hosted where the web UI forwards its Scan command (/docushare/servlet/scan/*),
 * against the running core server. The scan repository and its scans cannot be made while the
 * server runs with its licence expired, so saving a scan into a collection (MoveScan) is not
 * reached; what is: a user's request for a scan is handed on to the web UI's Get when users may
 * read scans, a save into a collection that does not exist is refused, and guests are turned away
 * with the error page.
 */
public class ScanServletTest {

    private static Server jetty;
    private static String base;
    private static DSSession admin;

    /** What DSWebServlet does before it forwards a Scan command: the user's and the admin session. */
    public static class Forward implements Filter {
        static DSSession session;

        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
            request.setAttribute("DSSession", session);
            request.setAttribute("AdminSession", admin);
            chain.doFilter(request, response);
        }

        public void destroy() {
        }
    }

    @BeforeClass
    public static void host() throws Exception {
        admin = CoreServer.adminSession();
        // the web UI's messages, as its start (AmberUtility) sets them up, with the default
        // locale's bundle (here without texts, so a lookup answers its key), in an amber folder of
        // this test's own: the install home ships none, and other tests leave a partial bundle
        // there, which alone makes the lookups of the scan's texts answer null
        File amber = Files.createTempDirectory("amber").toFile();
        File messages = new File(amber, "messages/messages_en_US.properties");
        messages.getParentFile().mkdirs();
        messages.createNewFile();
        amber.deleteOnExit();
        messages.getParentFile().deleteOnExit();
        messages.deleteOnExit();
        new MessageDB(amber.getPath() + File.separator, Locale.US);
        jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/docushare");
        context.addFilter(new FilterHolder(new Forward()), "/servlet/scan/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(ScanServlet.class, "/servlet/scan/*");
        ErrorHandler errors = new ErrorHandler();
        errors.setShowStacks(true);
        context.setErrorHandler(errors);
        jetty.setHandler(context);
        jetty.start();
        base = "http://localhost:" + jetty.getConnectors()[0].getLocalPort() + "/docushare";
    }

    @AfterClass
    public static void stop() throws Exception {
        if (jetty != null) {
            jetty.stop();
        }
    }

    private static HttpResponse get(String path, CloseableHttpClient http) throws Exception {
        HttpGet get = new HttpGet(base + path);
        get.setConfig(RequestConfig.custom().setRedirectsEnabled(false).build());
        return http.execute(get);
    }

    @Test
    public void aScanIsHandedOnToTheWebUIWhenUsersMayReadScans() throws Exception {
        Forward.session = admin;
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            HttpResponse r = get("/servlet/scan/Get/Document-7/page.pdf", http);
            String body = EntityUtils.toString(r.getEntity());
            assertEquals(body, 302, r.getStatusLine().getStatusCode());
            assertTrue(r.getFirstHeader("Location").getValue().endsWith("/docushare/dsweb/Get/Document-7"));
        }
    }

    @Test
    public void guestsAreTurnedAway() throws Exception {
        Forward.session = CoreServer.server().createSession();
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            HttpResponse r = get("/servlet/scan/Get/Document-7/page.pdf", http);
            String body = EntityUtils.toString(r.getEntity());
            assertEquals(body, 200, r.getStatusLine().getStatusCode());
            // the error page, with the notice that the scan feature is not activated (no licence)
            assertTrue(body, body.contains("<BODY>") && body.contains("licensemessage"));
        }
    }

    /** Saving a scan into a collection that does not exist is refused: the page asks for one. */
    @Test
    public void aScanIsNotSavedIntoACollectionThatDoesNotExist() throws Exception {
        Forward.session = admin;
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(base + "/servlet/scan/MoveScan/Document-7");
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("button.save", "Save"));
            form.add(new BasicNameValuePair("destination", "Collection-999"));
            post.setEntity(new UrlEncodedFormEntity(form));
            HttpResponse r = http.execute(post);
            String body = EntityUtils.toString(r.getEntity());
            assertEquals(body, 200, r.getStatusLine().getStatusCode());
            assertTrue(body, body.contains("<font color=\"#339933\">") && body.contains("<ul><li>"));
        }
    }

    /**
     * Two requests served at once by the one servlet each read their own path: a second request's
     * path does not change the words the first one reads next.
     */
    @Test
    public void concurrentRequestsReadTheirOwnPaths() throws Exception {
        final ScanServlet servlet = new ScanServlet();
        final Method reset = ScanServlet.class.getDeclaredMethod("resetPathInfo", String.class);
        final Method next = ScanServlet.class.getDeclaredMethod("nextPathWord");
        reset.setAccessible(true);
        next.setAccessible(true);
        reset.invoke(servlet, "/Get/Document-7/page.pdf");
        assertEquals("Get", next.invoke(servlet));
        final List<Object> other = new ArrayList<Object>();
        Thread second = new Thread() {
            @Override
            public void run() {
                try {
                    reset.invoke(servlet, "/MoveScan/Document-9");
                    other.add(next.invoke(servlet));
                    other.add(next.invoke(servlet));
                } catch (Exception e) {
                    other.add(e);
                }
            }
        };
        second.start();
        second.join();
        assertEquals("[MoveScan, Document-9]", other.toString());
        assertEquals("Document-7", next.invoke(servlet));
        assertEquals("page.pdf", next.invoke(servlet));
    }
}
