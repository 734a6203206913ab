package com.cymelia.docushare.common.watcher;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.common.DSWatchedResource;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Moving a watched file into its archive folders. */
public class FileHiearachyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sourceIsKeptWhenTheCopyFails() throws Exception {
        File base = folder.newFolder("in");
        File src = new File(base, "scan.pdf");
        Files.write(src.toPath(), "pdf".getBytes("UTF-8"));
        File archive = folder.newFolder("archive");
        // A folder of the same name in the archive makes the copy fail.
        new File(archive, "scan.pdf").mkdir();

        FileHiearachy.move(new DiskResource(base.getPath()), new DiskResource(src.getPath()),
            new DSWatchedResource[] {new DiskResource(archive.getPath())}, true, Logger.getLogger(FileHiearachyTest.class));

        assertTrue(src.exists());
    }
}
