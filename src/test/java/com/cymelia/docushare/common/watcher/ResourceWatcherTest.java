package com.cymelia.docushare.common.watcher;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scan watcher uploads the files of each scan subfolder of a watched folder, then deletes
 * the subfolder.
 */
public class ResourceWatcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void scanFolderStaysWhenItsUploadFails() throws Exception {
		File in = folder.newFolder("in");
		// A job subfolder holding one scanned page. The watcher handles each subfolder of the
		// watched folder.
		File job = new File(in, "JOB1.XSM");
		job.mkdir();
		File scan = new File(job, "PAGE1.PDF");
		FileOutputStream out = new FileOutputStream(scan);
		out.write("%PDF-1.4".getBytes("US-ASCII"));
		out.close();
		String tmp = folder.newFolder("tmp").getPath() + File.separator;

		// an upload action that cannot be loaded makes every upload fail
		ResourceWatcher watcher = new ResourceWatcher(null, null, null, in.getPath(), "", "",
				tmp, null, null, "no.such.UploadAction", false, false, false, null, false);
		Logger log = Logger.getLogger(ResourceWatcherTest.class);
		watcher.setLogger(log);
		watcher.watchResource(ResourceWatcher.makeResource(in.getPath() + File.separator, null, null, null, log), null, null);

		// A failed upload must not delete the scan or its subfolder.
		assertTrue(scan.exists());
	}
}
