/*
 * Writes a MimeTypes.xml with one category into a temporary install home, runs patchMimeTypes on
 * that home, and parses the file again to check the product attribute of each mime-type in
 * document order. Three office types are expected to gain a product, and text/plain is expected to
 * stay without one. tearDown deletes the home.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

/** The patch that marks the Office MIME types of config/MimeTypes.xml with their product. */
public class PatchMimeTypesTest {

    private File home;

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    @Test
    public void marksOfficeTypesWithTheirProduct() throws Exception {
        home = Files.createTempDirectory("mimetypes").toFile();
        File config = new File(home, "config");
        config.mkdirs();
        File mimeTypes = new File(config, "MimeTypes.xml");
        // The order here is fixed because the assertions below read the entries by index: the
        // three office types first, then text/plain as the type that must stay unmarked.
        Files.write(mimeTypes.toPath(), ("<config><category name=\"office\">"
            + "<mime-type type=\"application/msword\"/>"
            + "<mime-type type=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet\"/>"
            + "<mime-type type=\"application/vnd.ms-powerpoint\"/>"
            + "<mime-type type=\"text/plain\"/>"
            + "</category></config>").getBytes(StandardCharsets.UTF_8));

        // The home is both the first argument to JavaRun and the patch's only argument; no
        // environment map and no JVM options are passed.
        JavaRun.Result r = JavaRun.run(home, null, Collections.<String>emptyList(), "patchMimeTypes", home.getPath());

        assertEquals(r.output, 0, r.exitCode);
        Element category = JDOMUtil.jdomParse(mimeTypes).getRootElement().getChild("category");
        java.util.List<?> types = category.getChildren("mime-type");
        // Each index matches the order written above; the second entry tests an openxmlformats
        // type, not only the older ms- style names.
        assertEquals("word", ((Element) types.get(0)).getAttributeValue("product"));
        assertEquals("excel", ((Element) types.get(1)).getAttributeValue("product"));
        assertEquals("powerpoint", ((Element) types.get(2)).getAttributeValue("product"));
        // JDOM returns null for a missing attribute, so this asserts that the plain text type got
        // no product.
        assertNull(((Element) types.get(3)).getAttributeValue("product"));
    }
}
