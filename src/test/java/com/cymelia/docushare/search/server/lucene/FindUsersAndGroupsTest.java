package com.cymelia.docushare.search.server.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The web UI's Find users and groups (ApplyFindUser) through the monitor's Tomcat, signed on as
 * the admin: the name is searched as *name* by the search server's Lucene engine, which must take
 * the leading wildcard and find the users and groups of the index built at the first start.
 */
public class FindUsersAndGroupsTest {

    @Test
    public void aNameFindsTheAdministratorAndTheAdministratorsGroups() throws Exception {
        // The value of the AmberUser cookie that signs each request on as the admin.
        String login = CoreServer.adminWebLogin();

        String users = find("string_value1=admin&displayClass=Users", login);
        assertTrue(users, users.contains("1 found for \"admin\"") && users.contains("User-2"));

        String groups = find("string_value1=Admin&displayClass=Groups", login);
        // Three groups are expected for "Admin", against one user for "admin".
        assertTrue(groups, groups.contains("3 found for \"Admin\""));
        assertTrue(groups, groups.contains("Group-1") && groups.contains("Group-2") && groups.contains("Group-3"));
    }

    private static String find(String form, String login) throws Exception {
        // A fixed port: the monitor's Tomcat, not a server started by this test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/docushare/dsweb/ApplyFindUser").openConnection();
        // Allows up to two minutes for the search to answer.
        c.setReadTimeout(120000);
        c.setRequestProperty("Cookie", "AmberUser=" + login);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String body;
        // getInputStream throws on a status of 400 or more, so the error stream is read instead.
        // The body then still reaches the failure message.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(body, 200, c.getResponseCode());
        return body;
    }
}
