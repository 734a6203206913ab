/*
 * Stand-in for org.chiba.xml.xforms.connector.http.HTTPURIResolver of the Chiba XForms engine,
 * which no public registry serves: loads the XML document at an http(s) URI (instance data,
 * schemas) and returns it as a DOM document.
 */
package org.chiba.xml.xforms.connector.http;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.chiba.xml.xforms.exception.XFormsException;

public class HTTPURIResolver extends AbstractHTTPConnector {

    public Object resolve() throws XFormsException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            InputStream in = new URL(getURI()).openStream();
            try {
                return factory.newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new XFormsException(e);
        }
    }
}
