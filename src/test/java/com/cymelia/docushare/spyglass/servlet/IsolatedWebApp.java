package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.Injector;
import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;
import com.cymelia.docushare.shadow.servlet.ThreadLocaleProvider;
import com.cymelia.docushare.shadow.session.ShadowSessionImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionImplFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.log4j.LogManager;
import org.jdom.Document;

/**
 * Test support: starts the web application the way a servlet container does, through
 * {@link DSGuiceServletContextListener}, on an install home in a temporary folder that holds the
 * shipped install-home files (src/main/home/config). The platform keeps its settings in
 * singletons (start order, logging, database), so each start runs in a class loader of its own
 * and leaves nothing behind for other tests.
 */
public final class IsolatedWebApp {

    /** What a test does with the started application. */
    public interface Body<T> {
        T run(Injector injector, Path home) throws Exception;
    }

    private IsolatedWebApp() {
    }

    /**
     * Runs the task, a public class with a public no-argument constructor, in a class loader of
     * its own over the test class path; its result must be of a JDK type. A failure comes back as an
     * AssertionError that carries the task's stack trace.
     */
    @SuppressWarnings("unchecked")
    public static <T> T run(Class<? extends Callable<T>> task) throws Exception {
        // Every class path entry becomes a URL of the new loader, so the task and the platform are
        // loaded afresh there.
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
                ClassLoader.getPlatformClassLoader())) {
            // Lookups through the context loader, such as ServiceLoader's, must see the isolated
            // classes.
            thread.setContextClassLoader(loader);
            // The task class given belongs to the outer loader, so it is loaded again by name. The
            // cast holds because Callable is a JDK type that both loaders share.
            Callable<T> isolated = (Callable<T>) loader.loadClass(task.getName()).getDeclaredConstructor().newInstance();
            try {
                return isolated.call();
            } catch (Throwable t) {
                // the loader is closed on return, so the failure is handed on as text
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                throw new AssertionError(trace.toString());
            }
        } finally {
            // Restored even on failure, so later code on this thread does not load through the
            // closed loader.
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * Within a task given to {@link #run}: starts the web application and hands its injector to
     * the body; afterwards the standard streams, the install property and logging are restored
     * and the install home is deleted.
     */
    public static <T> T withInjector(Body<T> body) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        Path home = Files.createTempDirectory("falconhome");
        try {
            // The config and log folders must exist before the listener starts. The shipped config
            // files are copied in, and a file already there would make the copy fail.
            Path config = Files.createDirectories(home.resolve(PlatformConstants.CONFIG_DIR));
            Files.createDirectories(home.resolve(PlatformConstants.LOG_DIR));
            try (Stream<Path> files = Files.list(Paths.get("src", "main", "home", "config"))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, config.resolve(file.getFileName().toString()));
                }
            }
            // The install home is named by this system property. It is set only for the start and
            // the body, and cleared in finally.
            System.setProperty(PlatformConstants.FALCON_HOME_KEY, home.toString());
            Map<String, Object> attributes = new HashMap<String, Object>();
            // The listener stores the injector as a context attribute under Injector's class name.
            // The proxy context keeps its attributes in this map.
            new DSGuiceServletContextListener().contextInitialized(new ServletContextEvent(servletContext(attributes)));
            Injector injector = (Injector) attributes.get(Injector.class.getName());
            // Without an injector the start has failed, and this says so plainly instead of
            // letting the body meet a null.
            if (injector == null) {
                throw new IllegalStateException("The listener built no injector");
            }
            return body.run(injector, home);
        } finally {
            // The listener redirects standard output and error to the home's log files, so both
            // are put back before anything else.
            System.setOut(out);
            System.setErr(err);
            System.clearProperty(PlatformConstants.FALCON_HOME_KEY);
            // Logging is shut down so its files are closed before the home is deleted.
            LogManager.shutdown();
            delete(home);
        }
    }

    /**
     * Within {@link #withInjector}: starts the shadow REST application, as ShadowServlet does
     * (without the spyglass one, whose start would start the Kolvir services), and answers GET
     * requests in-process within a request's locale and shadow session, as the web pages' own
     * calls through ShadowAccess are answered.
     */
    public static List<Document> shadowGet(Injector injector, String... resources) throws Exception {
        ShadowRestletApplication application = injector.getInstance(ShadowRestletApplication.class);
        // Started as ShadowServlet starts it, and stopped again in finally once the requests are
        // answered.
        application.prestart();
        application.start();
        ThreadLocaleProvider locale = injector.getInstance(ThreadLocaleProvider.class);
        // The locale and the session are entered before the requests and left in reverse order.
        // exit restores the locale that was in force before.
        Locale previous = locale.enter(Locale.ENGLISH);
        ShadowSessionImpl session = injector.getInstance(ShadowSessionImplFactory.class).associate();
        try {
            List<Document> documents = new ArrayList<Document>();
            for (String resource : resources) {
                documents.add(injector.getInstance(ShadowAccess.class).get(resource));
            }
            return documents;
        } finally {
            session.dissociate();
            locale.exit(previous);
            application.stop();
        }
    }

    /**
     * Only attributes and the context path are backed. Every other method returns null, and a
     * method with a primitive result fails on that null.
     */
    private static ServletContext servletContext(final Map<String, Object> attributes) {
        return (ServletContext) Proxy.newProxyInstance(IsolatedWebApp.class.getClassLoader(),
                new Class<?>[] {ServletContext.class}, (proxy, method, args) -> {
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
                    default:
                        return null;
                    }
                });
    }

    private static void delete(Path root) throws IOException {
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order puts each file before its folder, so folders are empty when their turn
            // comes. Failed deletes are ignored.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
