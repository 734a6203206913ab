package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/**
 * This class provides the ability to break large Blobs into smaller
 * more managable sizes.
 */
public class BaseImplBlobChunked extends BaseImplBlobService 
{

    private static String footprint =
	"$Revision:   3.0.10.0  $";

    private int maxChunkSize;

    /**
     * Create a BaseImplBlobChunked object.
     * 
     * @param sizeOfChunks The maxinum number of bytes in a chunk.
     * @param baseImplBlob The BaseImplBlob used by this instance.
     * @param exceptions The BaseExceptions used by this instance.
     */
    public BaseImplBlobChunked(int sizeOfChunks, BaseImplBlob baseImplBlob,
			       BaseExceptions exceptions)
    {
	super(baseImplBlob, exceptions);
	maxChunkSize = sizeOfChunks;
    }

    /**
     * Read the data from the set position into the buffer.
     *
     * @param buffer The buffer to write the data to.
     * @param readStart The start point at which to write to the buffer.
     * @param position The start point at which to read the data in the 
     *	      stream.
     * @param length The number of bytes to read.
     *
     * @return Int number of bytes read
     *
     * @throws SQLException If reading fails
     */
    public int readData(byte[] buffer, int readStart,long position,
    		int length) throws SQLException
    {
		int lengthToRead	= length;
		int offset		= readStart;
		long bytesFetched = position;
		// The chunk size must be positive, or the loop below never ends. A read that returns 0 or
		// -1 ends it early.
		int maxBytesAtATime = maxChunkSize;
		int bytesReturned	= 0;
		while (lengthToRead > 0) {
	    	// Figure out how many to read.
	    	if (lengthToRead < maxChunkSize) {
				// Only the last, short piece is smaller than maxChunkSize. For example, 2500 bytes
				// with chunks of 1000 are read as 1000, 1000 and 500.
				maxBytesAtATime = lengthToRead;
	    	}
	
	    	bytesReturned = subImplBlob.readData(buffer, offset,
					 bytesFetched, maxBytesAtATime);
	    	if (bytesReturned <= 0) {
				break;
	    	}
	
	    	// setup for the next iteration.
	    	lengthToRead = lengthToRead - bytesReturned;
	    	offset += bytesReturned;
	    	bytesFetched += bytesReturned;
		}
		// Returns the bytes read, which is less than length only when the Blob ends first.
		return length - lengthToRead;
    }


    /**
     * Write locator data to the database at the given location. This API
     * is implemented by the subclass.
     *
     * @param toBeReplacedByteCnt 	The number of bytes to be replaced (replacing existing bytes)
     * @param replace 	The bytes to be replaced with.
     * @param replaceStart	The offset to the replace data.
     * @param replaceLength The length of the replace data.
     *
     */
    public int writeData(long toBeReplacedByteCnt, byte[] replace, 
			 int replaceStart, int replaceLength) throws SQLException
    {
		int lengthToWrite = replaceLength;
		// The position parameter advances by the bytes written in each chunk, so each chunk lands
		// right after the previous one.
		long currentPos = toBeReplacedByteCnt;
		
		while (lengthToWrite > 0) {
			int currentChunkSize = 
	    	(lengthToWrite < maxChunkSize ? lengthToWrite: maxChunkSize);

			int bytesWritten = subImplBlob.writeData(currentPos, replace, replaceStart, 
									currentChunkSize);
			currentPos += bytesWritten;
			replaceStart += bytesWritten;
			lengthToWrite -= bytesWritten;
	
		}
		return replaceLength;
    }

    /**
     * Obtain the longest chunk size that a blob can read once for optimization purpose.
     *
     * Returns:  0 means to read all the requested bytes at once
     *          >0 means to read the maximum amount of bytes at one read
     */
    public long getMaxChunkSize()
    {
		// Returns 0 because this class already splits reads into chunks, so callers do not need to
		// split them again.
		return 0;
    }
        
    
}
