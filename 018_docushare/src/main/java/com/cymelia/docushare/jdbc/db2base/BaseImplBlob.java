package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.SQLException;

/**
 * This abstract parent class will be used to define the interfaces that
 * any ImplBlob-based classes will have.  If a class extends ImplBlob
 * it can then be used as a wrapper for various operations performed
 * on the Blob.
 *
 */
public abstract class BaseImplBlob
{

    private static String footprint = "$Revision:   3.2.2.0  $";

    /**
     * <b>exceptions</b> is the exception generator used to create
     * exceptions with the correct text.
	 */
    protected BaseExceptions exceptions;


    /**
     * Constructs a BaseImplBlob object.
     *
     * @param baseExceptions The exception class to use to generate the
     * correct exception text.
     */
    public BaseImplBlob(BaseExceptions baseExceptions)
    {
		// The generator is required because the default find throws through it.
		UtilDebug.ElleFen_assert("Must supply an exception generator",
			baseExceptions!=null);
		exceptions = baseExceptions;
    }

    /**
     * Obtain a flag to indicate whether the .find() method is implemented,
	 * if the .find() method is not implemented, all read methods from Blob (or BinaryStream)
	 * shall be cached inside client.
     *
     * @return boolean True for .find() implemented, False for .find() not implemented.
     */
    public boolean supportsSearch() {
		// When this returns false, callers are expected to cache Blob reads on the client instead
		// of calling find.
		return false;
    }

    /**
     * Find the first occurrence of a given byte pattern, .supportsSearch() can be called
     * to know whether this method is implemented or not.
	 *
     * @return long start location of pattern.
	 *
     * @throws SQLException If the search is not supported.
     */
    public long find(byte[] pattern, long start) throws SQLException 
	{
		// Reason key 6003 becomes SQLFeatureNotSupportedException under the JDBC 4.0 exception
		// generator.
		throw exceptions.getException(6003) ;
	}
  
    /**
     * Obtain the longest chunk size that a blob can read once for optimization purpose.
     *
     * Returns:  0 means to read all the requested bytes at once
     *          >0 means to read the maximum amount of bytes at one read
     */
    public long getMaxChunkSize() {
		// 0 means no limit; subclasses may return a positive size to break reads into pieces.
		return 0;
    }

	/********* Methods to Override *************/

    /**
     * Read the data from the set position into the buffer.
     *
     * @param buffer The buffer to write the data to.
     * @param writeStart The start point at which to write to the buffer.
     * @param position The position in the data to read the data from.
     * @param length The number of bytes to read.
     *
     * @return Int number of bytes read or -1 if no bytes were read
     *
     * @throws SQLException If reading fails
     */
    public abstract int readData(byte[] buffer, int writeStart, long position, int length) 
		throws SQLException;


    /**
     * Write locator data to the database at the given location.
     *
     * @param toBeReplacedByteCnt The number of bytes to be replaced (replacing existing bytes)
     * @param replace 			The bytes to be replaced with.
     * @param replaceStart		The offset to the replace data.
     * @param replaceLength	 	The length of the replace data.
     *
     */
    public abstract int writeData(long toBeReplacedByteCnt, byte[] replace, 
			int replaceStart, int replaceLength) throws SQLException;

    /**
     * Return the total length of the locator in bytes.
     *
     * @return long The length
     *
     */
    public abstract long getLength() throws SQLException;

    /**
     * Truncates the database locator.
     *
     * @param length The desired length of the Blob.
     *
     */
    public abstract void truncate(long length) throws SQLException;

    
	/**
     * Not all drivers proceed the same way when it comes to close Blob associated with
     * outstanding stream opened through call of BinaryStream(), this method indicates
     * what is the default way for the actual driver implementation.
     *
     * Returns: True if the actual implementation of the driver requires to close
	 * the underlying ImplBlob associated with an open stream when that stream got close,
	 * false otherwise
     */
    public boolean getCloseImplBlobOnBinaryStreamClose() {
		// The default is false, so closing a binary stream leaves this object open unless a
		// subclass overrides it.
		return false;
    }


    /**
     * Close all cached info and make any other clean up for close.
     *
     * @throws SQLException
     */
    public abstract void close() throws SQLException;

}
