/*
 * Converts a folder holding one XHTML view file and one unrelated text file with dsconvert in its
 * own process, then checks the single view definition it writes. The run gets a minimal install
 * folder (logs plus the shipped logging configuration) and UTF-8 as the default file encoding.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The view file converter (dsconvert) on a folder of XHTML view files. */
public class DSConvertTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesEachViewFileAsAViewDefinition() throws Exception {
        File src = folder.newFolder("src");
        File dest = folder.newFolder("dest");
        // The view file holds an entity, a non-ASCII character written as UTF-8, and a script
        // inside a CDATA section, and the output must keep all three.
        Files.write(new File(src, "Home.vdf").toPath(), ("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Home</title></head>"
            + "<body><p>Home &amp; away</p><p>Caf\u00e9</p><script><![CDATA[if (a < b) go();]]></script></body></html>").getBytes(StandardCharsets.UTF_8));
        // notes.txt is not a .vdf file, and the final count of one file in dest shows it was
        // skipped.
        Files.write(new File(src, "notes.txt").toPath(), "not a view".getBytes(StandardCharsets.UTF_8));

        folder.newFolder("logs");
        Files.copy(new File("src/main/home/config/log4j.config").toPath(), new File(folder.newFolder("config"), "log4j.config").toPath());
        JavaRun.Result r = JavaRun.run(folder.getRoot(), null, Arrays.asList("-Dcom.cymelia.docushare.install=" + folder.getRoot(), "-Dfile.encoding=UTF-8"),
            DSConvert.class.getName(), "dsconvert", src.getPath(), dest.getPath());

        assertEquals(r.output, 0, r.exitCode);
        // Read as ISO-8859-1 because the output declares that encoding. é must be the single byte
        // 0xE9 so it reads back as é; UTF-8 bytes would read back as two characters.
        String vdf = new String(Files.readAllBytes(new File(dest, "Home.vdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(vdf, vdf.contains("<!DOCTYPE viewdef"));
        // Whitespace is removed before comparing, so indentation does not matter. html must sit
        // directly inside viewdef without its xmlns attribute, and &amp; must stay escaped.
        assertTrue(vdf, vdf.replaceAll("\\s", "").contains("<viewdef><html><head><title>Home</title></head><body><p>Home&amp;away</p>"));
        // Only the end of the script body, go(); right before </script>, is checked once the CDATA
        // section has been read.
        assertTrue(vdf, vdf.contains("go();</script>"));
        assertTrue(vdf, vdf.contains("encoding=\"ISO-8859-1\"") && vdf.contains("<p>Caf\u00e9</p>"));
        assertEquals(1, dest.list().length);
    }
}
