/*
 * Starts the index server's HTTP front through its main method on a free port. It posts two XML
 * requests to /index, one known command and one unknown, and checks the status element in each
 * response.
 */
package com.cymelia.docushare.elf.index.server;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;

/**
 * The index server's HTTP front as its main starts it: XML requests posted to /index are
 * answered with an XML response.
 */
public class IndexHttpServerTest {

    /**
     * Posts the body as UTF-8 text/xml to /index and reads the whole reply into a string.
     * getInputStream throws on an error status, so a request the server rejects fails the test.
     */
    private static String post(int port, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/index").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml");
        OutputStream out = con.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = con.getInputStream();
        ByteArrayOutputStream resp = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            resp.write(buf, 0, n);
        in.close();
        return resp.toString("UTF-8");
    }

    @Test
    public void answersPostedRequests() throws Exception {
        // Port 0 yields a free port, which is closed again so the server can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // The static port field is set before main runs, since main gets no arguments and takes
        // its port from this field.
        IndexHttpServer.indexport = port;
        IndexHttpServer.main(new String[0]);

        String status = post(port, "<request><command>getReindexStatus</command></request>");
        assertEquals("NULL.", JDOMUtil.ref(IndexUtil.parse(status), "/response/status", null));
        String invalid = post(port, "<request><command>nothing</command></request>");
        // An unknown command still gets a normal response whose status names the problem, rather
        // than an HTTP error.
        assertEquals("Invalid Command.", JDOMUtil.ref(IndexUtil.parse(invalid), "/response/status", null));
    }
}
