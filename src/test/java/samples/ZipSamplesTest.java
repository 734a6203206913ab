/*
 * Runs two sample programs, each through its main in a separate Java run, inside a temporary
 * folder laid out by folder(). The folder holds assets/<zip> with metadata.xml, q1.txt at the
 * zip's root and q2.txt under sub/, plus an empty out folder. ListZipDirectoryStream must print
 * the metadata and copy only the root file, while ListZipEntries must copy both files. Each test
 * deletes its folder in finally, whether it passes or fails.
 */
package samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The intake's zip samples, run as their mains in a folder that holds assets/small.zip and
 * assets/large.zip (metadata.xml and content files, one in a sub-folder) and an empty out folder:
 * each prints the metadata and copies the entries it visits into out.
 */
public class ZipSamplesTest {

    @Test
    public void listZipDirectoryStreamCopiesTheRootEntries() throws Exception {
        Path dir = folder("small.zip");
        try {
            JavaRun.Result result = JavaRun.run(dir.toFile(), null, Collections.<String>emptyList(),
                    ListZipDirectoryStream.class.getName());
            // The process output is the assertion message, so a non-zero exit code shows what the
            // sample printed.
            assertEquals(result.output, 0, result.exitCode);
            assertTrue(result.output, result.output.contains("<batch>"));
            assertEquals("figures", new String(Files.readAllBytes(dir.resolve("out/q1.txt")), StandardCharsets.UTF_8));
            // q2.txt lives under sub/, so its absence shows the directory stream stayed at the
            // root of the archive.
            assertTrue(result.output, !Files.exists(dir.resolve("out/q2.txt")));
        } finally {
            JavaRun.delete(dir.toFile());
        }
    }

    @Test
    public void listZipEntriesCopiesEveryEntryOfTheTree() throws Exception {
        Path dir = folder("large.zip");
        try {
            JavaRun.Result result = JavaRun.run(dir.toFile(), null, Collections.<String>emptyList(),
                    ListZipEntries.class.getName());
            assertEquals(result.output, 0, result.exitCode);
            assertEquals("figures", new String(Files.readAllBytes(dir.resolve("out/q1.txt")), StandardCharsets.UTF_8));
            // The entry from sub/ is expected directly in out, not in an out/sub folder.
            assertEquals("plans", new String(Files.readAllBytes(dir.resolve("out/q2.txt")), StandardCharsets.UTF_8));
        } finally {
            JavaRun.delete(dir.toFile());
        }
    }

    private static Path folder(String zipName) throws Exception {
        Path dir = Files.createTempDirectory("zipsample");
        Files.createDirectories(dir.resolve("assets"));
        Files.createDirectories(dir.resolve("out"));
        File zip = dir.resolve("assets").resolve(zipName).toFile();
        // Closing the ZipOutputStream writes the archive's central directory; without the close
        // the zip would be unreadable.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            entry(out, "metadata.xml", "<batch><document file='q1.txt'/></batch>");
            entry(out, "q1.txt", "figures");
            entry(out, "sub/q2.txt", "plans");
        }
        return dir;
    }

    /**
     * The text is written as UTF-8, the same charset the assertions use to decode the copied
     * files.
     */
    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
