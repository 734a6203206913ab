/*
 * Keeps a map from file name to the source's last-modified time, so the watcher can tell whether a
 * file was seen before and whether it changed. It also computes MD5 checksums for a plain
 * InputStream and for a DSContentElement, and compareMD5 uses both to decide whether two copies
 * hold identical bytes. Each checksum method consumes and closes its input. It reports failure as
 * an MD5Record carrying an error text rather than by throwing.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.DSContentElement;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;

public class SyncRecord
{
  // map of record file names
  HashMap SourceModifiedTimestamp = new HashMap();

  public void addTimeRecord(String filename, long modifiedTimeStamp)
  {
    // The long is autoboxed to a Long, which getSourceModifiedTimestamp later unboxes.
    SourceModifiedTimestamp.put(filename, modifiedTimeStamp);
  }

  public void removeRecord(String filename)
  {
    if (SourceModifiedTimestamp.containsKey(filename))
      SourceModifiedTimestamp.remove(filename);
  }

  public boolean checkExisting(String filename)
  {
    return SourceModifiedTimestamp.containsKey(filename);
  }

  public long getSourceModifiedTimestamp(String filename)
  {
    // Unboxing a missing entry throws NullPointerException, so checkExisting should be called
    // first.
    return (Long) SourceModifiedTimestamp.get(filename);
  }

  public boolean isEmpty()
  {
    return SourceModifiedTimestamp.isEmpty();
  }
  
  public int getRecordSize(){
  	return SourceModifiedTimestamp.size();
  }
  
  // holds the md5 checksum of a document, or an error message when the
  // checksum could not be calculated
  public class MD5Record
  {
    public String checksum;
    public String error = null;

    MD5Record(String checksum, String error)
    {
      this.checksum = checksum;
      this.error = error;
    }
  }

  public MD5Record getMD5Record(InputStream fin)
  {

    BufferedInputStream in = null;
    try
    {
      try
      {
        in = new BufferedInputStream(fin);
      }
      catch (Exception e)
      {
        return new MD5Record(null, "Failed to open file for reading ("
                                   + e.getMessage() + ")");
      }
 
      try
      {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] byteBuffer = new byte[1024 * 1024];
        StringBuffer hexString = new StringBuffer();
        int i = 0;
        while ((i = in.read(byteBuffer)) > 0)
        {
          md5.update(byteBuffer, 0, i);
        }
 
        // Closing the buffered stream also closes the caller's stream; the second close in finally
        // is harmless.
        in.close();
        byte[] md5sum = md5.digest();
        for (i = 0; i < md5sum.length; i++)
        {
          // Adding 0x100 forces three hex digits, and dropping the first leaves a zero-padded
          // pair, so byte 0x0A gives "10a" and then "0a". The result is 32 characters.
          hexString.append(Integer
              .toHexString(0x0100 + (md5sum[i] & 0x00FF)).substring(1));
        }
        return new MD5Record(hexString.substring(0), null);
      }
      catch (Exception e)
      {
        return new MD5Record(null, "Failed to read data from file ("
                                   + e.getMessage() + ")");
      }

    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (Exception e)
        {
          // ignore: not interested in the close() exception, as long as
          // normal read is ok
        }
      }
    }
  }

  public MD5Record getMD5DSRecord(DSContentElement in)
  {
    try
    {
      in.open();
      try
      {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] byteBuffer = new byte[1024 * 1024];
        StringBuffer hexString = new StringBuffer();
        int i = 0;
        while ((i = in.read(byteBuffer)) > 0)
        {
          md5.update(byteBuffer, 0, i);
        }
 
        in.close();
        byte[] md5sum = md5.digest();
        for (i = 0; i < md5sum.length; i++)
        {
          hexString.append(Integer
              .toHexString(0x0100 + (md5sum[i] & 0x00FF)).substring(1));
        }
        return new MD5Record(hexString.substring(0), null);
      }
      catch (Exception e)
      {
        return new MD5Record(null, "Failed to read data from file ("
                                   + e.getMessage() + ")");
      }
    }
    catch (Exception e)
    {
      return new MD5Record(null, "Failed to open file (" + e.getMessage()
                                 + ")");
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch (Exception e)
      {
        // ignore: not interested if close() generates exception
      }
    }
  }

  // return true when the file artifacts are equal based on their md5 checksum, false otherwise.
  public boolean compareMD5(DSContentElement dsFile, InputStream newFile)
  {
    MD5Record dsf = getMD5DSRecord(dsFile);
    MD5Record newf = getMD5Record(newFile);
    // Two failed checksums, both null, never count as equal, because the ContentElement checksum
    // must be non-null.
    if (dsf.checksum != null && dsf.checksum.equals(newf.checksum))
      return true;
    else
      return false;
  }
}
