/*
 * Starts the JDK's HttpServer on a free local port, answering every request with status 500. It
 * then points HttpTransfer at it and expects put to throw.
 */
package com.cymelia.docushare.exporter;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * An export upload over HTTP that the target refuses is reported as a failure.
 */
public class HttpTransferTest {

    @Test(expected = Exception.class)
    public void anUploadTheServerRefusesFails() throws Exception {
        // Port 0 lets the system choose a free port, read back later through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The upload body is drained before the 500 is sent; -1 sends the response with no
            // body.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        File f = File.createTempFile("export", ".txt");
        f.deleteOnExit();
        try {
            HttpTransfer transfer = new HttpTransfer();
            transfer.cd("http://127.0.0.1:" + server.getAddress().getPort() + "/upload,");
            transfer.put(f.getPath());
        } finally {
            // stop(0) shuts the server down without waiting, whether put threw or not.
            server.stop(0);
        }
    }
}
