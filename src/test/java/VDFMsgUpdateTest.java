/*
 * Builds three files in a temporary folder, runs VDFMsgUpdate.main on them and reads the base file
 * back line by line. The append file both repeats keys of the base and brings a new one, and the
 * overwrite file lists which repeated keys may replace the base's entry. write stores one string
 * per line in UTF-8 and returns the file so that its path can be passed on.
 */
import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The patch that merges the define entries of an append file into a view-definition message file. */
public class VDFMsgUpdateTest {

    private File dir;

    @After
    public void tearDown() {
        JavaRun.delete(dir);
    }

    private File write(String name, String... lines) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return f;
    }

    @Test
    public void addsNewKeysAndOverwritesOnlyTheListedOnes() throws Exception {
        dir = Files.createTempDirectory("vdfmsg").toFile();
        File base = write("base.xml", "<viewdef>", "<define id=\"a\">A</define>", "<define id=\"b\">B</define>",
            "<define id=\"d\">D</define>", "</viewdef>");
        File append = write("append.xml", "<viewdef>", "<define id=\"b\">B2</define>", "<define id=\"c\">C</define>",
            "<define id=\"d\">D2</define>", "</viewdef>");
        File overwrite = write("overwrite.xml", "<define id=\"b\">any</define>");

        // The first argument is the two characters that follow each id value in these files; the
        // next three are the base, append and overwrite files in that order.
        VDFMsgUpdate.main(new String[] { "\">", base.getPath(), append.getPath(), overwrite.getPath() });

        List<String> lines = Files.readAllLines(base.toPath(), StandardCharsets.UTF_8);
        // Trace: b is listed in overwrite.xml, so B becomes B2; d is not listed, so D stays
        // although append has D2; c is new and is added after the existing defines, before the
        // closing viewdef line.
        assertEquals(Arrays.asList("<viewdef>", "<define id=\"a\">A</define>", "<define id=\"b\">B2</define>",
            "<define id=\"d\">D</define>", "<define id=\"c\">C</define>", "</viewdef>"), lines);
    }
}
