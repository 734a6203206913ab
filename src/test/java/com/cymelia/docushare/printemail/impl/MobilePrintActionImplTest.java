/*
 * Runs MobilePrintActionImpl.doMobilePrint with no request or response and a session made of
 * dynamic proxies. It runs in a temporary install home that holds a tmp folder and a
 * PrintEmail.properties enabling the print action, and expects HTTP 500 with the sendFail message
 * key. The teardown restores the install property to its earlier value or clears it, deletes the
 * home and reloads the print settings.
 */
package com.cymelia.docushare.printemail.impl;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The mobile print action called without a web request (from the back end): when nothing can be
 * sent, the failure is answered through the HTTP return value.
 */
public class MobilePrintActionImplTest {

    private static final String CONFIG_KEY = "com.cymelia.docushare.printemail.config";
    private static final String INSTALL_KEY = "com.cymelia.docushare.install";

    private File home;
    private String install;

    @After
    public void restore() {
        System.clearProperty(CONFIG_KEY);
        // System.setProperty throws on a null value, so the saved value decides between setting
        // and clearing.
        if (install != null) {
            System.setProperty(INSTALL_KEY, install);
        } else {
            System.clearProperty(INSTALL_KEY);
        }
        JavaRun.delete(home);
        PrintEmailConfigImpl.reload();
    }

    /** A session of a user with a mail address, on a site with no document or collection class. */
    private static DSSession session() {
        // Each proxy answers only the method it names and returns null for every other call.
        final DSUser user = (DSUser) Proxy.newProxyInstance(DSUser.class.getClassLoader(),
            new Class<?>[] { DSUser.class }, (p, m, a) -> m.getName().equals("getEmail") ? "ann@example.com" : null);
        final DSObject calendar = (DSObject) Proxy.newProxyInstance(DSObject.class.getClassLoader(),
            new Class<?>[] { DSObject.class }, (p, m, a) -> m.getName().equals("getTitle") ? "Calendar" : null);
        return (DSSession) Proxy.newProxyInstance(DSSession.class.getClassLoader(), new Class<?>[] { DSSession.class },
            (p, m, a) -> {
                switch (m.getName()) {
                case "getLoginPrincipalHandle":
                    return new DSHandle("User-2");
                case "getObject":
                    // A getObject call with one argument returns the user; a call with any other
                    // number of arguments returns the calendar object.
                    return a.length == 1 ? user : calendar;
                case "getDSClasses":
                case "getDSClass":
                    // Both class lookups fail with DSException, so the action finds neither a
                    // document class nor a collection class.
                    throw new DSException("no classes");
                default:
                    return null;
                }
            });
    }

    @Test
    public void backEndPrintOfNoDocumentAnswersSendFail() throws Exception {
        home = Files.createTempDirectory("printhome").toFile();
        new File(home, "tmp").mkdir();
        // Saved before it is overwritten so that restore can put it back.
        install = System.getProperty(INSTALL_KEY);
        System.setProperty(INSTALL_KEY, home.getPath());
        File config = new File(home, "PrintEmail.properties");
        FileWriter out = new FileWriter(config);
        out.write("EnablePrintAction=true\n");
        out.close();
        System.setProperty(CONFIG_KEY, config.getAbsolutePath());

        MobilePrintActionImpl action = new MobilePrintActionImpl();
        action.doMobilePrint(null, null, session(), new DSHandle[] { new DSHandle("Calendar-1") });
        assertEquals(500, action.getHTTPRetCode());
        assertEquals("[printEmail.printActionImpl.sendFail]", action.getHTTPRetMessage());
    }
}
