/*
 * Holds the raw text and the parsed metadata of one XST file. Each constructor fills one or both
 * of these: the String and resource constructors read only the text, the stream constructor parses
 * only the metadata, and the filename-and-logger constructor does both. A getter returns null for
 * any part that was not loaded or that failed to load.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.common.DSEncodingDetector;
import com.cymelia.docushare.common.DSWatchedResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.log4j.Logger;

public class SimpleXst {
	private String xstData = null;
    private Map<String,String> xstMetadata = null;

	public SimpleXst(String string) {
		load(string);
	}

	public SimpleXst(com.cymelia.docushare.common.DSWatchedResource resource) {
		load(resource);
	}

    public SimpleXst(InputStream jobData, Logger mLogger) { 
               loadXstMetadata( jobData, mLogger);
     }

	public SimpleXst(String fname, Logger mLogger) { 
	      load( fname);
       try {
         loadXstMetadata( new FileInputStream(fname), mLogger);
       }
       catch (Exception e) {
         // A failure to open or parse the file for metadata is printed to standard output; any
         // text already loaded is kept.
         System.out.println("Unable to Read XST file: "+fname);
       }    
     }
	/**
	 * Reads the file line by line, trims each line and joins the lines with no separator, so line
	 * breaks are lost. The loop ends once the reader reports that it is no longer ready.
	 */
	private void load(String string) {
		File xstFile = new File (string);
		StringBuilder buf = new StringBuilder();
		try {
			BufferedReader br = DSEncodingDetector.getReader(xstFile);
			while (br.ready()) {
				String aline = br.readLine().trim();
				buf.append(aline);
			}
			br.close();
			xstData = buf.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    public String getXstData() {
        return xstData;
    }

    public Map<String,String> getXstMetadata() {
        return xstMetadata;
     }

	/**
	 * Reads the whole stream in 2000-character chunks, keeping line breaks. An empty stream leaves
	 * xstData null. On an IOException the method returns before closing the stream.
	 */
	private void load(com.cymelia.docushare.common.DSWatchedResource wr) {
		if (wr == null)
			return;
		StringBuilder buf = new StringBuilder();
        InputStream is = wr.getInputStream();
		try {
			InputStreamReader ir = DSEncodingDetector.getReader(is);
            char[] xstBuffer = new char[2000];
            int count;
            while ((count = ir.read(xstBuffer)) > 0)
                buf.append(xstBuffer, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
            return;
		}
        
        if (buf.length() > 0)
            xstData = buf.toString();
        try {
            is.close();
        } catch (IOException e) {
            // ignore
        }
	}
    /**
     * Parses the stream with NSATemplateParser and keeps the metadata for the template's document
     * name. The stream is closed only when parsing succeeds. On any exception the metadata stays
     * null and the exception is logged at debug level.
     */
    private void loadXstMetadata(InputStream jobData, Logger mLogger) {
         NSATemplateParser xstParser = null ;
       try {
           xstParser = new NSATemplateParser(jobData,mLogger);
            xstMetadata = xstParser.getMetaData(xstParser.getDocumentName());
            jobData.close();
        }
        catch (Exception e) {
            mLogger.info("Unable to extract Metadata from XST file");
            mLogger.debug("Exception: "+e.toString());
        }
    }

}
