package jp.co.beltelio.docushare.amber.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The search form's simple search among Users, in the web UI of the monitor's Tomcat on a fresh
 * install (config/amber.properties sets no registry_access), with the admin signed on through the
 * AmberUser cookie of DSServer's credential: the index built at first start holds the seeded users,
 * and the search for "Administrator" lists the admin account.
 */
public class ApplySimpleSearchTest {

    @Test
    public void searchAmongUsersFindsTheAdministrator() throws Exception {
        String login = CoreServer.adminWebLogin();

        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/docushare/dsweb/ApplySimpleSearch").openConnection();
        // By default HttpURLConnection waits forever; two minutes bounds the wait for the search's
        // answer.
        c.setReadTimeout(120000);
        // The session is carried by the AmberUser cookie, whose value is the login returned by
        // adminWebLogin.
        c.setRequestProperty("Cookie", "AmberUser=" + login);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write("value1=Administrator&string_prop=title&object_type=User&D1=Site&SimpleSearch=Search"
            .getBytes(StandardCharsets.UTF_8));
        String body;
        // From status 400 on, the page is in the error stream, so a failing search still shows its
        // body in the assertion message.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("<p class=\"items\">[User-2]</p>"));
    }
}
