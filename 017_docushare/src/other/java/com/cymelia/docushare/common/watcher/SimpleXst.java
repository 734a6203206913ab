package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.common.DSEncodingDetector;
import com.cymelia.docushare.common.DSWatchedResource;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Holds an XST file's raw text and, when built from a stream, its metadata dictionary. Either
 * field stays null when its load fails.
 */
public class SimpleXst {
  private String xstData = null;

  private Hashtable xstMetadata = null;

  public SimpleXst(String path) {
    this.load(path);
  }

   /**
    * Reads the content of the given watched resource into the XST data string.
    *
    * @param wr the resource to read; ignored when null
    */
   public SimpleXst(DSWatchedResource wr) {
      load(wr);
   }

   public SimpleXst(InputStream jobData, DSLogger mDSLogger) {
       loadXstMetadata(jobData, mDSLogger);
   }

   /**
    * Opens the file twice: once for the text and once more for the metadata parser. A failure to
    * open the second stream is reported on standard output, and the metadata is then left null.
    */
   public SimpleXst(String fname, DSLogger mDSLogger) {
       load(fname);
       try {
           loadXstMetadata(new FileInputStream(fname), mDSLogger);
       }
       catch (Exception e) {
           System.out.println("Unable to Read XST file: " + fname);
       }
   }

    /**
     * Lines are trimmed and joined without separators, so line breaks and leading or trailing
     * indentation are lost. On a read error xstData stays null.
     */
    private void load (String path) {
        // read file
        File xstFile = new File(path);

        StringBuffer buf = new StringBuffer(); // Used temporarily for loading files

        try {
            BufferedReader br = DSEncodingDetector.getReader (xstFile);
            // ready() can turn false before end of file on some readers, so this loop may stop
            // early. The loop also expects readLine to return a line whenever ready() is true.
            while (br.ready()) {
                String aline = br.readLine().trim(); // readLine returns without the endline char
                buf.append(aline);
            }
            br.close();
            xstData = buf.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } // end method

  public String getXstData(){
    return xstData;
  }

   /** 
    * This method returns the hashtable which is the metadata
    * dictionary in the XST file.
    * 
    * @see getXstData() for other content.
    */
   public Hashtable getXstMetadata()
   {
      return this.xstMetadata;
   }


   /**
    * Unlike the path loader, this keeps the characters exactly as read, line breaks included.
    * Empty content leaves xstData null rather than empty.
    */
   private void load(DSWatchedResource wr)
      {
      if (wr == null)
         return;

      StringBuffer buf = new StringBuffer(); // Used temporarily for loading files
      // getInputStream may return null, for a directory for instance. The null is passed on to the
      // encoding detector unchecked.
      InputStream is = wr.getInputStream();
      
      try 
      {
         InputStreamReader ir = DSEncodingDetector.getReader (is);
         char[] xstBuffer = new char[2000];
         int charsRead;
         while((charsRead = ir.read(xstBuffer))>0)        
            buf.append(xstBuffer, 0, charsRead);
         
      } 
      catch (IOException e)
      {
          e.printStackTrace(); 
         // Returning here skips the close below, so the stream stays open after a read failure.
         return;
      }         

      if(buf.length()>0)
      {
      xstData = buf.toString();
      }
            
      //Close the stream
      try
      {
         is.close();
      }
      catch (IOException e)
      {
      }
   } // end method

   /**
    * The stream is closed only when parsing succeeds. The metadata is the parser's dictionary for
    * the document's own name. Any failure is logged and leaves xstMetadata null.
    */
   private void loadXstMetadata(InputStream jobData, DSLogger mDSLogger)
   {
      NSATemplateParser xstParser = null;
      try
      {
         xstParser = new NSATemplateParser(jobData, mDSLogger);
         xstMetadata = xstParser.getMetaData(xstParser.getDocumentName());
         jobData.close();
      }
      catch(Exception e)
      {
         mDSLogger.info("Unable to extract Metadata from XST file");
         mDSLogger.debug("Exception: " + e.toString());
      }
   }

}
