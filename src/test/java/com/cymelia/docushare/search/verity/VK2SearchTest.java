package com.cymelia.docushare.search.verity;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

/** A search against a search server that cannot be reached reports the error, not zero hits. */
public class VK2SearchTest {

    @Test
    public void unreachableSearchServerIsReported() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String spec = VSearchServer.searchServerSpec;
        VSearchServer.searchServerSpec = "127.0.0.1:" + port;
        try {
            VK2Search.search("report", null, null, null, null, 0, 10);
            fail("no error for an unreachable search server");
        } catch (IOException e) {
            // the connection failure reaches the caller
        } finally {
            VSearchServer.searchServerSpec = spec;
        }
    }
}
