/*
 * Detects a document's format, character set, class and MIME type by running the shared HtmlExport
 * auto-detection over a named file or a DSContentElement. A content element takes one of three
 * routes. If it has a local file, that file is used. If the server property
 * useInputStreamForFileInfo is "true", detection reads from the element itself. Otherwise the
 * content is copied to a temp file under the install directory's tmp folder, detected there, and
 * the file is deleted. The format and MIME helpers sit on top of the two getFileInfo overloads,
 * and MIME lookups fall back to DocuworksRec when detection yields none; failures are logged and
 * become null.
 */
package com.cymelia.docushare.impl.util;

import com.verity.api.export.AutoDetectInfo;
import com.verity.api.export.HtmlExport;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;

import java.io.File;
import java.io.FileOutputStream;

public class DSFileUtil {
    private final static boolean useStream = false;

    /**
     * Each detection sets the export directory and input source on this one instance and then
     * reads the result, so those steps must not interleave across threads; both getFileInfo
     * overloads are static synchronized for that reason.
     */
    static HtmlExport he = new HtmlExport();
   
    static DSLogger cat = DSLogger.getInstance(DSFileUtil.class);

    /**
     * Null covers a null element, empty content and any detection failure, since getFileInfo(ce)
     * turns all of those into null.
     */
    public static String getFileFormat(DSContentElement ce) {
        DSFileInfo info = getFileInfo(ce);
        return (info == null) ? null : info.getFileFormat();
    }

    /**
     * Detection is tried first; DocuworksRec is asked only when no info was found or the detected
     * info carries no MIME type.
     */
    public static String getMimeType(DSContentElement ce) {
        DSFileInfo info = getFileInfo(ce);
        String mimetype =  (info == null) ? null : info.getMimeType();
        if (mimetype == null) {
            mimetype = DocuworksRec.getMimeType(ce);
        }
        return mimetype;
    }

    /**
     * Delegates to the filename overload, so a null name or a missing install directory gives
     * null.
     */
    public static String getFileFormat(String filename) {
        DSFileInfo info = getFileInfo(filename);
        return (info == null) ? null : info.getFileFormat();
    }

    /**
     * Same fallback order as the element version, but DocuworksRec receives the file name instead
     * of the element.
     */
    public static String getMimeType(String filename) {
        DSFileInfo info = getFileInfo(filename);
        String mimetype =  (info == null) ? null : info.getMimeType();
        if (mimetype == null) {
            mimetype = DocuworksRec.getMimeType(filename);
        }
        return mimetype;
    }
    
    /**
     * Opens the element if needed and, on every return after that, closes it with close(false),
     * ignoring close errors, so the caller gets the element back closed.
     */
    public static synchronized DSFileInfo getFileInfo(DSContentElement ce) {
        if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo(ce) called...");
        DSFileInfo info = null;

        String filename = null;
        
        if (ce == null) {
            return null;
        }

        try {
            if (!ce.isOpen()) ce.open();

            // If it's empty, don't bother trying to get the file info
            if (ce.getContentLength() == 0) {
                // Zero-length content is never passed to detection; the element is closed and the
                // result is null.
                try {
                    ce.close(false);
                } catch (Exception e) {
                }
                return null;
            }

            // Handle the file case.
            filename = ce.getLocalFileName();
            if (filename != null) {
                if (cat.isDebugEnabled()) cat.debug("DSFileUtil: Filename from contentElement = " + filename);
                
                // The nested call takes the same class lock, which Java monitors allow because
                // they are reentrant.
                info = getFileInfo(filename);

                try {
                    ce.close(false);
                } catch (Exception e) {
                }
                return info;
            }

            // Get the info from the ContentElement directly.
            String sw = getDSProp("useInputStreamForFileInfo");

            // Only the exact string "true" selects this route; a missing property or an
            // unreachable config returns null and falls through to the temp-file route.
            if (sw != null && sw.equals("true")) {
                if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo: Using content element...");

                // Joined with the install directory, this gives the export binary folder, e.g.
                // install "/opt/ds" becomes "/opt/ds/lib/verity/Verity_Export_SDK/bin" on a Unix
                // separator.
                String bindir = "lib" + File.separator + "verity" + File.separator + "Verity_Export_SDK"
                        + File.separator + "bin";
                String installdir = com.cymelia.docushare.impl.DSMainConstants.DOCUSHARE_DIR;
                // This return closes the element first; the same applies to the null adinfo return
                // below.
                if (installdir == null || installdir.length() == 0 ) {
                    cat.error("DSFileUtil.getFileInfo: com.cymelia.docushare.install not defined.");
                    try {
                        ce.close(false);
                    } catch (Exception e) {
                    }
                    return null;
                }
                // Appending a separator only when it is absent keeps exactly one separator between
                // the install path and bindir.
                if (!installdir.endsWith(File.separator)) installdir += File.separator;
                String kvhtmlbindir = installdir + bindir;

                he.setExportDirectory(kvhtmlbindir);
                // The element is the input, so it must still be open while getAutoDetectInfo reads
                // it.
                he.setInputSource(ce);

                long t2 = System.currentTimeMillis();
                AutoDetectInfo adinfo = he.getAutoDetectInfo();
                long t3 = System.currentTimeMillis();

                if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo: adinfo = " + adinfo);

                if (adinfo == null) {
                    try {
                        ce.close(false);
                    } catch (Exception e) {
                    }
                    return null;
                }

                // No local file exists on this route, so the element's preferred file name is
                // recorded in the info.
                info = new DSFileInfo(ce.getPreferredFileName(), adinfo.getDocumentFormat(), adinfo.getCharacterSet(),
                        adinfo.getDocumentClass(), adinfo.getVersion(), adinfo.getAttributes());

                if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo: Returning info, " + info);
                if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo: time to get info(ce) = " + (t3 - t2) + " ms.");
                try {
                    ce.close(false);
                } catch (Exception e) {
                }
                return info;
            }

            // Get the file info b/c we have to create a temp file
            long t4 = System.currentTimeMillis();
            // makeTempFile reads the element to its end; the element stays open until the close
            // below.
            filename = makeTempFile(ce);
            long t5 = System.currentTimeMillis();
            if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo: time to create temp file= " + (t5 - t4) + " ms.");

            info = getFileInfo(filename);

            // The temp copy is removed right after detection; a failed delete is silently ignored.
            deleteFile(filename);

            try {
                ce.close(false);
            } catch (Exception e) {
            }
            return info;
        } catch (Exception e) {
            try {
                if (ce.isOpen()) {
                    ce.close(false);
                }
            } catch (Exception e1) {
            }

            cat.error("DSFileUtil.getFileInfo: Error getting file info: " + e.getMessage());
            return null;
        }
    }

    /**
     * The file's existence is not checked here; a bad path surfaces as a detection exception,
     * which is logged and turned into null.
     */
    public static synchronized DSFileInfo getFileInfo(String filename) {
        if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo(filename) called...");
        if (filename == null) {
            return null;
        }

        String bindir = "lib" + File.separator + "verity" + File.separator + "Verity_Export_SDK"
                + File.separator + "bin";
        String installdir = com.cymelia.docushare.impl.DSMainConstants.DOCUSHARE_DIR;
        // Without an install directory the export binaries cannot be located, so this returns
        // before the shared HtmlExport is touched.
        if (installdir == null || installdir.length() == 0) {
            cat.error("DSFileUtil.getFileInfo: com.cymelia.docushare.install not defined.");
            return null;
        }
        if (!installdir.endsWith(File.separator)) installdir += File.separator;
        String kvhtmlbindir = installdir + bindir;

        try {
            he.setExportDirectory(kvhtmlbindir);
            he.setInputSource(filename);
                    
            long t0 = System.currentTimeMillis();
            AutoDetectInfo adinfo = he.getAutoDetectInfo();
            long t1 = System.currentTimeMillis();

            if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo: adinfo = " + adinfo);

            if (adinfo == null) return null;

            DSFileInfo info = new DSFileInfo(filename, adinfo.getDocumentFormat(), adinfo.getCharacterSet(),
                    adinfo.getDocumentClass(), adinfo.getVersion(), adinfo.getAttributes());

            if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo(filename): time to get info = " + (t1 - t0) + " ms.");
            if (cat.isDebugEnabled()) cat.debug("DSFileUtil.getFileInfo: Returning info, " + info);

            return info;
        } catch (Exception e) {
            cat.error("DSFileUtil.getFileInfo: Error getting file info: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns null when the backend config cannot be obtained for any reason; otherwise returns
     * whatever the config bean holds for the key.
     */
    public static String getDSProp(String key) {
        DSServerPropertyBean dsconfig = null;
        try {
            dsconfig = (DSServerPropertyBean) com.cymelia.docushare.impl.server.BackendServerImpl.getInstance()
                    .getConfig("123");
        } catch (Exception e) {
        }
        if (dsconfig == null) return null;
        String val = dsconfig.getProperty(key);
        return val;
    }

    /**
     * Copies the element into a new file named "tmp" plus the current millisecond time inside the
     * install tmp folder and returns its path.
     */
    private static String makeTempFile(DSContentElement ce) throws DSException {
        String dsdir = com.cymelia.docushare.impl.DSMainConstants.DOCUSHARE_DIR;
        if (dsdir == null) {
            throw new DSException(DSException.FILE_NOT_FOUND, "DocuShare install directory not found.");
        }
        // The tmp folder must already exist; it is never created here.
        String tmpdir = dsdir + File.separator + "tmp";

        try {
            File tmp = new File(tmpdir);
            if (tmp == null || !tmp.exists()) {
                // This throw sits inside the try, so the catch below rewraps it as
                // FILE_CREATE_ERROR.
                throw new DSException(DSException.FILE_NOT_FOUND, "tmp directory not found.");
            }

            String filename = tmpdir + File.separator + "tmp" + System.currentTimeMillis();

            FileOutputStream os = new FileOutputStream(filename);
            if (!ce.isOpen()) ce.open();
            byte[] buffer = new byte[4096];
            int bytes = 0;

            // Copies in 4096-byte chunks until read reports end of stream with -1.
            while ((bytes = ce.read(buffer)) != -1) {
                os.write(buffer, 0, bytes);
            }

            os.close();
            return filename;
        } catch (Exception e) {
            throw new DSException(DSException.FILE_CREATE_ERROR, "Error creating tmp file: " + e);
        }
    }

    /**
     * Any exception is swallowed and the boolean result of delete is discarded, so callers never
     * learn whether removal worked.
     */
    private static void deleteFile(String filename) {
        try {
            File tmp = new File(filename);
            tmp.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Runs detection on the first argument and discards the result; output appears only through
     * the logger.
     */
    public static void main(String[] args) {
        if (args.length == 0) return;
        try {
            getFileInfo(args[0]);
        } catch (Exception e) {
            cat.error("DSFileUtil: Caught Exception: " + e.getMessage());
        }
    }
}
