package com.cymelia.docushare.impl.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/** The install's MimeTypes.xml, whose types have no icons, loaded and saved back unchanged. */
public class XMLMimeTypesPropertyDatastoreImplTest {

    /**
     * The first test loads the install's MimeTypes.xml from a temp copy, saves it back, and
     * reloads it to check that nothing was lost. The second test calls removeDTD on a small file
     * and compares the exact text it writes.
     */
    @Test
    public void savesTypesWithoutIcons() throws Exception {
        File f = File.createTempFile("MimeTypes", ".xml");
        f.deleteOnExit();
        // The relative path is resolved against the working directory, so the test has to run from
        // the project root. The copy keeps the install file itself untouched by the save.
        Files.copy(Paths.get("src/main/home/config/MimeTypes.xml"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        XMLMimeTypesPropertyDatastoreImpl store = new XMLMimeTypesPropertyDatastoreImpl();
        // The bean is loaded and saved to the same temp file, then loaded again, so the count
        // below reflects what save wrote.
        store.setMimeTypesBean(f.getPath(), store.getMimeTypesBean(f.getPath()));
        assertEquals(2, store.getMimeTypesBean(f.getPath()).getAttributes().length);
    }

    @Test
    public void removeDTDKeepsTheContentAfterAnExternalDoctype() throws Exception {
        File in = File.createTempFile("MimeTypes", ".xml");
        File out = File.createTempFile("MimeTypes", ".xml");
        in.deleteOnExit();
        out.deleteOnExit();
        // The DOCTYPE names an external DTD file that is not beside the temp file.
        Files.write(in.toPath(), "<?xml version=\"1.0\"?>\n<!DOCTYPE MimeTypes SYSTEM \"MimeTypes.dtd\">\n<MimeTypes/>\n".getBytes(StandardCharsets.UTF_8));
        new XMLMimeTypesPropertyDatastoreImpl().removeDTD(in, out);
        // Only the DOCTYPE line and its newline disappear; the XML declaration, the root element
        // and the final newline stay byte for byte.
        assertEquals("<?xml version=\"1.0\"?>\n<MimeTypes/>\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }
}
