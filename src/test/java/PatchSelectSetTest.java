/*
 * Runs patchSelectSet three times on one HistorySelectSet.xml in a temporary install home and then
 * counts the DSProp entries. The file starts with a title property, and the runs request
 * mime_type, then MIME_TYPE, then Title. Only the first run is expected to change the file.
 */
import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** The patch that adds a property to a select set of config/selectset, once. */
public class PatchSelectSetTest {

    private File home;

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    @Test
    public void addsTheMissingPropertyOnlyOnce() throws Exception {
        home = Files.createTempDirectory("selectset").toFile();
        File dir = new File(home, "config/selectset");
        dir.mkdirs();
        File set = new File(dir, "HistorySelectSet.xml");
        // The starting set holds only title, in lower case.
        Files.write(set.toPath(), "<DSSelectSet><DSProp name=\"title\"/></DSSelectSet>".getBytes(StandardCharsets.UTF_8));

        // The second and third names differ from existing ones only in case, so a final count of
        // two shows that names are matched without regard to case.
        for (String prop : new String[] { "mime_type", "MIME_TYPE", "Title" }) {
            JavaRun.Result r = JavaRun.run(home, null, Collections.<String>emptyList(), "patchSelectSet",
                home.getPath(), "HistorySelectSet.xml", prop);
            // Each run must exit with 0, even when it has nothing to add.
            assertEquals(r.output, 0, r.exitCode);
        }

        java.util.List<?> props = JDOMUtil.jdomParse(set).getRootElement().getChildren("DSProp");
        assertEquals(2, props.size());
        // At index 1: the new property is appended after title and keeps the case of the first
        // request.
        assertEquals("mime_type", ((org.jdom.Element) props.get(1)).getAttributeValue("name"));
    }
}
