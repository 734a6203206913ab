package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/** Class BaseBlobInputStream is an InputStream which wraps a BaseImplBlob.
 * 
 */

public class BaseBlobInputStream extends InputStream
{
   /**
    * Variable for storing the version information.
    */
	private static String footprint = "$Revision:   3.3.2.0  $";
	/**
	 * The current position in the InputStream.
	 */
	private long currentPosition;
	/**
	 * The total length of the data in the Blob.
	 */
	private long dataLength;
	/**
	 * The BaseImplBlob that this class wraps.
	 */
	private BaseImplBlob implBlob;
	/**
	 * The BaseBlob that is providing the Blob object.
	 */
	private BaseBlob blob;
	/**
	 * A reference to the BaseExceptions object to throw exceptions.
	 */
	BaseExceptions exceptions;

	/**
	 * Boolean flag that indicates whether the BaseImplBlob should be closed when
	 * the InputStream is closed
	 */
	public boolean closeImplBlobOnClose;

    /**
     * Constructor
	 * @param blob The BaseBlob that is providing the InputStream
     * @param implBlob The BaseImplBlob that the InputStream will wrap
     * @param exceptions The exceptions object from which to get SQLExceptions.
	 * @exception SQLException if the length of implBlob cannot be read
     */
	public BaseBlobInputStream (BaseBlob blob, BaseImplBlob implBlob, BaseExceptions exceptions)
		throws SQLException
	{
		UtilDebug.ElleFen_assert("Must supplay a BaseImplBlob derivative", implBlob != null);
		UtilDebug.ElleFen_assert("Must supply an exception generator", exceptions != null);

		// Stream positions follow the blob's 1-based numbering.
		currentPosition = 1;
		this.blob = blob;
		this.implBlob = implBlob;
		// The length is read once here; later changes to the blob do not move the end of the
		// stream.
		this.dataLength = implBlob.getLength();
		this.exceptions = exceptions;
	}


	/**
	 * Reads the next byte.
	 * @return the value of the next byte, or -1 at the end of the data.
	 * @exception IOException if the read fails.
	 */
	public int read()
		throws IOException
	{
		byte [] data = new byte[1];
		
		int result = 0;
		
		// currentPosition is 1-based, so it passes dataLength only after the last byte.
		if(currentPosition > dataLength)
			return -1;
		
		try
		{
			int bytesRead = implBlob.readData (data, 0, currentPosition, 1);
			
			if(bytesRead == 0)
			{
				return -1;
			}
			else
			{
				currentPosition++;
				// Masking yields 0 to 255 so a byte value is never confused with -1 end of data.
				result = data[0] & 0xff;
				return result;
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 *  Reads into the whole of the given array.
	 */
	public int read(byte[] data)
		throws IOException
	{
		return read(data, 0, data.length);
	}

	/**
	 *  Reads up to length bytes into the given array at offset.
	 */
	public int read(byte[] data,
		int    offset,
		int    length)
		throws IOException
	{
		 // EOF
		if(currentPosition > dataLength)
		{
			return -1;
		}
		
		// The remaining byte count is a long; if it fits
		// in an int, shorten the read accordingly.
		// If it is greater than the max value for an int, just leave it.

		long diff = dataLength - (currentPosition - 1);
		
		// If diff is less than the Max Value for an Integer, then it might be less
		// than the current len.  So modify the len down to diff value.
		if (diff < java.lang.Integer.MAX_VALUE)
		{
			int intDiff = new Long(diff).intValue();
			if (length > intDiff)
				length = intDiff;
		}
		try
		{
			int bytesRead = implBlob.readData (data, offset, currentPosition, length);
			
			// Zero bytes from the blob is treated as end of data.
			if(bytesRead == 0)
				return -1;
			else
				currentPosition += bytesRead;
			
			return bytesRead;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}


	/**
	 * Closes the wrapped BaseImplBlob if closeImplBlobOnClose is set.
	 * @exception IOException
	 */
	public void close()
		throws IOException
	{
		try {
			// Closing never releases the blob unless the owner asked for it; the position is not
			// reset either.
			if (closeImplBlobOnClose == true) {
				implBlob.close();
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}
}  // End of BaseBlobInputStream class
