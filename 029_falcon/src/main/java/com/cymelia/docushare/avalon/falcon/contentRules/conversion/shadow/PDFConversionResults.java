/*
 * Background thread that logs, every three minutes, the shared conversion counters, the largest
 * duration, heap figures and each failed-file entry at debug level. Its static fields are set by
 * the constructor, which PDFConversion calls when its shared results field is still null. The loop
 * runs until an exception, such as an interrupt during sleep, ends it after one error log.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

class PDFConversionResults extends Thread {
  private static Logger cat = null;
  private static PDFConversion pdfc = null;
  /**
   * 3 * 60 * 1000 = 180,000 milliseconds between reports.
   */
  private static long wait = 3 * 60 * 1000;

  PDFConversionResults(PDFConversion ppdfc, Logger pcat) { pdfc = ppdfc; cat = pcat; }

  public void run() {
    try {
      while(true) {
        cat.debug("PDFConversionResults: requests=" + pdfc.getTotalRequests() +
        " converted=" + pdfc.getTotalConverted() + " failed=" + pdfc.getTotalFailed() +
        " bigDuration=" + pdfc.bigDuration());
        pdfc.testMemory();
        Vector<String> failedFiles = pdfc.failedFiles();
        if(failedFiles == null) { cat.debug("PDFConversionResults: currently no failed files"); }
        else {
          cat.debug("PDFConversionResults: failed files report");
          Iterator<String> i = failedFiles.iterator();
          while(i.hasNext()) cat.debug("PDFConversionResults: " + i.next());
          cat.debug("PDFConversionResults: end of failed files report");
        }
        sleep(wait);   // sleeps for three minutes at a time
      }
    } catch (Exception e) { cat.error("PDFConversionResults: exception " + e.getMessage()); } 
  }
}
