package com.cymelia.docushare.spyglass.servlet;

import static org.junit.Assert.assertEquals;

import com.google.inject.Injector;
import com.google.inject.servlet.GuiceFilter;
import com.cymelia.docushare.amber.base.PlatformConstants;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.servlet.DispatcherType;

import org.apache.log4j.LogManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * The web application as WEB-INF/web.xml deploys it, in an embedded servlet container: the
 * listener builds the injector, and GuiceFilter starts the servlets that ServletsModule maps.
 * Once both the /v1/shadow and the /spyglass servlets have started their applications, the
 * Kolvir services are started and the systemStarted event is sent, which needs the database that
 * no license lets start: the servlets' start, and so the deployment, fails.
 */
public class WebAppHostTest {

    @Test
    public void deploysTheListenerAndFilterAndFailsToStartWithoutTheLicensedDatabase() throws Exception {
        assertEquals(Arrays.asList("injector built", "ServletException from RestServlet.init"),
                IsolatedWebApp.run(Host.class));
    }

    public static class Host implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            PrintStream out = System.out;
            PrintStream err = System.err;
            Path home = Files.createTempDirectory("webapphome");
            // Port 0 lets the system choose a free port.
            Server jetty = new Server(0);
            try {
                // The install home is laid out as IsolatedWebApp.withInjector lays it out: config
                // and log folders, with the shipped config files copied in.
                Path config = Files.createDirectories(home.resolve(PlatformConstants.CONFIG_DIR));
                Files.createDirectories(home.resolve(PlatformConstants.LOG_DIR));
                try (Stream<Path> files = Files.list(Paths.get("src", "main", "home", "config"))) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Files.copy(file, config.resolve(file.getFileName().toString()));
                    }
                }
                System.setProperty(PlatformConstants.FALCON_HOME_KEY, home.toString());
                ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
                context.setContextPath("/docushare");
                context.addEventListener(new DSGuiceServletContextListener());
                // GuiceFilter on every request path is what starts the servlets that
                // ServletsModule maps.
                context.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
                context.addServlet(DefaultServlet.class, "/");
                jetty.setHandler(context);
                List<String> answers = new ArrayList<String>();
                try {
                    // A failed start throws. The catch records whether the listener got as far as
                    // the injector and which method threw.
                    jetty.start();
                    answers.add("started");
                } catch (Exception e) {
                    // The listener keeps the injector as a context attribute under Injector's
                    // class name.
                    answers.add(context.getServletContext().getAttribute(Injector.class.getName()) != null
                            ? "injector built" : "no injector");
                    // Only the simple class and method name of the top frame are kept, giving for
                    // example "ServletException from RestServlet.init", so the answer does not
                    // depend on packages or line numbers.
                    StackTraceElement at = e.getStackTrace()[0];
                    answers.add(e.getClass().getSimpleName() + " from "
                            + at.getClassName().substring(at.getClassName().lastIndexOf('.') + 1) + "." + at.getMethodName());
                }
                return answers;
            } finally {
                try {
                    jetty.stop();
                } catch (Exception e) {
                    // the systemShutdown event the listener sends needs the database too
                }
                // the listener sends standard output and error to the log files of the home
                System.setOut(out);
                System.setErr(err);
                System.clearProperty(PlatformConstants.FALCON_HOME_KEY);
                // Logging is shut down so its files are closed before the home is deleted.
                LogManager.shutdown();
                // Reverse order deletes each file before its folder. Failed deletes are ignored.
                try (Stream<Path> paths = Files.walk(home)) {
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
    }
}
