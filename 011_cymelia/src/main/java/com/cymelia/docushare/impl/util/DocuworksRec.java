package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.FileContentElement;

import org.apache.log4j.Logger;

/**
 *  Routine for recognizing subtypes of DocuWorks input documents from
 *  their leading bytes, independent of file name.
 */
public class DocuworksRec {
	
	// DW mimetypes
    private static  final String dwmimetype = "application/vnd.beltelio.docuworks";
	private static  final String dwbindermimetype = "application/vnd.beltelio.docuworks.binder";
	static Logger cat = Logger.getLogger(DocuworksRec.class);

	/**
	 * Gets mimetype of content element.
	 * @return null if not a DocuWorks document, otherwise a String representing
	 * 	its mimetype.
	 */
	public static String getMimeType(DSContentElement ce) {
		int count;
		byte buf[];
		String mimetype = null;
		
		// A null element is treated as not a DocuWorks document.
		if (ce == null) {
			return null;
		}
		
		
		try {
			// An element that is already open is reused rather than reopened.
			if (!ce.isOpen()) {
				ce.open();
			}
			// An empty file has no header to test, so it is closed and reported as not DocuWorks.
			if (ce.getContentLength() == 0) {
				// Can't determine mimetype for length 0 file
				try {
					ce.close(false);
				} catch (Exception e) {}
				return null;
			}

			// Ten bytes cover the nine signature bytes plus the subtype byte.
			buf = new byte[10];
			count = ce.read(buf);

			// Bytes 0-8 identify a DocuWorks document, including a check
			// of page size. The 10th byte indicates mimetype.

			if (count < 10) {
				return null;
			}

			if (// Tag, length, format version and page size class
				buf[0] == 0x60 &&
				buf[1] == 0x0e &&
				buf[2] == (byte) 0x82 &&
				buf[3] == 0x01 &&
				(buf[4] == 0x07 ||
				 buf[4] == 0x08) &&
				// page size recognizer
				buf[5] == (byte) 0x80 &&
				buf[6] == 0x03 &&
				buf[7] == 0x00 &&
				buf[8] == (byte) 0xc0
			) {

				// Byte 9 picks binder versus ordinary document; any value other than the binder
				// value is treated as an ordinary document.
				if (buf[9] == 0x14) {
					mimetype = dwbindermimetype;
				} else if (buf[9] == 0x13) {
					mimetype = dwmimetype;
				} else {
					mimetype = dwmimetype;
				}
			}

			ce.close(false);

			if (cat.isDebugEnabled()) {
				cat.debug("**** DocuworksRec.getMimeType: mimetype = " + mimetype);
			}
			return mimetype;
		} catch (Exception e) {
			// On any failure the element is closed if still open and null is returned, so callers
			// never see an exception.
			try {
				if (ce.isOpen()) {
					ce.close(false);
				}
			} catch (Exception ee) {}
			cat.error("DocuworksRec.getMimeType(ce): Caught exception: " + e.getMessage());
			return null;
		}
		
	}
	
	public static String getMimeType(String filename) {
		
		DSContentElement ce = null;
		
		// Null or empty names are rejected before a content element is built.
		if ((filename == null)||(filename.length() == 0)) {
			return null;
		}

	
		try {
			ce =  new FileContentElement(filename, false);
			if (ce == null) {
				return null;
			} else {
				return getMimeType(ce);
			}

		} catch (Exception e) {
			cat.error("DocuworksRec.getMimeType(filename):Caught exception: " + e);
			return null;
		}
			
	}

	/**
	 *   main-line for debugging application
	 * @param args file name to check
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Usage: DocuworksRec <filename>");
			System.exit(0);
		}
		String mimetype = null;
		try {
			mimetype = getMimeType(args[0]);
			System.out.println("mimetype = " +  mimetype);
		} catch (Exception e) {
			cat.error("DocuworksRec: Caught Exception: " + e.getMessage());
		}

	}

}
