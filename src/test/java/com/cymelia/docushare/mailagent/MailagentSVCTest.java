package com.cymelia.docushare.mailagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.MonitoredService;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The mail agent against the running server and a mail server on this machine (GreenMail), with
 * the mailbox named in config/mailagent.properties and the SMTP server in
 * config/emailService.properties. Started as the monitor starts it, the service stops at its
 * licence check on this unlicensed site and leaves the mail alone; behind that check its mail
 * driver fetches a message whose body says "to: Collection-1", looks the collection up on the
 * server (the fresh repository has none) and answers the sender with an error mail. The sender is
 * the admin account's address: the agent answers a sender without an account with nothing (it
 * suppresses every notice to anonymous senders).
 */
public class MailagentSVCTest {

    private GreenMail mail;
    private GreenMailUser agent;
    /**
     * These files belong to the shared install: setUp overwrites them and tearDown restores them.
     */
    private final File settings = new File(CoreServer.HOME, "config/mailagent.properties");
    private final File smtpSettings = new File(CoreServer.HOME, "config/emailService.properties");
    /**
     * The shipped content, or null when there was no file, in which case tearDown deletes the
     * written one.
     */
    private byte[] shipped;
    private byte[] shippedSmtp;

    @Before
    public void setUp() throws Exception {
        CoreServer.start();
        // The sender must match an account, or the agent sends no reply.
        setAdminEmail("ann@example.com");
        // Dynamic ports; the ports actually bound are read back below and written into the agent's
        // settings.
        mail = new GreenMail(new ServerSetup[] {ServerSetupTest.POP3.dynamicPort(), ServerSetupTest.SMTP.dynamicPort()});
        mail.start();
        agent = mail.setUser("agent@localhost", "agent", "secret");
        Properties p = new Properties();
        p.setProperty("mailHost", "localhost");
        p.setProperty("mailProtocol", "pop3");
        p.setProperty("mailboxPort", String.valueOf(mail.getPop3().getPort()));
        p.setProperty("mailboxLoginName", "agent");
        p.setProperty("mailboxPassword", "secret");
        p.setProperty("emailAddress", "agent@localhost");
        p.setProperty("pollingInterval", "1000");
        // Read before the file is overwritten.
        shipped = settings.isFile() ? Files.readAllBytes(settings.toPath()) : null;
        try (FileOutputStream out = new FileOutputStream(settings)) {
            p.store(out, null);
        }
        Properties smtp = new Properties();
        smtp.setProperty("smtp_host", "localhost");
        smtp.setProperty("smtp_port", String.valueOf(mail.getSmtp().getPort()));
        smtp.setProperty("smtp_timeout", "10000");
        smtp.setProperty("smtp_connectiontimeout", "10000");
        shippedSmtp = smtpSettings.isFile() ? Files.readAllBytes(smtpSettings.toPath()) : null;
        try (FileOutputStream out = new FileOutputStream(smtpSettings)) {
            smtp.store(out, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        mail.stop();
        restore(settings, shipped);
        restore(smtpSettings, shippedSmtp);
        // Clears the address again and re-indexes the account without it.
        setAdminEmail(null);
    }

    /**
     * Gives the admin account (User-2) an e-mail address in its database row, which the unlicensed
     * server refuses to change, and in the index, where the agent looks senders up. The index
     * server's index() adds a document, so the account's old one is deleted first.
     */
    private static void setAdminEmail(String email) throws Exception {
        Properties jdbc = new Properties();
        try (FileInputStream in = new FileInputStream(new File(CoreServer.HOME, "config/JDBCPropertyBean.properties"))) {
            jdbc.load(in);
        }
        try (Connection c = DriverManager.getConnection(jdbc.getProperty("url"), jdbc.getProperty("user"), jdbc.getProperty("password"));
             PreparedStatement ps = c.prepareStatement("UPDATE DSObject_table SET User_email = ? WHERE handle_class = 3 AND handle_index = 2")) {
            // A null email sets the column to SQL NULL.
            ps.setString(1, email);
            ps.executeUpdate();
        }
        IndexServer index = (IndexServer) DSConnect.connect("IndexServer", 0);
        Vector<String> handles = new Vector<String>(Arrays.asList(DSUser.admin_handle.toString()));
        // Delete first: index() adds a document, so indexing alone would leave the account in the
        // index twice.
        index.delete("123", handles, Locale.getDefault(), null);
        index.index("123", handles, Locale.getDefault(), null);
    }

    private static void restore(File f, byte[] content) throws Exception {
        if (content == null) {
            f.delete();
        } else {
            Files.write(f.toPath(), content);
        }
    }

    private void deliver(String subject, String body) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        // The admin's address from setUp.
        m.setFrom(new InternetAddress("ann@example.com"));
        m.setRecipient(Message.RecipientType.TO, new InternetAddress("agent@localhost"));
        m.setSubject(subject);
        m.setText(body);
        m.saveChanges();
        agent.deliver(m);
    }

    @Test
    public void fetchesTheMailAndAnswersTheSenderOfAnUnknownCollection() throws Exception {
        // The body's "to:" line names the target; the fresh repository has no Collection-1.
        deliver("Quarterly report", "to: Collection-1\n\nThe figures are in.\n");

        try (MonitoredService service = MonitoredService.start("mailagent", true, MailagentSVC.class)) {
            // The service's output is the failure message.
            assertTrue(service.awaitOutput("not licensed", 30), service.output().contains("not licensed"));
            // Gives the agent time to poll; no reply may go out while the licence check stops it.
            Thread.sleep(3000);
            assertEquals(0, mail.getReceivedMessagesForDomain("example.com").length);
        }

        // the driver's classes read the install home when they are first loaded (DSMainConstants),
        // as in the agent's own JVM: they get a class loader of their own, apart from the classes
        // the other tests of this JVM loaded while the home was unset or pointed elsewhere
        List<URL> urls = new ArrayList<URL>();
        // The whole test class path, loaded under the platform loader rather than the application
        // loader, so every class is loaded anew with the install home now set.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // The context loader points at the new loader only while the driver is built, and is
        // always put back.
        thread.setContextClassLoader(loader);
        Closeable driver;
        try {
            // Driver from the new loader is a different class from the Driver in this file; only
            // Closeable, a JDK type shared by both loaders, can be cast to.
            driver = (Closeable) loader.loadClass(Driver.class.getName()).getDeclaredConstructor().newInstance();
        } finally {
            thread.setContextClassLoader(previous);
        }
        try {
            MimeMessage[] replies = new MimeMessage[0];
            // Polls every 500 ms for up to 60 s and stops at the first reply.
            for (long end = System.currentTimeMillis() + 60000; replies.length == 0 && System.currentTimeMillis() < end;) {
                Thread.sleep(500);
                replies = mail.getReceivedMessagesForDomain("example.com");
            }
            assertEquals(1, replies.length);
            assertEquals("[AUTO-REPLY] Quarterly report", replies[0].getSubject());
            String body = GreenMailUtil.getBody(replies[0]);
            assertTrue(body, body.contains("No collection of that name or handle exists."));
        } finally {
            // The driver thread is stopped before its loader is closed.
            driver.close();
            loader.close();
        }
    }

    /** The mail driver running for the agent's admin session, as the started agent runs it. */
    public static final class Driver implements Closeable {
        private final MailDriver driver;
        private final Thread thread;

        public Driver() throws Exception {
            DSSession admin = DSFactory.createServer("localhost", 1099)
                .createSession(((DSService) DSConnect.connect("DSServer", 1)).getCredential("123"));
            // Session and user are set on MailagentSVC's statics before the driver thread starts.
            MailagentSVC.session = admin;
            MailagentSVC.dsUserObject = (DSUser) admin.getObject(DSUser.admin_handle, MailagentSVC._usrSel);
            driver = new MailDriver(null, null);
            thread = new Thread(driver);
            thread.start();
        }

        @Override
        public void close() {
            driver.stop();
            // Interrupting wakes the thread if it is sleeping or waiting between polls.
            thread.interrupt();
        }
    }
}
