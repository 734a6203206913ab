/*
 * Writes a Converters.xml with two converters to a temporary folder, loads it through
 * ConvertersConfig, and looks up properties by converter name and property tag.
 */
package com.cymelia.docushare.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading a converter's setting from Converters.xml (the ConvertersConfig tool).
 */
public class ConvertersConfigTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void propertyOfTheNamedConverter() throws Exception {
		File xml = dir.newFile("Converters.xml");
		FileOutputStream out = new FileOutputStream(xml);
		// Both converters define InstallDir with different values, so the lookup must use the
		// entry under the matching ConName, not the first InstallDir in the file.
		out.write(("<Converters>"
				+ "<Converter><ConName>ImageConverter</ConName><ConProperties><InstallDir>/img</InstallDir></ConProperties></Converter>"
				+ "<Converter><ConName>OOPDFConverter</ConName><ConProperties><InstallDir>/opt/office</InstallDir></ConProperties></Converter>"
				+ "</Converters>").getBytes("UTF-8"));
		out.close();

		ConvertersConfig config = new ConvertersConfig(xml.getPath());

		assertEquals("/opt/office", config.getCvProperty("OOPDFConverter", "InstallDir"));
		// A property tag absent under that converter gives null, not an empty string.
		assertNull(config.getCvProperty("OOPDFConverter", "Port"));
	}
}
