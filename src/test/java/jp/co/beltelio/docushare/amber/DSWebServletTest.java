package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.testing.CoreServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The classic web UI as the container runs it: DSWebServlet, registered in web.xml, is started
 * by an embedded Jetty with its setup tasks, reaches the running core server over RMI
 * (use_external_server=1 in config/amber.properties), and is started the way the monitor starts
 * the services that offer it their DSService, with the credential of DSServer.
 */
public class DSWebServletTest {

    /**
     * Loader of the web application; Host is loaded through it.
     */
    private static URLClassLoader webApp;
    private static Closeable host;
    private static String base;

    /**
     * The names under which a web UI exports its objects for the whole site, not per instance
     * (its logins, its URL information, its federation enabler, its AmberAPI): this second instance
     * takes them over from the first, the monitor's Tomcat, which the other tests of the JVM use.
     */
    private static final Object[][] SITE_NAMES = {{"amber.servlet.api", 0}, {"DSWebServlet", 0},
        {"DSWebServlet", 5}, {"AssociatedCollectionBean", 3}};
    /**
     * The objects exported under SITE_NAMES before this instance starts, so that stopWebUI can
     * export them again.
     */
    private static final Remote[] firstInstance = new Remote[SITE_NAMES.length];
    /**
     * config/amber.properties as it was before enable_remote_user was appended; stopWebUI writes
     * it back.
     */
    private static byte[] amberProperties;

    /**
     * Starts the web UI, in the class loader of the web application (see startWebUI), and answers
     * the port it listens on.
     */
    public static final class Host implements Callable<Integer>, Closeable {
        private Server jetty;

        @Override
        public Integer call() throws Exception {
            // The class and URL pattern are read from web.xml, so the servlet starts as the
            // application registers it; if DSWebServlet appears more than once, its last entry
            // wins.
            Document webXml = new SAXBuilder().build(new File("src/main/webapp/WEB-INF/web.xml"));
            Namespace ns = webXml.getRootElement().getNamespace();
            String className = null;
            for (Object o : webXml.getRootElement().getChildren("servlet", ns)) {
                Element servlet = (Element) o;
                if ("DSWebServlet".equals(servlet.getChildTextTrim("servlet-name", ns))) {
                    className = servlet.getChildTextTrim("servlet-class", ns);
                }
            }
            String pattern = null;
            for (Object o : webXml.getRootElement().getChildren("servlet-mapping", ns)) {
                Element mapping = (Element) o;
                if ("DSWebServlet".equals(mapping.getChildTextTrim("servlet-name", ns))) {
                    pattern = mapping.getChildTextTrim("url-pattern", ns);
                }
            }
            // Port 0 lets the system pick a free port, which is read back from the connector once
            // Jetty has started.
            jetty = new Server(0);
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
            context.setContextPath("/docushare");
            // Here the thread's context loader is the web application's loader, set by startWebUI.
            context.setClassLoader(Thread.currentThread().getContextClassLoader());
            context.setResourceBase(new File("src/main/webapp").getAbsolutePath());
            // Host was loaded by the web application's loader, so Class.forName also resolves the
            // servlet class there.
            ServletHolder holder = new ServletHolder(Class.forName(className).asSubclass(javax.servlet.Servlet.class));
            // A positive init order starts the servlet together with Jetty instead of at its first
            // request.
            holder.setInitOrder(1);
            context.addServlet(holder, pattern);
            jetty.setHandler(context);
            jetty.start();

            // started as the monitor starts the services that offer it their DSService; the web UI
            // of the monitor's Tomcat is the first instance, this one the second
            DSService web = null;
            // Up to 100 tries 300 ms apart, about 30 seconds, for the servlet to export its
            // DSService under DSWebServlet.2.
            for (int i = 0; i < 100 && web == null; i++) {
                try {
                    web = (DSService) DSConnect.connect("DSWebServlet.2", 1);
                } catch (Exception e) {
                    Thread.sleep(300);
                }
            }
            DSCredential credential = ((DSService) DSConnect.connect("DSServer", 1)).getCredential("123");
            // The service must accept the start and report Running before any test sends a
            // request.
            assertTrue(web.startService("123", new ServiceStatus("DSWebServlet", "Starting", "ReadWrite"), credential));
            assertEquals("Running", web.statusService("123").getServiceState());
            return jetty.getConnectors()[0].getLocalPort();
        }

        @Override
        public void close() throws IOException {
            try {
                // Server.stop declares Exception; it is wrapped because Closeable.close allows
                // only IOException.
                jetty.stop();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * The web UI gets a class loader of its own, as the container gives each web application, so
     * its singletons (object registry, session manager, configuration) stay apart from the other
     * tests of this JVM.
     */
    @BeforeClass
    public static void startWebUI() throws Exception {
        CoreServer.start();
        // These are saved before the second instance takes the names over.
        for (int i = 0; i < SITE_NAMES.length; i++) {
            firstInstance[i] = DSConnect.connect((String) SITE_NAMES[i][0], (Integer) SITE_NAMES[i][1]);
        }
        // the program's single sign-on: the web server in front names the user in remote-user
        Path settings = new File(CoreServer.HOME, "config/amber.properties").toPath();
        // Read before the append so the file can be restored byte for byte.
        amberProperties = Files.readAllBytes(settings);
        Files.write(settings, "enable_remote_user=1\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // The parent is the platform loader, not the application loader, so every class of the
        // class path loads again and its static state stays apart from the rest of the JVM.
        webApp = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(webApp);
        try {
            // Created through the new loader and used only as Callable and Closeable. Both come
            // from the JDK and are shared by both loaders, while a cast to Host would fail because
            // Host there is a different class.
            Object started = webApp.loadClass(Host.class.getName()).getDeclaredConstructor().newInstance();
            host = (Closeable) started;
            base = "http://localhost:" + ((Callable<?>) started).call() + "/docushare/dsweb/";
        } finally {
            // Restored even when the start fails.
            thread.setContextClassLoader(previous);
        }
    }

    /** Stops this instance and gives the site's names and settings back to the first instance. */
    @AfterClass
    public static void stopWebUI() throws Exception {
        // These checks cover a startWebUI that failed before setting the fields.
        if (host != null) {
            host.close();
        }
        if (amberProperties != null) {
            Files.write(new File(CoreServer.HOME, "config/amber.properties").toPath(), amberProperties);
        }
        for (int i = 0; i < SITE_NAMES.length; i++) {
            if (firstInstance[i] != null) {
                // Exports the first instance's objects under the site names again so the later
                // tests of the JVM reach it.
                DSConnect.export((String) SITE_NAMES[i][0], (Integer) SITE_NAMES[i][1], firstInstance[i]);
            }
        }
    }

    /** The status, then the Location header, then the body of the answer to a GET or POST. */
    private static String[] request(String path, String form, String remoteUser) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so a 302 and its Location header can be asserted.
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("User-Agent", "Mozilla/5.0");
        if (remoteUser != null) {
            c.setRequestProperty("remote-user", remoteUser);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        // From status 400 on, the body is in the error stream, which may be null; then the body
        // stays empty.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        return new String[] {String.valueOf(status), c.getHeaderField("Location"), out.toString("UTF-8")};
    }

    @Test
    public void homePageAnswers() throws Exception {
        String[] answer = request("HomePage", null, null);
        // The body is the failure message, so a wrong status shows the page that came back.
        assertEquals(answer[2], "200", answer[0]);
        assertTrue(answer[2], answer[2].contains("<title>Home</title>"));
    }

    /**
     * The server refuses every write while its licence is expired and the fresh database holds no
     * collection, so the container listed is a group of the initial data: Site Administrators
     * (Group-1), whose member is the admin account (User-2).
     */
    @Test
    public void containerIsListedWithItsChildren() throws Exception {
        // remote-user names admin, and the header is honoured because enable_remote_user was
        // appended to the settings.
        String[] answer = request("View/Group-1", null, "admin");
        assertEquals(answer[2], "200", answer[0]);
        assertTrue(answer[2], answer[2].contains("<title>Site Administrators</title>"));
        assertTrue(answer[2], answer[2].contains("User-2"));
    }

    /**
     * The view and the properties of an object that is no container (the admin account, User-2):
     * the views of the install home show what the object has, through the object's own methods.
     */
    @Test
    public void objectViewAndPropertiesAnswer() throws Exception {
        String[] view = request("View/User-2", null, null);
        assertEquals(view[2], "200", view[0]);
        assertTrue(view[2], view[2].contains("<title>Administrator</title>"));
        assertTrue(view[2], view[2].contains("Services/User-2"));
        String[] properties = request("Services/User-2", null, null);
        assertEquals(properties[2], "200", properties[0]);
        assertTrue(properties[2], properties[2].contains("<tr><th>User name</th><td>admin</td></tr>"));
    }

    /** An add without its required title: the error page shows the texts of the message file. */
    @Test
    public void incompleteAddShowsItsText() throws Exception {
        String[] answer = request("ApplyAdd/Group-1", "class=Collection&title=", "admin");
        assertTrue(answer[2], answer[2].contains("<title>IncompleteError</title>"));
        assertTrue(answer[2], answer[2].contains("<p class=\"IncompleteError\">Some required information is missing.</p>"));
        assertTrue(answer[2], answer[2].contains("Field: Title"));
    }

    @Test
    public void passwordLoginIsRefused() throws Exception {
        // No remote-user header is sent, so only the password could log in.
        String[] answer = request("ApplyLogin", "username=admin&password=admin", null);
        assertTrue(answer[2], answer[2].contains("<title>AuthenticationError</title>"));
        assertTrue(answer[2], answer[2].contains("The login failed"));
    }

    /** The command runs with the admin's session and reaches the server, which refuses the write. */
    @Test
    public void applyAddIsRefusedWithTheLicenceExpired() throws Exception {
        String[] answer = request("ApplyAdd/Collection-1", "class=Collection&title=Added+through+the+web", "admin");
        assertTrue(answer[2], answer[2].contains("<title>NotLicensedError</title>"));
        assertTrue(answer[2], answer[2].contains("The licence has expired"));
    }

    /** A routing slip opened without documents keeps the query of the request. */
    @Test
    public void routeWithoutDocumentsKeepsItsQuery() throws Exception {
        String[] answer = request("Route?from=Group-1", null, "admin");
        // Seen as a redirect because request does not follow it.
        assertEquals(answer[2], "302", answer[0]);
        assertTrue(answer[1], answer[1].endsWith("/docushare/dsweb/routing/routingslip.jsp?from=Group-1"));
    }

    /** The URL information the web UI exports for the server and the other services. */
    @Test
    public void urlInfoIsReachedOverRmi() throws Exception {
        DSURLInfo info = (DSURLInfo) DSConnect.connect("DSWebServlet", 0);
        // Port 8080 here, not the port this Jetty listens on.
        assertEquals("http://localhost:8080/docushare/dsweb/HomePage", info.getHomePage());
        assertTrue(info.getURL(new DSHandle("Group-1")), info.getURL(new DSHandle("Group-1")).endsWith("Group-1"));
    }
}
