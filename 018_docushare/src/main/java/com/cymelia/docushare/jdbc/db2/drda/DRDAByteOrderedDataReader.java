package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilBufferedDataQueue;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilLocalMessages;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.Socket;
import java.sql.SQLException;

public class DRDAByteOrderedDataReader
{
	private static String footprint = ("$Revision:   3.41.1.0  $");
	public    DRDACommunication	comm; //Access to exceptions

    protected UtilTransliterator		transliterator;
	private byte[] socketBuffer;

    private Socket socket;
    private InputStream socketInputStream = null;
    /**
     * Selects the source for reads: the socket buffer, the decrypted packet, or the cached
     * byteBuffer.
     */
    public int processMode = PROCESS_FROM_SOCKET_BUFF;
    public int previousProcessMode = processMode;
    public static final int PROCESS_FROM_SOCKET_BUFF = 1;
    public static final int PROCESS_FROM_UNENCRYPT_BUFF = 2;
    public static final int PROCESS_FROM_BYTE_BUFF = 3;
    private int numBytesInSocketBuffer; // number of bytes in the socket buffer
    private int socketBufferReadPos;
    private byte[] unencryptBuffer;
	private byte[] tempUnencryptBuffer; 
    private int numBytesInUnencryptBuffer; // number of bytes in the unencrypted packet
    private int unencryptBufferReadPos;
	DRDACrypto drdaCrypto; 
	// so that I'm not constantly creating new arrays
    private byte[] byteBuffer;		// a temporary byte buffer
    private int byteBufferReadPos;
    public int numBytesInByteBuffer;
    /**
     * For socket packets this includes the header bytes; for a decrypted packet it starts at zero.
     */
    public int numBytesReadFromCurrentPacket;
    public boolean morePacketsToProcess; //More physical packets to process
	private UtilBufferedDataQueue wireContentionBuffer;
    private byte[] header;
    public int currentPacketLength;
    private int partialHeaderLen;
    private boolean isDSSEncrypted = false;
    public boolean depacketizingExtendedPacket;
    public boolean isFinalExtendedPacket;
    private int currentPacketHeaderLen;
    public boolean interpretAsBigEndian;
	private int _lenBytes;
	
	protected byte[] staticByteArray;
    private boolean isClosed = false;

    /**
      * Constructor
      *
      * @param  transliterator  The transliterator for this reader to use.
      */
    public DRDAByteOrderedDataReader( UtilTransliterator transliterator, DRDACommunication comm )
    {
        socket = comm.getSocket();
        interpretAsBigEndian = true;
        // Scratch space for multi-byte reads that take the slow path.
        staticByteArray = new byte[256];
        this.transliterator = transliterator;
		this.comm = comm;
        this.header = new byte[6];
		try
		{
         		this.socketInputStream = socket.getInputStream();
		}catch(Exception e){}
    }

    /**
      * Constructor.  This is to be used when it is necessary to pre-read a
	  * number of blocks into the wireContentionBuffer so the socket buffer
	  * can be reused.
      *
      * @param  transliterator  The transliterator for this reader to use.
      */
    public DRDAByteOrderedDataReader( UtilPagedTempBuffer pagedBuffer, int bufferedBytes, 
	                                  UtilTransliterator transliterator, DRDACommunication comm )
		throws UtilException
    {
		this.socket = comm.getSocket();
        this.wireContentionBuffer = new UtilBufferedDataQueue( pagedBuffer, bufferedBytes );
	    this.interpretAsBigEndian = true;
        this.staticByteArray = new byte[256];
	    this.transliterator = transliterator;
        this.comm = comm;
        this.header = new byte[6];
		// Only a buffered count of at least a full 6-byte header means a packet is waiting, so 4
		// buffered bytes leave it false.
		if( bufferedBytes >= header.length )
			this.morePacketsToProcess = true;
		else
			this.morePacketsToProcess = false;
		try
		{
         this.socketInputStream = socket.getInputStream();
		}catch(Exception e){}

        if (this.socketBuffer == null)
            this.socketBuffer = comm.getReaderBuffer();
	}

    /**
     * Builds this reader's own DRDACrypto, seeded with the init vector and secret key of the given
     * one.
     */
    public void initEncryptionObject(DRDACrypto drdaCrypto1) throws SQLException
    {
    	this.drdaCrypto = new DRDACrypto(this.comm );
		this.drdaCrypto.setInitVector(drdaCrypto1.initVectorSpec); 
	// re-initialize the object with the secret key passed 
		this.drdaCrypto.setSecretKey(drdaCrypto1.secretkeyspec);
    }

    /**
      * Tells whether there are more bytes to process
      *
      * @return  true iff there are no more physical packets to process and
	  *          all bytes in the current physical packet have been read.
      */
    public boolean atEndOfReply()
        throws UtilException
    {
        // After signalEndOfPacket both counters are zero, which also satisfies the equality.
        return !morePacketsToProcess && (numBytesReadFromCurrentPacket == currentPacketLength);
    }

    /**
      * Switches the reader to read from the cached byte buffer, starting at
	  * its beginning.
      */
    public void setToReadFromByteArray()
    {
		// The saved mode is restored once the cache is drained.
		previousProcessMode = processMode;
        processMode = PROCESS_FROM_BYTE_BUFF;
        byteBufferReadPos = 0;
    }

    /*
     * Caches the remaining bytes belonging to the current packet
     */ 
    public int cacheRemainingBytes()
		throws UtilException, SQLException
    {
		// 32767 is the largest length the 15-bit header field can hold, so one packet always fits.
		if (byteBuffer == null)
            byteBuffer = new byte[32767];

        numBytesInByteBuffer = 0;
		numBytesInByteBuffer += readBytes(byteBuffer, 0, currentPacketLength - numBytesReadFromCurrentPacket);
		// This is needed when the bytes came from the decrypted buffer, whose copy path does not
		// end the packet; it also returns reading to the socket.
		signalEndOfPacket();
        byteBufferReadPos = 0; // set the byte buffer read position to zero
		return numBytesInByteBuffer;
    }

    public int cacheRemainingBytesInCurrentPacket(boolean forNestedDSSs)
		throws UtilException, SQLException
    {
		int bytesRead;

		if (byteBuffer == null)
            byteBuffer = new byte[32767];
		// forNestedDSSs appends to what is already cached instead of replacing it.
		if (!forNestedDSSs)
			numBytesInByteBuffer = 0;
		bytesRead = readBytes(byteBuffer, numBytesInByteBuffer, currentPacketLength - numBytesReadFromCurrentPacket);
		numBytesInByteBuffer += bytesRead;
        byteBufferReadPos = 0; // set the byte buffer read position to zero
		// Inside an extended packet the next continuation header is read at once.
		if (depacketizingExtendedPacket)
			signalStartOfPacket(false);
		return bytesRead;
    }

	public void addBytesToCache(int numBytesToAppend)
		throws UtilException, SQLException
	{
		if (byteBuffer == null)
            byteBuffer = new byte[32767];
		// This assumes readBytes delivers the full count, which the socket path does or throws.
		readBytes(byteBuffer, numBytesInByteBuffer, numBytesToAppend);
		numBytesInByteBuffer += numBytesToAppend;
	}

    /**
     * Read a mutually exclusive FDOCA string: the multi-byte form if present,
     * otherwise the single-byte form, or nullReplacement if both are empty.
     */
     public final String readMutuallyExclusiveFDOCAString(String nullReplacement)
	 	throws UtilException, SQLException
     {
		String a = null;
        // The multi-byte length comes first; a single-byte length follows only when it is zero.
        short len = readInt16();
        if ( len != 0 )
        {
            a = readEncodedString(len, comm.MultiByteServerTransliterator);
            readAndDiscardBytes(2); // null terminator
        }
        else
        {
            len = readInt16();
            if ( len == 0 )
                a = nullReplacement;
            else
                a = readEncodedString(len, comm.SingleByteServerTransliterator);
        }
        return a;
     }

     /**
      * Same as readMutuallyExclusiveFDOCAString but a null C string is represented by an integer value
      *
      * @param  nullReplacementInt  The integer to return if a null string is encountered
      */
     public final String readMutuallyExclusiveFDOCAString(int nullReplacementInt)
	 	throws UtilException, SQLException
	 {
		String a = null;
        short len = readInt16();
        if ( len != 0 )
        {
            a = readEncodedString(len, comm.MultiByteServerTransliterator);
            readAndDiscardBytes(2); // null terminator
        }
        else
        {
            len = readInt16();
            if ( len == 0 )
                a = Integer.toString(nullReplacementInt); //convert the null replacement representation to a string
            else
                a = readEncodedString(len, comm.SingleByteServerTransliterator);
        }
        return a;
    }

	/*
	 * Reads bytes into the buffer, interpreting packet boundaries.
	 */
	public int readBytes(byte[] buffer, int offset, int numBytesToRead)
		throws UtilException, SQLException
	{
		return getArrayOfBytes(buffer, offset, numBytesToRead, true);
	}

	/**
      * Gets the next signed one byte integer
      *
      */
	public final byte readInt8()
		throws UtilException, SQLException
	{
        // The direct path needs four things: the byte is already in the socket buffer, the header
        // has been read, the byte is not the last of the packet, and the reader is in socket mode.
        // Anything else goes through getByte, so that the last byte triggers signalEndOfPacket.
        if ((numBytesInSocketBuffer - socketBufferReadPos < 1) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= 1) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
		{
			return getByte();
		}
        else
        {
			//If a byte is available and this is not the end of the packet
			//return the next byte, otherwise fallback into the general
			//path
			++numBytesReadFromCurrentPacket;
			return socketBuffer[socketBufferReadPos++];
        }
	}

	// get an unsigned 1-byte integer
    public final short readUnsignedInt8()
		throws UtilException, SQLException
    {
        if ((numBytesInSocketBuffer - socketBufferReadPos < 1) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= 1) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
        {
	   		int temp = (int) getByte();
			temp &= 0x000000FF;
    		return (short) temp;
		}
        else
        {
            //If a byte is available and this is not the end of the packet
	        //return the next byte, otherwise fallback into the general
	        //path
			numBytesReadFromCurrentPacket++;
    		return (short) (socketBuffer[socketBufferReadPos++] & 0xFF);
        }
    }

    public final int readUnsignedInt8asInt()
		throws UtilException, SQLException
    {
        if ((numBytesInSocketBuffer - socketBufferReadPos < 1) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= 1) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
        {
        		return getByte() & 0xFF;
        }
        else
        {
            //If a byte is available and this is not the end of the packet
	        //return the next byte, otherwise fallback into the general
	        //path
			numBytesReadFromCurrentPacket++;
			return socketBuffer[socketBufferReadPos++] & 0xFF;
        }
    }

    /*
     * Gets the next two-byte integer
     */
	public final short readInt16()
		throws UtilException, SQLException
	{

		if ( interpretAsBigEndian )
		{
			if ((numBytesInSocketBuffer - socketBufferReadPos < 2) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= 2) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
        	{
		   		short a1, a2;

				a1 = (short)getByte();
				a2 = (short)getByte();
                return (short) ( (a1 << 8) | (a2 & 0xFF));
        	}
        	else
        	{
           	 	/*
				 * If 2 bytes are available and this is not the end of the
				 * packet then read the two bytes, otherwise fallback into
				 * the general path
				 */
        		int nextBytesReadPos = socketBufferReadPos;
            	numBytesReadFromCurrentPacket += 2;
            	socketBufferReadPos +=2;
                // The high byte stays signed and the short cast drops the sign-extended bits, so
                // bytes 0xFF 0x01 give -255.
                return (short) ( socketBuffer[nextBytesReadPos] << 8 |
                		(socketBuffer[nextBytesReadPos+1] & 0xFF));
        	}
        }
		else
		{
			if ((numBytesInSocketBuffer - socketBufferReadPos < 2) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= 2) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
        	{
		   		short a1, a2;

				a1 = (short)getByte();
				a2 = (short)getByte();
                return (short) ( (a1 & 0xFF) | (a2 << 8));
        	}
        	else
        	{
           	 	/*
				 * If 2 bytes are available and this is not the end of the
				 * packet then read the two bytes, otherwise fallback into
				 * the general path
				 */
        		int nextBytesReadPos = socketBufferReadPos;
            	numBytesReadFromCurrentPacket += 2;
            	socketBufferReadPos +=2;
                return (short) ( (socketBuffer[nextBytesReadPos] & 0xFF) |
                		(socketBuffer[nextBytesReadPos+1] << 8) );
        	}
		}
    }

    /*
     * Get an unsigned 2-byte integer
     */
    public final int readUnsignedInt16()
		throws UtilException, SQLException
    {
		if ( interpretAsBigEndian )
		{
			if ((numBytesInSocketBuffer - socketBufferReadPos < 2) ||
					(currentPacketLength - numBytesReadFromCurrentPacket <= 2) ||
					(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
			{
				int a1, a2;

				a1 = getByte();
				a2 = getByte();
				// Both bytes are masked, so 0xFF 0x01 give 65281 rather than a negative value.
				return (((a1 & 0xFF) << 8) | (a2 & 0xFF));

			}
			else
			{
				numBytesReadFromCurrentPacket += 2;
				// Need unsigned ints here or else byte-promotion makes
				// shifting not work properly
				return (((socketBuffer[socketBufferReadPos++] & 0xFF) << 8) |
						(socketBuffer[socketBufferReadPos++] & 0xFF));
			}
		}
		else
		{
			if ((numBytesInSocketBuffer - socketBufferReadPos < 2) ||
					(currentPacketLength - numBytesReadFromCurrentPacket <= 2) ||
					(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
			{
				int a1, a2;

				a1 = getByte();
				a2 = getByte();
				return (((a1 & 0xFF) | ((a2 & 0xFF) << 8)));

			}
			else
			{
				numBytesReadFromCurrentPacket += 2;
				// Need unsigned ints here or else byte-promotion makes
				// shifting not work properly
				return ((socketBuffer[socketBufferReadPos++] & 0xFF) |
						((socketBuffer[socketBufferReadPos++] & 0xFF) << 8) );
			}
		}

    }

    /*
     * Get a four-byte integer
     */
    public final int readInt32()
		throws UtilException, SQLException
    {
		int ret_val;
		if ((numBytesInSocketBuffer - socketBufferReadPos < 4) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= 4) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
		{
			// The scratch array is shared by all wide reads and overwritten on each call, so the
			// value must be assembled before the next read.
			getArrayOfBytes(staticByteArray,0,4,true);

			if ( interpretAsBigEndian )
			{
				// The top byte needs no mask because the shift by 24 pushes its sign-extension
				// bits out of the int.
				ret_val = (staticByteArray[0] << 24)
						| ((staticByteArray[1] & 0xFF) << 16)
						| ((staticByteArray[2] & 0xFF) << 8)
						| (staticByteArray[3] & 0xFF);
			}
			else
			{
				ret_val = (staticByteArray[0] & 0xFF)
						| ((staticByteArray[1] & 0xFF) << 8)
						| ((staticByteArray[2] & 0xFF) << 16)
						| (staticByteArray[3] << 24);
			}

		}
		else
		{
			int origReadPos = socketBufferReadPos;
			numBytesReadFromCurrentPacket += 4;
			socketBufferReadPos += 4;

			if ( interpretAsBigEndian )
			{
				// Adding equals OR-ing here because each byte lands in its own bit range.
				ret_val = (socketBuffer[origReadPos] << 24)
						+ ((socketBuffer[origReadPos+1] & 0xFF) << 16)
						+ ((socketBuffer[origReadPos+2] & 0xFF) << 8)
						+ (socketBuffer[origReadPos+3] & 0xFF);
			}
			else
			{
				ret_val = (socketBuffer[origReadPos] & 0xFF)
						+ ((socketBuffer[origReadPos+1] & 0xFF) << 8)
						+ ((socketBuffer[origReadPos+2] & 0xFF) << 16)
						+ (socketBuffer[origReadPos+3] << 24);
			}
		}
        return ret_val;
    }

    /*
     * Get an unsigned four-byte integer
     */
    public final long readUnsignedInt32()
		throws UtilException, SQLException
    {
		long ret_val;
		if ((numBytesInSocketBuffer - socketBufferReadPos < 4) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= 4) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
		{
			getArrayOfBytes(staticByteArray,0,4,true);

			if ( interpretAsBigEndian )
			{
				// Big Endian
				// Need unsigned ints here or else byte-promotion makes
				// shifting not work properly
				ret_val = ( (staticByteArray[0] & 0xFFL) << 24)
						| ((staticByteArray[1] & 0xFFL) << 16)
						| ((staticByteArray[2] & 0xFFL) << 8)
						| (staticByteArray[3] & 0xFFL);
			}
			else
			{
				// Little Endian
				// Need unsigned ints here or else byte-promotion makes
				// shifting not work properly
				ret_val = ( staticByteArray[0] & 0xFFL)
						| ((staticByteArray[1] & 0xFFL) << 8)
						| ((staticByteArray[2] & 0xFFL) << 16)
						| ((staticByteArray[3] & 0xFFL) << 24);
			}
		}
		else
		{
			numBytesReadFromCurrentPacket += 4;
			if ( interpretAsBigEndian )
			{
				// Big Endian
				// Need unsigned ints here or else byte-promotion makes
				// shifting not work properly
				ret_val = ( (socketBuffer[socketBufferReadPos++] & 0xFFL) << 24)
						+ ((socketBuffer[socketBufferReadPos++] & 0xFFL) << 16)
						+ ((socketBuffer[socketBufferReadPos++] & 0xFFL) << 8)
						+ (socketBuffer[socketBufferReadPos++] & 0xFFL);
			}
			else
			{
				// Little Endian
				// Need unsigned ints here or else byte-promotion makes
				// shifting not work properly
				ret_val = (socketBuffer[socketBufferReadPos++] & 0xFFL)
						+ ((socketBuffer[socketBufferReadPos++] & 0xFFL) << 8)
						+ ((socketBuffer[socketBufferReadPos++] & 0xFFL) << 16)
						+ ((socketBuffer[socketBufferReadPos++] & 0xFFL) << 24);
			}
		}
		return ret_val;
    }

    /**
      * Gets the next 32-bit IEEE float
      */
    public float readIEEE32BitFloat()
		throws UtilException, SQLException
    {
        return Float.intBitsToFloat(readInt32());
    }

    /*
     * Gets the next eight-byte integer
     */
    public final long readInt64() throws UtilException, SQLException

    {
		long ret_val;
		if ((numBytesInSocketBuffer - socketBufferReadPos < 8) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= 8) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
		{
			getArrayOfBytes(staticByteArray,0,8,true);

			if ( interpretAsBigEndian )
			{
				int i1 = (staticByteArray[0] << 24)
					|    ((staticByteArray[1] & 0xFF) << 16)
					|    ((staticByteArray[2] & 0xFF) << 8)
					|     (staticByteArray[3] & 0xFF);

				int i2 = (staticByteArray[4] << 24)
					|    ((staticByteArray[5] & 0xFF) << 16)
					|    ((staticByteArray[6] & 0xFF) << 8)
					|     (staticByteArray[7] & 0xFF);

				// The low half is masked to 32 bits so its sign cannot spill into the high half.
				// With i1 = 1 and i2 = -1 the result is 8589934591.
				ret_val = (((long) i1) << 32) |
						(i2 & 0xFFFFFFFFL);
			}
			else
			{
				int i1 = (staticByteArray[0] & 0xFF)
					    |  (staticByteArray[1] & 0xFF) << 8
					    |  (staticByteArray[2] & 0xFF) << 16
					    |   staticByteArray[3] << 24;

				int i2 = (staticByteArray[4] & 0xFF)
					    |  (staticByteArray[5] & 0xFF) << 8
					    |  (staticByteArray[6] & 0xFF) << 16
					    | (staticByteArray[7] << 24) ;

				ret_val = (i1 & 0xFFFFFFFFL) | (((long) i2) << 32) ;
			}
		}
		else
		{
			int origReadPos = socketBufferReadPos;
			numBytesReadFromCurrentPacket += 8;
			socketBufferReadPos += 8;

			if ( interpretAsBigEndian )
			{
				int i1 = (socketBuffer[origReadPos] << 24)
					+ ((socketBuffer[origReadPos+1] & 0xFF) << 16) + ((socketBuffer[origReadPos+2] & 0xFF) << 8)
					+ (socketBuffer[origReadPos+3] & 0xFF);

				int i2 = (socketBuffer[origReadPos+4] << 24)
					+ ((socketBuffer[origReadPos+5] & 0xFF) << 16) + ((socketBuffer[origReadPos+6] & 0xFF) << 8)
					+ (socketBuffer[origReadPos+7] & 0xFF);

				ret_val = (((long) i1) << 32) | (i2 & 0xFFFFFFFFL);
			}
			else
			{
				int i1 = (socketBuffer[origReadPos] & 0xFF)
					+  ((socketBuffer[origReadPos+1] & 0xFF) << 8) + ((socketBuffer[origReadPos+2] & 0xFF) << 16)
					+  (socketBuffer[origReadPos+3] << 24) ;

				int i2 = (socketBuffer[origReadPos+4] & 0xFF)
					+   ((socketBuffer[origReadPos+5] & 0xFF) << 8) + ((socketBuffer[origReadPos+6] & 0xFF) << 16)
					+    (socketBuffer[origReadPos+7] << 24) ;

				ret_val = (i1 & 0xFFFFFFFFL) | (((long) i2) << 32) ;
			}
		}
		return ret_val;
    }

    /**
      * Gets the next 64-bit IEEE double
      */
    public double readIEEE64BitDouble() throws UtilException, SQLException
    {
        return Double.longBitsToDouble(readInt64());
    }

    /**
      * Reads a string of byte characters of length 'len' and decodes the bytes
	  * into a Unicode string.
      *
      * @param  len  The number of bytes to read into the string
      */
    public String readString (int len)
		throws  UtilException, SQLException
    {
        byte[] ba = transliterator.getBytesCache();
        int bytesRead;

		// Can't use cache if length is bigger, so allocate a new array
		if( len > ba.length )
			ba = new byte[len];
		// The <= test sends a string ending exactly at the packet end through the general path, so
		// the packet is closed.
		if ( (numBytesInSocketBuffer - socketBufferReadPos < len) ||
				(currentPacketLength - numBytesReadFromCurrentPacket <= len) ||
				(numBytesReadFromCurrentPacket == 0) || processMode != PROCESS_FROM_SOCKET_BUFF)
		{
			bytesRead = getArrayOfBytes(ba, 0, len, true);
		}
		else
		{
			System.arraycopy(socketBuffer, socketBufferReadPos, ba, 0, len);
			numBytesReadFromCurrentPacket += len;
			socketBufferReadPos += len;
			bytesRead = len;
		}

        return transliterator.decode(ba, 0, bytesRead);
    }

    public String readEncodedString (int len, UtilTransliterator transliterator)
		throws  UtilException, SQLException
    {
        String s;
        UtilTransliterator origTransliterator;
		
		// A zero length returns at once without reading or swapping transliterators.
		if ( len == 0)
			return new String();

        origTransliterator = this.transliterator;
        this.transliterator = transliterator;
		s = readString(len);
        this.transliterator = origTransliterator;
        return s;

    }

	public InputStream getInputStream(int lenBytes)
			throws UtilException, SQLException
		{
		// The length reaches the anonymous stream through a field, and totalLen copies it at
		// creation, so later calls do not change earlier streams.
		_lenBytes = lenBytes;
		return new InputStream()
		{
			private int readSoFar;
			private int totalLen = _lenBytes;

			private boolean atEnd;// so can swallow trailing EOFs

			public int read() throws IOException
			{
				if( readSoFar < totalLen)
				{
					try
					{
						int ret;
						ret = getByte() & 0xff;
						readSoFar++;
						return ret;
					}
					catch(UtilException ex)
					{
						throw ex.createIOException();
					}
					catch(SQLException ex)
					{
						throw new IOException(ex.getMessage());
					}
				}
				else
				{
					if( atEnd)
						return -1;
					else
					{
						atEnd = true;
						return -1;
					}
				}
			}

			public int read(byte[] array, int offset, int len) throws IOException
			{
				int toRead = totalLen - readSoFar;
				// A read never passes totalLen, and a request that fits returns exactly len.
				if( toRead >= len)
				{
					try
					{
						readBytes(array, offset, len);
						readSoFar += len;
						return len;
					}
					catch(UtilException ex)
					{
						throw ex.createIOException();
					}
					catch(SQLException ex)
					{
						throw new IOException(ex.getMessage());
					}
				}
				else if( toRead > 0)
				{
					try
					{
						readBytes(array, offset, toRead);
						readSoFar = totalLen;
						atEnd = true;
						return toRead;
					}
					catch(UtilException ex)
					{
						throw ex.createIOException();
					}
					catch(SQLException ex)
					{
						throw new IOException(ex.getMessage());
					}
				}
				else
				{
					atEnd = true;
					return -1;
				}
			}

			public void close() throws IOException
			{
				// Closing skips unread bytes, so the reader ends up after the whole value.
				int toSkip = totalLen - readSoFar;
				if( toSkip > 0)
				{
					try
					{
						readAndDiscardBytes(toSkip);
					}
					catch(UtilException ex)
					{
						throw ex.createIOException();
					}
					catch(SQLException ex)
					{
						throw new IOException(ex.getMessage());
					}
				}
				readSoFar = totalLen;
				atEnd = true;
			}
		};
	}

	public final InputStream getAsciiStream(int lenBytes)
			throws UtilException, SQLException
	{
		return transliterator.decodeAsAsciiStream( getInputStream(lenBytes));
	}

	public final Reader getReader(int lenBytes)
			throws UtilException, SQLException
	{
		return transliterator.decodeAsReader( getInputStream(lenBytes));
	}


	

    public final void empty()
		throws UtilException, SQLException
    {
		// Calling this again after close does nothing.
		if( isClosed )
			return;
			
		if( getNumBytesLeftInCurrentPacket() > 0 )
            readAndDiscardBytes( getNumBytesLeftInCurrentPacket() );

		// Whole packets are drained until the reply ends, including the trailing pieces of an
		// extended packet.
		while( !atEndOfReply() || depacketizingExtendedPacket)
		{

			signalStartOfPacket(false);	
			readAndDiscardBytes( getNumBytesLeftInCurrentPacket() );
			signalEndOfPacket();

		}

		if( wireContentionBuffer != null )
			wireContentionBuffer.empty();

        // The reader is reset to start clean for the next receive; bytes still in the socket
        // buffer are dropped.
        numBytesInSocketBuffer = 0;
        socketBufferReadPos = 0;
        numBytesReadFromCurrentPacket = 0;
        morePacketsToProcess = false;
        currentPacketLength = 0;

        isFinalExtendedPacket = false;
        processMode = PROCESS_FROM_SOCKET_BUFF;
    }

    public void close()
		throws SQLException, UtilException
	{

		// Empty it out first
		empty();

		if( wireContentionBuffer != null )
		{
			wireContentionBuffer.close();
            wireContentionBuffer = null;
		}

        // The socket buffer goes back to comm for reuse.
        if (socketBuffer != null)
        {
            comm.putReaderBuffer(socketBuffer);
            socketBuffer = null;
        }

        isClosed = true;                
	}

    /*
     * Reads a client incoming DSS from the socket into the socket buffer.
     */
    public void receive()
        throws SQLException
    {
		try
		{
            // close releases the buffer, so it is fetched again when the reader is reused.
            if (socketBuffer == null)
                socketBuffer = comm.getReaderBuffer();

			// Packet state is reset for a new reply; the zero count makes the first read parse a
			// fresh header.
			numBytesReadFromCurrentPacket = 0;
			morePacketsToProcess = true;
			currentPacketLength = 0;
			isFinalExtendedPacket = false;
			socketBufferReadPos = 0;

			try
			{
               		numBytesInSocketBuffer = socketInputStream.read(socketBuffer, 0, comm.socketBufferSize);
				if (numBytesInSocketBuffer == -1)
				{
					morePacketsToProcess = false;
					
					throw new UtilException(UtilLocalMessages.END_OF_STREAM);
				}

			}
			catch(InterruptedIOException iioe)
			{
				throw new SQLException("SOCKETTIMEOUT");
			}
			catch(IOException e)
			{
				throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
			}
		}
		catch(UtilException e)
		{
			// UtilExceptions from the block above, including end of stream, are converted to
			// SQLExceptions here.
			throw comm.exceptions.getException(e, "0800");
		}
    }

	private void cacheNextBlock()
		throws UtilException, SQLException
	{
		// Bytes parked in wireContentionBuffer are served before new socket data, which keeps them
		// in their arrival order.
		if (wireContentionBuffer != null && wireContentionBuffer.numBufferedBytes() > 0)
		{
			numBytesInSocketBuffer = wireContentionBuffer.read(socketBuffer, 0, comm.socketBufferSize);
			socketBufferReadPos = 0;
		}
		else
		{
			try
			{
          		int numBytesReceived = socketInputStream.read(socketBuffer, 0, comm.socketBufferSize);
				numBytesInSocketBuffer = numBytesReceived;
				socketBufferReadPos = 0;
				//The following should cause an exception to be thrown
				if (numBytesReceived == -1)
					throw new UtilException(UtilLocalMessages.END_OF_STREAM);

			}
			catch(InterruptedIOException iioe)
			{
				throw new SQLException("SOCKETTIMEOUT");
			}
			catch(IOException e)
			{
				throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
			}
		}
	}

	//raw is "Do not use the internal temp storage"
	private void cacheNextBlock(int minBytesNeeded, boolean raw)
		throws UtilException, SQLException
	{
		// raw bypasses the queue; bufferAllData uses it while filling that same queue.
		if (!raw && wireContentionBuffer != null && wireContentionBuffer.numBufferedBytes() > 0)
		{
			numBytesInSocketBuffer = wireContentionBuffer.read(socketBuffer, 0, comm.socketBufferSize);
			socketBufferReadPos = 0;
		}
		else
		{
			// The socket is read only while a packet is still pending; otherwise no more data
			// belongs to this reply.
			if (depacketizingExtendedPacket || morePacketsToProcess
			    || numBytesReadFromCurrentPacket != currentPacketLength)
			{
				try
				{
					int bytesRead = socketInputStream.read(socketBuffer, 0, comm.socketBufferSize);
					numBytesInSocketBuffer = bytesRead;
					// stop reading once the stream has ended
					while (bytesRead != -1 && numBytesInSocketBuffer < minBytesNeeded)
					{
						bytesRead = socketInputStream.read(socketBuffer, numBytesInSocketBuffer, comm.socketBufferSize-numBytesInSocketBuffer);
						if (bytesRead != -1)
							numBytesInSocketBuffer += bytesRead;
					}

					socketBufferReadPos = 0;
					//The following should cause an exception to be thrown
					if (bytesRead == -1)
					{
						throw new UtilException(UtilLocalMessages.END_OF_STREAM);
					}
				}
				catch(InterruptedIOException iioe)
				{
					throw new SQLException("SOCKETTIMEOUT");
				}
				catch(IOException e)
				{
					throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
				}
			}
			else
			{
				throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
			}
		}
	}

	final public byte getByte()
		throws UtilException, SQLException
	{
        switch( processMode )
		{
            case PROCESS_FROM_SOCKET_BUFF:
				// A zero count means the next header has not been read yet. Reading it may switch
				// to the decrypted buffer, and then the byte comes from there.
				if( numBytesReadFromCurrentPacket == 0 )
				{
					signalStartOfPacket(false);
					if( processMode != PROCESS_FROM_SOCKET_BUFF )
						return getByte();
				}

                if (socketBufferReadPos == numBytesInSocketBuffer)
					cacheNextBlock();

                numBytesReadFromCurrentPacket++;
                // The packet ends before the byte is returned, so the next read parses a new
                // header.
                if( numBytesReadFromCurrentPacket == currentPacketLength )
                             signalEndOfPacket();
                return socketBuffer[socketBufferReadPos++];

            case PROCESS_FROM_UNENCRYPT_BUFF:
                // When the decrypted data is exhausted, the packet is finished and reading
                // continues from the socket.
                if ( unencryptBufferReadPos == numBytesInUnencryptBuffer )
                {
					processMode = PROCESS_FROM_SOCKET_BUFF;
					signalEndOfPacket();
					return getByte();
                }
                numBytesReadFromCurrentPacket++;
                return unencryptBuffer[unencryptBufferReadPos++];

            case PROCESS_FROM_BYTE_BUFF:
                if( byteBufferReadPos == numBytesInByteBuffer )
                    throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
                // The mode is switched back before the last cached byte is returned, so the next
                // read already uses the earlier source.
                if( ( byteBufferReadPos + 1 ) == numBytesInByteBuffer )
                {
					processMode = previousProcessMode;
				}
                return byteBuffer[byteBufferReadPos++];
			
			default:
				return 0;
        }//switch
    }

	public int getArrayOfBytes(byte[] buf, int offset, int numBytesToRead,
							boolean interpretPackets)
        throws UtilException, SQLException
    {
        // Zero or negative counts read nothing and return 0 without touching packet state.
        if (numBytesToRead <= 0)
            return 0;

        switch( processMode )
		{
            case PROCESS_FROM_SOCKET_BUFF:
                int bytesRead = 0;
                int bytesToRead = numBytesToRead;
                while( bytesToRead > 0 )
                {
                    //First, if there are no bytes read from the current packet
					//then try to get the first new packet out
                    if( numBytesReadFromCurrentPacket == 0 && interpretPackets)
                    {
                        signalStartOfPacket(false);
						//The new packet may be encrypted, in which case the process
						// mode has changed; read through the matching mode
						if( processMode != PROCESS_FROM_SOCKET_BUFF )
							return (numBytesToRead - bytesToRead) + getArrayOfBytes(buf, offset,
											bytesToRead, interpretPackets);

                    }
					//Read the minimun of the number of bytes that need to
					//be read or the number of bytes left in the current
					//packet
					bytesRead = (bytesToRead <= (currentPacketLength - numBytesReadFromCurrentPacket)) ?
					            bytesToRead : (currentPacketLength - numBytesReadFromCurrentPacket);

					//If there are enough bytes in the stream buffer
					//then copy bytes from the buffer
					if( (numBytesInSocketBuffer - socketBufferReadPos) >= bytesRead )
					{
						System.arraycopy(socketBuffer, socketBufferReadPos,
										buf, offset, bytesRead);
						socketBufferReadPos += bytesRead;
					}
					else
					{
						//Try to cache the right number of bytes
						int oldNumBytesSocketBuffer = numBytesInSocketBuffer - socketBufferReadPos;
						System.arraycopy(socketBuffer, socketBufferReadPos, buf, offset,
										 oldNumBytesSocketBuffer );
						cacheNextBlock(bytesRead - oldNumBytesSocketBuffer, false);
						System.arraycopy(socketBuffer, socketBufferReadPos, buf,
										offset + oldNumBytesSocketBuffer,
										 bytesRead - oldNumBytesSocketBuffer);
						socketBufferReadPos += bytesRead - oldNumBytesSocketBuffer;
					}
                    numBytesReadFromCurrentPacket += bytesRead;
                    bytesToRead -= bytesRead;
					offset += bytesRead;

                    if( numBytesReadFromCurrentPacket == currentPacketLength )
					{
						// With interpretation off, the caller handles packet boundaries itself.
						if( interpretPackets )
	                        signalEndOfPacket();
					}

                }//while (bytesToRead > 0)
				break;
            case PROCESS_FROM_UNENCRYPT_BUFF:
            {
                if( unencryptBufferReadPos == numBytesInUnencryptBuffer )
                {
					processMode = PROCESS_FROM_SOCKET_BUFF;
					if( interpretPackets )
						signalEndOfPacket();
					return getArrayOfBytes(buf, offset, numBytesToRead,
										   interpretPackets);
                }

				int readBytes = Math.min(numBytesToRead, (numBytesInUnencryptBuffer - unencryptBufferReadPos));
                System.arraycopy(unencryptBuffer, unencryptBufferReadPos, buf, offset, readBytes);
                unencryptBufferReadPos += readBytes;
                numBytesReadFromCurrentPacket += readBytes;
				if( readBytes < numBytesToRead )
					readBytes += getArrayOfBytes(buf, offset + readBytes,
								numBytesToRead - readBytes, interpretPackets);
				return readBytes;

            }
            case PROCESS_FROM_BYTE_BUFF:
            {
                // A request larger than the cache throws, so the copy below always takes the full
                // count.
                if( byteBufferReadPos + numBytesToRead > numBytesInByteBuffer )
                    throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
                int numBytesReadFromByteBuffer = Math.min( numBytesToRead, ( numBytesInByteBuffer - byteBufferReadPos ) );
                System.arraycopy(byteBuffer, byteBufferReadPos, buf, offset, numBytesReadFromByteBuffer);
                byteBufferReadPos += numBytesReadFromByteBuffer;
                if( byteBufferReadPos == numBytesInByteBuffer )
                {
                   processMode = previousProcessMode;
                }

			}
        }//switch

		// The socket path either delivers every requested byte or throws, so the request size is
		// returned.
		return numBytesToRead;
    }

	public final void discardCurrentPacket()
        throws UtilException, SQLException
	{

		// Don't get the next packet if we're at the beginning of
		// one!
		if( getNumBytesLeftInCurrentPacket() == 0)
			return;

		// Get the rest of the current packet...
		readAndDiscardBytes( getNumBytesLeftInCurrentPacket() );
		signalEndOfPacket();
		
		// ...and the rest of the final extended packet...
		while( depacketizingExtendedPacket || isFinalExtendedPacket )
		{
			signalStartOfPacket(false);	
			readAndDiscardBytes( getNumBytesLeftInCurrentPacket() );
			signalEndOfPacket();
		}

		// ...and we're there!
	}

    /*
     * Skip 'numBytesToSkip' number of bytes, moving on to the following
     * packets as needed.  signalStartOfPacket() and signalEndOfPacket() are
     * called depending on whether or not we end up skipping all the bytes
     * of the current packet.
     */
    public final void readAndDiscardBytes(int numBytesToSkip)
        throws UtilException, SQLException
    {
        if (numBytesToSkip <= 0)
            return;

        switch( processMode )
        {
            case PROCESS_FROM_SOCKET_BUFF:
				// The fast path applies when the skip stays within both the packet and the
				// buffered bytes.
				if( numBytesReadFromCurrentPacket + numBytesToSkip <= currentPacketLength &&
					 socketBufferReadPos + numBytesToSkip <= numBytesInSocketBuffer )
				{
					socketBufferReadPos += numBytesToSkip;
					numBytesReadFromCurrentPacket += numBytesToSkip;
                    if( numBytesReadFromCurrentPacket == currentPacketLength )
                    	signalEndOfPacket();

					return;
				}
				int bytesToRead = numBytesToSkip;
				while( bytesToRead > 0 )
				{
					
					//First, if there are no bytes read from the current packet
					//then try to get the first new packet out

                    if( numBytesReadFromCurrentPacket == 0 )
                    {
						signalStartOfPacket(false);			
						//The new packet may be encrypted, in which case the process
						// mode has changed; skip through the matching mode
						if( processMode != PROCESS_FROM_SOCKET_BUFF )
						{
							 readAndDiscardBytes(bytesToRead);
							 return;
                		}
					}
				//Skip the minimum of the number of bytes still to skip or
				//the number of bytes left in the current packet
				int bytesRead = (bytesToRead <= (currentPacketLength - numBytesReadFromCurrentPacket)) ?
				            bytesToRead : (currentPacketLength - numBytesReadFromCurrentPacket);

				if( (numBytesInSocketBuffer - socketBufferReadPos) >= bytesRead )
				{
					socketBufferReadPos += bytesRead;
				}
				else
				{
					int oldNumBytesSocketBuffer = numBytesInSocketBuffer - socketBufferReadPos;
					// Only the missing count is requested, since skipped bytes are never copied
					// anywhere.
					cacheNextBlock(bytesRead - oldNumBytesSocketBuffer, false);
					socketBufferReadPos += bytesRead - oldNumBytesSocketBuffer;
				}

				numBytesReadFromCurrentPacket += bytesRead;
				bytesToRead -= bytesRead;

				if( numBytesReadFromCurrentPacket == currentPacketLength )
				{
					signalEndOfPacket();
				}

				}
			break;


            case PROCESS_FROM_UNENCRYPT_BUFF:
                if ( unencryptBufferReadPos == numBytesInUnencryptBuffer )
                {
                    processMode = PROCESS_FROM_SOCKET_BUFF;
                    signalEndOfPacket();
                    readAndDiscardBytes(numBytesToSkip);
                    break;
                }
                int skippedBytes = Math.min(numBytesToSkip, (numBytesInUnencryptBuffer - unencryptBufferReadPos) );
                unencryptBufferReadPos += skippedBytes;
                numBytesReadFromCurrentPacket += skippedBytes;
                if( skippedBytes < numBytesToSkip )
                    readAndDiscardBytes(numBytesToSkip - skippedBytes);
			break;
            case PROCESS_FROM_BYTE_BUFF:
                if( byteBufferReadPos + numBytesToSkip > numBytesInByteBuffer )
                    throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
				byteBufferReadPos += numBytesToSkip;
				if( byteBufferReadPos == numBytesInByteBuffer )
                {
					processMode = previousProcessMode;
				}
			break;
        }//switch

	}

	public final boolean isNextCpEXTDTA()
		throws UtilException
	{
		try																						
		{																							
			// If we're all in one packet...
			if( getNumBytesLeftInCurrentPacket() >= 4)
			{
				//... return whether we've gotten EXTDTA
				return
					peekByte(2) == (byte)0x14 &&
					peekByte(3) == (byte)0x6c;
			}
			// In a segmented packet?
			else if( getNumBytesLeftInCurrentPacket() == 0 && morePacketsToProcess)
			{
				// Starting the next packet here consumes its header and moves the read position,
				// because decrypted data only exists after that step.
				if( processMode == PROCESS_FROM_UNENCRYPT_BUFF)
				{
					if (socketBufferReadPos == numBytesInSocketBuffer)
						cacheNextBlock();
					signalStartOfPacket(false);
					return
						peekByte(2) == (byte)0x14 &&
						peekByte(3) == (byte)0x6c;
				}
				else
				{
					// peek for next header 6 in 4 FDOCA + 2 header 
					return
						peekByte(6+2) == (byte)0x14 &&
						peekByte(6+3) == (byte)0x6c;
				}
			}
			else
			{
				return false;
			}
		}
		catch(Exception e){return false;}
	}

	/*
	 * Peek ahead at the current packet data and
	 * return the next byte at the byte offset
	 */
    public final byte peekByte(int byteOffsetFromCurrentSocketBufferPosition)
		throws UtilException, SQLException
	{

        switch( processMode )
		{
            case PROCESS_FROM_SOCKET_BUFF:
					// At most one refill is done; an offset beyond the buffered bytes throws
					// instead of reading more.
					if (socketBufferReadPos == numBytesInSocketBuffer)
						cacheNextBlock();
					if (socketBufferReadPos + byteOffsetFromCurrentSocketBufferPosition > numBytesInSocketBuffer )
						throw new UtilException(UtilLocalMessages.PEEK_EXCEEDS_INTERNAL_BUFFLEN);

					return socketBuffer[socketBufferReadPos + byteOffsetFromCurrentSocketBufferPosition];

            case PROCESS_FROM_UNENCRYPT_BUFF:
					if (unencryptBufferReadPos + byteOffsetFromCurrentSocketBufferPosition  > numBytesInUnencryptBuffer )
						throw new UtilException(UtilLocalMessages.PEEK_EXCEEDS_INTERNAL_BUFFLEN);
					return unencryptBuffer[unencryptBufferReadPos + byteOffsetFromCurrentSocketBufferPosition];

            case PROCESS_FROM_BYTE_BUFF:

                if ( (byteBufferReadPos + byteOffsetFromCurrentSocketBufferPosition) > numBytesInByteBuffer )
					throw new UtilException(UtilLocalMessages.PEEK_EXCEEDS_INTERNAL_BUFFLEN);

                return byteBuffer[byteBufferReadPos + byteOffsetFromCurrentSocketBufferPosition ];

			default:
				return 0;
        }//switch
	}

	public int getNextExtendedPacketLength()
		throws UtilException, SQLException
	{
		int lenWithoutCurrent = currentPacketLength - numBytesReadFromCurrentPacket;

		// The next continuation header starts right after the rest of the current packet, if that
		// is still in the socket buffer.
		int startOfNextLen = socketBufferReadPos + lenWithoutCurrent;

		if( processMode == PROCESS_FROM_UNENCRYPT_BUFF )
		{
			// In decrypted mode the remaining plaintext is cached, the next packet is started and
			// decrypted, and reading resumes from the cache first. The 2 added counts a
			// continuation header, as the socket case does.
			int remBytes = cacheRemainingBytes();
			if (socketBufferReadPos == numBytesInSocketBuffer)
				cacheNextBlock();
			signalStartOfPacket(false);
            if (remBytes > 0)
                setToReadFromByteArray();
			return currentPacketLength + 2;
		}
 		else if( startOfNextLen + 2 <= numBytesInSocketBuffer )
		{
			// The continuation flag is masked out, so 0x80 0x10 gives 16.
			return	(((socketBuffer[startOfNextLen]  & 0x7F) << 8 ) |
					 ((socketBuffer[startOfNextLen + 1] & 0xFF )));
		}
		else if( wireContentionBuffer == null )
		{

			// Otherwise the rest of the reply is queued, and the queued byte count is returned
			// instead of a packet length.
			bufferAllData();
			
			return (wireContentionBuffer == null) ? 0 :
							wireContentionBuffer.numBufferedBytes();
		}
		else return wireContentionBuffer.numBufferedBytes();
	}

	public final boolean bufferAllData()
		throws SQLException, UtilException
	{
		// Nothing is pending, so there is nothing to buffer.
		if( !morePacketsToProcess && currentPacketLength == 0 )
			return true;
			

		if( wireContentionBuffer == null )
			wireContentionBuffer = new UtilBufferedDataQueue(0);

		//Save current packet information.
		int oldPacketLength = currentPacketLength;
		int oldNumBytesReadFromCurrentPacket = numBytesReadFromCurrentPacket;
		boolean oldDepacketizing = depacketizingExtendedPacket;
		boolean oldFinalExtendedPacket = isFinalExtendedPacket;
		boolean oldMorePacketsToProcess = morePacketsToProcess;
		boolean oldIsDSSEncrypted = isDSSEncrypted;
		int oldProcessMode = processMode;
		byte[] oldHeaderBytes = new byte[6];
		oldHeaderBytes[0] = header[0];
		oldHeaderBytes[1] = header[1];
		oldHeaderBytes[2] = header[2];
		oldHeaderBytes[3] = header[3];
		oldHeaderBytes[4] = header[4];
		oldHeaderBytes[5] = header[5];

		// If the current packet still has bytes, the first round copies them without reading a new
		// header.
		boolean callNextPacket = getNumBytesLeftInCurrentPacket() != 0;
		

		while( morePacketsToProcess || callNextPacket || depacketizingExtendedPacket)
		{
			if( !callNextPacket)
			{
				// Passing true skips decryption and keeps the refill from reading the queue being
				// filled.
				signalStartOfPacket(true);	

				// DRDA header has been read at that point, write it into the
				// wireContentionBuffer so it is read again later
				wireContentionBuffer.write(header, 0, currentPacketHeaderLen);
			}
			else
			{
				callNextPacket = false;
			}
			//Find bytes that are still in current packet
			int bytesToCopy = getNumBytesLeftInCurrentPacket();

            // Bytes already cached in byteBuffer belong to the current packet and are queued
            // before socket bytes.
            if( processMode == PROCESS_FROM_BYTE_BUFF )
            {
                int copyMoreFromByteBuffer = Math.min(bytesToCopy,( numBytesInByteBuffer - byteBufferReadPos) );

				wireContentionBuffer.write(byteBuffer, byteBufferReadPos, copyMoreFromByteBuffer);


				byteBufferReadPos += copyMoreFromByteBuffer;
                if( byteBufferReadPos == numBytesInByteBuffer )
                {
					processMode = previousProcessMode;
				}
				bytesToCopy -= copyMoreFromByteBuffer;
			}

			if( processMode != PROCESS_FROM_UNENCRYPT_BUFF )
			{
				if( (numBytesInSocketBuffer - socketBufferReadPos) >= bytesToCopy )
				{
					wireContentionBuffer.write(socketBuffer, socketBufferReadPos,
										 bytesToCopy);
					socketBufferReadPos += bytesToCopy;
					numBytesReadFromCurrentPacket += bytesToCopy;
				}
				else
				{
					int oldNumBytesSocketBuffer = numBytesInSocketBuffer - socketBufferReadPos;
					wireContentionBuffer.write(socketBuffer, socketBufferReadPos, oldNumBytesSocketBuffer );
					cacheNextBlock(bytesToCopy - oldNumBytesSocketBuffer, true);
					wireContentionBuffer.write(socketBuffer, socketBufferReadPos,
														 bytesToCopy - oldNumBytesSocketBuffer );
					socketBufferReadPos += bytesToCopy - oldNumBytesSocketBuffer;
					numBytesReadFromCurrentPacket += bytesToCopy;

				}

			}

            signalEndOfPacket();
		}// while

		
				//Restore current packet information.
		currentPacketLength = oldPacketLength;
		numBytesReadFromCurrentPacket = oldNumBytesReadFromCurrentPacket;
		depacketizingExtendedPacket = oldDepacketizing;
		isFinalExtendedPacket = oldFinalExtendedPacket;
		morePacketsToProcess =  oldMorePacketsToProcess;
		isDSSEncrypted = oldIsDSSEncrypted;
		processMode = oldProcessMode;

		// A fresh array is assigned, so the header array filled during buffering is not reused.
		header = oldHeaderBytes;

		return true;


		
	}
	public final int addPacketToBuffer(int destArrayPos, int corr, int pkgSecnum,
									UtilPagedTempBuffer tempBuffer)
		throws SQLException, UtilException
	{
		if( !morePacketsToProcess && currentPacketLength == 0 )
			return 0;

		// On the first round the current packet's header is already in header, and the correlation
		// values are written right after it.
		boolean callNextPacket = true;

		byte[] oldHeaderBytes = new byte[6];
		oldHeaderBytes[0] = header[0];
		oldHeaderBytes[1] = header[1];
		oldHeaderBytes[2] = header[2];
		oldHeaderBytes[3] = header[3];
		oldHeaderBytes[4] = header[4];
		oldHeaderBytes[5] = header[5];

		do
		{
			if ( !callNextPacket  )
			{
				signalStartOfPacket(false);	

				// DRDA header has been read at that point, update it and 
				// write it into the buffer
				oldHeaderBytes[0] = header[0];
				oldHeaderBytes[1] = header[1];
				if (currentPacketHeaderLen == 6 )
				{
					oldHeaderBytes[2] = header[2];
					oldHeaderBytes[3] = header[3];
					oldHeaderBytes[4] = header[4];
					oldHeaderBytes[5] = header[5];
				}
			}

			if(isDSSEncrypted) {
                // For encrypted DSSs the length is rewritten to the decrypted size. With a 6-byte
                // header and 100 decrypted bytes left, the first DSS becomes 110 (0x006E), or
                // 0x806E with the continuation flag.
                int packetSize = currentPacketHeaderLen + (getNumBytesLeftInCurrentPacket());
                if ( callNextPacket ) // the first DSS also carries corr and pkgSecnum
                      packetSize += 4;    //add 4 bytes corr bytes 
                if ( depacketizingExtendedPacket )
                      packetSize |= 0x8000;
            	oldHeaderBytes[0] = (byte)(packetSize >>> 8);
            	oldHeaderBytes[1] = (byte) (packetSize);
                // The high nibble of the fourth header byte is kept and the low nibble replaced.
                oldHeaderBytes[3] = (byte) ((header[3] & 0xF0) | 0x03); //encrypted
        	}// encrypted


			//Add the header to the destination buffer
			destArrayPos += tempBuffer.write(destArrayPos, oldHeaderBytes, 0, currentPacketHeaderLen);


			//for the first time in, add corr, pkgSecnum only
			if ( callNextPacket ) {
                    // Write the concurrency value
					//
                    tempBuffer.write(destArrayPos++, (byte)( ( corr >>>8 ) & 0xff) );
                    tempBuffer.write(destArrayPos++, (byte)( ( corr >>> 0 ) & 0xff) );

                    // Write the package security number field
                    tempBuffer.write(destArrayPos++,(byte)( (pkgSecnum >>> 8 ) & 0xff) );
                    tempBuffer.write(destArrayPos++,(byte)( (pkgSecnum >>> 0 ) & 0xff) );
				
			   callNextPacket = false;
			  
			}

			//Find bytes that are still in current packet
			int bytesToCopy = getNumBytesLeftInCurrentPacket();
			if (isDSSEncrypted )
			{	
				// The counters advance so that signalEndOfPacket sees the packet as consumed.
				destArrayPos += tempBuffer.write( destArrayPos, unencryptBuffer, unencryptBufferReadPos, bytesToCopy );
				unencryptBufferReadPos += bytesToCopy;
				numBytesReadFromCurrentPacket += bytesToCopy;
				
			}
			else
			{
				if( (numBytesInSocketBuffer - socketBufferReadPos) >= bytesToCopy )
				{
					destArrayPos += tempBuffer.write(destArrayPos, socketBuffer, socketBufferReadPos,
										 bytesToCopy);
					socketBufferReadPos += bytesToCopy;
					numBytesReadFromCurrentPacket += bytesToCopy;
	
				}
				else
				{
					int oldNumBytesSocketBuffer = numBytesInSocketBuffer - socketBufferReadPos;
					destArrayPos += tempBuffer.write(destArrayPos, socketBuffer, socketBufferReadPos, oldNumBytesSocketBuffer );
					// The raw refill keeps wireContentionBuffer out of this copy.
					cacheNextBlock(bytesToCopy - oldNumBytesSocketBuffer, true);
					destArrayPos += tempBuffer.write(destArrayPos, socketBuffer, socketBufferReadPos,
														 bytesToCopy - oldNumBytesSocketBuffer );
					socketBufferReadPos += bytesToCopy - oldNumBytesSocketBuffer;
					numBytesReadFromCurrentPacket += bytesToCopy;
				}
			}	
            signalEndOfPacket();
		} while( depacketizingExtendedPacket );

		return destArrayPos;
	}


	/*
	 * Reads the header of the next physical packet and sets up the reader
	 * to read from the start of its data.
	 */
	protected final void signalStartOfPacket(boolean bufferingAction) throws UtilException, SQLException
	{

		// A continuation piece of an extended packet carries only the 2-byte length. Every other
		// packet starts with the full 6-byte header.
		if (!depacketizingExtendedPacket)
			currentPacketHeaderLen = 6;
		else
			currentPacketHeaderLen = 2;
		if( (numBytesInSocketBuffer - socketBufferReadPos) >= currentPacketHeaderLen )
		{
			System.arraycopy(socketBuffer, socketBufferReadPos, header, 0, currentPacketHeaderLen);
			socketBufferReadPos += currentPacketHeaderLen;
		}
		else
		{
			// The header straddles the end of the socket buffer. The bytes already present are
			// kept, the buffer is refilled with at least the missing count, and the rest is taken
			// from the start of the refilled buffer.
			partialHeaderLen = (numBytesInSocketBuffer - socketBufferReadPos);
			System.arraycopy(socketBuffer, socketBufferReadPos, header, 0, partialHeaderLen);
			cacheNextBlock(currentPacketHeaderLen - partialHeaderLen, bufferingAction);
			System.arraycopy(socketBuffer, socketBufferReadPos, header, partialHeaderLen,
											currentPacketHeaderLen - partialHeaderLen);
			socketBufferReadPos += currentPacketHeaderLen - partialHeaderLen;
		}

		// The length is the low 15 bits of the first two header bytes and includes the header
		// itself. The top bit flags that a continuation packet follows, so bytes 0x80 0x10 give a
		// length of 16 with the flag set.
		currentPacketLength = ((header[0] & 0x7F) << 8 ) | ((header[1] & 0xFF));
		depacketizingExtendedPacket = (header[0] & 0x80) != 0;
		// The low nibble of the fourth header byte marks encryption, and a nonzero high nibble
		// marks that more packets are chained after this one.
		isDSSEncrypted = ((header[3] & 0x0F) == 0x04);
		morePacketsToProcess = (header[3] & 0xF0) != 0;
        // Only a 2-byte continuation header whose continuation flag is clear is the final piece of
        // an extended packet.
        isFinalExtendedPacket = (!depacketizingExtendedPacket && (currentPacketHeaderLen == 2));
		// Header bytes count as already read, so the data ends when this counter reaches
		// currentPacketLength.
		numBytesReadFromCurrentPacket = currentPacketHeaderLen;


		//If this is an encrypted packet, then decrypt it into
		//the unencrypt buffer.
        if (isDSSEncrypted && !bufferingAction)
			unencryptDSSPacket();

	}

    /*
     * Sets up the current physical packet information to support
     * peeking at the next packet
     */
   protected final void signalEndOfPacket()
        throws UtilException
    {
        // Zeroing both makes the next read see an unread packet and parse a new header.
        numBytesReadFromCurrentPacket = 0;
        currentPacketLength = 0;
        if (isFinalExtendedPacket)
            isFinalExtendedPacket = false;
        // The end of a decrypted packet returns reading to the socket buffer.
        if (processMode == PROCESS_FROM_UNENCRYPT_BUFF)
        	processMode = PROCESS_FROM_SOCKET_BUFF;
    }


	/*
	 * Returns number of bytes left in the current DSS.
     */
    public final int getNumBytesLeftInCurrentPacket()
        throws UtilException
    {
        return currentPacketLength - numBytesReadFromCurrentPacket;
    }


    public final int getNumBytesLeftInSocketBuffer()
        throws UtilException
    {
        return numBytesInSocketBuffer - socketBufferReadPos;
    }

    /*
     * Gets the next DSS from the socket buffer and unencrypts it into the
	 * unencrypted buffer.
	 */
    private final void unencryptDSSPacket()
		throws UtilException, SQLException
    {
    	int numBytesRead;
    	// Decryption state is created from the connection's crypto object on the first encrypted
    	// packet.
    	if (drdaCrypto == null)
   			this.initEncryptionObject(comm.drdaCrypto);

		numBytesInUnencryptBuffer = 0;
		unencryptBufferReadPos = 0;
		numBytesRead = 0;

		// Both buffers are allocated once and reused for every encrypted packet.
		if (unencryptBuffer == null)
		{
			unencryptBuffer = new byte[32768 + 12];
			tempUnencryptBuffer = new byte[32768 + 12];
		}
				//Read all the bytes.
		if ( ( !depacketizingExtendedPacket && !isFinalExtendedPacket) )
		{
			// Packet interpretation is off, so reading the ciphertext neither starts nor ends a
			// packet; the header has already been consumed.
			numBytesRead = getArrayOfBytes(tempUnencryptBuffer, 0,
				     getNumBytesLeftInCurrentPacket(), false);
			numBytesInUnencryptBuffer = drdaCrypto.DES_Decrypt(tempUnencryptBuffer, 0,
				     numBytesRead, unencryptBuffer, 0);

		}
		else
		{
			if (isFinalExtendedPacket)
			{
                numBytesRead = getArrayOfBytes(tempUnencryptBuffer, 0,
                                   getNumBytesLeftInCurrentPacket(), false); 
            
                numBytesInUnencryptBuffer = drdaCrypto.DES_Decrypt_update_final(tempUnencryptBuffer, 0,
				                   numBytesRead, unencryptBuffer, 0);
			}
			else
			{
            
                numBytesRead = getArrayOfBytes(tempUnencryptBuffer, 0,
                                   getNumBytesLeftInCurrentPacket(), false); 
            
				numBytesInUnencryptBuffer = drdaCrypto.DES_Decrypt_update(tempUnencryptBuffer, 0,
				                   numBytesRead, unencryptBuffer, 0);
			}
		}

        // From here the decrypted bytes form the current packet. It has no header, so its length
        // is the plaintext size and its read count starts at zero.
        signalEndOfPacket();

        currentPacketLength = numBytesInUnencryptBuffer;
        unencryptBufferReadPos = 0;
        numBytesReadFromCurrentPacket = 0;
        processMode = PROCESS_FROM_UNENCRYPT_BUFF;

	}



}
