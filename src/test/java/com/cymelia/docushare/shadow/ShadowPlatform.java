package com.cymelia.docushare.shadow;

import com.google.inject.Injector;
import com.google.inject.servlet.RequestScoper;
import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.pipeline.PipelineFactory;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;
import com.cymelia.docushare.shadow.servlet.ThreadLocaleProvider;
import com.cymelia.docushare.shadow.session.ShadowSessionImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionImplFactory;
import com.cymelia.docushare.spyglass.restlet.SpyglassRestletApplication;
import com.cymelia.docushare.spyglass.servlet.DSGuiceServletContextListener;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.representation.StringRepresentation;

/**
 * The new-generation web application as it runs in the servlet container: the injector that
 * DSGuiceServletContextListener builds from the modules ServiceLoader lists, the /v1/shadow and
 * /spyglass Restlet applications that ShadowServlet and SpyglassServlet start, and the Kolvir
 * services that their start starts (no license is installed, so they are held back). The site is
 * in install mode, so requests need no user: they are handled in a shadow session and a locale,
 * as RestServlet sets them up.
 * The platform reads its install home once per JVM, so one instance serves every test; its home
 * is a copy of src/main/home, deleted when the JVM ends.
 */
public final class ShadowPlatform {
    public static final String BASE = "http://localhost:8080/docushare/v1/shadow";
    public static final String SPYGLASS = "http://localhost:8080/docushare/spyglass";

    /**
     * Built on the first get() and kept for the JVM, because the platform reads its install home
     * only once per JVM.
     */
    private static ShadowPlatform instance;
    /** Restlet logs every failure it answers, with its stack trace; the tests check the answers */
    private static final java.util.logging.Logger RESTLET_LOG = java.util.logging.Logger.getLogger("org.restlet");

    public final Path home;
    public final Injector injector;
    public final ShadowRestletApplication application;
    public final SpyglassRestletApplication spyglass;
    /**
     * The one HTTP session of the platform. Every request proxy, and the servlet context proxy
     * too, answers getSession with it, so its attributes outlive each inSession call and are
     * shared by all tests.
     */
    private final HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(
            HttpSession.class.getClassLoader(), new Class<?>[] {HttpSession.class},
            new Attributes(new HashMap<String, Object>()));

    /**
     * Synchronized so that concurrent first calls build only one platform. If the constructor
     * throws, instance stays null and the next call builds again, with a new home and another
     * shutdown hook.
     */
    public static synchronized ShadowPlatform get() throws Exception {
        if (instance == null) {
            instance = new ShadowPlatform();
        }
        return instance;
    }

    private ShadowPlatform() throws Exception {
        home = Files.createTempDirectory("shadowhome");
        // The hook is registered before anything can fail, so even a home left by a failed start
        // is deleted when the JVM ends.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(home)));
        Path config = Files.createDirectories(home.resolve(PlatformConstants.CONFIG_DIR));
        // Only the entries directly in config are copied. Files.copy gives a subdirectory as an
        // empty directory, not its contents.
        try (Stream<Path> files = Files.list(Paths.get("src", "main", "home", "config"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, config.resolve(file.getFileName().toString()));
            }
        }
        Files.createDirectories(home.resolve(PlatformConstants.LOG_DIR));
        // the site is started in install mode, as before its first administrator exists
        Path startOrder = config.resolve("StartOrder.xml");
        Document services = JDOMUtil.jdomParse(startOrder.toFile());
        services.getRootElement().setAttribute("mode", "install");
        JDOMUtil.jdomToFile(services, startOrder.toString(), true);
        // Set only once the home is complete, because the listener reads the install home from
        // this property.
        System.setProperty(PlatformConstants.FALCON_HOME_KEY, home.toString());

        Map<String, Object> attributes = new HashMap<String, Object>();
        // Kept before the listener redirects the streams, so they can be put back.
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            new DSGuiceServletContextListener().contextInitialized(
                    new ServletContextEvent(servletContext(attributes)));
        } finally {
            // the listener sends standard output and error to the log files of the home
            System.setOut(out);
            System.setErr(err);
        }
        // The listener leaves the injector as a context attribute under Injector's class name. A
        // missing attribute means the start failed into the log rather than throwing.
        injector = (Injector) attributes.get(Injector.class.getName());
        if (injector == null) {
            throw new IllegalStateException("No injector; see " + home.resolve("logs/falcon.log"));
        }
        application = injector.getInstance(ShadowRestletApplication.class);
        // prestart before start, in the order the servlet uses.
        application.prestart();
        application.start();
        spyglass = injector.getInstance(SpyglassRestletApplication.class);
        try {
            // the last application to start has ApplicationRendezvous start the services
            spyglass.prestart();
        } catch (RuntimeException e) {
            // the database, which no license lets start, is needed to end an install start
        } finally {
            // Put back again whether prestart returned or threw.
            System.setOut(out);
            System.setErr(err);
        }
        // start runs even when prestart threw for want of the database.
        spyglass.start();
        // set once the start has read the logging configuration
        RESTLET_LOG.setLevel(java.util.logging.Level.OFF);
    }

    /**
     * Runs the body as RestServlet runs a request behind GuiceFilter: in an HTTP request of the
     * platform's one HTTP session, in a shadow session of its own, in English, with no user
     * signed in.
     */
    public <T> T inSession(Callable<T> body) throws Exception {
        // other tests may have pointed the install home elsewhere meanwhile
        System.setProperty(PlatformConstants.FALCON_HOME_KEY, home.toString());
        HttpServletRequest httpRequest = (HttpServletRequest) Proxy.newProxyInstance(
                HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                new Attributes(new HashMap<String, Object>()));
        // GuiceFilter$Context is not public, so it is reached by reflection. Its arguments are the
        // original request, the request and the response, and the response is null here.
        Constructor<?> context = Class.forName("com.google.inject.servlet.GuiceFilter$Context")
                .getDeclaredConstructor(HttpServletRequest.class, HttpServletRequest.class,
                        HttpServletResponse.class);
        context.setAccessible(true);
        // Closing the scope ends the request scope only after the locale and shadow session below
        // are restored.
        try (RequestScoper.CloseableScope scope =
                ((RequestScoper) context.newInstance(httpRequest, httpRequest, null)).open()) {
            ThreadLocaleProvider locales = injector.getInstance(ThreadLocaleProvider.class);
            // The locale is entered before the session is associated, and in the finally block it
            // is restored first.
            Locale old = locales.enter(Locale.ENGLISH);
            ShadowSessionImpl session = injector.getInstance(ShadowSessionImplFactory.class).associate();
            try {
                return body.call();
            } finally {
                locales.exit(old);
                session.dissociate();
            }
        }
    }

    /** Sends a GET request for the Spyglass page at /spyglass{path}, as SpyglassServlet hands it on. */
    public Response page(String path) throws Exception {
        return handle(spyglass, "http://localhost:8080/docushare", SPYGLASS, Method.GET, path, null);
    }

    /** Sends a request to /v1/shadow{path}; an XML body is sent when xml is not null. */
    public Response handle(Method method, String path, String xml) throws Exception {
        return handle(application, "http://localhost:8080/docushare/v1", BASE, method, path, xml);
    }

    /** Sends a request to {base}{path} of the given application, below the root reference. */
    public Response handle(org.restlet.Restlet application, String root, String base, Method method, String path,
            String xml) throws Exception {
        // The path is appended to base unchanged, so it must start with "/" and may carry a query.
        Request request = new Request(method, base + path);
        request.setRootRef(new Reference(root));
        // The base ref is set so that the router matches only the part after base.
        request.getResourceRef().setBaseRef(base);
        if (xml != null) {
            request.setEntity(new StringRepresentation(xml, MediaType.APPLICATION_XML));
        }
        Response response = new Response(request);
        // The response is filled inside the session and read after it closes.
        inSession(() -> {
            application.handle(request, response);
            return null;
        });
        return response;
    }

    public static String text(Response response) throws IOException {
        // An answer with no entity gives "", so callers can always use contains on the result.
        return response.getEntity() == null ? "" : String.valueOf(response.getEntity().getText());
    }

    /**
     * Runs a pipeline, written as XML, over the input document in a shadow session, as a
     * resource runs it while it handles GET /v1/shadow/pipeline?q=1 (Accept: application/xml);
     * the pipeline's files are looked up in the home directory.
     */
    public Stuple pipeline(String pipeline, String input) throws Exception {
        Document definition = JDOMUtil.jdomParse(pipeline);
        Request request = new Request(Method.GET, BASE + "/pipeline?q=1");
        request.getHeaders().add("Accept", "application/xml");
        // Restlet keeps the current response per thread. The pipeline runs as if inside this GET
        // request, and clearing it afterwards keeps later calls on this thread from seeing it.
        Response.setCurrent(new Response(request));
        try {
            return inSession(() -> injector.getInstance(PipelineFactory.class)
                    .create(definition.getRootElement(), home.toUri().toURL())
                    .process(new StringRepresentation(input, MediaType.APPLICATION_XML)));
        } finally {
            Response.setCurrent(null);
        }
    }

    private ServletContext servletContext(Map<String, Object> attributes) {
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[] {ServletContext.class}, new Attributes(attributes));
    }

    /** The attributes of a servlet context, HTTP request or HTTP session; nothing else. */
    private final class Attributes implements InvocationHandler {
        private final Map<String, Object> attributes;

        Attributes(Map<String, Object> attributes) {
            this.attributes = attributes;
        }

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            switch (method.getName()) {
            case "setAttribute":
                attributes.put((String) args[0], args[1]);
                return null;
            case "getAttribute":
                return attributes.get(args[0]);
            case "removeAttribute":
                attributes.remove(args[0]);
                return null;
            case "getContextPath":
                return "/docushare";
            case "getSession":
                return httpSession;
            case "getHeader":
                // Only the User-Agent header has a value; every other header is null.
                return "User-Agent".equalsIgnoreCase((String) args[0]) ? "ShadowPlatform" : null;
            default:
                return null;
            }
        }
    }

    private static void delete(Path root) {
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order visits children before their parents, so each directory is already
            // empty when it is deleted. Failed deletes are ignored.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            // nothing left to clean
        }
    }
}
