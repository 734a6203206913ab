package com.cymelia.docushare.spyglass.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.log4j.LogManager;
import org.junit.Test;

/**
 * The web application's start: the listener builds the injector from the modules that
 * ServiceLoader finds, and KVServiceProcessor starts the Kolvir services of the shipped
 * StartOrder.xml. Without a server license every service is held back as notLicensed.
 */
public class DSGuiceServletContextListenerTest {

    @Test
    public void startsTheInjectorAndHoldsUnlicensedServicesBack() throws Exception {
        Map<String, String> states = runIsolated(Start.class);
        assertEquals("injector", states.remove("injector"));
        assertEquals(9, states.size());
        for (Map.Entry<String, String> state : states.entrySet()) {
            assertEquals(state.getKey(), "notLicensed", state.getValue());
        }
        assertTrue(states.containsKey("com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl"));
        assertTrue(states.containsKey("com.cymelia.falcon.directory.service.KVServiceImpl"));
    }

    /** Runs in a class loader of its own, so the platform's singletons start from scratch. */
    public static class Start implements Callable<Map<String, String>> {
        @Override
        public Map<String, String> call() throws Exception {
            PrintStream out = System.out;
            PrintStream err = System.err;
            Path home = Files.createTempDirectory("falconhome");
            try {
                copyConfig(home);
                Files.createDirectories(home.resolve(PlatformConstants.LOG_DIR));
                System.setProperty(PlatformConstants.FALCON_HOME_KEY, home.toString());
                Map<String, Object> attributes = new HashMap<String, Object>();
                ServletContext context = servletContext(attributes);
                new DSGuiceServletContextListener().contextInitialized(new ServletContextEvent(context));
                Injector injector = (Injector) attributes.get(Injector.class.getName());
                assertNotNull(injector);
                KVServiceProcessor processor = injector.getInstance(KVServiceProcessor.class);
                try {
                    processor.startServices();
                } catch (WebSystemException e) {
                    // the systemStarted event needs the database, which is not licensed
                }
                Map<String, String> states = new TreeMap<String, String>();
                states.put("injector", "injector");
                for (String name : processor.listServices()) {
                    states.put(name, processor.getState(name).name());
                }
                return states;
            } finally {
                System.setOut(out);
                System.setErr(err);
                System.clearProperty(PlatformConstants.FALCON_HOME_KEY);
                LogManager.shutdown();
                delete(home);
            }
        }
    }

    private static void copyConfig(Path home) throws IOException {
        Path config = Files.createDirectories(home.resolve(PlatformConstants.CONFIG_DIR));
        try (Stream<Path> files = Files.list(Paths.get("src", "main", "home", "config"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, config.resolve(file.getFileName().toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static ServletContext servletContext(final Map<String, Object> attributes) {
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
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
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T runIsolated(Class<? extends Callable<T>> task) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
                ClassLoader.getPlatformClassLoader())) {
            Thread.currentThread().setContextClassLoader(loader);
            Callable<T> isolated = (Callable<T>) loader.loadClass(task.getName())
                    .getDeclaredConstructor().newInstance();
            return isolated.call();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
