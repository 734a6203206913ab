/*
 * Detects the format of a file, or of a DocuShare content element, by running it through the
 * Verity export library's auto-detect and wrapping the result in a DSFileInfo. Every path ends in
 * getFileInfo(String). That method points the one shared HtmlExport at the export binaries under
 * the install directory and at the file. A content element with no local file is first copied into
 * a temporary file under the install tmp directory, and that file is deleted after detection.
 * Failures along the way give null rather than an exception, and the format and MIME helpers pass
 * that null on.
 */
package com.cymelia.docushare.impl.util;

import com.verity.api.export.AutoDetectInfo;
import com.verity.api.export.HtmlExport;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.DSMainConstants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * This is an helper class that identifies file formats.
 *
 */
public class DSFileUtil 
{
 /**
  * One exporter is shared by all calls, and its directory and input source are set on each call,
  * so getFileInfo(String) is synchronized to keep calls from mixing.
  */
 static HtmlExport       he = new HtmlExport();
 /**
  * Used only by main, to log errors.
  */
 static DSCategory cat = (DSCategory)DSCategory.getInstance( DSFileUtil.class );

  /**********
  * Get file format.
  * @param   ce content element
  * @return  file format
  */
  public static String getFileFormat(DSContentElement ce)
  {
    DSFileInfo info = getFileInfo(ce);
    return (info == null ? null : info.getFileFormat());
  }

 /**********
  * Get mimetype.
  * @param   ce content element
  * @return  mime type
  */
  public static String getMimeType(DSContentElement ce)
  {
    DSFileInfo info = getFileInfo(ce);
    // A null info from a failed detection gives a null MIME type; a format that is detected but
    // not mapped also gives null, through DSFileInfo.getMimeType.
    return (info == null ? null : info.getMimeType());
  }

 /**********
  * Get file format.
  * @param   filename 
  * @return  file format
  */
  public static String getFileFormat(String filename)
  {
    DSFileInfo info = getFileInfo(filename);
    return (info == null ? null : info.getFileFormat());
  }

 /**********
  * Get mime type.
  * @param   filename 
  * @return  mime type
  */
  public static String getMimeType(String filename)
  {
    DSFileInfo info = getFileInfo(filename);
    return (info == null ? null : info.getMimeType());
  }
  
  /**********
  * Get file info.
  * @param   ce content element
  * @return  DSFileInfo
  */
  public static DSFileInfo getFileInfo(DSContentElement ce)
  {
    if (ce == null) return (DSFileInfo)null;
    
    DSFileInfo  info = null;
    String    filename = null;

   try{
    // An element backed by a local file is detected in place; otherwise its bytes are copied out
    // to a temporary file first.
    if ( (filename = ce.getLocalFileName()) != null)
    {
      info = getFileInfo(filename);
    } else
    {
      //truct file content as a temperary file
      filename = makeTempFile(ce);
      info = getFileInfo(filename);
      // getFileInfo(String) catches its own errors, so this delete and the close below still run
      // when detection fails.
      deleteFile(filename);
      try{ //make sure content element input stream is closed
        // Errors from close are ignored so that a failed close does not throw away an info already
        // found.
        ce.close(false);
      }catch(Exception e) {}
    } 
    
    return info;
   }catch(Exception e) { return null;}
  }
  
 /**********
  * Get autodetect information of file
  * @param   filename 
  * @return  DSFileInfo
  */
  public static synchronized DSFileInfo getFileInfo(String filename)
  {
    if (filename == null) return (DSFileInfo)null;

    String bindir = "lib" + File.separator + "verity" + 
                     File.separator + "Verity_Export_SDK" + File.separator + "bin";

    String installdir = DSMainConstants.DOCUSHARE_DIR;
    // With no install directory the export binaries cannot be found, so detection is skipped and
    // null is returned.
    if ( installdir == null || installdir.length()==0)
    {
      return (DSFileInfo)null;
    }
    if (!installdir.endsWith(File.separator)) 
    {
       installdir = installdir + File.separator;
    }

    // For an install directory of /opt/ds this becomes /opt/ds/lib/verity/Verity_Export_SDK/bin; a
    // separator is added only when the directory lacks a trailing one.
    String vhtmlbindir = installdir + bindir;

    try
    {
      he.setExportDirectory(vhtmlbindir);
      he.setInputSource(filename);

      AutoDetectInfo adinfo = he.getAutoDetectInfo();
      if (adinfo == null) return null;

      // Version and attributes are passed on unchanged; DSFileInfo divides the version by 1000 and
      // decodes the attribute bits later.
      DSFileInfo info = new DSFileInfo(
                                     filename,
                                     adinfo.getDocumentFormat(),
                                     adinfo.getCharacterSet(),
                                     adinfo.getDocumentClass(),
                                     adinfo.getVersion(),
                                     adinfo.getAttributes());
      return info;
    }
    catch(Exception e)
    {
      return (DSFileInfo)null;
    }
  }//end of getFileInfo()

  //truct the content as a temperary file
  private static String makeTempFile(DSContentElement ce) throws DSException
  {
    String dsdir = DSMainConstants.DOCUSHARE_DIR;
    if (dsdir == null) 
        throw new DSException(2717,"DocuShare install directory not found.");
    
    String tmpdir = dsdir+File.separator+"tmp";
    try 
    {
      File tmp = new File(tmpdir);
       if (tmp == null || !tmp.exists())
               throw new DSException(2717,"tmp directory not found.");

             // The name is "tmp" followed by the current time in milliseconds, inside the install
             // tmp directory.
             String filename = tmpdir+File.separator+"tmp"+System.currentTimeMillis();
             FileOutputStream os = new  FileOutputStream(filename);

             // The element is opened only if it is not open already, then read in 1024-byte chunks
             // until read returns -1.
             if (!ce.isOpen()) //open it for reading
         ce.open();
       int inBuff;
             byte [] buff = new byte[1024];

             while ((inBuff = ce.read (buff)) != -1)
       {
          os.write(buff, 0, inBuff);
             }
       os.close();

       return filename;
    }
    catch(Exception e)
    {
      // Errors raised inside the try are rewrapped here with code 2714, including the
      // missing-directory error thrown above.
      throw new DSException(2714,"Error creating tmp file: "+e);
    }
  }

  private static void deleteFile(String filename)
  {
   try{
      File tmp = new File(filename);
      // The boolean result of delete is ignored, so a file that was not removed goes unreported.
      tmp.delete();

    }catch(Exception e) {}
  }

  public static void main( String[] args ) 
  {
    if (args.length == 0) return;

    try
    {
      // Runs detection on the first argument only and does not keep the result; only exceptions
      // that escape are logged through cat.
      DSFileUtil.getFileInfo(args[0]);
    }catch(Exception e) {
      cat.error("DSFileUtil: Caught Exception: " + e.getMessage());
    }
  }



}
