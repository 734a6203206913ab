/*
 * Converts one source file to a PDF at dst on its own thread, choosing an Aspose library by the
 * source MIME type. Copying is used for an input that is already a PDF. The five-argument
 * constructor supplies the type, the paths, and the request and attempt numbers used in log
 * labels. run calls convert, records any exception in excp, and then sets status, which isDone
 * reports. duration is set only when a conversion completes.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import aspose.pdf.Image;
import aspose.pdf.Pdf;
import aspose.pdf.Section;

import com.aspose.cells.Workbook;
import com.aspose.note.Document;
import com.aspose.note.License;
import com.aspose.note.PdfSaveOptions;
import com.aspose.slides.Presentation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class AsposePDFConv extends Thread
{
   /**
    * False until run finishes or shutdown is called. It is the value isDone returns.
    */
   private boolean status = false;
   /**
    * Never reassigned, so assigning it to status always sets status to true.
    */
   private boolean done = true;
   /**
    * Public, so a caller can read the failure after isDone turns true. It stays null on success.
    */
   public Exception excp = null;
   private String src = null;
   private String dst = null;
   private String srcRenditionType = null;
   /**
    * Elapsed milliseconds of the last completed convert. It stays 0 if convert threw.
    */
   private long duration = 0;
   private int request = 0;
   private int convertTry = 0;

   private static PatternLayout plLayout =
      new PatternLayout("%d{dd MMM yyyy HH:mm:ss} [%t] %-5p %x - %m%n");
   private static RollingFileAppender rfaAppender = null;

   private static Logger logger =
      Logger
         .getLogger("com.cymelia.docushare.avalon.falcon.contentRule.conversion.shadow.AsposePDFConv");

   /**
    * Leaves the MIME type and paths null, and convert dereferences the type immediately.
    */
   public AsposePDFConv()
   {
   }

   public AsposePDFConv(String srcRenditionType, String src, String dst,
      int request, int convertTry) throws Exception
   {
      this.srcRenditionType = srcRenditionType;
      this.src = src;
      this.dst = dst;
      this.request = request;
      this.convertTry = convertTry;
   }

   /**
    * Runs on the new thread once start() is called. Exceptions never escape the thread; they are
    * stored instead.
    */
   @Override
   public void run()
   {
      try
      {
         convert();
      }
      catch (Exception e)
      {
         logger.error("AsposePDFConv.run: " + e.getMessage());
         excp = e;
      }

      // done is always true, so this marks completion whether convert succeeded or failed;
      // a failure is left in excp for PDFConversion.
      status = done;
   }

   public boolean isDone()
   {
      return status;
   }

   public long duration()
   {
      return duration;
   }

   /**
    * Only flips the completion flag. It does not interrupt or stop a conversion that is still
    * running.
    */
   public void shutdown() throws Exception
   {
      status = done;
   }

   /**
    * Compares the type case-insensitively against a fixed set of MIME types, one branch per Aspose
    * product. Each branch loads the license file named Aspose.Total.Java.lic before opening src. A
    * type matching no branch throws "unsupported conversion", and that exception skips the timing
    * and size logging.
    */
   public void convert() throws Exception
   {

      long start = System.currentTimeMillis();
      // PowerPoint binary and OOXML presentation and template types go through Aspose.Slides.
      if (srcRenditionType.equalsIgnoreCase("application/vnd.ms-powerpoint")
         || srcRenditionType
            .equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")
         || srcRenditionType
            .equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.template"))
      {

         logger.debug("AsposePDFConv - " + request + ":" + convertTry
            + " - (slides): about to convert ppt " + src + " " + dst);

         com.aspose.slides.License licenseSlides =
            new com.aspose.slides.License();

         licenseSlides.setLicense("Aspose.Total.Java.lic");

         Presentation pres = new Presentation(src);
         // 1 is the slides PDF save format
         pres.save(dst, 1);

      }
      else
         if (srcRenditionType.equalsIgnoreCase("application/vnd.ms-excel")
            || srcRenditionType
               .equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
            || srcRenditionType
               .equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template"))
         {

            // Excel binary and OOXML spreadsheet and template types go through Aspose.Cells.
            logger.debug("AsposePDFConv - " + request + ":" + convertTry
               + " - (cell): about to convert xls " + src + " " + dst);

            com.aspose.cells.License licenseCell =
               new com.aspose.cells.License();

            licenseCell.setLicense("Aspose.Total.Java.lic");

            Workbook workbook =
               new Workbook(src);
            // Save the workbook as PDF
            workbook.save(dst,
               com.aspose.cells.SaveFormat.PDF);
         }
         else
            if (srcRenditionType.equalsIgnoreCase("application/msword")
               || srcRenditionType
                  .equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
               || srcRenditionType
                  .equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.template")
               || srcRenditionType.equalsIgnoreCase("application/rtf")
               || srcRenditionType.equalsIgnoreCase("text/plain"))
            {

               // Word documents and templates, RTF and plain text all go through Aspose.Words.
               logger.debug("AsposePDFConv - " + request + ":" + convertTry
                  + " - (word): about to convert doc " + src + " " + dst);

               com.aspose.words.License license1 =
                  new com.aspose.words.License();

               license1.setLicense("Aspose.Total.Java.lic");

               com.aspose.words.Document doc2 =
                  new com.aspose.words.Document(src);
               doc2.save(dst,
                  com.aspose.words.SaveFormat.PDF);
            }

            else
               if (srcRenditionType.equalsIgnoreCase("image/jpeg")
                  || srcRenditionType.equalsIgnoreCase("image/jpg")
                  || srcRenditionType.equalsIgnoreCase("image/gif")
                  || srcRenditionType.equalsIgnoreCase("image/png")
                  || srcRenditionType.equalsIgnoreCase("image/tif")
                  || srcRenditionType.equalsIgnoreCase("image/tiff"))
               {

                  // Each image type is placed as a single image in one section of a new PDF.
                  logger.debug("AsposePDFConv - " + request + ":" + convertTry
                     + " - (image): about to convert doc via pdf converter "
                     + src + " " + dst);

                  com.aspose.pdf.License license2 =
                     new com.aspose.pdf.License();

                  license2.setLicense("Aspose.Total.Java.lic");

                  // Create an instance of Pdf class
                  Pdf pdf1 = new Pdf();

                  // Also add a new section in it
                  Section sec1 = pdf1.getSections().add();

                  // Now create an instance of Image class
                  Image img1 = new Image(sec1);

                  // Add the image in paragraph collection of section
                  sec1.getParagraphs().add(img1);

                  // Specify the image file to be imported in Image instance file
                  // property
                  img1.getImageInfo().setFile(src);

                  // Also specify the title of the image
                  img1.getImageInfo().setTitle("JPEG image");

                  // Save the output PDF document
                  pdf1.save(dst);
               }
               else
                  if (srcRenditionType.equalsIgnoreCase("application/pdf"))
                  {

                     // PDF input is copied as-is. Files.copy without REPLACE_EXISTING throws
                     // FileAlreadyExistsException if dst already exists.
                     logger.debug("AsposePDFConv - " + request + ":"
                        + convertTry + " - (pdf): not converting - copying "
                        + src + " " + dst);

                     Files.copy(Paths.get(src), Paths.get(dst));
                  }

                  else
                     if (srcRenditionType
                        .equalsIgnoreCase("application/onenote"))
                     {

                        logger.debug("AsposePDFConv - " + request + ":"
                           + convertTry
                           + " - (onenote): about to convert doc " + src + " "
                           + dst);

                        // License and Document here are the com.aspose.note imports, not the Words
                        // or Cells classes used above.
                        License licenseOneNote =
                           new License();

                        licenseOneNote.setLicense("Aspose.Total.Java.lic");

                        Document oneFile = new Document(src);

                        oneFile.save(dst,
                           new PdfSaveOptions());

                     }

                     else
                        throw new Exception("unsupported conversion");

      // Reached only after a branch completes, so duration measures a successful conversion or
      // copy.
      long end = System.currentTimeMillis();
      this.duration = end - start;

      File fdst = new File(dst);
      // File.length returns 0 when dst does not exist, so the logged size is 0 if nothing was
      // written.
      long size = fdst.length();

      logger.debug("AsposePDFConv: - " + request + ":" + convertTry
         + " - converted " + dst + " to " + src + " (" + size + ") in "
         + Long.toString(duration) + " in thread "
         + Long.toString(this.getId()));

   }

}
