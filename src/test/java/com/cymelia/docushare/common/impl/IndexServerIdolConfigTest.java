/*
 * Seeds config/IndexServerConfig.xml under a temporary home and updates it through the
 * many-argument constructor of IndexServerIdolConfig. It then reads the file back through the
 * one-argument constructor. Values passed to the writer must replace or add indexer properties,
 * while the existing server properties stay.
 */
package com.cymelia.docushare.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The IDOL index-server set-up: the hosts, ports and install directory are written into
 * config/IndexServerConfig.xml, and read back from it.
 */
public class IndexServerIdolConfigTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void writtenSettingsAreReadBackFromTheFile() throws Exception {
		File config = new File(home.newFolder("config"), "IndexServerConfig.xml");
		FileOutputStream out = new FileOutputStream(config);
		// The seed sets aciPort to 1, so reading back 9000 shows the value was replaced. fsfPort
		// and IDOLServerHost are absent from the seed, so the update must add them.
		out.write(("<IndexServer><Properties><name>idol</name></Properties>"
				+ "<Indexer><Properties><aciPort>1</aciPort></Properties></Indexer></IndexServer>").getBytes("UTF-8"));
		out.close();
		String dshome = home.getRoot().getPath();

		IndexServerIdolConfig writer = new IndexServerIdolConfig(dshome, "idolhost", "fsfhost",
				"9000", "9001", "7000", dshome + File.separator + "IDOLServer");
		// The write must report success; the reader below sees only what reached the file.
		assertTrue(writer.update());

		IndexServerIdolConfig reader = new IndexServerIdolConfig(dshome);
		assertEquals("9000", reader.getIndexerProperty("aciPort"));
		// The assertions tie the arguments to keys: "9000" is aciPort, "7000" is fsfPort and
		// "idolhost" is IDOLServerHost.
		assertEquals("7000", reader.getIndexerProperty("fsfPort"));
		assertEquals("idolhost", reader.getIndexerProperty("IDOLServerHost"));
		// name comes only from the seed, so this checks that the update kept server properties it
		// was not given.
		assertEquals("idol", reader.getServerProperty("name"));
	}
}
