/*
 * Answers every request from a local HTTP server with a 401 and a header saying the session has
 * expired. It expects DSGetHttp.get to throw DSAuthenticationException for that answer.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * A content download whose session has expired is reported so that the caller can log in again.
 */
public class DSGetHttpTest {

    @Test(expected = DSAuthenticationException.class)
    public void anExpiredSessionAsksForANewLogin() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("DocuShare-Error", "Docushare session has expired");
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        try {
            DSSession session = new DSSession(null, "User-1", "c00k1e");
            session.setServer(new DSServer("http://127.0.0.1:" + server.getAddress().getPort(),
                    RepositoryModel.DOCUSHARE, null, null));
            DSGetHttp get = new DSGetHttp(session);
            get.setContentSource(DSHandle.create("Document-6", null));
            get.get(null, null);
        } finally {
            // Stopping the server in finally frees the port even when the expected exception ends
            // the test.
            server.stop(0);
        }
    }
}
