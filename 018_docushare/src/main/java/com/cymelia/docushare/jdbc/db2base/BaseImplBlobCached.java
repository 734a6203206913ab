package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.SQLException;

/**
 * This class provides caching of portions of the Blob into Memory.
 */
public class BaseImplBlobCached extends BaseImplBlobService
{

    private static String footprint =
	"$Revision:   3.2.2.0  $";

    /**
     * Both offsets are -1 when nothing is cached; otherwise they are the first and last cached
     * positions, with the end inclusive.
     */
    private int cacheStartOffset = -1;
    private int cacheEndOffset = -1;
    private byte[] cachedData = null;


    /**
     * Create a BaseImplBlobCached object.
     * 
     * @param baseImplBlob The BaseImplBlob used by this instance.
     * @param exceptions The BaseExceptions used by this instance.
     */
    public BaseImplBlobCached(BaseImplBlob baseImplBlob,
			      BaseExceptions exceptions)
    {
	super(baseImplBlob, exceptions);
    }


    /**
     * Read the data from the set position into the buffer.
     *
     * @param buffer The buffer to write the data to.
     * @param writeStart The start point at which to write to the buffer.
     * @param position The position in the blob to read the data from.
     * @param numberOfBytesToRead The number of bytes to write.
     *
     * @return Int number of bytes read
     *
     * @throws SQLException If reading fails
     */
   public int readData(byte[] buffer, int writeStart, long position, 
			int numberOfBytesToRead)
	throws SQLException
    {
	// Make sure we have the data in the cache (if any).
	fetchDataToCache(position,numberOfBytesToRead);
	// if we make it here we have all the caching we need. Do the copy. 
	
	int startOffset= new Long(position).intValue();
	// The cache is indexed by Blob position, so position is used directly as the array offset;
	// only a 1-based position up to the length fits the length+1 buffer.
	System.arraycopy(cachedData,startOffset,buffer,writeStart,
			 numberOfBytesToRead);	
	return numberOfBytesToRead;
    }


    /**
     * Write locator data to the database at the given location. This API
     * is implemented by the subclass.
     *
     * @param toBeReplacedByteCnt The number of bytes to be replaced (replacing existing bytes)
     * @param replace 	The bytes to be replaced with.
     * @param replaceStart	The offset to the replace data.
     * @param replaceLength The length of the replace data.
     *
     */
    public int writeData(long toBeReplacedByteCnt, byte[] replace, 
			 int replaceStart, int replaceLength) throws SQLException {
	// invalidate the cache
	cacheStartOffset = -1;
	// Any write may change the bytes that are cached, so only the start offset is reset;
	// fetchDataToCache then refills as if the cache were empty.
	return subImplBlob.writeData(toBeReplacedByteCnt, replace, replaceStart, 
				     replaceLength);
    }

    /**
     * Used by the subclasses to access the cached data.
     *
     * @return byte[] The cached data.
     */
    protected byte[] getCachedData() {
	return cachedData;
    }

    /**
     * Used to fetch the data into the cache.
     *
     * @param position        The position in the blob where the data starts.
     * @param numberOfBytesToRead  The number of bytes the data needs to have.
     *
     * @throws SQLException If the cache cannot be filled.
     */
    protected void fetchDataToCache(long position, int numberOfBytesToRead)
	throws SQLException
    {
	// Check args
	UtilDebug.ElleFen_assert("blobOffset must be positive",position > 0);
	// A zero-byte request is allowed and fetches nothing when the cache is empty.
	UtilDebug.ElleFen_assert("numBytesToRead must be non-negative",
			       numberOfBytesToRead >= 0);


	// The buffer is sized once from the length at first use; if a later write makes the Blob
	// longer, reads past that size cannot be cached.
	createCacheBuffer();

	//check for overflow 
	if (position + numberOfBytesToRead > Integer.MAX_VALUE) {
	    // Positions are used as int array indexes, so an end beyond Integer.MAX_VALUE is refused.
	    // For example, position 2147483000 with 1000 bytes is refused.
	    throw exceptions.getException(6066);
	}

	
	//Data is cached at its blob position; the buffer has one extra byte for that
	int requestStartOffset= new Long(position).intValue();
	// This end is exclusive, while cacheEndOffset is inclusive. For example, position 5 with 10
	// bytes gives 15, and the cached end becomes 14.
	int requestEndOffset = new Long(position + numberOfBytesToRead).intValue();

	if (cacheStartOffset != -1 && cacheEndOffset != -1) {

	    // check whether we need to prepaend more data
	    if (requestStartOffset < cacheStartOffset)
	    {
		// Only the gap before the cached range is read; bytes already cached are not read again.
		int numberOfBytesToPrepend = cacheStartOffset-requestStartOffset;
		if (numberOfBytesToPrepend > 0) {
		    // We need more data. Do the fetch. 
		    subImplBlob.readData(cachedData, requestStartOffset,
			    requestStartOffset, numberOfBytesToPrepend);
		    // update state
		    cacheStartOffset = requestStartOffset;
		}
	    }

	    //check whether we need to append more data
	    if (requestEndOffset > cacheEndOffset) {
		// The append starts just past the inclusive cache end and reads up to the exclusive
		// request end.
		int startAppendOffset = cacheEndOffset+1;
		int numBytesToAppend = requestEndOffset - startAppendOffset;
		if (numBytesToAppend > 0) {
		    // We need more data. Do the fetch.
		    subImplBlob.readData(cachedData, startAppendOffset,
			    startAppendOffset, numBytesToAppend);
		    
		    // update state
		    cacheEndOffset = requestEndOffset - 1;
		}
	    }
	} else {
	    //cache is empty fill with what we got. 
	    UtilDebug.ElleFen_assert("Invalid Cache State", cacheStartOffset==-1 && cacheEndOffset == -1);
	    // This can be 0 for an empty request, which leaves the cache unset.
	    int numBytes = requestEndOffset - requestStartOffset ;
	   
	    if (numBytes > 0 )
		{
		    // Fetch the data into the cache.
		    subImplBlob.readData(cachedData, requestStartOffset,
			    requestStartOffset, numBytes);
		    // update state.
		    cacheStartOffset = requestStartOffset;
		    cacheEndOffset = requestEndOffset-1;
		}
	}
    }

    
    //---------------------------private methods-----------------------------/


    /**
     * Set up the cache buffer.
     */
    // max blob size is 2^31 - 1
    private void createCacheBuffer() throws SQLException
    {
	if (cachedData == null)
	    {
		int bufferSize;
		try{
	    	// A length that cannot be read, or any exception while reading it, is reported as
	    	// reason 6066.
	    	bufferSize = new Long(subImplBlob.getLength()).intValue();
		} catch(Exception e) {
			 throw exceptions.getException(6066);
		}
		// One extra byte lets index = position work for 1-based positions: a Blob of length 10
		// uses indexes 1 to 10, and index 0 is never filled.
		cachedData = new byte[bufferSize+1];
	    }
    }
}
