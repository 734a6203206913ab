/*
 * Each test writes an EIPConfig into a fresh temporary folder, loads it with init, deletes one
 * agent and calls init again on the same path, so the assertions read the saved file. One test has
 * two buttons sharing a DB agent; the other has two metadata entries of one button sharing a menu
 * agent.
 */
package com.cymelia.docushare.eip.util;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Deleting agents from the device web application's configuration: every entry that refers to the
 * deleted agent is reset in the saved file, not just the first one.
 */
public class EIPConfigParserTest {

    private File dir;

    @After
    public void tearDown() {
        JavaRun.delete(dir);
    }

    /**
     * Sets dir so that tearDown can delete it, and returns the path for the second init.
     */
    private String load(String xml) throws Exception {
        dir = Files.createTempDirectory("eipconfig").toFile();
        File f = new File(dir, "EIPConfig.xml");
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        EIPConfigParser.init(f.getPath());
        return f.getPath();
    }

    @Test
    public void deletingADBAgentClearsItOnEveryButton() throws Exception {
        String path = load("<EIPConfig version=\"2.0\"><DBAgent><name>crm</name></DBAgent>"
            + "<button buttonId=\"1\" dbAgent=\"crm\"/><button buttonId=\"2\" dbAgent=\"crm\"/></EIPConfig>");
        EIPConfigParser.deleteDBAgent("crm");
        EIPConfigParser.init(path);
        // A cleared agent reads back as an empty string; the second button proves the deletion
        // went past the first match.
        assertEquals("", EIPConfigParser.getButtonAttribute("1", "dbAgent"));
        assertEquals("", EIPConfigParser.getButtonAttribute("2", "dbAgent"));
    }

    @Test
    public void deletingAMenuAgentResetsEveryMetadataUsingIt() throws Exception {
        String path = load("<EIPConfig version=\"2.0\"><MenuAgent><name>colors</name></MenuAgent>"
            + "<button buttonId=\"1\"><metadata name=\"a\" menuAgent=\"colors\" menu=\"x\" value=\"red\"/>"
            + "<metadata name=\"b\" menuAgent=\"colors\" menu=\"x\" value=\"blue\"/></button></EIPConfig>");
        EIPConfigParser.deleteMenuAgent("colors");
        EIPConfigParser.init(path);
        // Metadata b is checked too, because an entry after the first one using the agent must
        // also be reset.
        assertEquals("", EIPConfigParser.getMetadataAttrValue("1", "a", "menuAgent"));
        assertEquals("", EIPConfigParser.getMetadataAttrValue("1", "b", "menuAgent"));
    }
}
