/*
 * Writes one .txt message file into a locale folder under a TemporaryFolder, runs
 * MessageConverter.main on the folder's parent, and compares the messages.properties written
 * beside the .txt file with an exact string. Each .txt file is a block of id, message and
 * description lines. The first test covers how the markers are numbered, and the second covers a
 * colon inside the description.
 */
package com.cymelia.docushare.amber.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The message converter tool: the .txt message files of each locale folder become that
 * folder's messages.properties, with the printf markers turned into {n} arguments.
 */
public class MessageConverterTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	@Test
	public void localeFolderGetsMessagesProperties() throws Exception {
		File locale = root.newFolder("msgs", "en_US");
		FileWriter txt = new FileWriter(new File(locale, "greetings.txt"));
		// Three markers: the named %(name)s and two positional ones.
		txt.write("id: welcome\nmessage: Hello %(name)s, you have %d new %s\ndescription: shown at login\n");
		txt.close();

		MessageConverter.main(new String[] { locale.getParent() });

		String properties = new String(Files.readAllBytes(new File(locale, "messages.properties").toPath()), "UTF-8");
		// Numbering runs from the last marker back: %s becomes {0}, %d becomes {1} and %(name)s
		// becomes {2}; the description follows as a comment line, and a blank line closes the
		// entry.
		assertEquals("welcome=Hello {2}, you have {1} new {0}\n# description: shown at login\n\n", properties);
	}

	@Test
	public void keysAreTakenFromTheLineStartOnly() throws Exception {
		File locale = root.newFolder("base");
		FileWriter txt = new FileWriter(new File(locale, "errors.txt"));
		// The description holds "id:" in mid-line, which must not be read as the start of a new
		// entry.
		txt.write("id: bad_date\nmessage: Invalid: %s\ndescription: the user id: typed a wrong date\n");
		txt.close();

		// Here the argument is the TemporaryFolder root, the parent of the base folder.
		MessageConverter.main(new String[] { root.getRoot().getPath() });

		String properties = new String(Files.readAllBytes(new File(locale, "messages.properties").toPath()), "UTF-8");
		assertEquals("bad_date=Invalid: {0}\n# description: the user id: typed a wrong date\n\n", properties);
	}
}
