/*
 * Builds a minimal install home in a temp folder and points the install system property at it,
 * then initialises IndexServerConfig with getConfig followed by init. It runs a ClassIndexJob with
 * a "from" date over a proxy session. The proxy records the select set that the job passes to
 * instancesOrdered, so the test can check which date properties were asked for. The @After method
 * puts both system properties back.
 */
package com.cymelia.docushare.index.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A class re-index with a "from" date asks the session for the objects with their dates.
 */
public class ClassIndexJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Hold the values that setProperty and clearProperty returned, so restore can put back what
     * was there before the test.
     */
    private String oldInstall;
    private String oldConfig;

    /**
     * The install property is cleared when it had no earlier value. The config property is set
     * again only when it had one, so otherwise it stays cleared as the test left it.
     */
    @After
    public void restore() {
        if (oldInstall == null)
            System.clearProperty("com.cymelia.docushare.install");
        else
            System.setProperty("com.cymelia.docushare.install", oldInstall);
        if (oldConfig != null)
            System.setProperty("com.cymelia.docushare.config", oldConfig);
    }

    /**
     * Creates the parent directories first, so the config and IDOL subfolders exist before the
     * file is opened.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void reindexSinceADateOfAClassWithoutSizeLimits() throws Exception {
        File home = folder.newFolder("home");
        // The installdir element points back at the temp home, which is where the IDOL
        // configuration below is written.
        write(new File(home, "config/IndexServerConfig.xml"), "<IndexServer><Properties><timing>false</timing>"
                + "</Properties><Indexer><Properties><installdir>" + home.getPath()
                + "</installdir></Properties></Indexer></IndexServer>");
        write(new File(home, "IDOL/AutonomyIDOLServer.cfg"),
                "[LanguageTypes]\nDefaultLanguageType=englishUTF8\nDefaultEncoding=UTF8\n");
        // setProperty returns the previous value, which is saved before the new home takes effect.
        oldInstall = System.setProperty("com.cymelia.docushare.install", home.getPath());
        oldConfig = System.clearProperty("com.cymelia.docushare.config");
        IndexServerConfig.getConfig();
        IndexServerConfig.init();

        // Every call on this class answers "Collection"; a method returning anything other than a
        // String would throw ClassCastException.
        final DSClass dsclass = (DSClass) Proxy.newProxyInstance(DSClass.class.getClassLoader(),
                new Class[] { DSClass.class }, (p, m, a) -> "Collection");
        final DSSelectSet[] asked = new DSSelectSet[1];
        // getDSClass returns the proxy class above and getInstanceCount returns 0.
        // instancesOrdered stores its second argument and returns null, and so does every other
        // method.
        DSSession session = (DSSession) Proxy.newProxyInstance(DSSession.class.getClassLoader(),
                new Class[] { DSSession.class }, (p, m, a) -> {
                    if (m.getName().equals("getDSClass"))
                        return dsclass;
                    if (m.getName().equals("getInstanceCount"))
                        return 0;
                    if (m.getName().equals("instancesOrdered"))
                        asked[0] = (DSSelectSet) a[1];
                    return null;
                });

        Map data = new HashMap();
        // The epoch as the "from" date, so the date condition cannot exclude any object.
        data.put("reindexSinceDateFrom", new Date(0));
        ClassIndexJob job = new ClassIndexJob(session, "Collection", data);
        job.process();

        assertEquals(5, job.getStatus());
        assertTrue(asked[0].contains("modified_date") && asked[0].contains("create_date"));
        // The shared NO_PROPERTIES constant must still be empty after the run.
        assertTrue(DSSelectSet.NO_PROPERTIES.isEmpty());
    }
}
