/*
 * Holds the per-user report table of the reports page so that it can be kept in the HTTP session
 * and reused when a later request only sorts it. Its valueUnbound method writes the array to a
 * file named tempDir + "_reports.tmp" and then drops it from memory; valueBound first clears the
 * array and then reads it back from that file. Every instance built with the same temp directory
 * uses one file path. Missing files are ignored silently, and other I/O errors are logged only
 * when a logger is present.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.http.HttpSessionBindingEvent;

/************************************************************************
 * Holds the resource report of the reports page in the HTTP session.
 ************************************************************************/
public class ReportsSession implements java.io.Serializable
{

    /**
     * Optional logger: the error paths check it for null before logging.
     */
    private DSLogger mLogger            = null;
    /**
     * Joined directly to the file name, so it must end with a path separator to name a file inside
     * the directory; for example, "/tmp/" gives "/tmp/_reports.tmp".
     */
    private String mTempDir             = null;
    private ResourceReport[] mResourceReport = null;
    private static final String SESSION_FILENAME = "_reports.tmp";

    public ReportsSession(String tempDir, DSLogger logger)
    {
        mLogger = logger;
        mTempDir = tempDir;
    }

    public void setResourceReport(ResourceReport[] resourceReport)
    {
      // Stores the caller's array reference as is, so later changes to that array, such as the
      // in-place sort in ReportsPage, show up here.
      mResourceReport = resourceReport;
    }

    public ResourceReport[] getResourceReport()
    {
      return mResourceReport;
    }


    public void valueBound(HttpSessionBindingEvent event)
    {
        mLogger.debug("ReportsSession.valueBound called.");
        // Clearing first means the table stays null when the file is missing or cannot be read.
        clearMemory();
        readSessionDataFromDisk();
    }
    
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        mLogger.debug("ReportsSession.valueUnbound called.");
        // The write must come before clearMemory, otherwise a null array would be written to the
        // file.
        writeSessionDataToDisk();
        clearMemory();
    }

    private void readSessionDataFromDisk()
    {
        try
        {
            // A missing file throws FileNotFoundException, which the first catch ignores and
            // leaves the table null.
            FileInputStream istream = new FileInputStream(mTempDir + SESSION_FILENAME);
            ObjectInputStream in = new ObjectInputStream(istream);
            mResourceReport = ((ResourceReport[])in.readObject());
            istream.close();
        }
        catch(FileNotFoundException e)
        {
        }
        catch(SecurityException fs)
        {
          if(mLogger != null)
                mLogger.error(fs + ". File security exception: " + mTempDir + SESSION_FILENAME);
        }
        catch(IOException io)
        {
          if(mLogger != null)
                mLogger.error(io + ". File IO exception: " + mTempDir + SESSION_FILENAME);
        }
        catch(ClassNotFoundException nf)
        {
          if(mLogger != null)
                mLogger.error(nf + ". Class not found exception for file: " + mTempDir + SESSION_FILENAME);
        }
    }

    private void writeSessionDataToDisk()
    {
        try
        {
            FileOutputStream ostream = new FileOutputStream(mTempDir + SESSION_FILENAME);
            ObjectOutputStream out = new ObjectOutputStream(ostream);
            out.writeObject(mResourceReport);
            // Flushes the object stream's buffered bytes before the underlying file stream is
            // closed.
            out.flush();
            ostream.close();
        }
        catch(FileNotFoundException e)
        {
        }
        catch(SecurityException fs)
        {
          if(mLogger != null)
                mLogger.error(fs + ". File security exception: " + mTempDir + SESSION_FILENAME);
        }
        catch(IOException io)
        {
          if(mLogger != null)
                mLogger.error(io + ". File IO exception: " + mTempDir + SESSION_FILENAME);
        }
    }

    private void clearMemory()
    {
        mResourceReport               = null;
    }
}
