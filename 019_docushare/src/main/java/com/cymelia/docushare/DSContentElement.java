/*
 * Declares an abstract content stream that each subclass must implement in full. It extends
 * InputStream, so it can go wherever a stream is read. It redeclares read, skip, reset and
 * available as abstract, so none of InputStream's default versions is inherited, such as
 * read(byte[]) passing the call on to read(byte[],int,int). What reading before open or after
 * destroy does is left to each subclass.
 */
package com.cymelia.docushare;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public abstract class DSContentElement extends InputStream implements Serializable {

   /**
    * Fixed so serialized instances stay readable after the class changes; changing it makes data
    * serialized earlier fail to deserialize.
    */
   static final long serialVersionUID = -7113541594389794495L;

   //--------------------------------------------------------------------
   // Open/close lifecycle
   //--------------------------------------------------------------------

   public abstract void open() throws DSContentElementException;

   public abstract boolean isOpen();

   public abstract void close() throws IOException, DSContentElementException;

   /**
   * Force a close, even if in read mode, etc.
   * @see #close()
   */
   public abstract void close(boolean normal)
          throws IOException, DSContentElementException;

   /**
    * Close and destroy all underlying data store resources.
    * Don't expect to open it again after this call.
    */
    public abstract void destroy()
          throws SecurityException, DSContentElementException;

    //--------------------------------------------------------------------
    // Content information
    //--------------------------------------------------------------------

    /**
     * Get the stated part length.
     */
    public abstract long getContentLength() throws DSContentElementException;

    public abstract int available() throws IOException, DSContentElementException;

    //--------------------------------------------------------------------
    // Read part
    //--------------------------------------------------------------------

    public abstract int read(byte b[], int off, int len)
         throws IOException, DSContentElementException;

    /**
     * Unlike the InputStream reads, this overload hands back the bytes as an array instead of
     * filling a buffer the caller passes in.
     */
    public abstract byte[] read(int len)
         throws IOException, DSContentElementException;

    public abstract int read() 
         throws IOException, DSContentElementException;

    public abstract int read(byte b[]) 
         throws IOException, DSContentElementException;

    /**
     * mark and markSupported are not redeclared, so they keep InputStream's behaviour:
     * markSupported returns false and mark does nothing.
     */
    public abstract void reset() throws IOException, DSContentElementException;

    public abstract long skip(long n) 
         throws IOException, DSContentElementException;

    //--------------------------------------------------------------------
    // Misc
    //--------------------------------------------------------------------

    public abstract String getPreferredFileName() throws DSException; 

    public abstract void setPreferredFileName(String name); 


    //--------------------------------------------------------------------
    // Local file
    //--------------------------------------------------------------------

    public String getLocalFileName() throws DSContentElementException {
        // Default for elements with no local file, so callers must handle null; subclasses backed
        // by a file override it.
        return null;
    }

    //--------------------------------------------------------------------
    // Rename
    //--------------------------------------------------------------------

    public boolean renameTo(final String newName) 
        throws DSContentElementException
    {
        // By default this reports that no rename happened; only subclasses that override it can
        // rename.
        return false;
    }
}
