/*
 * Streams a zip download of the log directories named in a comma-separated list. start parses the
 * list into three flags and returns an OutputRepresentation whose write method zips each chosen
 * directory, one after another, through the recursive addZipEntry. The static busyNow flag is
 * shared by every caller in the JVM. start claims it, and the finally block in write releases it,
 * so only one download can be built at a time.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Singleton;
import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.restlet.data.Disposition;
import org.restlet.data.MediaType;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;

@Singleton
public class ZipLogs
{
   /**
    * Static, so one flag covers every instance. It is true from a successful claim in start until
    * write's finally block clears it.
    */
   private static AtomicBoolean busyNow = new AtomicBoolean(false);

   /**
    * Log4j loggers.
    */
   public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

   private ShadowAccess shadowAccess;
   private String logTypes;
   private static final String FILESEPARATOR =
      System.getProperty("file.separator");
   private static final String LOGS = "logs";
   private static final String ZIP = ".zip";
   /**
    * Read once when the class loads. The Tomcat and Solr directories below are built from it by
    * string concatenation, so they are fixed for the life of the class.
    */
   private static final String FALCONINSTALLDIR =
      System.getProperty(PlatformConstants.FALCON_HOME_KEY);
   private static final String TOMCATINSTALLDIR =
      FALCONINSTALLDIR + FILESEPARATOR + "tomcat";
   private static final String DISH = "DiSH";
   private static final String FILESYSTEMFETCH = "FileSystemFetch";
   private static final String SOLR = "Solr";
   private static final String SERVER = "server";
   private static final String SOLRINSTALLDIR =
      FALCONINSTALLDIR + FILESEPARATOR + SOLR;

   /**
    * Zips up the selected log types.
    * Only one request at a time may build the download; while one is
    * in progress, further requests get an empty representation.
    */
   public Representation start(String logTypes, ShadowAccess shadowAccess)
      throws IOException, Exception
   {
      // Returned unchanged when another download holds busyNow, so a concurrent caller gets an
      // empty body instead of a zip.
      Representation rep = new EmptyRepresentation();
      // Atomically claims the flag. Only the one caller that sees false gets to build the
      // representation.
      if (busyNow.compareAndSet(false, true))
      {
         Document userResource = shadowAccess.get("/falcon/remoteLoginUser");
         // The user name is used only in the debug messages before and after zipping.
         String user = JDOMUtil.ref(userResource, "/user", "");
         logger.debug("User " + user + " starts doing the zipping...");

         // Entries are trimmed below and compared exactly. For example, "falcon, solr" sets falcon
         // and solr to true and leaves tomcat false. Unknown names are ignored, and a repeated
         // name just sets the same flag again.
         List<String> keyValueList = Arrays.asList(logTypes.split(","));
         Iterator<String> iter = keyValueList.iterator();
         String falconStr = "false";
         String tomcatStr = "false";
         String solrStr = "false";
         while (iter.hasNext())
         {
            String logType = iter.next().trim();

            if (logType.equals("falcon"))
            {
               falconStr = "true";
               continue;
            }

            if (logType.equals("tomcat"))
            {
               tomcatStr = "true";
               continue;
            }

            if (logType.equals("solr"))
            {
               solrStr = "true";
               continue;
            }
         }
         // Final copies are needed because the anonymous class below can only capture effectively
         // final locals, and the loop reassigns the flag variables.
         final String falcon = falconStr;
         final String tomcat = tomcatStr;
         final String solr = solrStr;

         // The body is produced later, when the framework writes the response, not during start.
         // Both the zipping and the release of busyNow happen at that point.
         rep = new OutputRepresentation(MediaType.APPLICATION_ZIP)
         {
            @Override
            public void write(OutputStream realOutput) throws IOException
            {
               ZipOutputStream zos = new ZipOutputStream(realOutput);
               try
               {

                  // The falcon, tomcat, solr order of these checks is the order their entries
                  // appear in the archive.
                  if (falcon.equals("true"))
                  {
                     File dir = new File(FALCONINSTALLDIR
                        + FILESEPARATOR
                        + LOGS);
                     String subdirectory = "falcon";
                     addZipEntry(subdirectory, dir, zos);
                  }

                  if (tomcat.equals("true"))
                  {
                     File dir = new File(TOMCATINSTALLDIR
                        + FILESEPARATOR
                        + LOGS);
                     String subdirectory = "tomcat";
                     addZipEntry(subdirectory, dir, zos);
                  }

                  if (solr.equals("true"))
                  {
                     File dir = new File(SOLRINSTALLDIR
                        + FILESEPARATOR
                        + SERVER
                        + FILESEPARATOR
                        + LOGS);
                     // Solr logs are stored under the two-level prefix Solr, separator, server,
                     // which mirrors their install path.
                     String subdirectory = SOLR + FILESEPARATOR + SERVER;
                     addZipEntry(subdirectory, dir, zos);
                  }

               }
               catch (Exception e)
               {
                  // Any exception is wrapped, including the IOException write may declare, so the
                  // caller sees a RuntimeException.
                  throw new RuntimeException(e);

               }
               finally
               {
                  logger.debug("User "
                     + user
                     + " is done with zipping logs / or exception, set atomic value back to false.");
                  // reset busyNow to false after logs have been zipped, before close can throw
                  busyNow.set(false);

                  // Closing writes the zip's central directory and also closes realOutput.
                  zos.close();
               }
            }
         };
         // prepare headers and set the zipped file's name
         Disposition disposition = new Disposition("attachment");
         // The suggested filename is always download.zip, whatever log types were chosen.
         String zipFileName = "download" + ZIP;
         disposition.setFilename(zipFileName);
         rep.setDisposition(disposition);
      }
      return rep;
   }

   /**
    * Walks dir recursively and adds each regular file as an entry named subDirectory, a separator,
    * then the file's name relative to the dir in the current call. Recursion passes the
    * subdirectory as the new dir but keeps the same prefix, so nested files lose their folder. For
    * example, logs/a/b.log becomes falcon/b.log. Two files with the same name in different
    * subfolders would give the same entry name, and putNextEntry throws ZipException on a
    * duplicate.
    */
   public static void addZipEntry(String subDirectory, File dir,
      ZipOutputStream zos) throws Exception
   {
      File[] files = dir.listFiles();

      for (File file : files)
      {
         if (file.isFile())
         {
            String fileAbsolutePath = file.getAbsolutePath();
            logger.debug("begin adding zip entry for file " + fileAbsolutePath);
            FileInputStream fis = null;
            try
            {
               // The +1 skips the separator after the directory path. For example, dir "/a/logs"
               // has length 7, so "/a/logs/x.log".substring(8) gives "x.log".
               String fileWithoutPath =
                  fileAbsolutePath.substring(dir.getAbsolutePath().length() + 1,
                     fileAbsolutePath.length());
               ZipEntry ze =
                  new ZipEntry(subDirectory + FILESEPARATOR + fileWithoutPath);
               zos.putNextEntry(ze);

               fis = new FileInputStream(fileAbsolutePath);

               int len;
               byte[] buffer = new byte[1024];
               // read returns -1 at end of file, which ends the loop. Each pass copies at most the
               // 1024 bytes just read.
               while ((len = fis.read(buffer)) > 0)
               {
                  zos.write(buffer, 0, len);
               }
            }
            catch (Exception e)
            {
               logger.error("exception adding zip entry for file "
                  + fileAbsolutePath + " due to " + e.getMessage());
               // Rethrown after logging, so one bad file aborts the whole archive instead of being
               // skipped.
               throw e;
            }
            finally
            {
               // The entry is closed even on failure, before the input stream, so the zip stream
               // is not left with an open entry.
               zos.closeEntry();

               if (fis != null)
               {
                  fis.close();
               }
            }
            logger.debug("end adding zip entry for file " + fileAbsolutePath);
         }
         else
         {
            addZipEntry(subDirectory, file, zos);
         }
      }

   }

}
