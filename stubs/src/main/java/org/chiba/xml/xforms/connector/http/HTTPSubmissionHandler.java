/*
 * Stand-in for org.chiba.xml.xforms.connector.http.HTTPSubmissionHandler of the Chiba XForms
 * engine, which no public registry serves: sends the instance data of a submission to its
 * http(s) URI and returns the response: its headers by name, the body under "body" (an
 * InputStream) and the status under "status".
 */
package org.chiba.xml.xforms.connector.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.chiba.xml.xforms.core.Submission;
import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Node;

public class HTTPSubmissionHandler extends AbstractHTTPConnector {

    public Map submit(Submission submission, Node instance) throws XFormsException {
        try {
            String method = submission.getMethod().toUpperCase();
            HttpURLConnection conn = (HttpURLConnection) new URL(getURI()).openConnection();
            conn.setRequestMethod(method);
            if (method.equals("POST") || method.equals("PUT")) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(instance), new StreamResult(body));
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", submission.getMediatype());
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            Map response = new HashMap();
            for (Iterator it = conn.getHeaderFields().entrySet().iterator(); it.hasNext();) {
                Map.Entry header = (Map.Entry) it.next();
                List values = (List) header.getValue();
                if (header.getKey() != null && values != null && !values.isEmpty()) {
                    response.put(header.getKey(), values.get(0));
                }
            }
            int status = conn.getResponseCode();
            InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        content.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            response.put("status", Integer.valueOf(status));
            response.put("body", new ByteArrayInputStream(content.toByteArray()));
            return response;
        } catch (Exception e) {
            throw new XFormsException(e);
        }
    }
}
