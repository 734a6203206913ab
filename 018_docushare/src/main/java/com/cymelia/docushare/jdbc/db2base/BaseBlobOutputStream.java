package com.cymelia.docushare.jdbc.db2base;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/** Class BaseBlobOutputStream is an OutputStream which wraps a BaseImplBlob.
 * 
 */

public class BaseBlobOutputStream extends OutputStream
{
	/**
	 * Variable for storing the version information.
	 */
	private static String footprint = "$Revision:   3.1.9.0  $";

	/** 
	 * The BaseBlob that is providing the Blob object.
	 */
	private BaseBlob blob;
	
	/**
	 * The BaseImplBlob that this class wraps.
	 */
	private BaseImplBlob implBlob;
	
	/** 
	 * The object used for synchronizing, as supplied by the creator.
	 */
	private Object synchronizer;

	/**
	 * A reference to the BaseExceptions object to throw exceptions.
	 */
	private BaseExceptions exceptions;

	/**
	 * The current position in the OutputStream.
	 */
	private long curPosition;
	
	/**
	 * Constructor
	 * @param blob the BaseBlob that we will be writing to.
	 * @param implBlob the BaseImplBlob that receives the data.
	 * @param curPosition the position at which to start writing; values below 1 start at 1.
	 * @param synchronizer the object that we will use to synchronize.
	 * @param exceptions the BaseExceptions object from which to get SQLExceptions.
	 */
	public BaseBlobOutputStream(BaseBlob blob, BaseImplBlob implBlob, long curPosition, Object synchronizer, BaseExceptions exceptions)
	{
		this.blob = blob;
		this.implBlob = implBlob;
		this.synchronizer = synchronizer;
		this.exceptions = exceptions;
		// Positions below 1 are treated as 1.
		if (curPosition >= 1)
			this.curPosition = curPosition;
		else
			this.curPosition = 1;
	}


   /**
	* Call OutputStream.write to write the next byte.
	* @param ch the byte to write
	* @exception IOException if the write fails.
	*/
	public void write(int ch)
		throws IOException
	{
		byte[] data = new byte[1];
		data[0] = (byte)ch;
		write(data, 0, 1);
	}

	
	public void write(byte[] data)
		throws IOException
	{
		write(data, 0, data.length);
	}

	
	public void write(byte[] data,
					  int    offset,
					  int    len)					  
		throws java.io.IOException
	{
		// Writes share the lock of the owning blob so they do not interleave with its other calls.
		synchronized (synchronizer) {
			validateClosed();
			
			if(len==0)
				return;
			
			// A null array fails with a NullPointerException here rather than an IOException.
			if (offset < 0 || (offset + len) > data.length)
				throw new IOException(exceptions.getException(6069,new String[]{new String("write")}).getMessage());
		   
			try {
				int i = implBlob.writeData(curPosition, data, offset, len);
				// The position advances by what was written even when the write came up short and
				// an error follows.
				curPosition += i;
				if (i != len)
					throw exceptions.getException(6079);
			}
			catch (SQLException e) {
				throw new IOException (e.getMessage());
			}
		}		
	}

	
	/**
	 * Marks this stream as closed.
	 * @exception IOException
	 */
	public void close()
		throws IOException
	{
		// Closing only detaches this stream; the blob itself stays open.
		implBlob = null;
	}

	// throw IOException if this stream has been closed
	void validateClosed()
		throws IOException
	{
		if (implBlob == null)
			throw new IOException(exceptions.getException(6009).getMessage());
	}
}  // End of BaseBlobOutputStream class
