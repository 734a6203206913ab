/*
 * Drives the device web application over HTTP on localhost:8080 after CoreServer has started. The
 * test writes an EIPConfig holding one non-guest button and a DeviceConfig whose device holds that
 * button, then calls Init and Home with one session cookie carried between them. It checks the
 * login form Home returns and the model Home saved to the device file.
 */
package com.cymelia.docushare.eip.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The device web application (tomcat/webapps/XCMConnectKey of the home) as the monitor's Tomcat serves
 * it: a device opens a button registered on it (EIPServer/Init), then Home, which records the model the
 * device sent in DeviceConfig and, the button not being for guests, asks for the user's login.
 */
public class EIPServerHomeTest {

    /**
     * Holds the name=value part of the last Set-Cookie, so Home runs in the session Init opened.
     */
    private String cookie;

    /**
     * HttpURLConnection throws on an error status when the body is read, so a failing page stops
     * the test there.
     */
    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        String body;
        try (InputStream in = c.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(body, 200, c.getResponseCode());
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) {
            // Only the text before the first semicolon is kept, dropping attributes such as Path.
            cookie = set.split(";")[0];
        }
        return body;
    }

    @Test
    public void homeOfARegisteredButtonAsksForTheLogin() throws Exception {
        CoreServer.start();
        File conf = new File(CoreServer.HOME, "tomcat/webapps/XCMConnectKey/conf");
        Files.write(new File(conf, "EIPConfig.xml").toPath(), ("<EIPConfig version=\"2.0\">"
            + "<button buttonId=\"4\" parentId=\"0\" name=\"Members\" guest=\"false\" dsGroup=\"Group-2\"/></EIPConfig>")
            .getBytes(StandardCharsets.UTF_8));
        File devices = new File(conf, "DeviceConfig.xml");
        Files.write(devices.toPath(), ("<DeviceConfig><device deviceId=\"1\"><name>Lobby</name><host>mfp-lobby</host>"
            + "<buttons><buttonId>4</buttonId></buttons></device></DeviceConfig>").getBytes(StandardCharsets.UTF_8));

        String init = get("/XCMConnectKey/EIPServer/Init?buttonId=4&deviceId=1");
        assertTrue(init, init.contains("action=\"/XCMConnectKey/EIPServer/Home\""));
        // Home gets no buttonId; the button shown in its form comes from the session Init started.
        String home = get("/XCMConnectKey/EIPServer/Home?model=WorkCentre&serial=123&displayWidth=800&displayHeight=480");
        assertTrue(home, home.contains("Enter your user name and password."));
        assertTrue(home, home.contains("action=\"/XCMConnectKey/EIPServer/Login\""));
        assertTrue(home, home.contains("name=\"buttonId\" value=\"4\""));
        // The file is read back from disk to prove Home wrote the model, not just kept it in
        // memory.
        String saved = new String(Files.readAllBytes(devices.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<model>WorkCentre</model>"));
    }
}
