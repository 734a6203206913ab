/*
 * Turns a resource's documentation into compact RELAX NG text. getRnc finds the documentation URI
 * in ResourceDocumentationMap, loads the document through WADLDocumentationCache, selects by XPath
 * the rnc schema element for the method and request or response, and renders it as include and
 * start lines. A missing step (no URI, no document, no schema, or a GET/HEAD request body) yields
 * null rather than an error; a malformed URL is rethrown as WebSystemException.
 */
package com.cymelia.docushare.shadow.application.doc;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.WADLDocumentationCache;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Method;
import org.restlet.resource.ResourceException;

@Singleton
public class ResourceRNCGeneratorImpl implements ResourceRNCGenerator {

    private final ResourceDocumentationMap resourceDocumentationMap;
    private final WADLDocumentationCache wadlDocumentationCache;

    @Inject
    public ResourceRNCGeneratorImpl(ResourceDocumentationMap resourceDocumentationMap,
            WADLDocumentationCache wadlDocumentationCache) {
        this.resourceDocumentationMap = resourceDocumentationMap;
        this.wadlDocumentationCache = wadlDocumentationCache;
    }

    @Override
    public String getRnc(Method method, String requestOrResponse, String uriPattern) throws ResourceException {
        return getRnc(method, requestOrResponse, uriPattern, null);
    }

    /**
     * Internal method to get the compact RELAX NG schema for the request or
     * response in the form of a String
     *
     * @param method the Method for which to find the schema in documentation
     * @param requestOrResponse "request" or "response"
     * @param uriPattern the URI pattern that matches the resource
     * @param bundleName not used
     * @return the compact RELAX NG, inclusive of the "start" declaration and
     * all "include" declarations, or null if none is found
     * @throws WebSystemException if resource could not be retrieved
     */
    public String getRnc(Method method, String requestOrResponse, String uriPattern, String bundleName)
            throws ResourceException {
        URI uri = this.resourceDocumentationMap.getResourceDocumentationURI(method, requestOrResponse, uriPattern);
        if (uri == null) {
            return null;
        }
        // GET and HEAD carry no request body, so a request schema is never looked up for them; the
        // response schema still is.
        if (method == Method.GET || method == Method.HEAD) {
            if (requestOrResponse.equals("request")) {
                return null;
            }
        }
        // The fragment carries the resource path suffix, and getFragment returns it decoded:
        // %2Fdependencies%2F%7Bid%7D becomes /dependencies/{id}, and dropping the slash gives
        // dependencies/{id}, the form compared to the resource path attribute.
        String path = noLeadingSlash(uri.getFragment());
        Document wadldoc = getDocumentation(uri);
        if (wadldoc == null) {
            return null;
        }
        // With no fragment, the resource path condition is dropped and every resource element is
        // searched.
        Element schema = (path != null)
                ? getSchemaElement(wadldoc, method, requestOrResponse, path)
                : getSchemaElement(wadldoc, method, requestOrResponse);
        if (schema == null) {
            return null;
        }
        return createRnc(schema);
    }

    /**
     * Converts the URI to a URL for the cache; a MalformedURLException is rethrown as
     * WebSystemException.
     */
    private Document getDocumentation(URI uri) {
        URL url;
        try {
            url = uri.toURL();
        } catch (MalformedURLException e) {
            throw new WebSystemException(e);
        }
        return this.wadlDocumentationCache.getWADLDocumentation(url);
    }

    private Element getSchemaElement(Document wadldoc, Method method, String requestOrResponse, String path) {
        String requestOrResponseSchemaPath = "/wadldoc/resource[@path='%s']/method[@name='%s']/%s/ancestor-or-self::*/schema[@type='rnc']";
        String methodSchemaPath = "/wadldoc/resource[@path='%s']/method[@name='%s']/ancestor-or-self::*/schema[@type='rnc']";
        // The five arguments fill both templates in order: path, method and requestOrResponse for
        // the first, then path and method for the second.
        String xp = String.format(requestOrResponseSchemaPath+"|"+methodSchemaPath, path,method.toString(),requestOrResponse,path,method.toString());
        return JDOMUtil.selectElement(wadldoc, xp);
    }

    private Element getSchemaElement(Document wadldoc, Method method, String requestOrResponse) {
        String requestOrResponseSchemaPath = "/wadldoc/resource/method[@name='%s']/%s/ancestor-or-self::*/schema[@type='rnc']";
        String methodSchemaPath = "/wadldoc/resource/method[@name='%s']/ancestor-or-self::*/schema[@type='rnc']";
        String xp = String.format(requestOrResponseSchemaPath+"|"+methodSchemaPath, method.toString(),requestOrResponse,method.toString());
        return JDOMUtil.selectElement(wadldoc, xp);
    }

    /**
     * Writes each include child's href first, then the schema's own src, then an optional start;
     * one include a.rnc, src main.rnc and start doc give three lines, include "a.rnc", include
     * "main.rnc" and start = doc, each ending with the platform line separator.
     */
    private String createRnc(Element schemaElement) throws ResourceException {
        String schemaURI = schemaElement.getAttributeValue("src");
        StringBuilder schemaSource = new StringBuilder();
        for (Element ele : JDOMUtil.selectElements(schemaElement, "include")) {
            schemaSource.append(String.format("include \"%s\"%n", ele.getAttributeValue("href")));
        }
        schemaSource.append(String.format("include \"%s\"%n", schemaURI.toString()));
        String start = schemaElement.getAttributeValue("start");
        if (start != null) {
            schemaSource.append(String.format("start = %s%n", start));
        }
        return schemaSource.toString();
    }

    /**
     * Strips exactly one leading slash; null and empty strings pass through unchanged.
     */
    private String noLeadingSlash(String path) {
        if (path == null) {
            return path;
        }
        if (path.length() == 0) {
            return path;
        }
        if (path.startsWith("/")) {
            return path.substring(1);
        }
        return path;
    }

}
