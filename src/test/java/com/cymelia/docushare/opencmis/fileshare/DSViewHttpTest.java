/*
 * Tests DSViewHttp against an embedded JDK HTTP server on a loopback port. The server answers 200,
 * with a body that echoes the request path, only when the path ends in /Document-5; any other path
 * gets 401 and a DocuShare-Error header. Each test builds a view over the shared session, sets a
 * handle as content source and calls get. The first test checks the path the view requests, and
 * the second checks that the 401 reply comes out of get as DSAuthenticationException.
 */
package com.cymelia.docushare.opencmis.fileshare;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The view of a document is fetched from the server's Falcon View path for the handle the caller
 * set; an expired session is reported so that the caller can log in again.
 */
public class DSViewHttpTest {

    private HttpServer server;
    private DSSession session;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // server URL is built below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/Document-5")) {
                byte[] reply = ("view of " + path).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            } else {
                // This reply is what the second test expects get to turn into
                // DSAuthenticationException; a length of -1 sends no body.
                exchange.getResponseHeaders().add("DocuShare-Error", "Docushare session has expired");
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
            }
        });
        server.start();
        session = new DSSession(null, "User-1", "c00k1e");
        session.setServer(new DSServer("http://127.0.0.1:" + server.getAddress().getPort(),
                RepositoryModel.DOCUSHARE, null, null));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void theViewIsThatOfTheDocumentSet() throws Exception {
        DSViewHttp view = new DSViewHttp(session);
        view.setContentSource(DSHandle.create("Document-5", null));
        try (InputStream in = view.get(null, null)) {
            // Because the server echoes the path, the body shows that the view requests
            // /spyglass/falcon/View/ followed by the handle string.
            assertEquals("view of /spyglass/falcon/View/Document-5", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test(expected = DSAuthenticationException.class)
    public void anExpiredSessionAsksForANewLogin() throws Exception {
        DSViewHttp view = new DSViewHttp(session);
        view.setContentSource(DSHandle.create("Document-6", null));
        view.get(null, null);
    }
}
