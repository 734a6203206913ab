package com.cymelia.docushare.monitor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The README's start: the monitor starts the core server, its Tomcat (home/tomcat) and the web
 * UI's service in it, so the classic web application answers as guest at /docushare.
 */
public class WebAppsStartTest {

    @Test
    public void theHomePageIsServedOnceTheMonitorIsUp() throws Exception {
        CoreServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/docushare/dsweb/HomePage").openConnection();
        // The page may take up to 60 s while the web application starts.
        c.setReadTimeout(60000);
        String body;
        try (InputStream in = c.getInputStream()) {
            // getInputStream throws on an error status, so the assertions below are reached only
            // on a success code.
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("Home"));
    }
}
