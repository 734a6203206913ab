/*
 * Chooses a transform engine from the extension of a transform URL's path and delegates to it:
 * "xql" goes to TransformXQuery and the only other accepted name, "xsl", to TransformXSLT. The
 * four public methods repeat this dispatch and differ only in the result form: JDOM document,
 * file, StringBuffer or StringBuilder. A new engine object is built per call and no state is kept,
 * so close has nothing to release.
 */
package com.cymelia.raptor.kite.transform;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;

public class TransformUtil implements AutoCloseable {

	private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

	/**
	 * Constant names must match the lowercased suffix exactly; Extension.valueOf throws
	 * IllegalArgumentException for anything else, such as "xslt" or "xq".
	 */
	public static enum Extension {
		xsl, xql
	}

	public TransformUtil() {
	}

	public Document transform(InputStream input, URL transformer, Map<String, ?> variables) {

		Document result = null;

		// URL.getPath excludes any query string, so for .../Report.XQL?v=2 the suffix is "xql" and
		// the XQuery branch runs.
		Extension ext = Extension.valueOf(getFilenameExtension(transformer.getPath()));
		switch (ext) {
		case xql:
			result = new TransformXQuery(input, transformer, variables).toDocument();
			break;
		default:
			result = new TransformXSLT(input, transformer, variables).toDocument();
		}

		return result;
	}

	public boolean toFile(String filename, InputStream input, URL transformer, Map<String, ?> variables) {

		boolean result = false;

		Extension ext = Extension.valueOf(getFilenameExtension(transformer.getPath()));
		switch (ext) {
		case xql:
			result = new TransformXQuery(input, transformer, variables).toFile(filename);
			break;
		default:
			result = new TransformXSLT(input, transformer, variables).toFile(filename);
		}

		return result;
	}

	public StringBuffer toStringBuffer(InputStream input, URL transformer, Map<String, ?> variables) {

		StringBuffer result = null;

		Extension ext = Extension.valueOf(getFilenameExtension(transformer.getPath()));
		switch (ext) {
		case xql:
			result = new TransformXQuery(input, transformer, variables).toStringBuffer();
			break;
		default:
			result = new TransformXSLT(input, transformer, variables).toStringBuffer();
		}

		return result;
	}

	public StringBuilder toStringBuilder(InputStream input, URL transformer, Map<String, ?> variables) {

		StringBuilder result = null;

		Extension ext = Extension.valueOf(getFilenameExtension(transformer.getPath()));
		switch (ext) {
		case xql:
			result = new TransformXQuery(input, transformer, variables).toStringBuilder();
			break;
		default:
			result = new TransformXSLT(input, transformer, variables).toStringBuilder();
		}

		return result;
	}

	/**
	 * Returns the lowercased text after the last dot: "a.b.XSL" gives "xsl". A dot only in a
	 * directory, as in "/x.d/t", gives "d/t", which then fails in valueOf.
	 */
	private String getFilenameExtension(String filename) {
		int idx = filename.lastIndexOf('.');

		if (idx == -1) {
			throw new IllegalArgumentException("Unable to determine file type of " + filename);
		}

		return filename.substring(idx + 1).toLowerCase();
	}

	@SuppressWarnings("unused")
	private String getContentType(String filename) {

		String result = null;
		Path file = Paths.get(filename);

		try {
			result = Files.probeContentType(file);
		} catch (IOException e) {
			logger.error(e);
			result = "";
		}

		return result;
	}

	@Override
	public void close() throws Exception {
	}
}
