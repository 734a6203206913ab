package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.platform.MimeTypes;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * Utility used to find MIME type based on filename extension for assets, this is reusable class
 * and can be used to determinate MIME type based on filename.
 * The class use the application configuration to find extension that are configured by the integrator,
 * and rely on platform settings for others
 */
public class MimeTyper {

	private static final String EXTENSION_MIME_TYPE_XPATH = "mime-mapping/extension[.='%s']/following-sibling::mime-type";
	/**
	 * Keys must be lowercase, because extensions are lowercased before lookup.
	 */
	private static final Map<String, String> hardCodedTable = Collections.unmodifiableMap(new HashMap<String, String>() {
		{
			put("js", "text/javascript");
			put("css", "text/css");
			put("xml", "application/xml");
			put("jpg", "image/jpeg");
			put("gif", "image/gif");
			put("rnc", "application/relax-ng-compact-syntax");
			put("xsl", "application/xml");
			put("xsd", "application/xml");
			put("xhtml", "application/xhtml+xml");
			put("rq", "text/plain");
			put("bat", "text/plain");
			put("sh", "text/plain");
			put("java", "text/plain");
			put("log", "text/plain");
			put("config", "text/plain");
			put("cfg", "text/plain");
			put("properties", "text/plain");
			put("svg","image/svg+xml");
		}
	});
	private final MimeTypes mimeTypes;

	@Inject
	public MimeTyper(MimeTypes mimeTypes) {
		this.mimeTypes = mimeTypes;
	}

	/**
	 * Return mime type for a specific file, the order of resolution is:
	 * <ol>
	 * <li>Application defined MIME types (mime-mapping in the given table)</li>
	 * <li>Predefined MIME types. {@link #hardCodedTable}</li>
	 * <li>Default system mapping</li>
	 * </ol>
	 *
	 * @param filename name of the file to understand
	 * @param table the configuration element containing the extension mapping
	 * @return content type
	 */
	public String getContentType(String filename, Element table) {
		String extension = getFilenameExtension(filename);
		// A name with no dot or a trailing dot, such as "readme" or "a.", has no extension and is
		// typed as octet-stream.
		if (extension == null) {
			return "application/octet-stream";
		}
		String type;
		// Types from the application table override the built-in ones, which override the platform
		// table.
		if (table != null) {
			if (null != (type = getApplicationTableType(extension, table))) {
				return type;
			}
		}
		if (null != (type = getHardcodedType(extension))) {
			return type;
		}
		if (null != (type = getSystemTableType(extension))) {
			return type;
		}
		return "application/octet-stream";
	}

	private String getFilenameExtension(String filename) {
		final int i = filename.lastIndexOf(".");
		// Only the text after the last dot counts: "a.min.JS" gives "js".
		return i == -1 || i + 1 >= filename.length() ? null : filename
				.substring(i + 1).toLowerCase();
	}

	private String getApplicationTableType(String extension, Element table) {
		// The extension is put into the XPath as is, so a quote in it changes the expression.
		return JDOMUtil.ref(table,
				String.format(EXTENSION_MIME_TYPE_XPATH, extension), null);
	}

	private String getHardcodedType(String extension) {
		return hardCodedTable.get(extension);
	}

	private String getSystemTableType(String extension) {
		return mimeTypes.getTypeFromExtension(extension);
	}

}
