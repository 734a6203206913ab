/*
 * Runs KVServiceImpl end to end against an in-process GreenMail server that offers SMTP and POP3
 * on free ports, created fresh with two accounts before each test and stopped after it. The
 * service gets its injected members from a Guice module whose bindings are proxies that answer
 * every call with null. The request order matters: "start" must succeed with a configuration that
 * points at the GreenMail ports before "runCommand sendEmail" can send. The test then waits for
 * SMTP delivery, polls the temp directory until the incoming reader has written the fetched mail,
 * and always sends "stop" in a finally block.
 */
package com.cymelia.docushare.emailservicefalcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.DisasterLoggingFactory;
import com.cymelia.docushare.shadow.platform.DefaultLicense;
import com.cymelia.docushare.util.JDOMUtil;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;

import javax.mail.internet.MimeMessage;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The e-mail Kolvir service as the web app drives it: "start" configures the e-mail service
 * with one outgoing and one incoming account, "runCommand sendEmail" sends a mail through SMTP,
 * and the reader of the incoming account fetches it by POP3 into the shared temp directory.
 * The mail server is an in-process GreenMail.
 */
public class KVServiceImplTest {

    /**
     * A fresh root for each test, so the mail temp directory begins absent and the poll below can
     * rely on finding exactly one folder in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created in startMailServer and stopped in stopMailServer, so each test gets its own server
     * and mailboxes.
     */
    private GreenMail mail;

    @Before
    public void startMailServer() {
        // The dynamic port setup moves SMTP and POP3 to free ports, so the test reads the actual
        // ports back through getSmtp and getPort when it builds the configuration.
        mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
        mail.start();
        // The login names and the password "secret" must match the username and password elements
        // of the outgoing and incoming accounts in the start request, or the service cannot log
        // in.
        mail.setUser("sender@example.com", "sender", "secret");
        mail.setUser("intake@example.com", "intake", "secret");
    }

    @After
    public void stopMailServer() {
        mail.stop();
    }

    private static Document doc(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml));
    }

    /**
     * Requires an interface type, because Proxy.newProxyInstance rejects classes. Any call to a
     * method with a primitive return type would throw NullPointerException, so this works only
     * while the service calls such methods on these objects not at all.
     */
    private static Object nothing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> null);
    }

    @Test
    public void sentMailIsDeliveredAndReadIntoTheTempDirectory() throws Exception {
        // The service is built with new and then given its injected fields through injectMembers,
        // so no Guice binding for KVServiceImpl itself is needed.
        final KVServiceImpl service = new KVServiceImpl();
        Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(DefaultLicense.class).toInstance((DefaultLicense) nothing(DefaultLicense.class));
                bind(DisasterLoggingFactory.class)
                        .toInstance((DisasterLoggingFactory) nothing(DisasterLoggingFactory.class));
            }
        }).injectMembers(service);
        // Not created here; the service receives this path as TempDir, and the poll treats a
        // missing directory as not ready yet.
        File tmp = new File(folder.getRoot(), "mailtmp");

        // The incoming account polls every 100 ms with one thread. Both emailReceive and emailSend
        // are switched on in the licence block, so the service can both send and read.
        Document started = service.process(doc("<service><start mode='readWrite'><token>t</token><config>"
                + "<EmailServiceConfig><setup><TempDir>" + tmp.getPath() + "</TempDir>"
                + "<maxNFailures>3</maxNFailures><sleepTimeAfterMaxFailure>5</sleepTimeAfterMaxFailure></setup>"
                + "<OutgoingMailServer serverAlias='out'><host>127.0.0.1</host><port>"
                + mail.getSmtp().getPort() + "</port><protocol>SMTP</protocol><username>sender</username>"
                + "<password>secret</password><timeout>5000</timeout><enable>true</enable>"
                + "<defaultFrom>sender@example.com</defaultFrom><bulkMailLimit>0</bulkMailLimit></OutgoingMailServer>"
                + "<IncomingMailServer serverAlias='in'><host>127.0.0.1</host><port>" + mail.getPop3().getPort()
                + "</port><protocol>POP3</protocol><username>intake</username><password>secret</password>"
                + "<mailFolder>INBOX</mailFolder><poolingInterval>100</poolingInterval>"
                + "<queueSizePerAccount>5</queueSizePerAccount><maxNThreads>1</maxNThreads><enable>true</enable>"
                + "</IncomingMailServer></EmailServiceConfig></config>"
                + "<license name='falcon'><license><emailReceive>true</emailReceive><emailSend>true</emailSend>"
                + "</license></license></start></service>"));
        assertEquals("200", JDOMUtil.ref(started, "/service/start/code", null));
        // Once start has returned 200, the finally block sends stop even if an assertion fails.
        try {
            Document sent = service.process(doc("<service><runCommand><command><sendEmail>"
                    + "<to>intake@example.com</to><subject>Quarterly report</subject>"
                    + "<body>See the figures.</body></sendEmail></command></runCommand></service>"));
            assertEquals("200", JDOMUtil.ref(sent, "/service/runCommand/code", null));

            // Waits at most 5000 ms for one message to reach GreenMail; false fails the test
            // before the file poll starts.
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage received = mail.getReceivedMessages()[0];
            assertEquals("Quarterly report", received.getSubject());
            assertEquals("sender@example.com", received.getFrom()[0].toString());

            // the incoming account's reader stores the mail in a folder of the temp directory
            File eml = null;
            // At most 100 tries 100 ms apart, about 10 seconds. A try succeeds only when tmp holds
            // exactly one entry and that entry contains ".unlock". listFiles returns null while
            // tmp does not exist yet.
            for (int i = 0; i < 100 && eml == null; i++) {
                File[] dirs = tmp.listFiles();
                if (dirs != null && dirs.length == 1 && new File(dirs[0], ".unlock").exists())
                    eml = new File(dirs[0], "message.eml");
                else
                    Thread.sleep(100);
            }
            // eml stays null when all 100 tries fail; an empty message.eml also fails.
            assertTrue("mail not read", eml != null && eml.length() > 0);
        } finally {
            service.process(doc("<service><stop/></service>"));
        }
    }
}
