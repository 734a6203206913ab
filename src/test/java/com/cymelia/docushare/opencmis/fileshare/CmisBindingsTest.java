package com.cymelia.docushare.opencmis.fileshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

/**
 * The CMIS connector in the web app the monitor's Tomcat runs: the OpenCMIS bindings at
 * /docushare/cmis, its service factory named by repository.properties. A caller holding a session
 * of the server (here the guest's, the only one a site without a licence hands out: password logins
 * fail there) sees the repository and its root folder; a call without a password is challenged and a
 * wrong password gets in nowhere.
 */
public class CmisBindingsTest {

    /**
     * The web app must already answer on this port once CoreServer.start has returned.
     */
    private static final String BASE = "http://localhost:8080/docushare";

    private static HttpURLConnection open(String path, String header, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        // A read timeout of 60 s makes a hung server fail the test instead of blocking it.
        c.setReadTimeout(60000);
        if (header != null) {
            c.setRequestProperty(header, value);
        }
        return c;
    }

    private static String body(HttpURLConnection c) throws Exception {
        // For status 400 and above, getInputStream throws, so the error stream is read instead.
        // The error stream can be null, and that case gives "".
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aSessionOfTheServerListsTheRepositoryAndARefusedLoginNothing() throws Exception {
        CoreServer.start();
        // The file placed in the cmis folder under the server home is what the root listing is
        // expected to show further down.
        Files.write(new File(CoreServer.HOME, "cmis/minutes.txt").toPath(), "minutes".getBytes(StandardCharsets.UTF_8));

        // the web UI's session cookie, which the connector hands to the server's HTTP-XML interface
        HttpURLConnection home = open("/dsweb/HomePage", null, null);
        String cookie = null;
        // Only the AmberUser cookie is kept. Its attributes after the first ';' are cut off,
        // leaving just name=value.
        for (String setCookie : home.getHeaderFields().get("Set-Cookie")) {
            if (setCookie.startsWith("AmberUser=")) {
                cookie = setCookie.substring(0, setCookie.indexOf(';'));
            }
        }
        // The home page body is read out so the exchange finishes before the next request.
        body(home);
        // The Cookie-DS value is a user handle, a semicolon, then the cookie, e.g.
        // "User-1;AmberUser=...".
        String session = "User-1;" + cookie;

        HttpURLConnection c = open("/cmis/atom", "Cookie-DS", session);
        String body = body(c);
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("<cmis:repositoryId>docushare</cmis:repositoryId>"));
        // The connector hands the session back in Set-Cookie-DS, in the same handle-then-cookie
        // form.
        assertTrue(c.getHeaderField("Set-Cookie-DS").startsWith("User-1;AmberUser="));

        c = open("/cmis/browser/docushare/root?cmisselector=children&succinct=true", "Cookie-DS", session);
        body = body(c);
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("\"cmis:name\":\"minutes.txt\""));

        // A request with no credentials at all must be challenged with 401.
        c = open("/cmis/browser/docushare/root?cmisselector=children", null, null);
        assertEquals(401, c.getResponseCode());
        c = open("/cmis/browser/docushare/root?cmisselector=children", "Authorization",
            "Basic " + Base64.getEncoder().encodeToString("admin:not-the-password".getBytes(StandardCharsets.UTF_8)));
        body = body(c);
        // Any status other than 200 is accepted for a wrong password, but the body must not leak
        // the folder's contents.
        assertNotEquals(body, 200, c.getResponseCode());
        assertFalse(body, body.contains("minutes.txt"));
    }
}
