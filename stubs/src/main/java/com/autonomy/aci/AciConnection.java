/*
 * Stand-in for com.autonomy.aci.AciConnection of the search-server (ACI) client library, which
 * no public registry serves. It sends an action to the server's ACI port as an HTTP GET
 * (http://host:port/action=NAME&params) through Apache HttpClient and parses the XML answer
 * into an AciResponse. A failed connection is tried again as often as setRetries says, then
 * reported as ServerNotAvailableException; an error answer about a parameter or a refused
 * action is thrown as the matching exception, other error answers are returned (see
 * AciResponse.checkForSuccess).
 */
package com.autonomy.aci;

import com.autonomy.aci.exceptions.AciException;
import com.autonomy.aci.exceptions.BadParameterException;
import com.autonomy.aci.exceptions.ForbiddenActionException;
import com.autonomy.aci.exceptions.MissingParameterException;
import com.autonomy.aci.exceptions.ServerNotAvailableException;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class AciConnection {

    private final String host;
    private final int port;
    private int retries = 0;
    private int timeout = 0;

    public AciConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** @param retries how many more times a failed connection is tried */
    public void setRetries(int retries) {
        this.retries = Math.max(0, retries);
    }

    /** @param timeout connect and read timeout in milliseconds; 0 waits for ever */
    public void setTimeout(int timeout) {
        this.timeout = Math.max(0, timeout);
    }

    public AciResponse aciActionExecute(AciAction action) throws AciException {
        String url = "http://" + host + ":" + port + "/" + action.toQuery();
        AciCache cache = AciCache.getInstance();
        String body = cache.get(url);
        if (body == null) {
            body = fetch(url);
            cache.put(url, body);
        }
        AciResponse response = AciResponse.parse(body);
        if (!response.checkForSuccess()) {
            String code = (response.getTagValue("errorid", "") + " "
                           + response.getTagValue("errorcode", "")).toUpperCase();
            String message = response.getTagValue("errordescription",
                                                  response.getTagValue("errorstring", code));
            if (code.contains("MISSING")) {
                throw new MissingParameterException(message);
            } else if (code.contains("FORBIDDEN") || code.contains("NOTALLOWED")) {
                throw new ForbiddenActionException(message);
            } else if (code.contains("PARAM") && (code.contains("BAD") || code.contains("INVALID"))) {
                throw new BadParameterException(message);
            }
        }
        return response;
    }

    private String fetch(String url) throws ServerNotAvailableException {
        RequestConfig config = RequestConfig.custom()
            .setConnectTimeout(timeout).setSocketTimeout(timeout).build();
        IOException last = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build();
                 CloseableHttpResponse r = client.execute(new HttpGet(url))) {
                return EntityUtils.toString(r.getEntity(), "UTF-8");
            } catch (IOException e) {
                last = e;
            }
        }
        throw new ServerNotAvailableException("ACI server " + host + ":" + port + " not available: "
                                              + last.getMessage(), last);
    }
}
