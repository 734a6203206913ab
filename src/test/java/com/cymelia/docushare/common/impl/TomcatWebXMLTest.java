/*
 * Gives TomcatWebXML a web.xml that is not well-formed XML, then checks that update reports
 * failure and leaves the file byte for byte as it was.
 */
package com.cymelia.docushare.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rewriting the servlet settings in a web.xml file.
 */
public class TomcatWebXMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileThatCannotBeParsedIsKept() throws Exception {
		File webXml = tmp.newFile("web.xml");
		// Neither web-app nor servlet is closed, so the text cannot parse as XML.
		String text = "<web-app><servlet>\n";
		Files.write(webXml.toPath(), text.getBytes(StandardCharsets.UTF_8));

		TomcatWebXML updater = new TomcatWebXML(tmp.getRoot().getPath(), new TomcatConfig());

		assertFalse(updater.update(webXml.getPath()));
		assertEquals(text, new String(Files.readAllBytes(webXml.toPath()), StandardCharsets.UTF_8));
	}
}
