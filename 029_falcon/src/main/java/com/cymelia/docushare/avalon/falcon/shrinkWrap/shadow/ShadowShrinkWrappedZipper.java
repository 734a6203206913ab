package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips an export folder and removes it afterwards. The entries are named relative to the folder,
 * with "/" between names, so the folder's files lie at the root of the archive where the deploy
 * reads them.
 */
public class ShadowShrinkWrappedZipper {

	private ShadowShrinkWrappedZipper() {
	}

	/**
	 * Writes every file under folderPath into a new zip file at zipFilePath.
	 */
	public static void zipFile(String folderPath, String zipFilePath) throws IOException {
		OutputStream out = new FileOutputStream(zipFilePath);
		try {
			zipFolder(new File(folderPath), out);
		} finally {
			// zipFolder leaves the stream open, so this method owns closing the file.
			out.close();
		}
	}

	/**
	 * Writes every file under folder as a zip archive to out; out is left open.
	 */
	public static void zipFolder(File folder, OutputStream out) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(out);
		addEntries(folder, "", zos);
		// finish writes the archive's closing records but leaves out open for the caller, such as
		// a response stream.
		zos.finish();
	}

	private static void addEntries(File dir, String prefix, ZipOutputStream zos) throws IOException {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read. That is reported
		// here instead of silently giving an empty zip.
		if (files == null) {
			throw new IOException("Not a readable folder: " + dir);
		}
		for (File file : files) {
			// Names are relative to the starting folder. For example, folder/sub/a.txt becomes
			// "sub/a.txt".
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				// A trailing "/" marks a directory entry, so empty subfolders are kept in the
				// archive.
				zos.putNextEntry(new ZipEntry(name + "/"));
				zos.closeEntry();
				addEntries(file, name + "/", zos);
			} else {
				zos.putNextEntry(new ZipEntry(name));
				Files.copy(file.toPath(), zos);
				zos.closeEntry();
			}
		}
	}

	/**
	 * Deletes the folder with everything under it.
	 */
	public static void deleteFolder(File folder) throws IOException {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFolder(file);
				} else {
					// Files.delete throws on the first file it cannot remove. Files removed before
					// that stay removed.
					Files.delete(file.toPath());
				}
			}
		}
		// The folder is removed last because a directory must be empty before it can be deleted. A
		// missing folder makes this throw.
		Files.delete(folder.toPath());
	}
}
