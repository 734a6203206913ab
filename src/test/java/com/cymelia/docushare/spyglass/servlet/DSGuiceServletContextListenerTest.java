package com.cymelia.docushare.spyglass.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The web application's start: the listener builds the injector from the modules that
 * ServiceLoader finds, and KVServiceProcessor starts the Kolvir services of the shipped
 * StartOrder.xml. Without a server license every service is held back as notLicensed.
 */
public class DSGuiceServletContextListenerTest {

    @Test
    public void startsTheInjectorAndHoldsUnlicensedServicesBack() throws Exception {
        // The start runs in a class loader of its own, since start order, logging and the database
        // are kept in singletons.
        Map<String, String> states = IsolatedWebApp.run(Start.class);
        // The shipped StartOrder.xml names ten services. Each must be held back, and none may be
        // started.
        assertEquals(10, states.size());
        for (Map.Entry<String, String> state : states.entrySet()) {
            assertEquals(state.getKey(), "notLicensed", state.getValue());
        }
        assertTrue(states.containsKey("com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl"));
        assertTrue(states.containsKey("com.cymelia.raptor.kite.service.ContentIntakeService"));
    }

    public static class Start implements Callable<Map<String, String>> {
        @Override
        public Map<String, String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                KVServiceProcessor processor = injector.getInstance(KVServiceProcessor.class);
                try {
                    processor.startServices();
                } catch (WebSystemException e) {
                    // the systemStarted event needs the database, which is not licensed
                }
                // A TreeMap of names gives a sorted result of JDK types only, as a result leaving
                // the isolated loader must be.
                Map<String, String> states = new TreeMap<String, String>();
                for (String name : processor.listServices()) {
                    states.put(name, processor.getState(name).name());
                }
                return states;
            });
        }
    }
}
