package com.cymelia.docushare.jdbc.sqlserver;

// * Used to transmit binary data to SQL Server
// * through sockets.
public final class SQLServerByteOrderedDataWriter {

  private static String footprint = "$Revision:   3.19.1.0  $";

  private java.net.Socket socket = null;
  private java.io.OutputStream socketOutputStream = null;

  // Type of the current message, i.e. TDS_RPC, TDS_QUERY
  public int messageType;

  private int packetSize;                // Maximum size of a single data packet
  private int packetSizeBoundaryMask;    // Cached computation
  private static final int DEFAULT_PACKET_SIZE = 4096;
  private int numPacketsToBuffer;        // Number of packets to buffer before send

  // Output request buffer
  private int numPacketsBuffered;        // Number of packets buffered so far
  private byte[] requestBuffer;
  public int numBytesPlacedInBuffer;     // Numbers of bytes in the buffer. This is a variable, as opposed to a pointer.
  private int savedStatusFieldPos;       // Position of status field in current packet
  private int numBytesInCurrentPacket;   // How much data have we put into current data packet?
  private int numPacketsInRequest;       // Number of packets that have been sent in this request.

  // For transliterating strings to bytes.
  public com.cymelia.docushare.db2util.UtilTransliterator transliterator;
  // Used for writing out unique identifiers.
  protected byte[] staticByteArray;      // Avoid having to allocate a byte[] all the time
  private int[] returnedLength;          // This will be set by the Transliterator to the number of bytes used when the string was translited

  private com.cymelia.docushare.db2util.UtilTempBuffer tempBuffer;  // Used for spooling large PLP bodies
  private boolean debuggingSocket = false;

  // Used for writing out strings as UCS2
  private char[] ucs2Buffer;

  // TDS version in use; the ALL_HEADERS block is only sent for 0x72090002
  private int TDS_Version = 0x71000000;
  static final int TDS_MESSAGE_ALL_HEADERS_SIZE = 22;  // Size of the headers
  byte[] all_headers = new byte[ TDS_MESSAGE_ALL_HEADERS_SIZE ];
  {
    {
      // ALL_HEADERS block, little endian: total length 22, then one header of length 18 (type 2,
      // 8-byte transaction descriptor, 4-byte outstanding request count of 1).
      all_headers[0] = TDS_MESSAGE_ALL_HEADERS_SIZE;     all_headers[1] = 0;                all_headers[2] = 0;                all_headers[3] = 0;
    }
    {
      all_headers[4] = TDS_MESSAGE_ALL_HEADERS_SIZE - 4; all_headers[5] = 0;                all_headers[6] = 0;                all_headers[7] = 0;
    }
    {
      all_headers[8] = 2;/*Transaction Descriptor type*/ all_headers[9] = 0;                  /* Transaction Descriptor - 8 bytes, first byte goes to all_headers[10], last byte goes to all_headers[17] */
    }
    all_headers[18] = 1; /* Outstanding Request Count - 4 bytes; first byte goes to all_headers[18], last byte goes to all_headers[21] */
  }

  //      close
  //
  //      Releases the contents of the temporary spool buffer, if any.
  //
  public void close()
    {   // begin close()
      // The spool exists only if a variable-width character value was written. Errors while
      // emptying it are ignored.
      if(tempBuffer != null)
        try
        { // begin try
          tempBuffer.truncate(true);
        } // end try
        catch(com.cymelia.docushare.db2util.UtilException e)
        {} // end catch
    } // end close()

//------------------------------------------------------------------------------
//-
//-                      class SQLServerByteOrderedDataWriter
//-


// Constructor
public SQLServerByteOrderedDataWriter(java.net.Socket socket, com.cymelia.docushare.db2util.UtilTransliterator transliterator, boolean debuggingSocket, boolean allowPacketBuffering)
{ // begin constructor
   this.socket = socket;
   this.debuggingSocket = debuggingSocket;
   this.transliterator = transliterator;
   staticByteArray = new byte[256];
   returnedLength = new int[1];
   // Get the socket output stream
   try{ socketOutputStream = this.socket.getOutputStream(); }
   catch(Exception e){ }
   setPacketSize(DEFAULT_PACKET_SIZE, allowPacketBuffering);
} // end constructor


/**
 * Write a byte.
 */
public final void writeInt8(int value) throws com.cymelia.docushare.db2util.UtilException
{
    // A packet header is due whenever the count is 0 (nothing started yet) or exactly packetSize
    // (packet full). The AND test rules out most other counts before the modulo runs.
    if ((numBytesInCurrentPacket & packetSizeBoundaryMask) == 0 &&
        (numBytesInCurrentPacket % packetSize) == 0)
        checkForStartOfPacket(); // We've reached a packet boundary

    requestBuffer[numBytesPlacedInBuffer++] = (byte)value;
    numBytesInCurrentPacket++;
}

public final void writeInt16(int value) throws com.cymelia.docushare.db2util.UtilException
{
// Check if we've reached a packet boundary
    if ((numBytesInCurrentPacket & packetSizeBoundaryMask) == 0 &&
        (numBytesInCurrentPacket % packetSize) == 0)
        checkForStartOfPacket();

    // If the short will fit in the current buffer, then just stuff it in
    // and update our index.
    if (packetSize - numBytesInCurrentPacket >= 2)
     { // begin if
        requestBuffer[numBytesPlacedInBuffer++] = (byte)(value);
        requestBuffer[numBytesPlacedInBuffer++] = (byte)(value >> 8);
        numBytesInCurrentPacket += 2;
     } // end if
    else {
      putByte((byte)(value));
      putByte((byte)(value >> 8));
    }
}

// Same as writeInt16, only writes bytes in big endian format
public final void writeBigEndianInt16(int value) throws com.cymelia.docushare.db2util.UtilException
{ // begin writeBigEndianInt16()
// Check if we've reached a packet boundary
   if ( (numBytesInCurrentPacket & packetSizeBoundaryMask) == 0 && (numBytesInCurrentPacket % packetSize) == 0)
      checkForStartOfPacket();

   // If the short will fit in the current buffer, then just stuff it in
   // and update our index.
 if(packetSize - numBytesInCurrentPacket >= 2)
  { // begin if
     requestBuffer[numBytesPlacedInBuffer++] = (byte)(value >> 8);
     requestBuffer[numBytesPlacedInBuffer++] = (byte)(value);
     numBytesInCurrentPacket += 2;
  } // end if
 else {
   putByte((byte)(value >> 8));
   putByte((byte)(value));
 }
}                    // end writeBigEndianInt16()


public final void writeInt32(int value) throws com.cymelia.docushare.db2util.UtilException
{
   // Check if we've reached a packet boundary
   if ( (numBytesInCurrentPacket & packetSizeBoundaryMask) == 0
        && (numBytesInCurrentPacket % packetSize) == 0)
    {
      checkForStartOfPacket();
    }

   // If the int will fit in the current buffer, then just stuff it in
   // and update our index.
   if(packetSize - numBytesInCurrentPacket >= 4)
    {
      requestBuffer[numBytesPlacedInBuffer++] = (byte)(value);
      requestBuffer[numBytesPlacedInBuffer++] = (byte)(value >> 8);
      requestBuffer[numBytesPlacedInBuffer++] = (byte)(value >> 16);
      requestBuffer[numBytesPlacedInBuffer++] = (byte)(value >> 24);
      numBytesInCurrentPacket += 4;
    }
    else {
      putByte((byte)(value));
      putByte((byte)(value >> 8));
      putByte((byte)(value >> 16));
      putByte((byte)(value >> 24));
    }
}                                             // end writeInt32()


/**
 * Write a 4-byte int in big endian format.
 */
public final void writeBigEndianInt32(int value) throws com.cymelia.docushare.db2util.UtilException
{
    if ((numBytesInCurrentPacket & packetSizeBoundaryMask) == 0 && (numBytesInCurrentPacket % packetSize) == 0)
      checkForStartOfPacket();  // we've reached a packet boundary

    if(packetSize - numBytesInCurrentPacket >= 4)
     { // begin if
      requestBuffer[numBytesPlacedInBuffer++] = (byte)(value >> 24);
      requestBuffer[numBytesPlacedInBuffer++] = (byte)(value >> 16);
      requestBuffer[numBytesPlacedInBuffer++] = (byte)(value >> 8);
      requestBuffer[numBytesPlacedInBuffer++] = (byte)(value);
      numBytesInCurrentPacket += 4;
     } // end if
    else {
      putByte((byte)(value >> 24));
      putByte((byte)(value >> 16));
      putByte((byte)(value >> 8));
      putByte((byte)(value));
    }
}

// Used to write out 32 bit IEEE floats
public final void writeIEEE32BitFloat(float value) throws com.cymelia.docushare.db2util.UtilException { // begin writeIEEE32BitFloat
   writeInt32(Float.floatToIntBits(value));
}

public final void writeInt64(long value) throws com.cymelia.docushare.db2util.UtilException { // begin WriteInt64()
   // Little endian, 8 bytes
staticByteArray[0] = (byte)(value);
staticByteArray[1] = (byte)(value >> 8);
staticByteArray[2] = (byte)(value >> 16);
staticByteArray[3] = (byte)(value >> 24);
staticByteArray[4] = (byte)(value >> 32);
staticByteArray[5] = (byte)(value >> 40);
staticByteArray[6] = (byte)(value >> 48);
staticByteArray[7] = (byte)(value >> 56);

putArrayOfBytes(staticByteArray, 0, 8);
} // end WriteInt64()


// Used to write out 64 bit IEEE floats
public final void writeIEEE64BitDouble(double value) throws com.cymelia.docushare.db2util.UtilException { // begin writeIEEE64BitDouble
   writeInt64(Double.doubleToLongBits(value));
}


// Used to write out strings
public final void writeString(String value) throws com.cymelia.docushare.db2util.UtilException { // begin writeString
   byte[] bytes;

   // A null value writes nothing at all, not even a length.
   if(null == value)
      return;

   // The transliterator reports the number of valid bytes through returnedLength[0]. The returned
   // array may be longer than that.
   bytes = transliterator.encode(value, returnedLength);
   putArrayOfBytes(bytes, 0, returnedLength[0]);
}

// Write out a string, prepended with a 16 bit length.
public final void writeStringWithLength16(String value) throws com.cymelia.docushare.db2util.UtilException { // begin writeStringWithLength16
   byte[] bytes;
   if(null == value)
      return;

   bytes = transliterator.encode(value, returnedLength);
   int returnedLen = returnedLength[0];
   // The length prefix is the encoded byte count, not the char count. writeInt16 keeps only its
   // low 16 bits.
   writeInt16(returnedLen);
   putArrayOfBytes(bytes, 0, returnedLen);
}

// Write out a string, prepended with a 32 bit length.
public final void writeStringWithLength32(String value) throws com.cymelia.docushare.db2util.UtilException { // begin writeStringWithLength32
   byte[] bytes;
   if(null == value)
      return;

   bytes = transliterator.encode(value, returnedLength);
   int returnedLen = returnedLength[0];
   writeInt32(returnedLen);
   putArrayOfBytes(bytes, 0, returnedLen);
}


// Used to write out strings as Unicode strings
public final void writeStringAsUCS2(String value) throws com.cymelia.docushare.db2util.UtilException { // begin writeStringAsUCS2
   if(null == value)
      return;
   putUCS2String(value);
}

// Write out a string, prepended with a 16 bit length.
public final void writeStringAsUCS2WithLength16(String value) throws com.cymelia.docushare.db2util.UtilException { // begin writeStringAsUCS2WithLength16
   if(null == value)
      return;

      // The prefix is the byte count, two per UTF-16 unit, e.g. "abc" gives 6. Only the low 16
      // bits are written.
      writeInt16(value.length() * 2); // Always sending as Unicode
      putUCS2String(value);
}

// Write out a string, prepended with a 32 bit length.
public final void writeStringAsUCS2WithLength32(String value) throws com.cymelia.docushare.db2util.UtilException { // begin writeStringAsUCS2WithLength32
   if(null == value)
      return;

      writeInt32(value.length() * 2);
      putUCS2String(value);
}


// Used to write out byte arrays of known size
public final void writeBytes(byte[] value) throws com.cymelia.docushare.db2util.UtilException { // begin writeBytes
   if (null == value)
     {
      return;
     }

   putArrayOfBytes(value, 0, value.length);
}


// Used to write out byte arrays of known size
public final void writeBytes(byte[] value, int offset, int length) throws com.cymelia.docushare.db2util.UtilException { // begin writeBytes
   // Null or non-positive lengths write nothing.
   if (null == value || length <= 0)
     {
      return;
     }

   putArrayOfBytes(value, offset, length);
}

private int _lenBytes = 0;


//      getOutputStream (lengthAsIn: int)
//
//      Fetches a stream that can be used to write out data to SQL Server.
//      Attempting to write more than required will result in an IOException
public final java.io.OutputStream getOutputStream (int lengthAsIn) throws com.cymelia.docushare.db2util.UtilException
{ // begin getOutputStream()
   try { // begin try
   _lenBytes = lengthAsIn;
     return new java.io.OutputStream() { // begin OutputStream()
       // The limit is copied when the stream is made, so a later getOutputStream call that changes
       // _lenBytes leaves this stream's limit alone.
       private int totalLen = _lenBytes; // keep how much they promised
       private int writtenSoFar = 0;   // keep how much has been written

       public void write(int ivalue) throws java.io.IOException
       { // begin write()
          // Every single-byte write past the promised length fails, and nothing is sent for it.
          if (writtenSoFar >= totalLen)
            throw new java.io.IOException();
          try {
            writeInt8(ivalue);
            writtenSoFar++;
          } catch (com.cymelia.docushare.db2util.UtilException e)
          {
            throw e.createIOException();
          }
       } // end write()

       public void write(byte[] buf, int off, int len) throws java.io.IOException
       { // begin write()
         int remainingInLimit = totalLen - writtenSoFar;
          try { // begin
            // An oversized write sends only the bytes still allowed, marks the limit as reached,
            // and then fails.
            if (len > remainingInLimit)
            {
               writeBytes(buf, off, remainingInLimit);
                   writtenSoFar = totalLen;
            throw new java.io.IOException();
         
            }
            writeBytes(buf, off, len);
            writtenSoFar += len;
         } catch (com.cymelia.docushare.db2util.UtilException e) {
           throw e.createIOException();
         }
       } // end write()
       }; // end OutputStream()
   }  // end try
    catch (java.lang.UnsupportedClassVersionError e) {
   throw e;
   } //  end catch

}     // end getOutputStream()


// Used to write out InputStreams with 16 bit len header
public final void writeStreamWithLength16(java.io.InputStream value, int valueLen) throws com.cymelia.docushare.db2util.UtilException { // begin writeStreamWithLength16
   int bytesToRead;
   int bytesRead = 0;
   int bytesTransferred = 0;

   writeInt16(valueLen);
   try  { // begin try
      while( bytesTransferred < valueLen )
        { // begin while
        
           // The stream is read in pieces of at most 256 bytes, the size of staticByteArray.
           bytesToRead = Math.min(valueLen-bytesTransferred, staticByteArray.length);
           bytesRead = value.read(staticByteArray, 0, bytesToRead);

           // read may return fewer bytes than asked. Only what was read is copied, and the loop
           // continues until valueLen bytes are sent.
           if(bytesRead != -1)
             {
               putArrayOfBytes(staticByteArray, 0, bytesRead);
             } 
           else
                throw new com.cymelia.docushare.db2util.UtilException(1002);
             bytesTransferred += bytesRead;
           } // end while
             } // end try
        catch (com.cymelia.docushare.db2util.UtilException e) {
           throw new com.cymelia.docushare.db2util.UtilException(1030);
        }
        catch (java.io.IOException e) {
           // An IOException whose message contains that phrase maps to 1017; all others map to
           // 1030.
           if(e.getMessage() != null && e.getMessage().indexOf("Object has been closed") != -1)
               throw new com.cymelia.docushare.db2util.UtilException(1017);
           else throw new com.cymelia.docushare.db2util.UtilException(1030);
        }
}

// Used to write out InputStreams with a 32 bit len header
public final void writeStreamWithLength32(java.io.InputStream value, int valueLen) throws com.cymelia.docushare.db2util.UtilException { // begin writeStreamWithLength32
   int bytesToRead;
   int bytesRead = 0;
   int bytesTransferred = 0;

   writeInt32(valueLen);
   try {        // begin try
      while( bytesTransferred < valueLen )
        { // begin while
           bytesToRead = Math.min(valueLen-bytesTransferred, staticByteArray.length);
           bytesRead = value.read(staticByteArray, 0, bytesToRead);

           if(bytesRead != -1)
             {
               putArrayOfBytes(staticByteArray, 0, bytesRead);
             }
           else
                throw new com.cymelia.docushare.db2util.UtilException(1002);
             bytesTransferred += bytesRead;
        } // end while
                } //  end try
           catch (com.cymelia.docushare.db2util.UtilException e) {
              throw new com.cymelia.docushare.db2util.UtilException(1030);
           }
           catch (java.io.IOException e) {
              if(e.getMessage() != null && e.getMessage().indexOf("Object has been closed") != -1)
                  throw new com.cymelia.docushare.db2util.UtilException(1017);
              else throw new com.cymelia.docushare.db2util.UtilException(1030);
           }
}

// Used to write out InputStreams with 16 bit len header
public final void writeAsciiStreamWithLength16(java.io.InputStream value, int valueLen) throws com.cymelia.docushare.db2util.UtilException { // begin writeAsciiStreamWithLength16
   try {   // begin try
      if(transliterator.isFixedBytesPerChar())
         {  // begin if 
            // With a fixed width the byte length is known in advance, e.g. 100 chars at 2 bytes
            // each gives 200. The bytes are streamed directly through a stream limited to that
            // count.
            int byteLen = valueLen * transliterator.getMaxBytesPerChar();
            writeInt16(byteLen);
            transliterator.encode(value, valueLen, getOutputStream(byteLen));
         } // end if
      else
        { // begin else
           // A variable width means the byte length is known only after encoding. The data is
           // therefore spooled first so the length prefix can be written before the body.
           if(null == tempBuffer)
               tempBuffer = new com.cymelia.docushare.db2util.UtilPagedTempBuffer();
           transliterator.encode(value, valueLen, tempBuffer.getOutputStream());
           writeStreamWithLength16(tempBuffer.getInputStream(), (int)tempBuffer.getSize());
           // The spool is emptied after each value so the next value's size counts only its own
           // bytes.
           tempBuffer.truncate();
        } // end else
     } //  end try
   catch(com.cymelia.docushare.db2util.UtilException e) {
     throw new com.cymelia.docushare.db2util.UtilException(1030);
   }
}

// Used to write out InputStreams with a 32 bit len header
public final void writeAsciiStreamWithLength32(java.io.InputStream value, int valueLen) throws com.cymelia.docushare.db2util.UtilException { // begin writeAsciiStreamWithLength32
   try {   // begin try
      if(transliterator.isFixedBytesPerChar())
         {  // begin if 
            int byteLen = valueLen * transliterator.getMaxBytesPerChar();
            writeInt32(byteLen);
            transliterator.encode(value, valueLen, getOutputStream(byteLen));
         } // end if
      else
        { // begin else
           if(null == tempBuffer)
               tempBuffer = new com.cymelia.docushare.db2util.UtilPagedTempBuffer();
           transliterator.encode(value, valueLen, tempBuffer.getOutputStream());
           writeStreamWithLength32(tempBuffer.getInputStream(), (int)tempBuffer.getSize());
           tempBuffer.truncate();
        } // end else
     } // end try
   catch(com.cymelia.docushare.db2util.UtilException e) {
     throw new com.cymelia.docushare.db2util.UtilException(1030);
   }
}



// Used to write out Readers with a 16 bit len header
public final void writeReaderWithLength16(java.io.Reader value, int valueLen) throws com.cymelia.docushare.db2util.UtilException { // begin writeReaderWithLength16
   try {   // begin try
      if(transliterator.isFixedBytesPerChar())
         {  // begin if 
            int byteLen = valueLen * transliterator.getMaxBytesPerChar();
            writeInt16(byteLen);
            transliterator.encode(value, valueLen, getOutputStream(byteLen));
         } // end if
      else
        { // begin else
           if(null == tempBuffer)
               tempBuffer = new com.cymelia.docushare.db2util.UtilPagedTempBuffer();
           transliterator.encode(value, valueLen, tempBuffer.getOutputStream());
           writeStreamWithLength16(tempBuffer.getInputStream(), (int)tempBuffer.getSize());
           tempBuffer.truncate();
        } // end else
     } //  end try
   catch(com.cymelia.docushare.db2util.UtilException e) {
     throw new com.cymelia.docushare.db2util.UtilException(1030);
   }
}

// Used to write out Readers with a 32 bit len header
public final void writeReaderWithLength32(java.io.Reader value, int valueLen) throws com.cymelia.docushare.db2util.UtilException { // begin writeReaderWithLength32
   try {   // begin try
      if(transliterator.isFixedBytesPerChar())
         {  // begin if 
            int byteLen = valueLen * transliterator.getMaxBytesPerChar();
            writeInt32(byteLen);
            transliterator.encode(value, valueLen, getOutputStream(byteLen));
         } // end if
      else
        { // begin else
           if(null == tempBuffer)
               tempBuffer = new com.cymelia.docushare.db2util.UtilPagedTempBuffer();
           transliterator.encode(value, valueLen, tempBuffer.getOutputStream());
           writeStreamWithLength32(tempBuffer.getInputStream(), (int)tempBuffer.getSize());
           tempBuffer.truncate();
        } // end else
     } // end  try
   catch(com.cymelia.docushare.db2util.UtilException e) {
     throw new com.cymelia.docushare.db2util.UtilException(1030);
   }
}

// Write out a PLP body, followed by the PLP terminator
public final void writePLPBody(Object value, int valueLen, boolean isUnicode) throws com.cymelia.docushare.db2util.UtilException { // begin WritePLPBody
    // Nothing is written for a null value
   if( value == null)
     {  // begin if
      return;
     } // end if
   else
      if(!isUnicode)
       {   // begin else if
        // Binary data: the total length is known in advance, so write it
         // first and then write the body out as a single chunk.
         if((value instanceof byte[]))
           {  // begin if
              // Binary arrays send the total length and then the body as one chunk. A zero length
              // sends the total and goes straight to the terminator.
              writeInt64(valueLen);
             if (valueLen != 0)  // If this is a empty PLP, then we're really done here.
               {
                writeInt32(valueLen);
                writeBytes((byte[])value, 0, valueLen);
               }
           }    // end if
          else
             if(value instanceof java.io.InputStream)
               {
                // A zero-length binary stream writes the total length and goes straight to the terminator.
                writeInt64(valueLen);
                if (valueLen != 0)  // If this is a empty PLP, then we're really done here.
                  {
                   writeStreamWithLength32((java.io.InputStream)value,  valueLen);
                  }
              }
            else
               com.cymelia.docushare.db2util.UtilDebug.ElleFen_assert("unexpected object in WritePlpBody", false);
       }  // end else if
      else
        {   // begin else
          // Character data: the encoded length is not known in advance,
          // so the total length is sent as unknown.
           if(value instanceof String)
            {
              // Character data always sends -2 as the total. A non-empty value follows as one
              // length-prefixed chunk.
              writeInt64(-2);  // -2 means size is unknown
             if(((String)value).length() != 0)
               writeStringWithLength32((String)value);
            }
           else
              if(value instanceof java.io.Reader)
                  {
                   writeInt64(-2);  // -2 means size is unknown
                   if (valueLen != 0)
                     writeReaderWithLength32((java.io.Reader)value, valueLen);
                  }
               else
                  if(value instanceof java.io.InputStream)
                    {
                     writeInt64(-2);  // -2 means size is unknown
                     if (valueLen != 0)
                      writeAsciiStreamWithLength32((java.io.InputStream)value, valueLen);
                    }
                else
                   com.cymelia.docushare.db2util.UtilDebug.ElleFen_assert("unexpected object in WritePlpBody", false);
        }   // end else
   // Write out the zero length chunk that terminates the PLP body.
   writeInt32( 0 );
}                    // end WritePLPBody()

/**
 * This does nothing unless the current packet is empty or exactly full. That is why callers may
 * invoke it at every step.
 */
private final void checkForStartOfPacket() throws com.cymelia.docushare.db2util.UtilException { // begin CheckForStartOfPacket()
   // Have we started the current packet yet?
   if(numBytesInCurrentPacket == 0)
      signalStartOfPacket();      // No, so lay down header
   // Have we reached a packet boundary?
   else
    if (numBytesInCurrentPacket == packetSize)
     {
      // If there's room in the output buffer, just reset the
      // book-keeping vars and signal start of new packet.
      if (numPacketsBuffered < numPacketsToBuffer - 1)
       {
        numPacketsBuffered++;
       }
      // No room left in the buffer, need to flush the buffer
      // and then signal start of new packet.
      else
       {  // begin else
       try
         { // begin try
           socketOutputStream.write(requestBuffer, 0, numBytesPlacedInBuffer);
         } // end try
           catch(java.io.InterruptedIOException e){ // begin catch - 
                 String errorMessage = com.cymelia.docushare.db2util.UtilException.getLocalizedReason(1033, (String)(null));
                 throw new com.cymelia.docushare.db2util.UtilException(1018, errorMessage);
           } // end catch
          catch(java.io.IOException e) {
             throw new com.cymelia.docushare.db2util.UtilException(1018, e.getMessage());
          }
        numPacketsBuffered = 0;
        numBytesPlacedInBuffer = 0;
       } // end else
        // The packet counter feeds the header's packet-number byte, so it must advance before the
        // next header is laid down.
        numPacketsInRequest++;
        numBytesInCurrentPacket = 0;
        signalStartOfPacket();
     }
}  // end CheckForStartOfPacket()


//      setPacketSize(packetSizeToUse: int)
//
//      Sets the packet size value that will be used.
public final void setPacketSize (int packetSizeToUse, boolean allowPacketBuffering)
{ // begin setPacketSize()
// Getting a little sneaky here... These three variables are all used for doing
// placement math on where to store bytes in a packet. By precomputing a packetMask
// variable, we can get rid of a couple of integer divide operations, which will
// always be more expensive than AND operations.
   packetSize = packetSizeToUse;
   int packetMask = packetSize - 1;
   // The boundary mask must never have a bit set that a true multiple of packetSize could carry,
   // or a real boundary would be missed. This form guarantees that for any positive size.
   packetSizeBoundaryMask = packetMask - (packetMask & packetSize);
// find out how many packets we can buffer safely in our 16K buffer
   if (packetSize <= 16384 && allowPacketBuffering)
     {
      // The buffer holds whole packets only, e.g. 4096 gives 4 packets and 5000 gives 3 (15000
      // bytes). Sizes over 16384, or buffering turned off, give one packet per socket write.
      numPacketsToBuffer = 16384 / packetSize;
     }
    else {
    numPacketsToBuffer = 1;
   }
   // Allocate request buffer
   if (requestBuffer == null || (requestBuffer.length < packetSize * numPacketsToBuffer))
     {
      // The buffer only grows, so a later smaller packet size reuses the larger array.
      requestBuffer = new byte[packetSize * numPacketsToBuffer];
     }
   // Don't allocate StaticByteArray and stuff, that's done in the constructor.
}   // end setPacketSize()

/**
 * Each packet starts with an 8-byte header. Its length field is first filled with the full
 * packetSize. Only the final packet has that field replaced by signalEndOfPacket, because every
 * earlier packet is exactly packetSize long.
 */
private final void signalStartOfPacket() throws com.cymelia.docushare.db2util.UtilException { // begin signalStartOfPacket()

   if (debuggingSocket)
      com.cymelia.docushare.db2util.UtilSnoopIndirection.addTextToSendStream(socket, numBytesPlacedInBuffer, "Start of Packet", true);

   requestBuffer[numBytesPlacedInBuffer++] = (byte)messageType;    // It's a TDS type: TDS_RPC, TDS_QUERY, etc.
   // The status byte's offset is kept so signalEndOfPacket can patch status and length in the last
   // packet. The two length bytes sit right after it.
   savedStatusFieldPos = numBytesPlacedInBuffer;
   requestBuffer[numBytesPlacedInBuffer++] = 0x04;    // Status: not the final packet yet

   requestBuffer[numBytesPlacedInBuffer++] = (byte)(packetSize >> 8);    // Length of data (big endian)
   requestBuffer[numBytesPlacedInBuffer++] = (byte)packetSize;
   requestBuffer[numBytesPlacedInBuffer++] = 0x00;    // Packet SPID
   requestBuffer[numBytesPlacedInBuffer++] = 0x00;    // Packet SPID
   // The cast keeps the low 8 bits, so the number wraps to 0 after packet 255.
   requestBuffer[numBytesPlacedInBuffer++] = (byte)(numPacketsInRequest + 1);  // Packet number within the request
   requestBuffer[numBytesPlacedInBuffer++] = 0x00;    // Window
   numBytesInCurrentPacket += 8;
   // The first packet of a batch, RPC or transaction manager request carries the ALL_HEADERS block
   if(TDS_Version == (0x72090002) &&
      (numPacketsInRequest == 0) &&
      ((messageType == 0x01) || (messageType == 0x03) || (messageType == 0x0e) ) )
   {
      System.arraycopy(all_headers, 0,
                       requestBuffer, numBytesPlacedInBuffer,
                       all_headers.length);
      numBytesPlacedInBuffer += all_headers.length;
      // This adds all_headers.length, 22, only because this branch runs on the first packet of a
      // request, which begins at buffer offset 0. There numBytesPlacedInBuffer is 30 and the
      // packet count 8, so the count becomes 30.
      numBytesInCurrentPacket += (numBytesPlacedInBuffer - numBytesInCurrentPacket);
   }
}                   // end signalStartOfPacket()


//      signalEndOfPacket
//
//      Marks the current packet as the final one and writes its
//      total byte count into the header.
//
private final void signalEndOfPacket() throws com.cymelia.docushare.db2util.UtilException { // begin signalEndOfPacket()
   // Only the packet being built is patched. Earlier packets were already written or buffered with
   // the full packetSize as their length.
   requestBuffer[savedStatusFieldPos] = 1;     //0x01; // Status: Final packet - MESSAGE
   // The header length counts the 8 header bytes plus payload, e.g. 8 + 100 = 108 bytes gives
   // 0x00, 0x6C.
   requestBuffer[savedStatusFieldPos + 1] = (byte)(numBytesInCurrentPacket >> 8);
   requestBuffer[savedStatusFieldPos + 2] = (byte)numBytesInCurrentPacket;
}                       // end signalEndOfPacket()

public final void putByte(byte value) throws com.cymelia.docushare.db2util.UtilException {  // begin PutByte()
   // Check if we've reached a packet boundary
   if ( (numBytesInCurrentPacket & packetSizeBoundaryMask) == 0 &&
         (numBytesInCurrentPacket % packetSize) == 0) {
     checkForStartOfPacket();
   }

   requestBuffer[numBytesPlacedInBuffer++] = value;
   numBytesInCurrentPacket++;
} // end PutByte()


public final void putUCS2String(String value) throws com.cymelia.docushare.db2util.UtilException { // begin putUCS2String
   int remainingCharsOfString = value.length();
   int startChar = 0;
   char charValue;
   
   // Check if we've reached a packet boundary
   if ( (numBytesInCurrentPacket & packetSizeBoundaryMask) == 0 &&   (numBytesInCurrentPacket % packetSize) == 0)
      checkForStartOfPacket();
   // One packet never holds more than packetSize / 2 chars, so a buffer of packetSize chars is
   // always large enough.
   if(ucs2Buffer == null || ucs2Buffer.length < packetSize)
      ucs2Buffer = new char[packetSize];
   do
     {  // begin do
         int numCharsToCopy;
         // For each char..., put low byte first, then high byte
         // The char is 2 bytes
         numCharsToCopy = Math.min(remainingCharsOfString - startChar,
                                   (packetSize - numBytesInCurrentPacket)/2);
         // Note that getChars is String's method
         value.getChars(startChar, startChar + numCharsToCopy, ucs2Buffer, 0);
         for(int i=0; i < numCharsToCopy; i++)
         {   // begin for
            // UCS-2 low byte first, e.g. 'A' (0x0041) becomes 0x41, 0x00.
            requestBuffer[numBytesPlacedInBuffer++] = (byte)ucs2Buffer[i];
            requestBuffer[numBytesPlacedInBuffer++] = (byte)(ucs2Buffer[i] >>> 8);
         }   // end for
         startChar += numCharsToCopy;
         numBytesInCurrentPacket += 2 * numCharsToCopy;

         // An empty string ends here with nothing copied, though a packet header may already have
         // been laid down above.
         if(startChar == remainingCharsOfString)
            break;  // We're done
         // The next char may straddle a packet boundary, so write it byte by byte
         charValue = value.charAt(startChar);
         // putByte handles the boundary, so a char whose two bytes straddle packets gets a new
         // header between them.
         putByte((byte)charValue);
         putByte((byte)(charValue >>> 8));
         startChar++;

     } // end do
   while( true);
}  // end putUCS2String


public final void putArrayOfBytes(byte[] ba, int currentPosition, int length)
  throws com.cymelia.docushare.db2util.UtilException { // begin PutArrayOfBytes()

// Copies the data into the packet buffer, starting new packets as needed.
  int start, remainingLength;
  if(length <=0) // All is done...
    return;
  remainingLength = length;
  while (true)
     { // begin while
         // start advances by what has been copied so far, e.g. length 10000 with 3000 left gives
         // currentPosition + 7000.
         start = currentPosition + (length - remainingLength);
       // Are there enough spaces left in the current packet?
         checkForStartOfPacket();
         int bytesAvailableInCurrentPacket = packetSize - numBytesInCurrentPacket;
         int bytesToCopy = 0;
         if(remainingLength <= bytesAvailableInCurrentPacket)
           {  // begin if remaining data can all fit in the remaining room in this packet
            bytesToCopy = remainingLength;
           } // end if
         else
           {  // begin else
              // large buffer - the buffer will be broken up into pieces,
              // each piece will be "packet size" long
              bytesToCopy = bytesAvailableInCurrentPacket;
           } // end else
         // Small copies are done byte by byte
         if(bytesToCopy < 15)
           {  // begin if
              for(int index=bytesToCopy-1; index >= 0; --index)
              {
                 requestBuffer[numBytesPlacedInBuffer + index] = ba[start+index];
              }
           } // end if
         // java.lang.System.arraycopy() faster with large data
         else
           {  // begin else
              java.lang.System.arraycopy(ba,    // source byte array
                                         start, // start position in the byte array
                                         requestBuffer, // the data request buffer
                                         numBytesPlacedInBuffer,   // buffer position, where the data has to be copied fm byte[]
               bytesToCopy);      // Number of bytes to be copied
           } // end else
         remainingLength -= bytesToCopy;
         numBytesInCurrentPacket += bytesToCopy;
         numBytesPlacedInBuffer += bytesToCopy;
       if(remainingLength == 0)
       break;
     }  // end while
} // end PutArrayOfBytes()


//    send()
//
//      Write out any bytes left in the buffer.
//      Flush the outputStream
//      Should only be called when there is a known ending to a command.
//
public final void send() throws com.cymelia.docushare.db2util.UtilException { // begin send()
   // These message types get a packet header here
   if( (messageType == 0x0d) || (messageType == 0x6) )
     {
      signalStartOfPacket();
     }
   // If nothing was started, no status byte exists to patch, and only buffered bytes are written.
   if (numBytesInCurrentPacket > 0 )
       signalEndOfPacket(); // Mark the last packet as the end of the message

   try
     {
      socketOutputStream.write(requestBuffer,
                               0,
                               numBytesPlacedInBuffer);
      socketOutputStream.flush(); // Flush the client output stream
     } // end try
          catch(java.io.InterruptedIOException e){ // begin catch - 
              String errorMessage = com.cymelia.docushare.db2util.UtilException.getLocalizedReason(1033, (String)(null));
              throw new com.cymelia.docushare.db2util.UtilException(1018, errorMessage);
          } // end catch
          catch(java.io.IOException e) {
            throw new com.cymelia.docushare.db2util.UtilException(1018, e.getMessage());
          }

   // Reset the book-keeping for the next request
   numBytesPlacedInBuffer = 0;
   numPacketsInRequest = 0;
   numBytesInCurrentPacket = 0;
   numPacketsBuffered = 0;
} // end send()

// Whether socket traffic is being snooped
public boolean getDebuggingSocket(){ // begin getDebuggingsocket
  return debuggingSocket;
}



public void setSocket( java.net.Socket sock ) throws com.cymelia.docushare.db2util.UtilException {  // begin setSocket
   try {
      socket = sock;
      socketOutputStream = socket.getOutputStream();
   } // end try
   catch (Exception e)   {
      throw new com.cymelia.docushare.db2util.UtilException(1018, e.toString());
   }
}                    // end setSocket


public void setTDSVersion(int version){ // begin setTdsVersion
   TDS_Version = version;
}

public void setTransactionDescriptor(long transactionDescriptor){ // begin setTransactionDescriptor
      // The descriptor fills bytes 10 to 17 of all_headers low byte first. It is copied into each
      // later qualifying first packet.
      all_headers[10] = (byte)(transactionDescriptor);
      all_headers[11] = (byte)(transactionDescriptor >> 8);
      all_headers[12] = (byte)(transactionDescriptor >> 16);
      all_headers[13] = (byte)(transactionDescriptor >> 24);
      all_headers[14] = (byte)(transactionDescriptor >> 32);
      all_headers[15] = (byte)(transactionDescriptor >> 40);
      all_headers[16] = (byte)(transactionDescriptor >> 48);
      all_headers[17] = (byte)(transactionDescriptor >> 56);
}

}                    // end class SQLServerByteOrderedDataWriter
