package com.cymelia.docushare;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 *  DSContentElement is a 'kind of' InputStream. Instances correspond to
 *  individual elements within in a particular content representation. This
 *  abstract class enables access to the content streams that comprise this
 *  element of content.
 */
public abstract class DSContentElement extends InputStream
        implements Serializable {
    /**
     * Fixed so that serialized content elements stay compatible; change it only on purpose.
     */
    static final long serialVersionUID = -7113541594389794495L;

    /**
     *  Gets the local file name.
     *
     *@return    The name of the file in the local file system, null here
     */
    public String getLocalFileName()
            throws DSContentElementException {
        // The base class has no local file. Subclasses backed by a file override this, so callers
        // must handle null.
        return null;
    }

    /**
     *  Renames the local file name.
     *
     *@param  lfn  new local file name
     *@return      whether the file was renamed; false here
     */
    public boolean renameTo(String lfn)
            throws DSContentElementException {
        // Without an override nothing is renamed, and false is returned instead of an exception.
        return false;
    }

    /**
     *  Opens the content element.
     *
     *@exception  DSContentElementException  DS Application file open failed.
     */
    public abstract void open()
            throws DSContentElementException;


    /**
     *  Checks whether the content element is open.
     *
     *@return    The open value
     */
    public abstract boolean isOpen();


    /**
     *  Closes the stream associated with this instance.
     *
     *@exception  IOException               I/O error
     *@exception  DSContentElementException  File close failed.
     */
    public abstract void close() throws IOException, DSContentElementException;


    /**
     *  Closes the stream associated with this instance.
     *
     *@param  force             if <code>true</code>, the underlying stream is
     *      forcibly closed.
     *@exception  IOException               I/O error
     *@exception  DSContentElementException  File close failed.
     */
    public abstract void close(boolean force)
            throws IOException, DSContentElementException;


    /**
     *  Cleans up the temporary file created to store this stream's contents.
     *
     *@exception  DSContentElementException  operation failed
     *@exception  SecurityException          file access denied
     */
    public abstract void destroy()
            throws SecurityException, DSContentElementException;


    /**
     *  Returns the length of the content element.
     *
     *@return                               The contentLength value
     *@exception  DSContentElementException  Content element size access failed.
     */
    public abstract long getContentLength()
            throws DSContentElementException;


    /**
     *  Returns the number of bytes available for reading.
     *
     *@return                            number of bytes available
     *@exception  IOException            I/O error
     *@exception  DSContentElementException  I/O available check failed.
     */
    public abstract int available()
            throws IOException, DSContentElementException;


    /**
     *  Reads from the stream into buffer.
     *
     *@param  buffer                     the buffer to read into
     *@return                            number of bytes read
     *@exception  IOException            I/O error
     *@exception  DSContentElementException  I/O read failed.
     */
    public abstract int read(byte buffer[])
            throws IOException, DSContentElementException;


    /**
     *  This version provides offset and length functionality
     *
     *@param  buffer                     the buffer to read into
     *@param  offset                     start offset in the buffer
     *@param  len                        maximum number of bytes to read
     *@return                            number of bytes read
     *@exception  IOException            I/O error
     *@exception  DSContentElementException  I/O read failed.
     */
    public abstract int read(byte buffer[], int offset, int len)
            throws IOException, DSContentElementException;

    /**
     *	Reads the stream represented by this instance into a byte array.
     *
     *  @param blocksize	Maximum number of bytes to read
     *	@return	A byte array containing the contents of the stream.
     *	@exception IOException	I/O error
     */
    public abstract byte[] read(int blocksize)
            throws IOException, DSContentElementException;

    /**
     *  Reads a byte from the stream.
     *
     *@return                            byte (0-255, -1 if EOF)
     *@exception  IOException            I/O error
     *@exception  DSContentElementException  I/O read failed.
     */
    public abstract int read()
            throws IOException, DSContentElementException;


    /**
     *  Repositions this stream to position 0.
     *
     *@exception  IOException            I/O error
     *@exception  DSContentElementException  operation failed
     */
    public abstract void reset()
            throws IOException, DSContentElementException;


    /**
     *  Skips n bytes from the stream.
     *
     *@param  n                          bytes to skip
     *@return                            number of bytes skipped
     *@exception  IOException            I/O error
     *@exception  DSContentElementException  I/O read failed.
     */
    public abstract long skip(long n)
            throws IOException, DSContentElementException;


    /**
     *  Gets the preferred file name for this element.
     *
     *@return                      The preferred filename
     *@exception  DSException      operation failed
     */
    public abstract String getPreferredFileName() throws DSException;

    /**
     *  Sets the preferredFileName attribute of the DSContentElement object
     *
     *@param  fname  The new preferredFileName value
     */
    public abstract void setPreferredFileName(String fname);

}
