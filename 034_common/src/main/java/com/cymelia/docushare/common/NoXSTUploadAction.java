package com.cymelia.docushare.common;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.watcher.FtpWatcherUtil;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.property.DSProperties;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A customized upload action for the FTP Watcher that does not add
 * Xerox Scan Tag Markup Language to the document instance properties.
 */
public class NoXSTUploadAction extends DSDefaultUploadAction {

  /**
   * Set by init; until init runs, no timestamp is added, the title comes from the file name and
   * glyph scan is off.
   */
  private boolean enableTimestamp = false;
  private String titleRoot = "";
  private boolean enableGlyphScan = false;

  /**
   * Sets the title root and the timestamp and glyph scan flags.
   */
  public void init(String docRoot, boolean enTS, boolean enGlyph) {
    enableTimestamp = enTS;
    titleRoot = docRoot;
    enableGlyphScan = enGlyph;
  }
  /**
   * Called on each uploaded file and does the following: <br>
   * 1. Sets the doc Class <br>
   * 2. Presets the doc properties that have default values <br>
   * 3. Sets the title
   */
  @Override
  public DSProperties preUpload(DSSession dss, DSCsvMetadata csvmd, List dirStruct, String docName, Logger dslog, String customClass, Map csvHdrMap) throws DSException {
    // DSCsvMetadata might not exist
    if (dss == null || docName == null) {
      // Without a session or a file name there is nothing to build, so the caller gets null and
      // not a property set.
      return null;
    }

    // A null custom class falls back to the built-in Document class.
    String classToUse = customClass == null ? "Document" : customClass;
    DSClass docClass = null;
    // check if the property set associated with the custom class even exists
    try {
      docClass = dss.getDSClass(classToUse);
    } catch (DSException e) {
      // An unknown class name is logged and not rethrown, so the lookup below retries with
      // Document.
      log(dslog, "warn", "Document class name supplied \"" + classToUse + "\" is invalid, switching back to " + "Document");
    }
    // if we haven't found the proper doc class yet then switch back to Document
    // unconditionally
    if (docClass == null) {
      classToUse = "Document";
      // This second lookup is not guarded; if Document itself fails, the DSException reaches the
      // caller.
      docClass = dss.getDSClass(classToUse);
    }
    // prototype the doc class
    DSProperties docProt = docClass.createPrototype();

    // set some predetermined doc properties (all the ones with def values and
    // title)
    FtpWatcherUtil.presetDocProps(dss, classToUse, docProt);

    // timestamp added to the title
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    // The timestamp is taken at upload time in local time, for example "03/07/24 14:05:09"; it is
    // used only when timestamps are enabled.
    Date d = new Date();
    String timeStamp = sdf.format(d);

    String myTitle = getDocumentName(dss, titleRoot, docName, timeStamp, dslog);

    docProt.setPropValue("title", myTitle);

    return docProt;
  }

  /**
   * The file name becomes the document name
   *
   * @param dss The DSSession.
   * @param root Document name root.
   * @param fn  File name
   * @param timeStamp Timestamp to append when enabled
   * @param dslog  Logging utility class
   * @return  The document title
   */
  public String getDocumentName(DSSession dss, String root, String fn, String timeStamp, Logger dslog) {
    // The file name is lowercased first, so the title and the extension come out in lowercase.
    String fileName = fn.toLowerCase();
    String title = "";
    String postfix = "";

    // page number handling
    NumberFormat nf = NumberFormat.getInstance();
    // Pads page numbers to at least three digits with no grouping, for example 7 becomes "007" and
    // 1234 stays "1234".
    nf.setMinimumIntegerDigits(3);
    nf.setGroupingUsed(false);

    boolean enTimeStamp = enableTimestamp;
    String pageStr = "";
    int pageNum = 0;
    boolean enPageNum = false;

    // Only TIFF names that contain "0000" are treated as page-numbered scans.
    if ((fileName.endsWith(".tif") || fileName.endsWith(".tiff")) && fileName.contains("0000")) {
      enPageNum = true;
      // Drops ".tif" or ".tiff" wherever it occurs, then takes at most the last 8 characters as
      // the page number, for example "scan00000012.tif" gives "00000012", which is page 12.
      String pageNumStr1 = fileName.replaceAll("\\.tif{1,2}", "");
      int sIdx1 = pageNumStr1.length() - 8;

      if (sIdx1 < 0) {
        sIdx1 = 0;
      }

      String pageNumStr = pageNumStr1.substring(sIdx1);
      try {
        pageNum = Integer.parseInt(pageNumStr);
        pageStr = nf.format(pageNum);
      } catch (Exception em) {
        // When those characters are not a number, the last 3 characters are used as they are, for
        // example "doc_a0000x12" gives "x12".
        int sIdx2 = pageNumStr1.length() - 3;
        if (sIdx2 < 0) {
          sIdx2 = 0;
        }
        pageStr = pageNumStr1.substring(sIdx2);
      }
    }

    // if root is defined and is non-zero
    if (root != null && root.length() > 0) {
      // With a root set, the root replaces the file's base name and only the extension is kept,
      // for example root "Invoice" and "a.pdf" give "Invoice.pdf".
      int idx = fileName.lastIndexOf(".");
      if (idx >= 0) {
        postfix = fileName.substring(idx);
      }
      title = root;
    } else {
      int idx = fileName.lastIndexOf(".");

      if (idx >= 0) {
        postfix = fileName.substring(idx);
        title = fileName.substring(0, idx);
      } else {
        title = fileName;
      }
    }

    // add timestamp
    if (enTimeStamp) {
      // Parts are added in this order, timestamp then page number, and the extension goes last,
      // for example "scan-03/07/24 14:05:09-PG012.tif".
      title += "-" + timeStamp;
    }
    // The page number is left out only when glyph scanning is enabled both globally and for this
    // action.
    if (enPageNum && !(GlyphScanUtil.isEnabled() && enableGlyphScan)) {
      // don't add page num if barcodes and -bgs property are enabled
      title += "-PG" + pageStr;
    }

    title += postfix;

    return title;
  }
  /**
   * Logging utility method for watcher
   * @param logger Handle to logger
   * @param level The logging level
   * @param str The string to log
   */
  private static void log(Logger logger, String level, String str) {
    // With no logger the message goes to standard output; a level name it does not recognize is
    // logged at info.
    if (logger == null) {
      System.out.println(str);
    } else if ("debug".equalsIgnoreCase(level)) {
      logger.debug(str);
    } else if ("info".equalsIgnoreCase(level)) {
      logger.info(str);
    } else if ("warn".equalsIgnoreCase(level)) {
      logger.warn(str);
    } else if ("error".equalsIgnoreCase(level)) {
      logger.error(str);
    } else if ("fatal".equalsIgnoreCase(level)) {
      logger.fatal(str);
    } else {
      logger.info(str);
    }
  }
}
