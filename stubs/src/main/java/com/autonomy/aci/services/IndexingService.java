/*
 * Stand-in for com.autonomy.aci.services.IndexingService of the search-server (ACI) client
 * library, which no public registry serves. It sends index commands to the server's index
 * port over HTTP through Apache HttpClient: DREADDDATA and DREREPLACE post their IDX data
 * (closed by #DREENDDATA), DREDELETEREF names the references to delete. The server answers
 * INDEXID=n, the id of the queued index job, which is returned.
 */
package com.autonomy.aci.services;

import com.autonomy.aci.ActionParameter;
import com.autonomy.aci.exceptions.AciException;
import com.autonomy.aci.exceptions.ServerNotAvailableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class IndexingService {

    private static final Pattern INDEXID = Pattern.compile("INDEXID=(\\d+)");

    private final String host;
    private final int port;
    private Charset encoding = Charset.forName("UTF-8");
    private int timeout = 0;

    public IndexingService(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** @param encoding the encoding of the IDX data, as the server names it (UTF8, ...) */
    public void setIndexEncoding(String encoding) {
        this.encoding = Charset.forName("UTF8".equalsIgnoreCase(encoding) ? "UTF-8" : encoding);
    }

    /** @param timeout connect and read timeout in milliseconds; 0 waits for ever */
    public void setIndexTimeout(int timeout) {
        this.timeout = Math.max(0, timeout);
    }

    /** Adds the documents of the IDX data; returns the index job id. */
    public long dreAdd(String idx, List parameters) throws AciException {
        return send("DREADDDATA", parameters, idx);
    }

    /** Replaces fields of indexed documents with the IDX data; returns the index job id. */
    public long dreReplace(String data, List parameters) throws AciException {
        return send("DREREPLACE", parameters, data);
    }

    /** Deletes the documents with the given references; returns the index job id. */
    public long dreDelete(Collection references) throws AciException {
        StringBuilder docs = new StringBuilder();
        for (Object reference : references) {
            if (docs.length() > 0) {
                docs.append(' ');
            }
            docs.append(reference);
        }
        return send("DREDELETEREF?Docs=" + encode(docs.toString()), null, null);
    }

    private long send(String command, List parameters, String data) throws AciException {
        StringBuilder url = new StringBuilder("http://").append(host).append(':').append(port)
            .append('/').append(command);
        if (parameters != null) {
            char sep = command.indexOf('?') < 0 ? '?' : '&';
            for (Object o : parameters) {
                ActionParameter p = (ActionParameter) o;
                url.append(sep).append(encode(p.getName())).append('=').append(encode(p.getValue()));
                sep = '&';
            }
        }
        HttpPost post = new HttpPost(url.toString());
        if (data != null) {
            post.setEntity(new ByteArrayEntity((data + "\n#DREENDDATA\n\n").getBytes(encoding)));
        }
        RequestConfig config = RequestConfig.custom()
            .setConnectTimeout(timeout).setSocketTimeout(timeout).build();
        String answer;
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build();
             CloseableHttpResponse r = client.execute(post)) {
            answer = EntityUtils.toString(r.getEntity(), "UTF-8");
        } catch (IOException e) {
            throw new ServerNotAvailableException("Index server " + host + ":" + port
                                                  + " not available: " + e.getMessage(), e);
        }
        Matcher m = INDEXID.matcher(answer);
        if (!m.find()) {
            throw new AciException(command + " refused: " + answer.trim());
        }
        return Long.parseLong(m.group(1));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
