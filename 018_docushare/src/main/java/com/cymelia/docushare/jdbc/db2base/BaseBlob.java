package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * 
 * Implementation of the java.sql.Blob interface which wraps a BaseImplBlob.
 *
 * 
 */
public class BaseBlob implements Blob
{
   /**
    * Variable for storing the version information.
    */
	private static String footprint = "$Revision:   3.19.2.0  $";
   /**
    * Instance variable of a BaseImplBlob.
    */
	private BaseImplBlob implBlob;
	private InputStream lastInputStream;
	private OutputStream lastOutputStream;
	private boolean deferSearchEmulation;
	BaseConnection connection;
	Object synchronizer;
	BaseExceptions exceptions;

	
	public BaseBlob(BaseImplBlob implBlob, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		this(implBlob, connection, true, exceptions);
		// Repeats what the delegated constructor already set.
		this.connection = connection;
		if (connection != null) this.synchronizer = connection;
		else this.synchronizer = this;
	}
	
	public BaseBlob(BaseImplBlob implBlob, BaseConnection connection, boolean deferSearchEmulation, BaseExceptions exceptions) throws SQLException
	{
		// Both arguments are required; later methods use them without null checks.
		UtilDebug.ElleFen_assert("Must supply a native Blob implementation", implBlob!=null);
		UtilDebug.ElleFen_assert("Must supply a BaseExceptions object", exceptions!=null);
		this.implBlob = implBlob;
		this.deferSearchEmulation = deferSearchEmulation;
		this.exceptions = exceptions;
		this.lastInputStream = null;
		this.lastOutputStream = null;
		
		this.connection = connection;
		if (connection != null) this.synchronizer = connection;
		else this.synchronizer = this;
		
		// Runs after deferSearchEmulation is stored, since that flag decides whether the search
		// wrapper is added now.
		chainInBlobServices();
	}
	
	/** 
	 * Get the bottom level native BaseImplBlob that is wrapped by this BaseBlob, skipping any
	 * chained BaseImplBlob services.
	 * @return the native BaseImplBlob that is wrapped by this object
	 */
	public BaseImplBlob getNativeImplBlob()
	{
		BaseImplBlob implBlob=this.implBlob;
		
		// The last in the chain is our native implementation.
		while (implBlob instanceof BaseImplBlobService)
			implBlob = ((BaseImplBlobService) implBlob).getChainedImplBlob();
		
		return implBlob;
	}

	
	void setConnection(BaseConnection connection)
	{
		this.connection = connection;
		// Unlike the constructors there is no fallback to this, so a null connection here would
		// leave no lock object.
		this.synchronizer = connection;
	}
	
	/**
	 * @see java.sql.Blob#length
	 * 
	 */
	public long length() throws SQLException
	{
		long result = 0;
		synchronized (synchronizer) {
			// If this blob has been closed & the connection is null or closed, throw an exception
			if (implBlob == null ||
					(connection != null &&
						(connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
				throw exceptions.getException(6009);
			try {
				result = implBlob.getLength();
			} catch (SQLException e) {
				// On a failover the locator is no longer valid, so this blob is marked closed and
				// later calls fail with the closed error.
				if (connection != null && connection.doFailoverConnectAnyTime(e)) {
					connection.recoverAfterFailover(null);
					implBlob = null;
					throw exceptions.getException(6150);
				} else {
					throw e;
				}
			}
		}
		return result;
	}


	/**
	 * @see java.sql.Blob#getBytes
	 * @exception SQLException if there is an error accessing the LOB or if the range of bytes is outside
	 * the expected range.
	 */
	public byte[] getBytes(long pos, int length)
		throws SQLException
	{
		// Positions start at 1; a length of 0 is allowed and yields an empty array.
		if (pos <= 0 || length < 0)
			throw exceptions.getException(6069,new String[]{"Blob.getBytes"});
		
		byte[] result;
		synchronized (synchronizer) {
			// If this blob has been closed & the connection is null or closed, throw an exception
			if (implBlob == null ||
					(connection != null &&
						(connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
				throw exceptions.getException(6009);
		
			long lobLength = length();
			
			// Starting one past the end is allowed and yields no bytes; starting further out is
			// rejected.
			if ((pos - 1) > lobLength)
				throw exceptions.getException(6077);
			
			// A read past the end is shortened; with 10 bytes, pos 8 and length 5 returns 3 bytes.
			if ((pos - 1) + length > lobLength) {
				// adjust the length to the number of bytes available
				try {
					length = new Long(lobLength - (pos - 1)).intValue();
				}
				catch (Exception e)
				{
					exceptions.getException(6065);
				}
			}
			
			result = new byte[length];
			try {
				implBlob.readData(result, 0, pos, length);
			} catch (SQLException e) {
				if (connection != null && connection.doFailoverConnectAnyTime(e)) {
					connection.recoverAfterFailover(null);
					implBlob = null;
					throw exceptions.getException(6150);
				} else {
					throw e;
				}
			}
		}
		return result;
	}

	

	public InputStream getBinaryStream()
		throws SQLException
	{
		InputStream inputStream;
		synchronized (synchronizer) {
			// If this blob has been closed & the connection is null or closed, throw an exception
			if (implBlob == null ||
					(connection != null &&
						(connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
				throw exceptions.getException(6009);
			
			BaseInputStream bis = null;
			BaseBlobInputStream baseBlobStream = new BaseBlobInputStream(this, implBlob, exceptions);
			
			// Close the impl blob with the stream if the impl blob asks for it
			if (implBlob.getCloseImplBlobOnBinaryStreamClose() == true)
				baseBlobStream.closeImplBlobOnClose = true;
			else
				baseBlobStream.closeImplBlobOnClose = false;
	
			BufferedInputStream bufferedInputStream;
			
			// Chunk sizes of 100 or less fall back to the default buffer size of
			// BufferedInputStream.
			if ((int)this.getNativeImplBlob().getMaxChunkSize() > 100)
				bufferedInputStream = new BufferedInputStream(baseBlobStream, (int)this.getNativeImplBlob().getMaxChunkSize());
			else
				bufferedInputStream = new BufferedInputStream(baseBlobStream);
			
			long m_lengthInBytes = implBlob.getLength();
	
			// Replacing the last input stream closes the previous one.
			setLastInputStream (new BaseInputStreamWrapper(bufferedInputStream, m_lengthInBytes, connection, exceptions));
			inputStream = lastInputStream;
		}
		return inputStream;
	}


	/**
	 * Same as getBinaryStream(), but the caller decides whether closing the stream also closes the
	 * implementation blob.
	 */
	public InputStream getBinaryStream(boolean closeImplBlobOnClose) throws SQLException {
		InputStream inputStream;
		synchronized (synchronizer) {
			// If this blob has been closed & the connection is null or closed, throw an exception
			if (implBlob == null ||
					(connection != null &&
						(connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
				throw exceptions.getException(6009);
			
			BaseBlobInputStream baseBlobStream = new BaseBlobInputStream(this, implBlob, exceptions);
	
			// Close the impl blob with the stream if requested
			baseBlobStream.closeImplBlobOnClose = closeImplBlobOnClose;
	
			BufferedInputStream bufferedInputStream=null;
	
			if ((int)(this.getNativeImplBlob()).getMaxChunkSize() > 100)
				bufferedInputStream = new BufferedInputStream(baseBlobStream, (int)(this.getNativeImplBlob()).getMaxChunkSize());
			else
				bufferedInputStream = new BufferedInputStream(baseBlobStream);
	
			long m_lengthInBytes = implBlob.getLength();
	
			// Replacing the last input stream closes the previous one.
			setLastInputStream (new BaseInputStreamWrapper(bufferedInputStream, m_lengthInBytes, connection, exceptions));
			
			inputStream = lastInputStream;
		}
		return inputStream;
	}


	 /**
	 * java.sql.Blob#position(byte[] pattern, long start); a pattern of NULL throws an exception
	 */
	public long position(byte[] pattern, long start)
		throws SQLException
	{
		if (pattern == null || start <= 0)
			throw exceptions.getException(6069,new String[]{"Blob.position"});
		
		long result=-1;
		
		// Start may equal the length but not exceed it.
		if (start > length())
			throw exceptions.getException(6077);
		
		// The search wrapper is added only on the first search, and only when the implementation
		// cannot search itself.
		if (deferSearchEmulation == true)
		{
			// Wrap implBlob in our emulating BaseImplBlobSearchable, now that we know that 
			// Blob.position() is being called
			deferSearchEmulation = false;
			chainInBlobServices();
		}
		
		synchronized (synchronizer) {
			// If this blob has been closed & the connection is null or closed, throw an exception
			if (implBlob == null ||
					(connection != null &&
						(connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
				throw exceptions.getException(6009);
		
			try {
				result = implBlob.find(pattern, start);
			} catch (SQLException e) {
				if (connection != null && connection.doFailoverConnectAnyTime(e)) {
					connection.recoverAfterFailover(null);
					implBlob = null;
					throw exceptions.getException(6150);
				} else {
					throw e;
				}
			}
		}
		return result;
	}
	 /**
	  * Determines the byte position at which the specified byte pattern begins
	  * within the Blob value that this Blob object represents. The search
	  * begins at position start.
	  * The length of the searched blob must be less than 2GB.
	  * @param blob the Blob whose bytes are the pattern for which to search
	  * @param start the position at which to begin searching; the first
	  * position is 1
	  * @return the position at which the pattern appears, else -1
	  * @throws SQLException if there is an error accessing the Blob.
	  * Also if this method is called on a closed Blob.
	  * @see java.sql.Blob
	  */
	 
	 public long position(java.sql.Blob blob, long start)
		throws SQLException
	{
		 if (blob == null || start <= 0)
			 throw exceptions.getException(6069,new String[]{"Blob.position"});
			int blobLen;
			
			if (start > length())
				throw exceptions.getException(6077);
	
			if (deferSearchEmulation == true)
			{
				// Wrap implBlob in our emulating BaseImplBlobSearchable, now that we know that 
				// Blob.position() is being called
				deferSearchEmulation = false;
				chainInBlobServices();
			}
	
			synchronized (synchronizer) {
				// If this blob has been closed & the connection is null or closed, throw an exception
				if (implBlob == null ||
						(connection != null &&
							(connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
					throw exceptions.getException(6009);
				
				try {
					// The pattern blob is read whole into memory, so its length must fit in an
					// int.
					blobLen = new Long(blob.length()).intValue();
				}
				catch (Exception e)
				{
					throw exceptions.getException(6064);
				}
				try {
					return implBlob.find((blob.getBytes(1, blobLen)), start);
				} catch (SQLException e) {
					if (connection != null && connection.doFailoverConnectAnyTime(e)) {
						connection.recoverAfterFailover(null);
						implBlob = null;
						throw exceptions.getException(6150);
					} else {
						throw e;
					}
				}
			}
	 }
	
	/**
	 * @see java.sql.Blob#setBytes
	 * Writes the given array of bytes to the BLOB value that this Blob
	 * object represents, starting at position pos, and returns the number of
	 * bytes written. Starting at position pos the bytes will overwrite
	 * existing bytes in the Blob object
	 * @param pos the position in the BLOB object at which to start writing
	 * The first byte is at position 1
	 * @param bytes the array of bytes to be written to the BLOB value
	 * that this Blob object represents
	 * @return the number of bytes written
	 */
	public int setBytes(long pos, byte[] bytes)
		throws SQLException
	{
		// A null byte array fails here with a NullPointerException before any validation.
		return setBytes(pos, bytes, 0, bytes.length);
	}

	 /**

	 From java.sql.Blob:
	 Writes the designated number of bytes in the given array to the BLOB
	 value that this Blob object represents, starting at position pos and
	 returns the number of bytes written
	
	 @param pos the position in the BLOB object at which to start writing
	 The first byte is at position 1
	 @param bytes the array of bytes to be written to the BLOB value
	 that this Blob object represents
	 @param offset the offset into the array bytes at which to start
	 reading the bytes to be set
	 @param len the number of bytes to be written to the BLOB value
	 from the array of bytes bytes
	 @return the number of bytes written
	 @throws SQLException  if the BLOB object represents is a closed BLOB
	 @throws SQLException  if there is some other error during write operation
	 */
	 public int setBytes(long pos,
		 byte[] bytes,
		 int    offset,
		 int    len)
		throws SQLException
	{
		synchronized (synchronizer) {
			// If this blob has been closed & the connection is null or closed, throw an exception
			if (implBlob == null ||
					(connection != null &&
						(connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
				throw exceptions.getException(6009);
			
			// Zero-length writes succeed without checking pos or offset.
			if(len==0)
				return 0;
			
			if (pos <= 0 || offset < 0 || (offset + len) > bytes.length)
				throw exceptions.getException(6069,new String[]{"setBytes"});
			
			try {
				return implBlob.writeData(pos, bytes, offset, len);
			} catch (SQLException e) {
				if (connection != null && connection.doFailoverConnectAnyTime(e)) {
					connection.recoverAfterFailover(null);
					implBlob = null;
					throw exceptions.getException(6150);
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Retrieves a stream that can be used to write to the BLOB value that
	 * this Blob object represents. The stream begins at position pos. The 
	 * bytes written to the stream will overwrite the existing bytes. 
	 * @param pos the position at which to start writing to the BLOB value
	 * that this Blob object represents; the first position is 1
	 * @return a java.io.OutputStream object to which data can be written
	 * @see java.sql.Blob
	 */
	public OutputStream setBinaryStream(long pos)
		throws SQLException
	{
		synchronized (synchronizer) {
			// If this blob has been closed & the connection is null or closed, throw an exception
			if (implBlob == null ||
					(connection != null &&
						(connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
				throw exceptions.getException(6009);
			
			if (pos <= 0)
				throw exceptions.getException(6069,new String[]{"setBinaryStream"});
				
			OutputStream outStream = new BaseBlobOutputStream(this, implBlob, pos, synchronizer, exceptions);
			// Only one output stream is live per blob; opening a new one marks the previous one
			// closed.
			setLastOutputStream (outStream);
			
			return outStream;
		}
	}
	
	/**
    * Truncates the LOB data in the column to <code>length</code> bytes. The LOB data
    * must not be shorter than <code>length</code> bytes.
    *
    * @param length The number of bytes to truncate the LOB data to.
    * @exception SQLException if this method is called on a closed <code>java.sql.Blob</code>.
    */
   public void truncate(long length) throws SQLException {
	   synchronized (synchronizer) {
		   // If this blob has been closed & the connection is null or closed, throw an exception
		   if (implBlob == null ||
				   (connection != null &&
						   (connection.implConnection == null || connection.implConnection.connectionStatus == 1)))
			   throw exceptions.getException(6009);
	
		   // Only shortening is allowed; a length above the current length is rejected.
		   if(length < 0 || length > length())
			   throw exceptions.getException(6069,new String[]{"truncate"});
			   
		   try {
			   implBlob.truncate(length);
		   } catch (SQLException e) {
			   if (connection != null && connection.doFailoverConnectAnyTime(e)) {
				   connection.recoverAfterFailover(null);
				   implBlob = null;
				   throw exceptions.getException(6150);
			   } else {
				   throw e;
			   }
		   }
	   }
   }

    /**
    * Close the implementation Blob object managed by this wrapper object
    * and release the implementation Blob resources held by this object.
    */
	private void close() throws SQLException {
		// Streams are closed before the implementation blob they read from or write to.
		setLastInputStream (null);
		setLastOutputStream(null);
		if (implBlob != null) {
			implBlob.close();
			implBlob = null;
		}
	}
   
	/**
	 * Chain extra services into the Blob interface: chunking and searching.
	 */
	private void chainInBlobServices() throws SQLException {
		// enable chunking with the driver's max chunk size
		int maxChunkSize = new Long(implBlob.getMaxChunkSize()).intValue();
		// A maximum chunk size of 0 or less means no chunking wrapper.
		if (maxChunkSize > 0)
		  implBlob = new BaseImplBlobChunked(maxChunkSize, implBlob, exceptions);
		
		// When search is deferred, this step is repeated later by position().
		if (!deferSearchEmulation && implBlob.supportsSearch() == false)
			implBlob = new BaseImplBlobSearchable(implBlob, exceptions);
	}

	
	private void setLastInputStream (InputStream newInStream) {
		if (lastInputStream != null) { 
			try {
				lastInputStream.close();
			} catch (IOException ioe) {
			}
		}
		lastInputStream = newInStream;
	}

	private void setLastOutputStream (OutputStream newOutStream) {
		if (lastOutputStream != null) { 
			try {
				lastOutputStream.close();
			} catch (IOException ioe) {
			}
		}
		lastOutputStream = newOutStream;
	}

   /**
    * Releases the blob locator and all other resources held by this
    * object.
    *
    * @exception SQLException if a database access error occurs
    */
	public void free() throws SQLException {
		close();
	}

   /**
    * Not supported; always throws an exception.
    *
    * @exception SQLException always
    */	
	public InputStream getBinaryStream(long pos,
									   long length)
		throws SQLException
	{
		String[] details = {"Blob.getBinaryStream()"};
		throw exceptions.getException (6137, details);
	}
}
