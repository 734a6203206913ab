/*
 * Builds a tree holding a symbolic link to a directory outside it, deletes the tree with
 * Utility.delTree, and checks that the link's target and its file survive.
 */
package com.cymelia.docushare.common.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Removing a directory tree.
 */
public class UtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void delTreeRemovesLinkButNotTheLinkedDirectory() throws Exception {
		File outside = tmp.newFolder("outside");
		File kept = new File(outside, "kept.txt");
		assertTrue(kept.createNewFile());
		File tree = tmp.newFolder("tree");
		File link = new File(tree, "link");
		// createSymbolicLink throws where the file system or the user's rights do not allow links,
		// which fails the test before delTree runs.
		Files.createSymbolicLink(link.toPath(), outside.toPath());

		assertTrue(Utility.delTree(tree));

		assertFalse(tree.exists());
		// Had delTree followed the link into outside, kept.txt would be gone.
		assertTrue(kept.exists());
	}
}
