package com.cymelia.docushare.amber.pages.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The admin pages of the classic web app as the README's start serves them: the monitor's Tomcat
 * compiles the JSPs of src/main/webapp, whose page classes (AdministrationMenu, SiteParametersPage)
 * take the login of the AmberUser cookie. The login is DSServer's credential, registered with the
 * web UI as its AmberCredentialMgr offers.
 */
public class AdministrationMenuTest {

    @Test
    public void theMenuListsItsEntriesAndTheSiteParametersShowTheServersValues() throws Exception {
        // Needs the server running as the README's start brings it up.
        String login = CoreServer.adminWebLogin();

        String menu = get("jsp/admin/Main.jsp", login);
        assertTrue(menu, menu.contains("<a href=\"/docushare/jsp/admin/server/SiteParametersPage.jsp\">"));
        assertTrue(menu, menu.contains("<a href=\"/docushare/jsp/admin/accounts/ListUsersPage.jsp\">"));

        String page = get("jsp/admin/server/SiteParametersPage.jsp", login);
        assertTrue(page, page.contains("<form method=\"post\" action=\"SiteParametersPage.jsp\">"));
        assertTrue(page, page.contains("name=\"DefaultBGColor\" value=\"#FFFFFF\""));
    }

    private static String get(String path, String login) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/docushare/" + path).openConnection();
        // A redirect, for example to a login page, then fails the 200 check instead of being
        // followed.
        c.setInstanceFollowRedirects(false);
        // Leaves room for a first request that waits on the JSP compile.
        c.setReadTimeout(120000);
        c.setRequestProperty("Cookie", "AmberUser=" + login);
        String body;
        // getInputStream throws on 4xx and 5xx responses, so the error stream supplies the body
        // for those.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page body is the message, so a failing status shows what was served.
        assertEquals(body, 200, c.getResponseCode());
        return body;
    }
}
