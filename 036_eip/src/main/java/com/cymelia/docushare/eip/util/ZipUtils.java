/*
 * Packs a directory tree into a new zip: zipIt opens the output and calls add at the root with an
 * empty prefix, and add recurses into each subdirectory with the prefix extended by its name and a
 * slash.
 */
package com.cymelia.docushare.eip.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of a directory, with its subdirectories, into a zip file; the entries are named
 * by their path below the directory.
 */
public class ZipUtils {

	private final File sourceDir;
	private final File zipFile;

	public ZipUtils(String sourceDir, String zipFile) {
		this.sourceDir = new File(sourceDir);
		// Absolute so add can spot the zip when it lies inside the source tree and leave it out.
		this.zipFile = new File(zipFile).getAbsoluteFile();
	}

	public void zipIt() throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			add(zos, sourceDir, "");
		} finally {
			zos.close();
		}
	}

	private void add(ZipOutputStream zos, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		byte[] buffer = new byte[4096];
		for (File file : files) {
			if (file.getAbsoluteFile().equals(zipFile)) {
				continue;
			}
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				// File a/b.txt becomes entry "a/b.txt"; directories themselves get no entry, so
				// empty ones vanish.
				add(zos, file, name + "/");
				continue;
			}
			zos.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(file);
			try {
				int length;
				while ((length = in.read(buffer)) > 0) {
					zos.write(buffer, 0, length);
				}
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
	}
}
