package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilCharacterReaderToUCS2InputStream;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.db2util.UtilUCS2InputStreamToCharacterReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 *
 * This class is used to wrap character streams provided for columns and 
 * parameters.
 *
 */
 
public class BaseCharacterStreamWrapper extends Reader {
    
	/**
	 * Reader wrapper that enforces closed-state checks and, when the total length is known, checks
	 * that the underlying reader delivers exactly that many characters.
	 */
	private static String footprint = "$Revision:   3.7.2.0  $";
    
    BaseConnection connection;
    Object synchronizer;
    Reader rdr;
    boolean closed;
    /**
     * -1 means the length is unknown; the length checks are then skipped until cache() fills it
     * in.
     */
    long numTotalCharsInReader;
    long numCharsReturned;
    long numCharsReturnedAtMark;
    long maxCharsToReturn = Long.MAX_VALUE;
    BaseExceptions exceptions;
    boolean isOutputStream=true;
    UtilPagedTempBuffer cachedData;
    
	/**
	 * Constructor
	 */
    BaseCharacterStreamWrapper (Reader rdr, long length, BaseConnection connection, BaseExceptions exceptions) {
        
        this.rdr = rdr;
        this.exceptions = exceptions;
        numTotalCharsInReader = length;
        numCharsReturned =0;
        closed = false;
        this.connection = connection;
        
        //if we have a connection object, then we want to synchronize on that,
        //this allows all operations on the connection to be synchronized, 
        //otherwise we synchronize only on operations on this object
        if (connection != null) {
            // Shares the connection lock so that stream reads cannot interleave with other work on
            // the same connection.
            synchronizer = connection;
        }
        else {
            synchronizer = this; 
        }
    }
    
	/**
	 * This method is used to indication that this object is attached to an
     * input stream, not an output stream.
     * 
	 */
    void setIsInputStream () {
        // Input-side streams skip validateClosedState(), so reads keep working after close() or
        // after the connection closes.
        this.isOutputStream = false;
    }
    
	/**
	 * This method is called on all read and skip operations. If the object
     * has been closed or is attached to a closed connection, a error is 
     * returned.
     * 
	 */
    void validateClosedState() throws IOException {
        //connection status 1 marks a closed connection
        if (closed == true || 
            (connection != null && (connection.implConnection == null || connection.implConnection.connectionStatus == 1))) {
            // connectionStatus 1 or a missing implConnection counts as closed, as does an
            // explicitly closed wrapper.
            throw new java.io.IOException(exceptions.getException(6009).getMessage());
        }
    }
    
	/**
	 *Set the connection for this object
	 */
    void setConnection(BaseConnection connection) {
    	this.connection = connection;
    	// Switches the lock together with the connection. A null argument leaves the synchronizer
    	// null, and the next synchronized block then throws NullPointerException.
    	this.synchronizer = connection;
    }
    
	/**
	 * Close this object. This forces an error to be returned to the
     * caller if any future operations are attempted on this object.
     * 
	 */
    public void close() throws IOException {
        //close the character input stream

        synchronized(synchronizer) {
            if (closed == false) {
                // Closes only once; a repeated close() is a no-op. Truncating the cache releases
                // the temporary buffer, and a truncate failure is ignored so close() still
                // completes.
                rdr.close();
                closed = true;
                if (cachedData != null) {
                    try {
                        cachedData.truncate(true);
                        cachedData = null;
                    }
                    catch (UtilException uex) {}
                }
            }
        }
    }
    
	/**
	 * Mark the current position
	 */
    public synchronized void mark(int readAheadLimit) throws IOException {
        //don't mark the position if the stream is closed
        
        synchronized(synchronizer) {
            if (closed == false) {
                rdr.mark(readAheadLimit);
                numCharsReturnedAtMark = numCharsReturned;
            }
        }
        
    }
    
	/**
	 * Indicate whether mark is supported on this stream
     * @return true indicates marks are supported
	 */
    public boolean markSupported() {
        
        //if stream is closed return false
        synchronized(synchronizer) {
            if (closed == false) {
                return rdr.markSupported();
            }
            else {
                return false;
            }
        }
    }
    
	/**
	 * Read a single character from the stream.
     * @return int value of the character read
	 */
    public int read() throws IOException {
        synchronized(synchronizer) {
            if (this.isOutputStream) {
                //call validate closed state, this will throw an IO Exception if
                //the stream/connection is closed
                validateClosedState();
            }
                
            //see if we have already returned the maximum number of chars that cna be in this reader
            if (numCharsReturned == maxCharsToReturn) {
                //return eof
                return -1;
            }
        
            //ok, do the actual read operation
            int result;
            result = rdr.read();
            
            boolean lengthConsistencyError=false;
            if (numTotalCharsInReader != -1) {
                //the have length information, see if what we read is consistent with that length
                if (result != -1) {
                    //count the character we read
                    numCharsReturned++;
                
                    //since we have not reached the end of the reader we should not have reached total length already
                    if (numCharsReturned > numTotalCharsInReader) {
                        // More characters than the declared length is an error raised as soon as
                        // the extra character is read.
                        lengthConsistencyError = true;
                    }
                }
                else {
                    //result==-1 indicating eof
                    //we have reached eof in the reader, so we should have reached the length to get here
                    if (numCharsReturned != numTotalCharsInReader) {
                        //they also don't match, we have have a data consistency problem, throw IO Exception
                        lengthConsistencyError = true;
                    }
                } 
                if (lengthConsistencyError) {
                    throw new IOException(exceptions.baseMessages.getBaseLocalMessages().getString(6031,null));
                }
            }
            //there is not length information, so just return the next char or eof
            return result;
        }
    }
    
	/**
	 * Read characters from the stream into the char buffer 
    * @param cbuf the array to read into
    * @param off the offset to start reading data into the array
    * @param len the number of bytes to read
    * @return the number of chars read or -1 on EOF;
	 */
    public int read(char[] cbuf, int off, int len) throws IOException {
        synchronized(synchronizer) {
            if (this.isOutputStream) {
                //call validate closed state, this will throw an IO Exception if
                //the stream/connection is closed
                validateClosedState();
            }
                    
            //see if we have already returned the maximum number of chars that can be in this reader
            if (numCharsReturned == maxCharsToReturn) {
                //return eof
                return -1;
            }
        
            // Rejects buffers too small for off+len before reading, so the underlying reader never
            // sees an out-of-range request.
            if ((cbuf.length - off) < len) {
                throw new IOException (exceptions.getException(6065).getMessage());
            }
            
            if (numCharsReturned + len > maxCharsToReturn) {
                //limit the read to the number of chars still allowed to be returned
                len = (new Long(maxCharsToReturn - numCharsReturned)).intValue();
            }
                            
            int result;
            result = rdr.read(cbuf,off,len);
            
            //if we have the length of the reader, check for inconsistencies with the length
            //this indicates a data inconsistency in the IO Stream
            boolean lengthConsistencyError=false;
            if (numTotalCharsInReader != -1) {
                //the have length information, see if what we read is consistent with that length
                if (result != -1) {
                    //count the character we read
                    numCharsReturned+= result;
                
                    //since we have not reached the end of the reader we should not have reached total length already
                    if (numCharsReturned > numTotalCharsInReader) {
                        lengthConsistencyError = true;
                    }
                }
                else {
                    //result==-1 indicating eof
                    //we have reached eof in the reader, so we should have reached the length to get here
                    if (numCharsReturned != numTotalCharsInReader) {
                        //they also don't match, we have have a data consistency problem, throw IO Exception
                        lengthConsistencyError = true;
                    }
                } 
                if (lengthConsistencyError) {
                    throw new IOException(exceptions.baseMessages.getBaseLocalMessages().getString(6031,null));
                }
            }
            
            return result;
        }
    }
    
	/**
	 * Read characters from the stream into the char buffer 
    * @param cbuf the array to read into
    * @return the number of chars read or -1 on EOF;
	 */
    public int read(char[] cbuf) throws IOException {
        synchronized(synchronizer) {
            // Holding the same lock around the three-argument read is harmless because Java
            // monitors are reentrant.
            return read(cbuf,0,cbuf.length);
        }
    }
    
	/**
	 * Reset the position of this stream
	 */
    public synchronized void reset() throws IOException {
        

        synchronized(synchronizer) {
            if (this.isOutputStream) {
                //call validate closed state, this will throw an IO Exception if
                //the stream/connection is closed
                validateClosedState();
            }
            rdr.reset();
            numCharsReturned = numCharsReturnedAtMark;
        }
    }
    
	/**
	 * Skip characters in the stream
    * @param n the number of characters to skip
    * @return the number of characters skipped
	 */
    public long skip(long n) throws IOException {
        synchronized(synchronizer) {
            if (this.isOutputStream) {
                //call validate closed state, this will throw an IO Exception if
                //the stream/connection is closed
                validateClosedState();
            }
            // Skipped characters are added to numCharsReturned so the length check stays consistent.
            long skipped = rdr.skip(n);
            if (numTotalCharsInReader != -1) {
                numCharsReturned += skipped;
            }
            return skipped;
        }
    }
    
	/**
	 * Get the length of the stream in number of characters.
	 */
    public long length() {
        return numTotalCharsInReader;
    }
    
    /**
     * Determines the length of the stream in number of characters if not already known. 
     * If the length is not known then the stream is cached in a temporary paged buffer; this cache is reused in
     * later reads.

     * @return returns the length of the stream in number of characters
     * @throws SQLException if there is a failure cacheing the stream
     */

    public long determineLength() throws SQLException {
        // Caching consumes the original reader, so this must run before any characters are read.
        // Otherwise the count covers only the remainder.
        if (numTotalCharsInReader == -1) {
            
            //we do not know the length of the stream, so cache the stream
            //so that we can determine the length
            cache();
        }
        return numTotalCharsInReader;
    }

    /**
     * Reads the stream into a temporary paged buffer object to determine the length; 
     * the reader is then replaced by one reading from this buffer.
     * 
     * @return returns the length of the stream in number of characters
     * @throws SQLException if there is a failure cacheing the stream
     */
        
    public long cache() throws SQLException {
        try {
            //read in the lob data into a lob paged byte data
            //converting the characters into UCS2 bytes

            InputStream data = new UtilCharacterReaderToUCS2InputStream(rdr);
            // Characters are stored as UCS2 bytes, two per character.
            cachedData = new UtilPagedTempBuffer (2048);
            long pos = 0;
            final int TEMP_BUFFER_SIZE = 1024;
            byte buffer[] = new byte [TEMP_BUFFER_SIZE];
            
            int numRead=0;
            //read bytes from the string or stream and write them to the paged byte dat while there 
            //is data remaining
            while (numRead != -1) {
                // Reads until -1. A 0-byte read keeps the loop going without writing anything.
                numRead = data.read(buffer);
                if (numRead != -1) {
                    cachedData.write(pos, buffer, 0, numRead);
                    pos += numRead;
                }
            }
            data.close();
            rdr.close();
            // Replaces the consumed reader with one over the cached bytes so later reads see the
            // whole stream; close() releases that buffer.
            rdr = new UtilUCS2InputStreamToCharacterReader(cachedData.getInputStream());
            //save the number of characters (every UCS2 pair is one character so devide by two)
            numTotalCharsInReader = pos/2;
            
        }
        catch (IOException ioex) {
            throw exceptions.getException(ioex);
        }
        catch (UtilException uex) {
            throw exceptions.getException(uex);
        }

        return numTotalCharsInReader;

    }
    
}
