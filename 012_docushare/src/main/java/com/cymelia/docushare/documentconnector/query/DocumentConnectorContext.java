package com.cymelia.docushare.documentconnector.query;

import com.cymelia.docushare.DSSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DocumentConnectorContext {

    private HttpServletRequest request = null;

    private DSSession dsSession = null;
    private DocumentConnectorQueryBean queryBean;

    private Map processingParameters = null;
    private String quaryParameters[] = null;

    /**
     * The request may be null; then processing parameters are null and the query parameter array
     * is empty.
     */
    public DocumentConnectorContext(HttpServletRequest request, DSSession dsSession) {
        super();
        this.request = request;
        this.dsSession = dsSession;

        this.queryBean = new DocumentConnectorQueryBean();
        this.processingParameters = getAllParameters(request);
        // Splitting happens before URL decoding, so an encoded ampersand inside a value stays in
        // its own entry.
        this.quaryParameters = splitQueryString(request);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public DSSession getDsSession() {
        return dsSession;
    }

    public DocumentConnectorQueryBean getQueryBean() {
        return queryBean;
    }

    public String[] getQueryParameters() {
        return quaryParameters;
    }

    public Map getProcessingParameters() {
        return processingParameters;
    }

    /**
     * Splits the raw query string on ampersands and URL-decodes each entry as UTF-8, or returns an
     * empty array when there is no request or no query string.
     */
    private static String[] splitQueryString(HttpServletRequest request) {
        if (request == null || request.getQueryString() == null)
            return new String[0];
        String[] parts = request.getQueryString().split("&");
        for (int i = 0; i < parts.length; i++) {
            try {
                parts[i] = URLDecoder.decode(parts[i], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parts;
    }

    /**
     * Copies the parameter map into a new HashMap so later changes to the copy leave the request's
     * map as it is.
     */
    private static Map getAllParameters(HttpServletRequest request) {
        if (request == null)
            return null;
        Map inputParams = request.getParameterMap();
        return new HashMap(inputParams);
    }
}
