package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Wraps a UtilDataProvider object to provide services to extract numbers and
 * strings from byte streams. This class is aware of "endianness" - the order
 * of significance of bytes in combining them into binary numbers.
 */
public class UtilByteOrderedDataReader 
{
  private static String footprint = "$Revision:   3.10.4.0  $";

  /**
   * The UtilDataProvider object from which bytes are taken.
   */
  protected UtilDataProvider dataProviderObject;


  /**
   * An object that provides character set translation services.
   */
  protected UtilTransliterator transliterator;


  /**
   * A static block of 256 bytes, permanently allocated. This is a buffer 
   * intended to be used anywhere for intermediate storage. Normally, I would
   * allow that to be controlled by the getBytesCache method of the 
   * Transliterator hierarchy, but Transliterator services are not used by all
   * methods.
   */
  protected byte[] staticByteArray;


  /**
   * Constructor.
   */
  public UtilByteOrderedDataReader(UtilDataProvider aDataProvider, 
              UtilTransliterator aTransliterator)
  {
    dataProviderObject = aDataProvider;
    // Multi-byte numbers are read big-endian until setToLittleEndian is called.
    interpretAsBigEndian = true;
    // All fixed-size numeric reads, pushUnsignedInt16 and readAndDiscardBytes share this buffer
    // and overwrite it. One reader must therefore not be used from several threads at once.
    staticByteArray = new byte[256];
    transliterator = aTransliterator;
  }


  /**
   * Constructor with a default UtilTransliterator.
   */
  public UtilByteOrderedDataReader(UtilDataProvider aDataProvider)
  {
    // Strings are decoded with UtilTransliteratorForASCII unless another transliterator is
    // installed.
    this(aDataProvider, new UtilTransliteratorForASCII());
  }



  /**
   * interpretAsBigEndian - true if this reader should treat data items larger
   * than an 8-bit character as being in "Big-Endian" order. This means
   * that the first byte of the set is the most significant. If set 
   * to false, the numbers are read as "Little-Endian" order, in which the
   * first byte is the least significant.
   * The default is true. 
   */
  private boolean interpretAsBigEndian; 

  /**
   * Set this reader up to interpret byte sets as "Big-Endian" order.
   */
  public void setToBigEndian() {interpretAsBigEndian = true;}

  /**
   * Set this reader up to interpret byte sets as "Little-Endian" order.
   */
  public void setToLittleEndian() {interpretAsBigEndian = false;}

  /**
   *  Return true when this is set to big endian.
   */
  public boolean isInBigEndian(){ return interpretAsBigEndian;}


  /**
   * Change the UtilTransliterator used for decoding strings.
   */
  public void setTransliterator(UtilTransliterator aTransliterator)
  {
    transliterator = aTransliterator;
  }

  /**
   * Get the currently-installed UtilTransliterator 
   */
  public UtilTransliterator getTransliterator()
  {
    return transliterator;
  }


  /**
   * Get the UtilDataProvider object.
   */
  public UtilDataProvider getDataProvider()
  {
    return dataProviderObject;
  }



/*
  =============================================================================
  Section for High-Level data reader methods.
  =============================================================================
*/

  /**
   * Get 1 byte from the incoming data stream. 
   */
  public byte readInt8()
    throws UtilException
  {
    return dataProviderObject.getByte();
  }


  /**
   * Get 1 byte from the input stream, interpret it as an unsigned number, and
   * return it. 
   */
  public short readUnsignedInt8()
    throws UtilException
  {
    // The mask maps the signed byte to 0..255. For example, a byte of -1 returns 255.
    return (short) (dataProviderObject.getByte() & 0xff);
  }


  /**
   * Get 2 bytes from the input stream and interpret them as a signed two-byte
   * number. The bytes will be interpretted according to the value of the
   * interpretAsBigEndian variable.
   */
  public short readInt16()
    throws UtilException
  {
    // The 0..65535 sum is narrowed to short, which wraps. For example, big-endian FF FE gives
    // 65534 and returns -2. The 0xff masks stop each byte from sign-extending before the shift.
    short workNumber;

    // retrieve the 2 bytes
    dataProviderObject.getArrayOfBytes(staticByteArray, 0, 2);

    // combine them
    if (interpretAsBigEndian) 
    { workNumber = (short) (
          ((staticByteArray[0] & 0xff) << 8)
        + ((staticByteArray[1] & 0xff) << 0)
      );
    }
    else
    { workNumber = (short) (
          ((staticByteArray[0] & 0xff) << 0)
        + ((staticByteArray[1] & 0xff) << 8)
      );
    } 

    return workNumber;
  } // readInt16



  /**
   * Get 2 bytes from the input stream and interpret them as an unsigned 
   * number. The bytes will be interpretted according to the value of the
   * interpretAsBigEndian variable.
   */
  public int readUnsignedInt16()
    throws UtilException
  {
    int workNumber;

    // retrieve the 2 bytes
    dataProviderObject.getArrayOfBytes(staticByteArray, 0, 2);

    // combine them
    if (interpretAsBigEndian) 
    { 
  // There is no cast to short, so the result stays in 0..65535. For example, FF FE big-endian
  // returns 65534.
  workNumber = (
          ((staticByteArray[0] & 0xff) << 8)
        + ((staticByteArray[1] & 0xff) << 0)
      );
    }
    else
    { workNumber = (
          ((staticByteArray[0] & 0xff) << 0)
        + ((staticByteArray[1] & 0xff) << 8)
      );
    } 

    return workNumber;
  } // readUnsignedInt16



  /**
   * Get 4 bytes from the input stream and interpret them as a signed four-byte
   * number. The bytes will be interpretted according to the value of the
   * interpretAsBigEndian variable.
   */
    public int readInt32()
    throws UtilException
  {
    int workNumber;

    // retrieve the 4 bytes
    dataProviderObject.getArrayOfBytes(staticByteArray, 0, 4);


    // combine them
    if (interpretAsBigEndian) 
    { 
    // Bit 31 lands in the int's sign bit, so the result may be negative. For example, big-endian
    // 80 00 00 01 gives -2147483647. The shifted parts never overlap, so "+" acts like OR.
    workNumber = 
          ((staticByteArray[0] & 0xff) << 24)
        + ((staticByteArray[1] & 0xff) << 16)
        + ((staticByteArray[2] & 0xff) << 8)
        + ((staticByteArray[3] & 0xff) << 0)
      ;
    }
    else
    { workNumber = 
          ((staticByteArray[0] & 0xff) << 0)
        + ((staticByteArray[1] & 0xff) << 8)
        + ((staticByteArray[2] & 0xff) << 16)
        + ((staticByteArray[3] & 0xff) << 24)
      ;
    } 

    return workNumber;
  } // readInt32



  /**
   * Get 4 bytes from the input stream and interpret them as an unsigned
   * four-byte number. There is no native number type in Java corresponding to
   * this, so a non-negative long is returned.
   * The bytes will be interpretted according to the value of the
   * interpretAsBigEndian variable.
   */
  public long readUnsignedInt32()
    throws UtilException
  {
    // The bytes are widened to long before shifting, so a high byte of 0xFF stays positive. For
    // example, FF FF FF FF gives 4294967295, where the same sum in int arithmetic gives -1.
    long workNumber;

    // retrieve the 4 bytes
    dataProviderObject.getArrayOfBytes(staticByteArray, 0, 4);


    // combine them
    if (interpretAsBigEndian) 
    { workNumber = 
          ( (((long)staticByteArray[0]) & 0xFF) << 24)
        + ( (((long)staticByteArray[1]) & 0xFF) << 16)
        + ( (((long)staticByteArray[2]) & 0xFF) << 8)
        + ( (((long)staticByteArray[3]) & 0xFF) << 0)
      ;
    }
    else
    { workNumber = 
          ( (((long)staticByteArray[0]) & 0xFF) << 0)
        + ( (((long)staticByteArray[1]) & 0xFF) << 8)
        + ( (((long)staticByteArray[2]) & 0xFF) << 16)
        + ( (((long)staticByteArray[3]) & 0xFF) << 24)
      ;
    } 

    return workNumber;
  } // readUnsignedInt32

  
  



  /**
   * Get 4 bytes from the input stream, interpret them as an IEEE single
   * precision float, and return the float. The bytes in the 32-bit "word"
   * will be interpreted according to the value of the interpretAsBigEndian 
   * variable.
   */
  public float readIEEE32BitFloat()
    throws UtilException
  {
    // get it as an int, then convert that to a float.
    return Float.intBitsToFloat(readInt32()); 
  } 


  /**
   * Get 8 bytes from the input stream and interpret them as an 8-byte integer.
   * The bytes will be interpretted according to the value of the
   * interpretAsBigEndian variable.
   */
  public long readInt64()
    throws UtilException
  {
    // Each byte is masked, then widened to long before shifting. An int shift by 32 or more wraps
    // modulo 32, so without the cast byte 0 would land at bit 24 instead of bit 56.
    long workNumber;

    // retrieve the 8 bytes
    dataProviderObject.getArrayOfBytes(staticByteArray, 0, 8);

    // combine them
    if (interpretAsBigEndian) 
    { workNumber = 
          ((long)(staticByteArray[0] & 0xff) << 56)
        + ((long)(staticByteArray[1] & 0xff) << 48)
        + ((long)(staticByteArray[2] & 0xff) << 40)
        + ((long)(staticByteArray[3] & 0xff) << 32)
        + ((long)(staticByteArray[4] & 0xff) << 24)
        + ((long)(staticByteArray[5] & 0xff) << 16)
        + ((long)(staticByteArray[6] & 0xff) << 8)
        + ((long)(staticByteArray[7] & 0xff) << 0)
      ;
    }
    else
    { workNumber = 
          ((long)(staticByteArray[0] & 0xff) << 0)
        + ((long)(staticByteArray[1] & 0xff) << 8)
        + ((long)(staticByteArray[2] & 0xff) << 16)
        + ((long)(staticByteArray[3] & 0xff) << 24)
        + ((long)(staticByteArray[4] & 0xff) << 32)
        + ((long)(staticByteArray[5] & 0xff) << 40)
        + ((long)(staticByteArray[6] & 0xff) << 48)
        + ((long)(staticByteArray[7] & 0xff) << 56)
      ;
    } 

    return workNumber;
  } 


  /**
   * Get 8 bytes from the input stream, interpret them as an IEEE double
   * precision float, and return the double. The bytes in the 64-bit "word"
   * will be interpreted according to the value of the interpretAsBigEndian 
   * variable.
   */
  public double readIEEE64BitDouble()
    throws UtilException
  {
    // get it as a long, then convert that to a double.
    return Double.longBitsToDouble(readInt64()); 
  } 




  /**
   * Get a string consisting of a known number of characters. Uses the
   * decoder provided by the Transliterator hierarchy to translate the
   * raw byte sequence into a Java String. 
   */
  public String readString(int byteCount)
    throws UtilException
  {
    // force the transliterator to have a byte-buffer the size we need
    transliterator.setCacheSize(2 * byteCount);
    // The cache is forced to twice byteCount before it is fetched. Only the bytesRead actually
    // returned by the provider are decoded.
    byte[] bb = transliterator.getBytesCache();

    // read the data
    int bytesRead = dataProviderObject.getArrayOfBytes(bb, 0, byteCount);

    // convert the bytes to a unicode string and return it
    return transliterator.decode(bb, 0, bytesRead);

  }

    


/*
  =============================================================================
  Section for binary data.
  This section provides no facility for translating.
  =============================================================================
*/

  /**
   * Get a byte array consisting of a known number of characters. 
   */
  public int readBytes(byte[] targetBuffer, int offset, int count)
    throws UtilException
  {
    return dataProviderObject.getArrayOfBytes(targetBuffer, offset, count);
  }





  /**
   * _lenBytes variable for getInputStream() method.
   */
  private int _lenBytes;

  /**
   * Get an InputStream that will read from this byte-data stream.
   */
  public InputStream getInputStream(int byteCount) 
    throws UtilException
  {
    // byteCount is passed through this field because the anonymous stream copies it into totalLen
    // when it is built. A later getInputStream call does not change a stream already returned.
    _lenBytes = byteCount;
    InputStream anInputStream = 
      new InputStream()
      {
        private int readSoFar;
        private int totalLen  = _lenBytes;
        private boolean atEof;

        public int read()
          throws IOException
        {
          // Every stream returned here reads from the same data provider as this reader. Reads
          // made elsewhere on the reader while the stream is open consume bytes counted against
          // this stream's region.
          if (readSoFar < totalLen) {
            try
            {
              byte b = dataProviderObject.getByte();
              ++readSoFar;

              return (((int)b) & 0xFF);
            }
            catch (UtilException e)
            {
              // A provider failure is reported as an IOException, not as end of stream.
              throw new IOException();
            }
          }
          // hit the end.
          else if (atEof)  
          {
            return -1;
          }

          atEof = true;
          return -1;
        }

        public int read(byte[] buf, int off, int len)
          throws IOException
        {
          // The count is capped at the bytes left in the region. A request past the end returns
          // only the remainder, and the call after that returns -1.
          int remain = (totalLen - readSoFar);
          // enough stuff to read right now.
          if (remain >= len) 
          {
            try
            {
              readBytes(buf, off, len);
              readSoFar += len;

              return len;
            }
            catch (UtilException e) 
            {
              throw new IOException();
            }
          }
          // might be some stuff to read...
          else if (remain > 0) 
          {
            try
            {
              readBytes(buf, off, remain);
              readSoFar = totalLen;
              atEof = true;

              return remain;
            }
            catch (UtilException e) 
            {
              throw new IOException();
            }
          }
          // no more data left
          else
          {
            atEof = true;
            return -1;
          }
        }

        public void close()
          throws IOException
        {
          // Closing drains whatever is left of the byteCount region. The shared data provider then
          // sits just past that region, and the next read on this reader starts after it. Setting
          // readSoFar to totalLen makes a second close read nothing.
          int remain = (totalLen - readSoFar);
          if (remain > 0)
          {
            try
            {
              readAndDiscardBytes(remain);
            }
            catch (UtilException e) 
            {
              throw new IOException();
            }
          }

          readSoFar = totalLen;
          atEof = true;
        }
      };


    return anInputStream;
  }




 
  /**
   * Get which presents the bytes as an ASCII stream. This is a convenience
   * method for readers of the stream who are dealing with Latin-1 encoded
   * strings who don't want to fuss with encodings.
   */
  public InputStream getAsciiStream(int byteCount) 
    throws UtilException
  {
    // The transliterator wraps a stream limited to byteCount bytes, so it cannot read beyond that
    // region.
    return transliterator.decodeAsAsciiStream(getInputStream(byteCount));
  }


  /**
   * Get which presents the bytes as a Reader. This is a convenience
   * method for readers of the stream who are dealing with strings who don't 
   * want to fuss with encodings.
   */
  public Reader getReader(int byteCount) 
    throws UtilException
  {
    // As with getAsciiStream, the Reader only sees the byteCount-byte region.
    return transliterator.decodeAsReader(getInputStream(byteCount));
  }





  /**
   * Skip past a known number of characters.
   */
  public void readAndDiscardBytes(int byteCount)
    throws UtilException
  {
    // The discard runs in chunks no larger than the 256-byte scratch buffer. For example, 600
    // bytes are read as 256, 256 and 88. A count of zero or less reads nothing. Any earlier
    // content of staticByteArray is overwritten.
    int bytesLeftToRead = byteCount;
    int bytesToRead;
    while (bytesLeftToRead > 0)
    {
      // can be limited by the amount of data in the buffer.
      bytesToRead = Math.min(bytesLeftToRead, staticByteArray.length);
      dataProviderObject.getArrayOfBytes(staticByteArray, 0, bytesToRead);
      bytesLeftToRead -= bytesToRead;
    }
  }


  /**
   * Get a string consisting of a known number of characters. 
   * Decodes the string according to the transliterator passed in.
   */
  public String readEncodedString(int byteCount, UtilTransliterator aTransliterator)
    throws UtilException
  {
    // A zero length returns an empty string without touching the provider or the installed
    // transliterator.
    if (byteCount == 0) { return new String(); }

    // remember the one we were using, and put in the one passed in.
    UtilTransliterator holdTransliterator = getTransliterator();
    // The passed transliterator is only installed for the readString call, and the previous one is
    // put back afterwards.
    setTransliterator(aTransliterator);

    // do the work
    String result = readString(byteCount);

    // restore the previous transliterator
    setTransliterator(holdTransliterator);

    // We're done with it here
    return result;
  }


  /**
   * This method reads bytes that represent a string in a master string 
   * delimited by some character. It assumes that the master
   * string is encoded according to some scheme (so that the bytes can't be
   * pulled apart easily) , and that the delimiter occurs as a character in
   * the original master string being encoded.
   * Decodes the string according to the transliterator passed in.
   * @param int expectedSubstrings - number of substrings expected
   * @param int byteCount - total length of "on the wire"
   * @param short delimiterCharacter - delimiter to use for splitting it up
   * @param UtilTransliterator aTransliterator - transliterator for the "on the wire" encoding
   * @return String[] - array of substrings found in the byte-array
   */
  public String[] readDelimitedString(
        int expectedSubstrings, 
        int byteCount, 
        short delimiterCharacter,
        UtilTransliterator aTransliterator)
    throws UtilException
  {
    // With zero bytes, nothing is read and every slot of the returned array is null.
    if (byteCount == 0) { return new String[expectedSubstrings]; }

    // remember the one we were using, and put in the one passed in.
    UtilTransliterator holdTransliterator = transliterator;
    // While the bytes are split and decoded, the field transliterator refers to aTransliterator.
    setTransliterator(aTransliterator);

    // do the work

    int startOffset = 0;    // where to start turning bytes into string
    // A substring is cut at each byte equal to the delimiter's low 8 bits. For example, with
    // delimiter ',' the bytes "a,,b" give "a", "", "b". A trailing delimiter adds no empty final
    // entry. Slots that are never filled stay null. More delimiters than expectedSubstrings makes
    // the array index run past its end.
    int currentOffset = 0;  // indicates current end-of-string.

    int workingOffset = 0;  // the array's allocated elements.
    String[] detectedSubstrings = new String[expectedSubstrings];

    // need to be careful about casting in the comparison below.
    Short delimiterCharacterAsObject = new Short(delimiterCharacter);

    // get the bytes (this is why it does not use a static buffer)
    byte[] workingByteArray = new byte[byteCount];
    // The whole field is read into its own array before any splitting, because decoding reads back
    // over earlier bytes by offset.
    dataProviderObject.getArrayOfBytes(workingByteArray, 0, byteCount);

    // look for delimiter characters. When we see one, decode the bytes
    // before it and store them as a substring
    while(currentOffset < byteCount)
    {
      // look for the terminator character
      if (workingByteArray[currentOffset] == delimiterCharacterAsObject.byteValue())
      {
        // do the decode. the decoder will consume all the bytes
        // up to the delimiter we found.
        detectedSubstrings[workingOffset++] = 
          transliterator.decode
           (workingByteArray,  // byte buffer already panel-beaten for us
            startOffset,       // start offset of the data
            currentOffset - startOffset // length to read
           );

        // advance the current position past the delimiter, make current position
        // the start for the next substring.
        startOffset = ++currentOffset;
      }
      // are we at the end of the buffer? if so, do the decode now.
      else if (currentOffset == byteCount - 1)
      {
        // The last substring runs to the end of the buffer. workingOffset is not advanced because
        // the loop ends right after this.
        detectedSubstrings[workingOffset] = 
          transliterator.decode
          (workingByteArray, 
           startOffset,
           currentOffset + 1 - startOffset
          ); // +1 since we're 0-based
        // This makes currentOffset equal byteCount, which ends the loop.
        currentOffset++;
      }
      // not at the end, keep going
      else
      {
        currentOffset++;
      }

    } // while there is more text left in the array

    // restore the previous transliterator
    setTransliterator(holdTransliterator);

    // We're done with it here
    return detectedSubstrings;

  }




/*
  =============================================================================
  Section for functions that push data back into the stream.
  This involves interaction with a UtilIntelligentBufferingDataProvider.
  =============================================================================
*/


  /**
   * pushByte - push a byte back to the data provider to be re-read. 
   */
  public void pushByte(byte workByte)
    throws UtilException
  {
    // Pushback is only possible when the provider is a UtilIntelligentBufferingDataProvider. Any
    // other provider raises UtilException(ERR_INCORRECT_UTILDATAPROVIDER).
    if (dataProviderObject instanceof UtilIntelligentBufferingDataProvider)
    {
      ((UtilIntelligentBufferingDataProvider)dataProviderObject).pushByte(
          workByte);
    }
    else
      throw new UtilException(UtilLocalMessages.ERR_INCORRECT_UTILDATAPROVIDER);
  }


  /**
   * push 2 bytes (as interpretted by the endian setting) back onto the
   * data stream.
   */
  public void pushUnsignedInt16(int workNumber)
    throws UtilException
  {
    // Only the low 16 bits of workNumber are kept.
    if (dataProviderObject instanceof UtilIntelligentBufferingDataProvider)
    {
      // split it up even though it's going to be put
      // back into a single number.
      if (interpretAsBigEndian) 
      { 
          // The bytes are laid out in stream order for the current endianness, so a following
          // readUnsignedInt16 returns the same value. For example, big-endian 0x1234 becomes 12
          // 34.
          staticByteArray[0] = (byte)((workNumber >>> 8) & 0xFF);
          staticByteArray[1] = (byte)((workNumber >>> 0) & 0xFF);
      }
      else
      { 
          staticByteArray[0] = (byte)((workNumber >>> 0) & 0xFF);
          staticByteArray[1] = (byte)((workNumber >>> 8) & 0xFF);
      }

      // push the bytes. Must do them reverse of the order in the original
      // number.
      ((UtilIntelligentBufferingDataProvider)dataProviderObject).pushByte(
        staticByteArray[1]);
      ((UtilIntelligentBufferingDataProvider)dataProviderObject).pushByte(
        staticByteArray[0]);

    }
    else
      throw new UtilException(UtilLocalMessages.ERR_INCORRECT_UTILDATAPROVIDER);
  }


  /**
   * buffer all that we can from the data provider into the buffer and see
   * if that's all the data it's got.
   */
  public boolean bufferAllData()
    throws UtilException
  {
    // Like pushback, this only works with a UtilIntelligentBufferingDataProvider and throws
    // UtilException(ERR_INCORRECT_UTILDATAPROVIDER) otherwise.
    if (dataProviderObject instanceof UtilIntelligentBufferingDataProvider)
    {
      return ((UtilIntelligentBufferingDataProvider) dataProviderObject).bufferAllData();
    }
    else
      throw new UtilException(UtilLocalMessages.ERR_INCORRECT_UTILDATAPROVIDER);
  }
  



/*
  =============================================================================
  Section for methods that are intended to keep the data provider moving along
  =============================================================================
*/

  /**
   * Get more data from the data provider.
   */
  public void receive()
    throws UtilException
  {
    dataProviderObject.receive();
  }

  /**
   * Get all data thats readily available from provider.
   */
  public void empty()
    throws UtilException
  {
    dataProviderObject.empty();
  }

  /**
   * Reset the data provider. This is used when it may have run out of data.
   * this is normally called when you are at an end of partial stream condition.
   */
  public void reset()
    throws UtilException
  {
    dataProviderObject.reset();
  }


} // class UtilByteOrderedDataReader
