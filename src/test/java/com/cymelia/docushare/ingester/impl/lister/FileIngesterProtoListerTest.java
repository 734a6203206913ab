/*
 * Checks that a file lister whose watch directory is a relative path deletes the handed-out file
 * once its ingestion is acknowledged as a success.
 */
package com.cymelia.docushare.ingester.impl.lister;

import static org.junit.Assert.assertFalse;

import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.Test;

/**
 * The lister that hands out the files of a watch directory and deletes each one once ingested.
 */
public class FileIngesterProtoListerTest {

	@Test
	public void ingestedFileOfRelativeWatchDirectoryIsDeleted() throws Exception {
		// The folder is created under the relative path "target", so dir.getPath() and the watch
		// directory given to the lister stay relative.
		File dir = Files.createTempDirectory(new File("target").toPath(), "watch").toFile();
		File pdf = new File(dir, "a.pdf");
		pdf.createNewFile();
		Element config = new Element("lister").setAttribute("watchDirectory", dir.getPath())
				.setAttribute("waitTimeMillis", "10").setAttribute("acceptedFileExtension", "pdf");
		// The recovery proxy answers every call with null, so no recovery state is read or kept.
		DSIngesterBatchRecovery recoverer = (DSIngesterBatchRecovery) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { DSIngesterBatchRecovery.class }, (proxy, method, args) -> null);
		FileIngesterProtoLister lister = new FileIngesterProtoLister();
		lister.init(config, recoverer, DSLogger.getInstance(getClass()), null);

		// The first prototype from the lister is the single pdf file in the folder.
		lister.acknowledgeSuccess(lister.iterator().nextProto(), null);

		assertFalse(pdf.exists());
		// delete() removes only an empty folder, which holds once the pdf is gone.
		dir.delete();
	}
}
