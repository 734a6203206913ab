/*
 * Wraps a DSRendition for the web layer, building download links of the form command base + "Get/"
 * + handle + "/" + file name, and reading rendition content into a string. get_url() and
 * get_content_filenames share the cached fileNames array: whichever runs first fetches the
 * preferred file names and the other reuses them. Remote handles are handed to make_remote_url.
 * Parent queries report the single owning version. get_content returns the content between two
 * HTML comment markers, after adjusting base and form tags against the current request URL.
 */
package jp.co.beltelio.docushare.amber.object;

import com.parc.sparrow.InternalSparrowError;
import com.parc.sparrow.UserReadableError;
import com.parc.sparrow.docushare.DSURL;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.Interact.html.HTMLContent;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFRenditionImpl extends VDFRestfulObjectImpl implements
		VDFRendition, Restful {

	/**
	 * get_content places content between these markers, with CRLF on each side of each marker.
	 */
	public static final String DOC_CONTENT_BEGIN_DELIMITER = "<!-- DYNAMIC CONTENT INSERTION: BEGIN ORIGINAL SOURCE CONTENT -->";
	public static final String DOC_CONTENT_END_DELIMITER = "<!-- DYNAMIC CONTENT INSERTION: END ORIGINAL SOURCE CONTENT -->";

	public VDFRenditionImpl(DSRendition rendition, VDFSession session)
			throws DSException, DSWebException {
		super(rendition, session);
	}

	// cached preferred file names of this rendition
	String[] fileNames = null;

	/*
	 * Override the default, in VDFObject, to give them a url which "gets" the
	 * doc.
	 */
	public String get_url() throws DSException {
		// An error while handling a remote handle is logged and turned into an empty URL instead
		// of being thrown.
		try {
			if (handleIsRemote()) {
				return make_remote_url();
			}
		} catch (DSException e) {
			mLogger.error("VDFRenditionImpl.get_url got this error dealing with a remote handle: "
					+ e.getClass().getName() + " with this message: " + e.getMessage());
			return "";
		}
		
		DSHandle dsHandle = dsobject.getHandle();
		String handle = dsHandle.toString();
		String filename = null;
		// The first call fetches and caches the names. An empty array gives "unknown". A
		// DSException or NullPointerException also gives "unknown" but leaves the cache null, so
		// the next call fetches again.
		if (fileNames == null) {
			try {
				fileNames = ((DSRendition) dsobject).getPreferredFileNames();
				filename = fileNames.length > 0 ? fileNames[0] : "unknown";
			} catch (com.cymelia.docushare.DSException ex) {
				filename = "unknown";
			} catch (NullPointerException e) {
				filename = "unknown";
			}
		} else if (fileNames.length > 0) {
			filename = fileNames[0];
		}
		// E.g. command base + "Get/" + handle text + "/" + first preferred file name with poison
		// characters removed.
		return session.getCommandBase(dsobject) + "Get/" + handle + "/"
				+ removePoisonChars(filename);
	}

	public String get_url(Map argmap) throws DSException {
		try {
			if (handleIsRemote()) {
				return make_remote_url(argmap);
			}
		} catch (DSException e) {
			mLogger.error("VDFRenditionImpl.get_url got this error dealing with a remote handle: "
					+ e.getClass().getName() + " with this message: " + e.getMessage());
			return "";
		}
		
		String handle = (String) argmap.get("handle");
		String filename = (String) argmap.get("filename");

		String prefix = null;
		// If the map lacks either handle or filename, both are replaced: the handle comes from
		// this object and the name becomes "unknown". Only in this case is a site prefix looked up
		// and prepended; a failed lookup just omits it.
		if (filename == null || handle == null) {
			filename = "unknown";
			DSHandle dsHandle = dsobject.getHandle();
			handle = dsHandle.toString();
			try {
				prefix = getSitePrefix(dsHandle);
			} catch (Exception e) {
				// nothing
			}
		}
		filename = fixSlashInFileName(filename);
		String thisUrl = session.getCommandBase(dsobject) + "Get/" + handle
				+ "/" + removePoisonChars(filename);
		if (prefix != null) {
			thisUrl = prefix + thisUrl;
		}
		return thisUrl;
	}

	public String icon() throws DSException {
		// The icon is picked by rendition type through the configured MIME icon table.
		String type = ((DSRendition) dsobject).getRenditionType();
		return config.getMimeTypeIcon(type);
	}

	public String large_icon() throws DSException {
		String type = ((DSRendition) dsobject).getRenditionType();
		return config.getLargeMimeTypeIcon(type);
	}

	public long size() throws DSException {
		try {
			// Content-element errors from the size read are rethrown wrapped in DSException.
			return ((DSRendition) dsobject).getSize();
		} catch (DSContentElementException r) {
			throw new DSException(r);
		}
	}

	public String type() throws DSException {
		return ((DSRendition) dsobject).getRenditionType();
	}

	public VDFObject version() throws DSWebException, DSException {
		DSVersion version = ((DSRendition) dsobject).getVersion(null);
		return session.getVDFObject(version);
	}

	public boolean is_original() throws DSException {
		DSRendition rendition = (DSRendition) dsobject;
		DSVersion version = rendition.getVersion(new DSSelectSet());
		// True only when this rendition equals the version's original rendition; empty select sets
		// request no extra attributes.
		return rendition.equals(version.getOriginalRendition(new DSSelectSet()));
	}

	public boolean is_published() throws DSException {
		DSRendition rendition = (DSRendition) dsobject;
		DSVersion version = rendition.getVersion(new DSSelectSet());
		// Same test as is_preferred: true when this rendition is the version's preferred
		// rendition.
		return rendition.equals(version
				.getPreferredRendition(new DSSelectSet()));
	}

	public boolean is_preferred() throws DSException {
		DSRendition rendition = (DSRendition) dsobject;
		DSVersion version = rendition.getVersion(new DSSelectSet());
		return rendition.equals(version
				.getPreferredRendition(new DSSelectSet()));
	}

	/**
	 * A rendition's parent is its owning version, so the list holds exactly that one object.
	 */
	public VDFArrayList parents() throws DSWebException, DSException {
		// should only ever be one parent
		VDFArrayList list = new VDFArrayList();
		DSVersion obj = ((DSRendition) dsobject).getVersion(null);
		list.add(session.getVDFObject(obj));
		return list;
	}

	/**
	 * Fixed at one to match parents().
	 */
	public int num_parents() {
		return 1;
	}

	public VDFArrayList modified_parents() {
		return new VDFArrayList();
	}

	public VDFArrayList possible_parents() {
		return new VDFArrayList();
	}

	public boolean has_size() {
		return true;
	}

	public String get_content() throws DSException {
		// Only the first content element is read; an empty element array throws here.
		DSContentElement ce = ((DSRendition) dsobject).getContentElements()[0];

		if (ce != null) {
			ce.open();
			long contentLength = ce.getContentLength();
			// Reads in 32 KB chunks into a stream presized to the reported content length (cast to
			// int).
			int bufLen = 32768;
			byte[] buf = new byte[bufLen];
			int actuallyRead = 0;
			ByteArrayOutputStream contentStream = new ByteArrayOutputStream(
					(int) contentLength);

			try {
				while ((actuallyRead = ce.read(buf, 0, bufLen)) != -1) {
					contentStream.write(buf, 0, actuallyRead);
				}
				// ByteArrayOutputStream.toString() decodes with the platform default charset.
				String contents = contentStream.toString();
				// Errors while adjusting the HTML are ignored, keeping the unmodified text.
				try {
					HttpServletRequest req = session.getHttpRequest();
					DSURL dsUrl = new DSURL(req.getRequestURL().toString());
					HTMLContent html_content = new HTMLContent(contents, dsUrl);
					html_content.fixBaseAndFormTags();
					if (html_content.hasChanged()) {
						contents = html_content.getContents();
					}
				} catch (InternalSparrowError e) {
				} catch (UserReadableError e) {
				}
				return "\r\n" + DOC_CONTENT_BEGIN_DELIMITER + "\r\n" + contents + "\r\n"
						+ DOC_CONTENT_END_DELIMITER + "\r\n";
			} catch (DSContentElementException e) {
				// Read failures are mapped to DSException codes by cause: content-element fetch
				// versus file I/O.
				throw new DSException(DSException.CONTENT_ELEMENT_FETCH_FAILURE, e);
			} catch (IOException e) {
				throw new DSException(DSException.FILE_IO_FAILED, e);
			} finally {
				// Closing is always attempted; close errors are swallowed so they cannot replace
				// the result or the original exception.
				try {
					ce.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached only when the first content element is null.
		return "";
	}

	public VDFArrayList get_content_filenames() throws DSException {
		// Fills the cache shared with get_url(). Unlike there, a fetch error propagates, and null
		// names are skipped below.
		if (fileNames == null) {
			fileNames = ((DSRendition) dsobject).getPreferredFileNames();
		}
		VDFArrayList list = new VDFArrayList();
		for (int i = 0; i < fileNames.length; i++) {
			String filename = fileNames[i];
			if (filename != null) {
				list.add(filename);
			}
		}
		return list;
	}

}
