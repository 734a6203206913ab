/*
 * Builds Outlook .msg files in temporary folders with Apache POI, as OLE2 file systems whose root,
 * recipient and attachment storages hold property streams, then runs Msg2txt on each. One test
 * checks the sender, recipient, subject and body read back and that the attachment is written into
 * a folder named after the message; the other checks that an attachment holding a plain mail is
 * read as a message of its own.
 */
package com.cymelia.docushare.msg2mailmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.msg2mailmsg.impl.Message;

import com.cymelia.docushare.testing.JavaRun;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.After;
import org.junit.Test;

/**
 * The Outlook .msg converter on a small message written as Outlook stores one (an OLE2 file of
 * MAPI property streams): sender, recipient, subject, body, and the attached file saved next to
 * the message.
 */
public class Msg2txtTest {

    /**
     * Set by each test so tearDown removes what that test created.
     */
    private File dir;

    @After
    public void tearDown() {
        JavaRun.delete(dir);
    }

    private static void put(DirectoryEntry d, String property, String value) throws IOException {
        // Each property is a stream named by its tag after the __substg1.0_ prefix, holding the
        // value as UTF-16LE text.
        d.createDocument("__substg1.0_" + property, new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16LE)));
    }

    @Test
    public void readsTheMessageAndSavesItsAttachment() throws Exception {
        dir = Files.createTempDirectory("msg2txt").toFile();
        File msg = new File(dir, "report.msg");
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            DirectoryEntry root = fs.getRoot();
            put(root, "0037001F", "Quarterly report");
            put(root, "1000001F", "The figures are attached.");
            put(root, "0C1A001F", "Ann Sender");
            put(root, "0C1F001F", "ann@example.com");
            put(root, "0E04001F", "Bob Receiver");
            // The recipient's name and address live in a storage of their own below the root.
            DirectoryEntry recipient = root.createDirectory("__recip_version1.0_#00000000");
            put(recipient, "3001001F", "Bob Receiver");
            put(recipient, "3003001F", "bob@example.com");
            DirectoryEntry attachment = root.createDirectory("__attach_version1.0_#00000000");
            put(attachment, "3707001F", "figures.csv");
            put(attachment, "3703001F", ".csv");
            // The attachment's bytes are written directly rather than through put, so the saved
            // file gets them unchanged.
            attachment.createDocument("__substg1.0_37010102", new ByteArrayInputStream("q1,q2\n".getBytes(StandardCharsets.UTF_8)));
            try (FileOutputStream out = new FileOutputStream(msg)) {
                fs.writeFilesystem(out);
            }
        }

        // Parses the file and, as the assertions below show, saves attachments beside it.
        MailMsgBean bean = new Msg2txt(msg.getPath()).processMessage();

        assertEquals("Quarterly report", bean.getMsgSubject());
        assertEquals("The figures are attached.", bean.getMsgBody());
        // The sender's display name and address are joined as "name [address]".
        assertEquals("Ann Sender [ann@example.com]", bean.getMsgFrom());
        assertArrayEquals(new String[] { "Bob Receiver [bob@example.com]" }, bean.getMsgTo_Array());
        // The attachment lands in a folder named after the message file without its .msg
        // extension.
        File saved = new File(dir, "report/figures.csv");
        // getMsgAttach lists the absolute paths of the saved attachments.
        assertEquals(Collections.singletonList(saved.getAbsolutePath()), bean.getMsgAttach());
        assertEquals("q1,q2\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /** A mail carried as an attachment without extension (as a signed mail's content is) keeps its sender. */
    @Test
    public void anAttachedMailKeepsItsSender() throws Exception {
        dir = Files.createTempDirectory("msg2txt").toFile();
        File msg = new File(dir, "forward.msg");
        String inner = "From: carl@example.com\r\nTo: dan@example.com\r\nSubject: Inner note\r\n"
            + "Content-Type: text/plain\r\n\r\nSee you at noon.\r\n";
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            DirectoryEntry root = fs.getRoot();
            put(root, "0037001F", "Fwd: Inner note");
            put(root, "1000001F", "Forwarded.");
            DirectoryEntry attachment = root.createDirectory("__attach_version1.0_#00000000");
            put(attachment, "3707001F", "note");
            // The attachment body is a whole mail with headers and CRLF line ends, which the
            // converter parses into a Message.
            attachment.createDocument("__substg1.0_37010102", new ByteArrayInputStream(inner.getBytes(StandardCharsets.UTF_8)));
            try (FileOutputStream out = new FileOutputStream(msg)) {
                fs.writeFilesystem(out);
            }
        }

        List<Message> attached = new Msg2txt(msg.getPath()).processMessage().getAttachMsgList();

        assertEquals(1, attached.size());
        assertEquals("Inner note", attached.get(0).getSubject());
        // The address comes from the inner mail's From header; the outer message has no sender at
        // all.
        assertEquals("carl@example.com", attached.get(0).getFromEmail());
    }
}
