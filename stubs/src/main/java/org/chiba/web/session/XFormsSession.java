/*
 * Stand-in for org.chiba.web.session.XFormsSession of the Chiba XForms engine, which no public
 * registry serves: the XForms state of a browser session, with the adapter that carries the
 * context parameters and the base URI that relative URIs of the form resolve against.
 */
package org.chiba.web.session;

import java.util.HashMap;
import java.util.Map;

public class XFormsSession {

    private final Adapter adapter = new Adapter();
    private String baseURI;

    public Adapter getAdapter() {
        return adapter;
    }

    public String getBaseURI() {
        return baseURI;
    }

    public void setBaseURI(String baseURI) {
        this.baseURI = baseURI;
    }

    /**
     * The context parameters handed to the connectors.
     */
    public static class Adapter {

        private final Map contextParams = new HashMap();

        public void setContextParam(String name, Object value) {
            contextParams.put(name, value);
        }

        public Object getContextParam(String name) {
            return contextParams.get(name);
        }

        public Map getContext() {
            return contextParams;
        }
    }
}
