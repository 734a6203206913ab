package com.cymelia.docushare.xcmapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The XCM API as the README's start serves it: the monitor's Tomcat maps XcmAPIServlet in the classic
 * web app at /docushare/xcm/*. It takes the caller's web UI session, a guest's or the AmberUser cookie
 * of a signed-on admin (DSServer's credential registered with the web UI, as its AmberCredentialMgr
 * offers), and answers with the classes and objects that config/xcmapiPreferenceMappings.xml maps;
 * a handle of a class that does not exist is not found.
 */
public class XcmAPIServletTest {

    @Test
    public void answersAGuestAndASignedOnAdmin() throws Exception {
        String login = CoreServer.adminWebLogin();

        // A null cookie makes the request as a guest; the second pass signs on as the admin, and
        // both must get the same answers.
        for (String cookie : new String[] {null, "AmberUser=" + login}) {
            String schema = get("shadow/xcmAPI/schema", cookie, 200);
            assertTrue(schema, schema.contains("<class name=\"Collection\"") && schema.contains("<class name=\"Document\"")
                && schema.contains("<class name=\"User\"") && schema.contains("<property name=\"title\""));
            String root = get("shadow/xcmAPI/root", cookie, 200);
            assertTrue(root, root.contains("<found>"));
            String user = get("shadow/object/User-2/xcmAPI/properties", cookie, 200);
            assertTrue(user, user.contains("handle=\"User-2\"") && user.contains("<title>Administrator</title>"));
            // A handle whose class does not exist gives 404, and the body names the class.
            String nosuch = get("shadow/object/Nosuch-77/xcmAPI/properties", cookie, 404);
            assertTrue(nosuch, nosuch.contains("Invalid class: Nosuch"));
        }
    }

    private static String get(String path, String cookie, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/docushare/xcm/" + path).openConnection();
        c.setReadTimeout(120000);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        String body;
        // HttpURLConnection's getInputStream throws for status 400 and above, so the body of an
        // error answer is read from the error stream.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The status is checked only after the body is read, so a wrong status reports the body
        // that came with it.
        assertEquals(path + ": " + body, status, c.getResponseCode());
        return body;
    }
}
