/*
 * Web-app listener that builds the Guice injector. It finds modules through ServiceLoader for
 * several Module interfaces, stores the injector in the servlet context and stops the KV services
 * on shutdown. The servlet context must be captured before the superclass initializes, because
 * building the injector writes to it. Logging is set up in the constructor and shut down as the
 * very last step.
 */
package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.google.inject.servlet.GuiceServletContextListener;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.shadow.servlet.LoggingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;

public class DSGuiceServletContextListener extends GuiceServletContextListener {
    private Logger logger;
    private ServletContext servletContext;
    private KVServiceProcessor kvServiceProcessor;

    /**
     * The attribute key is the fully qualified name of the Guice Injector interface.
     */
    private static final String INJECTOR_NAME = Injector.class.getName();

    public DSGuiceServletContextListener() {
        // Logging is set up before the logger is obtained so that the logger picks up the
        // configured setup.
        LoggingUtil.getInstance().setupLogging();
        logger = Logger.getLogger("com.cymelia.docushare.spyglass");
    }

    /**
     * Modules are listed in the order of the interfaces given and, within each interface, in
     * ServiceLoader discovery order.
     */
    @SafeVarargs
    private final Iterable<? extends com.google.inject.Module> listModules(
            Class<? extends com.google.inject.Module>... moduleClasses) {
        List<com.google.inject.Module> list = new ArrayList<com.google.inject.Module>();
        for (Class<? extends com.google.inject.Module> moduleClass : moduleClasses) {
            addModules(list, moduleClass);
        }
        return list;
    }

    private void addModules(List<com.google.inject.Module> list,
            Class<? extends com.google.inject.Module> moduleClass) {
        // ServiceLoader instantiates each provider registered for the interface under
        // META-INF/services; an interface with no registrations adds nothing.
        for (com.google.inject.Module module : ServiceLoader
                .load(moduleClass)) {
            if (logger.isInfoEnabled()) {
                logger.info(String.format(
                        "DSGuiceServletContextListener: Loading %s module %s",
                        moduleClass.getName(), module));
            }
            list.add(module);
        }
    }

    public void contextInitializedForJSP(ServletContextEvent servletContextEvent) {
        servletContext = servletContextEvent.getServletContext();
    }

    public void contextDestroyedForJSP(ServletContextEvent servletContextEvent) {
        ServletContext servletContext = servletContextEvent.getServletContext();
        servletContext.removeAttribute(INJECTOR_NAME);
        servletContext = null;
    }

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        logger.info("DSGuiceServletContextListener initialized");
        // Must run before super.contextInitialized, which calls getInjector(); that call stores
        // the injector through servletContext, which would still be null otherwise.
        contextInitializedForJSP(servletContextEvent);
        super.contextInitialized(servletContextEvent);
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        logger.info("DSGuiceServletContextListener starting contextDestroyed");
        long startTime = System.currentTimeMillis();
        contextDestroyedForJSP(servletContextEvent);
        // Null when the injector was never built, so the stop call is skipped.
        if (kvServiceProcessor != null) {
            kvServiceProcessor.stopServices();
        }
        super.contextDestroyed(servletContextEvent);
        if (logger.isDebugEnabled()) {
            long end = System.currentTimeMillis();
            logger.debug(String.format("contextDestroyed took %dms",
                    (end - startTime)));
        }
        logger.info("DSGuiceServletContextListener destroyed");
        // Logging shuts down last so that the messages above are still written.
        LoggingUtil.getInstance().shutdown();
    }

    @SafeVarargs
    private final Injector getInjector(
            Class<? extends com.google.inject.Module>... moduleClasses) {
        // The PRODUCTION stage makes Guice create singletons eagerly, so binding and construction
        // errors show up here.
        Injector injector = Guice.createInjector(Stage.PRODUCTION,
                listModules(moduleClasses));
        servletContext.setAttribute(INJECTOR_NAME, injector);
        // Kept so that contextDestroyed can stop its services.
        kvServiceProcessor = injector.getInstance(KVServiceProcessor.class);
        return injector;
    }

    @Override
    protected Injector getInjector() {
        Injector injector = null;
        try {
            // The plain Guice Module interface is included as well, so providers registered only
            // as ordinary Guice modules are loaded too.
            injector = getInjector(com.google.inject.Module.class,
                    com.cymelia.docushare.amber.base.Module.class,
                    com.cymelia.docushare.pipeline.Module.class,
                    com.cymelia.docushare.shadow.Module.class,
                    com.cymelia.docushare.spyglass.Module.class,
                    com.cymelia.docushare.common.Module.class);
        } catch (Throwable e) {
            // Any failure, including errors, is logged and null is returned to the superclass.
            logger.error("getInjector failed: ", e);
        }
        return injector;
    }

}
