/*
 * Converts one source file to PDF by starting a converter thread, polling it once a second, and
 * retrying up to three times while the output is empty. All counters, the failed-file list, the
 * longest duration and the lazily built type lists are static, so every instance shares them. The
 * first convert call also starts a PDFConversionResults thread, which reads them through the
 * getters. A convert call checks the source, picks a fresh UUID-named output under
 * tempDirectory/PDFConverter and then runs the attempt loop. On success it returns a one-element
 * list with the output path; on failure it logs, records the source in failedFiles, bumps
 * totalFailed and throws.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class PDFConversion implements Conversion {
  private static final String converterName = "PDFConverter";
  private static ArrayList<String> srcRenditionTypes = null;
  private static ArrayList<String> dstRenditionTypes = null;
  /**
   * Per-attempt wait in seconds: 60 * 60 = 3600, so each attempt polls isDone for up to an hour.
   */
  private static long timeout = 60 * 60;
  private static PatternLayout plLayout = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} [%t] %-5p %x - %m%n");
  private static RollingFileAppender rfaAppender = null;

  /**
   * Running totals across all instances and calls, read by the reporter thread.
   */
  private static int totalRequests = 0;
  private static int totalConverted = 0;
  private static int totalFailed = 0;

  private static PDFConversionResults results = null;
  /**
   * Largest duration() value seen from any attempt, whether or not that attempt succeeded.
   */
  private static long bigDuration = 0;

  /**
   * Each entry is the source path plus a reason suffix; entries are only appended, never removed,
   * so the list grows for the life of the process.
   */
  private static Vector<String> failedFiles = new Vector<String>();
  private static Logger cat = Logger.getLogger("com.cymelia.docushare.avalon.falcon.contentRule.conversion.shadow.PDFConversion");

  public int getTotalRequests() { return totalRequests; }
  public int getTotalConverted() { return totalConverted; }
  public int getTotalFailed() { return totalFailed; }
  public long bigDuration() { return bigDuration; }

  public String getConverterName() { return converterName; }

  public Vector<String> failedFiles() { return failedFiles; }

  public ArrayList<String> getSrcRenditionTypes() throws Exception {
    try {
      // Built on the first call and reused afterwards; the list object itself is returned, so
      // callers share it.
      if (null == srcRenditionTypes) {
        srcRenditionTypes = new ArrayList<String>();
        srcRenditionTypes.add("application/onenote");
        srcRenditionTypes.add("application/pdf");
        srcRenditionTypes.add("application/msword");
        srcRenditionTypes.add("application/rtf");
        srcRenditionTypes.add("application/vnd.ms-powerpoint");
        srcRenditionTypes.add("application/vnd.ms-excel");
        srcRenditionTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        srcRenditionTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        srcRenditionTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        srcRenditionTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        srcRenditionTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        srcRenditionTypes.add("application/vnd.openxmlformats-officedocument.presentationml.template");
        srcRenditionTypes.add("text/plain");
        srcRenditionTypes.add("image/jpeg");
        srcRenditionTypes.add("image/jpg");
        srcRenditionTypes.add("image/gif");
        srcRenditionTypes.add("image/png");
        srcRenditionTypes.add("image/tif");
        srcRenditionTypes.add("image/tiff");
      }
    } catch (Exception e) { cat.error(e.getMessage()); throw new Exception(e); }
    return srcRenditionTypes;
  }

  public ArrayList<String> getDstRenditionTypes() throws Exception {
    try {
      if (null == dstRenditionTypes) {
        dstRenditionTypes = new ArrayList<String>();
        dstRenditionTypes.add("application/pdf");
      }
    } catch (Exception e) { cat.error(e.getMessage()); throw new Exception(e); }
    return dstRenditionTypes;
  }

  public boolean canAccept(Properties p) {
    // Every request is accepted.
    boolean canAccept = true;

    return canAccept;
  }

  public ArrayList<String> convert(String src, String srcRenditionType, String dstRenditionType,
                                   String tempDirectory, Properties prop) throws Exception {
    ArrayList<String> output = null;

    try {
      cat.debug(converterName);
      // Start the periodic statistics reporter on first use.
      //
      if(results == null) { results = new PDFConversionResults(this, cat); results.start(); }

      ++totalRequests;
      cat.debug("PDFConversion.convert: instance is " + this + " for request " + totalRequests);
      // Snapshot of the request number, so the logs and the converter thread carry this call's
      // number even if totalRequests moves on.
      int thisRequest = totalRequests;

      // check for the existence of the src file, if it's not there bail, we are done
      //
      File fsrc = new File(src);
      if(!fsrc.exists()) { cat.error("Src file " + src + "does not exist");
                           failedFiles.addElement(src + " - source file does not exist"); ++totalFailed;
                           throw new Exception("PDFConversion: src file " + src + "does not exist"); }
      // A zero length source can't be converted, so reject it up front.
      //
      if(fsrc.length() == 0) { cat.error("PDFConversion: source file size is zero " + src);
                               failedFiles.addElement(src + " - source file zero"); ++totalFailed;
                               throw new Exception("PDFConversion: source file size is zero " + src); }
      // check dst
      //
      String dstDirectory = tempDirectory + File.separator + converterName;
      File tmpDir = new File(dstDirectory);
      if(!tmpDir.exists() || !tmpDir.isDirectory()) { tmpDir.mkdir(); }
      // A random UUID name keeps concurrent requests from sharing an output file, e.g.
      // <temp>/PDFConverter/<uuid>.pdf.
      UUID idOne = UUID.randomUUID();
      String dst = dstDirectory + File.separator + idOne + ".pdf";

      File f = new File(dst); 
      // A name collision is treated as a failure rather than overwriting the existing file.
      if(f.exists()) { 
        cat.error("Invalid dst file: " + dst + " for " + src); 
        failedFiles.addElement(src + " - dst already exists"); ++totalFailed;
        throw new Exception("Invalid dst file: " + dst + " for " + src); 
      }

      // Try up to three conversion attempts to ensure that the conversion
      // is complete. Once we get a non-zero sized file the loop ends.
      //
      int convertTry = 1; boolean success = false;
      while(convertTry <= 3 && success == false) {
        // Each attempt gets a new converter thread writing to the same dst path, together with the
        // request and attempt numbers.
        AsposePDFConv convert = new AsposePDFConv(srcRenditionType, src, dst, thisRequest, convertTry);
        cat.debug("PDFConversion: conversion start() " +  convertTry + " for " + src);
        convert.start();

        // Wait up to 'timeout' seconds for the conversion to finish.
        long delay = timeout;                                        // seconds
        // isDone is checked before delay is decremented, so a converter that finishes at once
        // leaves delay at 3600, while one that never finishes runs 3600 one-second sleeps and
        // leaves delay at -1, which the log lines below show.
        while(!convert.isDone() && delay-- > 0) { Thread.sleep(1000); }   // sleeps for one second at a time

        // Must test for zero length file here.  For most documents this 
        // will be non zero.  In the case that this doesn't happen, go to
        // sleep for a second and then test again.
        File fdst = new File(dst); long size = fdst.length();
        cat.debug("PDFConversion: (" + convertTry + ":" + thisRequest + ":" + delay + ":" + convert.isDone() + ":" + convert.duration() + ":" + size + ") of " + src + " " + dst);
        // An empty output gets one more look after a one-second pause, so an output that appears
        // within that second still counts.
        if(size == 0) {
          cat.debug("PDFConversion: test again (" + convertTry + ":" + thisRequest + ":" + delay + ":" + convert.isDone() + ":" + convert.duration() + ":" + size + ")");
          long ten = 1 * 1000; Thread.sleep(ten);   // sleep for one second
          fdst = new File(dst); size = fdst.length();
          cat.debug("PDFConversion: try two (" + convertTry + ":" + thisRequest + ":" + delay + ":" + convert.isDone() + ":" + convert.duration() + ":" + size + ") of " + src + " " + dst);
        }
    
        if ( convert.duration() > bigDuration ) { bigDuration = convert.duration(); }

        // This had to come near the top of all this because if your source
        // is zero, you are toast...for all 3 tries and then you get tossed
        // unless this little snip is done here first.
        if(size == 0) { cat.error("PDFConversion: error converted file size is zero (" + convertTry + ") " + src);
                        failedFiles.addElement(src + " - converted file size is zero"); ++totalFailed;
                        testMemory();
                        if(convertTry == 3) {
                          throw new Exception("PDFConversion: (" + convertTry + ":" + thisRequest + 
                          ") error converted file size is zero (" + convertTry + ") throwing exception " + src); }
                        ++convertTry;
                      } else { ++totalConverted; success = true; }

        // The exception and timeout checks come after the size check, so they can fire even when a
        // non-empty file was produced.
        if(convert.excp != null) { cat.error("PDFConversion: conversion exception on (" + convertTry + ":" + thisRequest + ") " + src + " (" + delay + ") : " + convert.excp.getMessage());
                                   failedFiles.addElement(src + " - conversion exception"); ++totalFailed;
                                   testMemory();
                                   throw new Exception(convert.excp.getMessage()); }
        if(convert.isDone() == false) { cat.error("PDFConversion: Timeout: Killed converter on (" + convertTry + ":" + thisRequest + ") " + src);
                                        failedFiles.addElement(src + " - conversion timeout"); ++totalFailed;
                                        testMemory();
                                        // A timed-out converter is told to shut down before the
                                        // call throws.
                                        convert.shutdown();
                                        throw new Exception("PDFConversion: Timeout: Kill converter on " + src); }

        // output is rebuilt on each pass, so after the loop it holds the dst of the last attempt.
        output = new ArrayList<String>(); output.add(dst); cat.debug("PDFConversion: conversion for " + src + " complete at " + dst);
      }
    } catch (Exception e) { cat.error("PDFConversion: access exception on " + src + " " + e.getMessage());
                            failedFiles.addElement(src + " - conversion access exception"); ++totalFailed;
                            throw new Exception(e); }
    cat.debug("PDFConversion: end of line ");
    return output;
  }

  /**
   * Logs heap figures at debug level in whole megabytes using integer division, e.g. 1,572,864
   * free bytes shows as 1.
   */
  public void testMemory() {
    int mb = 1024 * 1024;
    //Getting the runtime reference from system 
    Runtime runtime = Runtime.getRuntime();
    cat.debug("PDFConversion: ##### Heap utilization statistics [MB] #####");

    //Print used, free, total and max memory
    cat.debug("PDFConversion: Used Memory:"
      + (runtime.totalMemory() - runtime.freeMemory()) / mb
      + " Free Memory:" + (runtime.freeMemory() / mb)
      + " Total Memory:" + (runtime.totalMemory() / mb) + " Max Memory:" + (runtime.maxMemory() / mb));
  }
}
