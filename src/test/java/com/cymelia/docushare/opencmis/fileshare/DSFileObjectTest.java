/*
 * Checks that a DSFileObject built from a folder alone is a directory, and that a child built from
 * it by name has the same object id as one built from the file itself.
 */
package com.cymelia.docushare.opencmis.fileshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Objects wrapping files on disk. */
public class DSFileObjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wrapsAFileGivenWithoutARoot() throws Exception {
        File dir = tmp.newFolder("docs");
        File file = new File(dir, "a.txt");
        assertTrue(file.createNewFile());

        DSFileObject folder = new DSFileObject(dir);

        assertTrue(folder.isDirectory());
        assertEquals(new DSFileObject(file).getObjectId(), new DSFileObject(folder, "a.txt").getObjectId());
    }
}
