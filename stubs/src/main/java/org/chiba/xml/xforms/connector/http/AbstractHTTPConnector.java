/*
 * Stand-in for the HTTP connector base of the Chiba XForms engine, which no public registry
 * serves: the URI to connect to and the context parameters of the XForms session.
 */
package org.chiba.xml.xforms.connector.http;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHTTPConnector {

    private String uri;
    private Map context = new HashMap();

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public Map getContext() {
        return context;
    }

    public void setContext(Map context) {
        this.context = (context == null) ? new HashMap() : context;
    }
}
