/*
 * Builds outgoing Net8 requests in one packet-sized byte array and sends that array over the
 * connection's socket whenever it fills or send is called. Each packet starts with an 8-byte
 * header, or a 10-byte header for continuation packets of type 6, and its first two bytes receive
 * the packet length just before sending. The write methods append flags, length-prefixed integers,
 * fixed-width integers, raw byte runs and chunked CLR values. writeByte, writeBytes, writeZero,
 * writeZeros and the short form of writeCLR split data across packets by closing, sending and
 * restarting the same buffer in place. The last partial packet of a request leaves only through
 * send.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.jdbc.oracle.OracleDataBuffer;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 *
 * $Revision:   1.19.1.0  $
 *
 * Used to generate Net8 packets containing Net8 Data
 * Packets.
 *
 */
public class OracleDataConsumer
{
    private static String footprint =
        "$Revision:   1.19.1.0  $";

    /**
     * Construstor takes un underlying Net8 
     * connection that it should use to write Net8 packets on 
     * @param comm Net8 communication to write to
     */
    public OracleDataConsumer(OracleNet8Communication comm)
    {
        this.comm = comm;
        // The transliterators are copied from the connection here and can later be replaced
        // through the setters. This class only stores and returns them.
        transliterator = this.comm.transliterator;
	transliteratorForNationalCharset = 
	    this.comm.transliteratorForNationalCharset;
        try {
            socketOutputStream = this.comm.socket.getOutputStream();
        } catch(IOException ioe) {}
        m_maxPacketSize = this.comm.m_maxPacketSize;
        // The array holds exactly one packet, header included, so m_maxPacketSize bounds header
        // plus payload together.
        primaryPacketData = new byte[m_maxPacketSize];
        numBytesInPrimaryPacketBuffer = 0;
        // Writes the first packet's header, so the byte count starts past it at 8.
        signalStartOfPacket(ISFIRSTPACKET);

        // Entry n holds a length byte equal to n followed by n value bytes, for writeB2 and
        // writeB4. Entry 0 stays null because zero is written as a single 0 byte by writeZero.
        VariableLengthIntArrays = new byte[5][];
        VariableLengthIntArrays[1] = new byte[2];
        VariableLengthIntArrays[1][0] = 1;
        VariableLengthIntArrays[2] = new byte[3];
        VariableLengthIntArrays[2][0] = 2;
        VariableLengthIntArrays[3] = new byte[4];
        VariableLengthIntArrays[3][0] = 3;
        VariableLengthIntArrays[4] = new byte[5];
        VariableLengthIntArrays[4][0] = 4;
    }

    public void setMaxPacketSize(int maxPacketSize)
    {
        // The buffer is replaced only when the size changes. The new array is zero-filled, so
        // bytes and header already in the old array are not carried over.
        if (maxPacketSize != m_maxPacketSize) {
            m_maxPacketSize = maxPacketSize;
            primaryPacketData = new byte[m_maxPacketSize];
        }
    }

    /**
     * Lays out the header: bytes 0-1 take the length when the packet ends, byte 4 takes the packet
     * type, and the rest are zero. A continuation packet of type 6 gets two more bytes at 8-9, so
     * its payload starts at 10 instead of 8.
     */
    protected void signalStartOfPacket(boolean _firstPacketOfRequest)
    {
	primaryPacketData[2] = 0;
        primaryPacketData[3] = 0;
        primaryPacketData[4] =
            (byte)NSPacketType;
        primaryPacketData[5] = 0;
        primaryPacketData[6] = 0;
        primaryPacketData[7] = 0;
        if(!_firstPacketOfRequest && NSPacketType == 6)
        {
            primaryPacketData[8] = 0;
            primaryPacketData[9] = 0;
            numBytesInPrimaryPacketBuffer = 10;
        }
        else
            numBytesInPrimaryPacketBuffer = 8;
    }

    public final void signalEndOfPacket(boolean _lastPacketOfRequest)
    {
        // The packet length, header included, is stored big-endian. For 2075 bytes, 2075 >> 8
        // gives 8 and the low byte is 27, so bytes 0-1 become 0x08 0x1B.
        primaryPacketData[0] =
            (byte)(numBytesInPrimaryPacketBuffer >> 8);
        primaryPacketData[1] =
            (byte)numBytesInPrimaryPacketBuffer;

        // A packet followed by more of the same request gets 0 and 32 in bytes 8-9. The final
        // packet keeps whatever was written there.
        if(!_lastPacketOfRequest)
        {
            primaryPacketData[8] = 0;
            primaryPacketData[9] = 32;
        }
    }

    public void setNSPTPacketType(int pt)
    {
        NSPacketType = pt;
        // Also patches the type byte of the packet already being built. The choice between an
        // 8-byte and a 10-byte header is made only at the next signalStartOfPacket.
        primaryPacketData[4] =
            (byte)NSPacketType;
    }

    public void writeBoolean(boolean b) throws UtilException
    {
        if(b)
            writeByte((byte)1);
        else
            writeByte((byte)0);
    }

    public void writeB2(short s) throws UtilException
    {
        // Writes a length byte, then the value big-endian in as few bytes as needed. 0 is a lone 0
        // byte, 200 becomes 1, 200, and 300 becomes 2, 1, 44. A negative short is below 256, so it
        // takes the one-byte branch and writes only its low byte.
        if(s ==  0)
            writeZero();
        else if(s < 256)
        {
            VariableLengthIntArrays[1][1] = (byte)s;
            writeBytes(VariableLengthIntArrays[1], 0, 2);
        }
        else
        {
            VariableLengthIntArrays[2][1] = (byte)((int)s >> 8);
            VariableLengthIntArrays[2][2] = (byte)s;
            writeBytes(VariableLengthIntArrays[2], 0, 3);
        }
    }

    public void writeB4(int i) throws UtilException
    {
        // Uses the same scheme widened to four bytes: 70000 (0x011170) is written as 3, 1, 17,
        // 112. Negative ints are below 256, so they also come out as length 1 plus the low byte.
        if(i == 0)
            writeZero();
        else if(i < 256)
        {
            VariableLengthIntArrays[1][1] = (byte)i;
            writeBytes(VariableLengthIntArrays[1], 0, 2);
        }
        else if(i < 65536)
        {
            VariableLengthIntArrays[2][1] = (byte)(i >> 8);
            VariableLengthIntArrays[2][2] = (byte)i;
            writeBytes(VariableLengthIntArrays[2], 0, 3);
        }
        else if(i < 16777216)
        {
            VariableLengthIntArrays[3][1] = (byte)(i >> 16);
            VariableLengthIntArrays[3][2] = (byte)(i >> 8);
            VariableLengthIntArrays[3][3] = (byte)i;
            writeBytes(VariableLengthIntArrays[3], 0, 4);
        }
        else
        {
            VariableLengthIntArrays[4][1] = (byte)(i >> 24);
            VariableLengthIntArrays[4][2] = (byte)(i >> 16);
            VariableLengthIntArrays[4][3] = (byte)(i >> 8);
            VariableLengthIntArrays[4][4] = (byte)i;
            writeBytes(VariableLengthIntArrays[4], 0, 5);
        }
    }

    public void writeB4(long l) throws UtilException
    {
        // Long version of the same encoding for values 0 to 2^32-1. Values of 2^32 or more fall
        // through to the last branch and put no bytes into the packet.
        if(l == 0L)
            writeZero();
        else if(l < 256L)
        {
            VariableLengthIntArrays[1][1] = (byte)l;
            writeBytes(VariableLengthIntArrays[1], 0, 2);
        }
        else if(l < 65536L)
        {
            VariableLengthIntArrays[2][1] = (byte)(l >> 8);
            VariableLengthIntArrays[2][2] = (byte)l;
            writeBytes(VariableLengthIntArrays[2], 0, 3);
        }
        else if(l < 16777216L)
        {
            VariableLengthIntArrays[3][1] = (byte)(l >> 16);
            VariableLengthIntArrays[3][2] = (byte)(l >> 8);
            VariableLengthIntArrays[3][3] = (byte)l;
            writeBytes(VariableLengthIntArrays[3], 0, 4);
        }
        else if(l < 4294967296L)
        {
            VariableLengthIntArrays[4][1] = (byte)(l >> 24);
            VariableLengthIntArrays[4][2] = (byte)(l >> 16);
            VariableLengthIntArrays[4][3] = (byte)(l >> 8);
            VariableLengthIntArrays[4][4] = (byte)l;
            writeBytes(VariableLengthIntArrays[4], 0, 5);
        }
        else
            System.out.println("Error");
    }

    public OutputStream getCLROutputStream(final OracleDataConsumer writer, int len)
        throws UtilException
    {

        // The returned stream collects bytes in a 64-byte block and writes them through writer as
        // a CLR value. Data that fits one block goes out at flush as a length byte plus the bytes.
        // Larger data goes out as 254, then 64-byte chunks each preceded by 64, then the remainder
        // with its length, then a closing 0.
        OutputStream res = new OutputStream()
        {

            // Once flushed is set, later flushes write nothing.
            private boolean flushed = false;
            byte[] SingleByteBuffer;
            private byte[] tempbuf = new byte[64];
            private int bytesintempbuf;
            private boolean firstchunk = true;
            private OracleDataConsumer thewriter;


            {
                thewriter = writer;
            }

            public void flush() throws IOException
            {
                // Flush writes the buffered remainder with its length byte. The closing 0 follows
                // only if chunks were already written. Flushing without any writes gives a single
                // 0 byte.
                if(!flushed)
                    try {
                    thewriter.writeByte((byte)bytesintempbuf);
                    thewriter.writeBytes(tempbuf, 0, bytesintempbuf);
                    if(!firstchunk)
                        thewriter.writeByte((byte)0);
                    flushed = true;
                } catch(UtilException u)
                {
                    throw u.createIOException();
                }
            }

            public void write(int i)
                throws IOException
            {
                // The one-byte array is created on first use and then reused, so single-byte
                // writes go through the same block logic.
                if(SingleByteBuffer == null)
                    SingleByteBuffer = new byte[1];
                SingleByteBuffer[0] = (byte)i;
                write(SingleByteBuffer, 0, 1);
            }

            public void write(byte buf[], int s, int l)
                throws IOException
            {
                // i is the room left in tempbuf. A block is sent only when more bytes arrive than
                // fit, so exactly 64 bytes stay buffered until flush. For 150 bytes the stream
                // writes 254, 64 and a chunk, then 64 and a chunk, leaving 22 buffered; flush then
                // writes 22, those 22 bytes and 0.
                int i = 64 - bytesintempbuf;
                try {
                    while(l > i)
                    {
                        System.arraycopy(buf, s, tempbuf, bytesintempbuf, i);
                        l -= i;
                        s += i;
                        bytesintempbuf = 64;
                        if(firstchunk)
                        {
                            thewriter.writeByte((byte)254);
                            firstchunk = false;
                        }
                        thewriter.writeByte((byte)bytesintempbuf);
                        thewriter.writeBytes(tempbuf, 0, bytesintempbuf);
                        i = 64;
                        bytesintempbuf = 0;
                    }

                    System.arraycopy(buf, s, tempbuf, bytesintempbuf, l);
                    bytesintempbuf += l;
                    i -= l;
                } catch(UtilException u)
                {
                    throw u.createIOException();
                }
            }
        };
        return res;
    }



    public int writeCLR(InputStream in) throws UtilException
    {
        try {
            // i31 counts the value bytes written, excluding length and marker bytes, and is the
            // return value.
            int i31 = 0;
            byte abyte0[] = new byte[64];
            int i32 = Math.max(in.read(abyte0), 0);
            // A first read that returns under 64 bytes is written as the whole value in short
            // form, and the stream is not read again.
            if(i32 < 64)
            {
                // If the first read returns -1 at end of stream, the count is taken as 0 and an
                // empty value is written.
                writeByte((byte)i32);
                writeBytes(abyte0, 0, i32);
                i31 += i32;
            } else
            {
                // A full first block needs a second read to pick the form. If the stream is then
                // exhausted, the 64 bytes go out in short form. Otherwise the method writes 254,
                // 64, the first block, each later read as a length byte plus its bytes, and a
                // closing 0. For 100 bytes read as 64 then 36, that is 254, 64, [64 bytes], 36,
                // [36 bytes], 0, and the method returns 100.
                byte abyte1[] = new byte[64];
                i32 = in.read(abyte1);
                if(i32 <= 0)
                {
                    writeByte((byte)64);
                    writeBytes(abyte0, 0, 64);
                    i31 += 64;
                } else
                {
                    writeByte((byte)254);
                    writeByte((byte)64);
                    writeBytes(abyte0, 0, 64);
                    i31 += 64;
                    do
                    {
                        writeByte((byte)i32);
                        writeBytes(abyte1, 0, i32);
                        i31 += i32;
                    } while((i32 = in.read(abyte1)) > 0);
                    writeByte((byte)0);
                }
            }
            return i31;
        }
        catch(IOException ioexception)
        {
            // An IOException whose message contains "Object has been closed" becomes code 1017,
            // and any other becomes 1030.
            if(ioexception.getMessage() != null
                && ioexception.getMessage().indexOf("Object has been closed") != -1)
                throw new UtilException(1017);
            else
                throw new UtilException(1030);
        }
    }

    public void writeCLR(Reader input, UtilTransliterator encoder)
        throws UtilException
    {
            // Always uses the chunked form: the 254 marker, written as (byte)-2, before the first
            // non-empty piece, each encoded piece with its length byte, and a closing 0. An empty
            // reader yields only the 0.
            int chunksize = 64;
            try
            {
            boolean writeLenByte = true;
            boolean reachedEOF = false;
            char chunk[] = new char[chunksize];
            do
            {

                if(reachedEOF)
                    break;
                // Each read of up to 64 chars is encoded on its own, and a read returning 0 or -1
                // ends the value.
                int bytesRead = input.read(chunk);
                if(bytesRead > 0)
                {
                    String theString = new String(chunk, 0, bytesRead);
                    byte data[] = encoder.encode(theString);
                    if(writeLenByte)
                    {
                        writeByte((byte)-2);
                        writeLenByte = false;
                    }

                    // Encoding can produce more bytes than chars. Such output is split into pieces
                    // of at most 64 bytes, reusing bytesRead as the piece size, so 100 encoded
                    // bytes go out as 64 and 36.
                    if(data.length <= chunksize)
                    {
                        writeByte((byte)data.length);
                        writeBytes(data, 0, data.length);
                    } else
                    {
                        for(int k = 0; k < data.length; k += bytesRead)
                        {
                            bytesRead = data.length - k <= chunksize ? data.length - k : chunksize;
                            writeByte((byte)bytesRead);
                            writeBytes(data, k, bytesRead);
                        }

                    }
                } else
                {
                    reachedEOF = true;
                }
            } while(true);
            writeByte((byte)0);
            }

            catch(IOException ioe)
            {
                throw new UtilException(1030);
            }
}


    public int writeCLR(byte buf[], int start, int getval)
        throws UtilException
    {
        // Up to 64 bytes use the short form: one length byte, then the data. If both fit in the
        // current packet they are stored directly. Otherwise writeByte and writeBytes split them
        // across packets. A length of zero gives a single 0.
        if(getval <= 64)
        {
            if(numBytesInPrimaryPacketBuffer + getval + 1 <= m_maxPacketSize)
            {
                primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)getval;
                System.arraycopy(buf, start, primaryPacketData, numBytesInPrimaryPacketBuffer, getval);
                numBytesInPrimaryPacketBuffer += getval;
            } else
            {
                writeByte((byte)getval);
                writeBytes(buf, start, getval);
            }
        } else
        {
            // Longer data uses the chunked form: 254, then chunks of at most 64 bytes each after
            // its length byte, then a closing 0. 150 bytes give 254, chunks of 64, 64 and 22, then
            // 0.
            int bytesWritten = 0;
            writeByte((byte)254);
            do
            {
                int writeval = getval - bytesWritten;
                writeval = writeval <= 64 ? writeval : 64;
                writeByte((byte)writeval);
                writeBytes(buf, start + bytesWritten, writeval);
                bytesWritten += writeval;
            } while(bytesWritten < getval);
            writeByte((byte)0);
        }
        return getval;
    }

    public final void writeBigEndianInt16(int val) throws UtilException
    {
        // Checks room for both bytes. If there is not enough, it falls back to writeByte, which
        // can split the value across two packets. 0x1234 is written as 0x12 then 0x34.
        if(numBytesInPrimaryPacketBuffer + 2 <= m_maxPacketSize)
        {
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 8);
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)val;
        } else
        {
            writeByte((byte)(val >> 8));
            writeByte((byte)val);
        }
    }

    public final void writeInt16(int val) throws UtilException
    {
        // Writes the low byte first, straight into the buffer with no room check. At least 2 bytes
        // must remain before m_maxPacketSize, or an ArrayIndexOutOfBoundsException is thrown
        // instead of a new packet being started.
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)val;
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 8);
    }

    public final void writeBigEndianInt32(int val) throws UtilException
    {
        // Big-endian, with the same precondition of 4 free bytes in the packet.
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 24);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 16);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 8);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)val;
    }

    public final void writeBigEndianInt64(long val) throws UtilException
    {
        // Big-endian over 8 bytes, which must all fit in the current packet.
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 56);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 48);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 40);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 32);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 24);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 16);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 8);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)val;
    }

    public final void writeInt32(int val) throws UtilException
    {
        // Little-endian: 0x11223344 is written as 0x44, 0x33, 0x22, 0x11. It also needs 4 free
        // bytes.
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)val;
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 8);
        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 16);

        primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte)(val >> 24);
    }

    public final void writeString(String val) throws UtilException
    {
                            byte abyte0[];
        try
        {
            // Encodes as Cp1252, falling back to the platform default charset if that encoding is
            // unavailable. No length or terminator is added.
            abyte0 = val.getBytes("Cp1252");
        } catch(UnsupportedEncodingException uee)
        {
            abyte0 = val.getBytes();
        }
        writeBytes(abyte0, 0, abyte0.length);
    }

    public final void writeByte(byte byte1) throws UtilException
    {
        // A full packet is closed as not the last, sent, and restarted with a continuation header
        // before the byte is stored, so the byte always lands in the buffer.
        if(numBytesInPrimaryPacketBuffer < m_maxPacketSize)
        {
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = byte1;
        } else
        {
            signalEndOfPacket(MOREPACKETSTOCOME);
            mysend();
            signalStartOfPacket(ISNOTFIRSTPACKET);
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = byte1;
        }
    }

    public final void writeBytes(byte abyte0[], int start, int getval) throws UtilException
    {
        if(numBytesInPrimaryPacketBuffer + getval <= m_maxPacketSize)
        {
            // Runs under 15 bytes are copied in a loop and longer ones with System.arraycopy. Both
            // give the same bytes.
            if(getval < 15)
            {
                for(; getval > 0; getval--) {
                    primaryPacketData[numBytesInPrimaryPacketBuffer++] = abyte0[start++];
                }
            } else {
                System.arraycopy(abyte0, start, primaryPacketData, numBytesInPrimaryPacketBuffer, getval);
                numBytesInPrimaryPacketBuffer += getval;
            }
        } else
        {
            // For data that overflows, the i bytes left are filled, the packet is sent and
            // restarted, and the rest is written by recursion, one level per packet. With a limit
            // of 2048, 2040 bytes used and 100 to write, 8 go into this packet and 92 go after the
            // next header.
            int i = m_maxPacketSize - numBytesInPrimaryPacketBuffer;
            if(i < 15)
            {
                for(int k = i; k > 0; k--) {
                    primaryPacketData[numBytesInPrimaryPacketBuffer++] = abyte0[start++];
                }
            } else
            {
                System.arraycopy(abyte0, start, primaryPacketData, numBytesInPrimaryPacketBuffer, i);
                numBytesInPrimaryPacketBuffer += i;
                start += i;
            }
            signalEndOfPacket(MOREPACKETSTOCOME);
            mysend();
            signalStartOfPacket(ISNOTFIRSTPACKET);
            writeBytes(abyte0, start, getval - i);
        }
    }

    public void writeBytes(OracleDataBuffer databuf, int start, int getval) throws UtilException
    {
        int len2read;
        // Splits the data the same way as the array version, but as a loop. Each pass asks databuf
        // for as many bytes from start as the packet has room for, then sends and restarts.
        for(; numBytesInPrimaryPacketBuffer + getval > m_maxPacketSize; getval -= len2read)
        {
            len2read = m_maxPacketSize - numBytesInPrimaryPacketBuffer;
            databuf.read(start, primaryPacketData, numBytesInPrimaryPacketBuffer, len2read);
            numBytesInPrimaryPacketBuffer += len2read;
            signalEndOfPacket(MOREPACKETSTOCOME);
            mysend();
            signalStartOfPacket(ISNOTFIRSTPACKET);
            start += len2read;
        }

        // Skips the read when getval is 0.
        if(getval != 0)
        {
            databuf.read(start, primaryPacketData, numBytesInPrimaryPacketBuffer, getval);
            numBytesInPrimaryPacketBuffer += getval;
        }
    }

    public final void writeZero() throws UtilException
    {
        // Same packet handling as writeByte, storing a 0.
        if(numBytesInPrimaryPacketBuffer < m_maxPacketSize)
        {
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = 0;
        } else
        {
            signalEndOfPacket(MOREPACKETSTOCOME);
            mysend();
            signalStartOfPacket(ISNOTFIRSTPACKET);
            primaryPacketData[numBytesInPrimaryPacketBuffer++] = 0;
        }
    }

    public final void writeZeros(int getval) throws UtilException
    {
        // Splits like writeBytes: fills the remaining room with zeros, sends, and recurses for the
        // rest.
        if(numBytesInPrimaryPacketBuffer + getval <= m_maxPacketSize)
        {
            for(; getval > 0; getval--) {
                primaryPacketData[numBytesInPrimaryPacketBuffer++] = 0;
            }
        } else
        {
            int i = m_maxPacketSize - numBytesInPrimaryPacketBuffer;
            for(int k = i; k > 0; k--)
                primaryPacketData[numBytesInPrimaryPacketBuffer++] = 0;

            signalEndOfPacket(MOREPACKETSTOCOME);
            mysend();
            signalStartOfPacket(ISNOTFIRSTPACKET);
            writeZeros(getval - i);
        }
    }

    private final void mysend()
        throws UtilException
    {
        try {
            // Sends the bytes used so far, header included, and flushes the stream. The count is
            // reset to 0 only after a successful write, so after a failure the buffer still holds
            // the unsent packet.
            socketOutputStream.write(primaryPacketData, 0, numBytesInPrimaryPacketBuffer);
            socketOutputStream.flush();
        }
        catch(InterruptedIOException interruptedioexception) {
            // A timed-out write is reported as a send failure with the localized timeout reason.
            String localizedReason = UtilException.getLocalizedReason(1033, (String)null);
            throw new UtilException(1018, localizedReason);
        }
        catch(IOException ioexception)
        {
            // Other I/O failures become code 1018 carrying the original message.
            throw new UtilException(1018, ioexception.getMessage());
        }
        numBytesInPrimaryPacketBuffer = 0;
    }

    public final void send()
        throws UtilException
    {
        // Closes the packet as the last of the request, so bytes 8-9 keep what was written. It
        // then sends the packet and writes the header for the next request's first packet.
        signalEndOfPacket(LASTPACKETOFREQUEST);
        mysend();
        signalStartOfPacket(ISFIRSTPACKET);
    }

    public void setTransliterator(UtilTransliterator uc)
    {
        transliterator = uc;
    }

    public void setTransliteratorForNationalCharacterSet(UtilTransliterator uc)
    {
        transliteratorForNationalCharset = uc;
    }

    public UtilTransliterator getTransliterator()
    {
        return transliterator;
    }

    public UtilTransliterator getTransliteratorForNationalCharset()
    {
        return transliteratorForNationalCharset;
    }

    public int getPosition() throws UtilException
    {
        // Both position methods always throw UnsupportedOperationException.
        throw new UnsupportedOperationException("Method getPosition() not implemented.");
    }

    public void setPosition(int pos) throws UtilException
    {
        throw new UnsupportedOperationException("Method setPosition() not implemented.");
    }

    /**
     * The connection whose socket, transliterators and packet size the constructor reads.
     */
    private OracleNet8Communication comm;
    private OutputStream socketOutputStream;
    public UtilTransliterator transliterator;
    public UtilTransliterator transliteratorForNationalCharset;
    /**
     * The current packet: header in the first 8 or 10 bytes, payload after it.
     */
    private byte primaryPacketData[];
    private int m_maxPacketSize;
    /**
     * These flag pairs name the two values of the signalStartOfPacket and signalEndOfPacket
     * arguments.
     */
    private static final boolean ISFIRSTPACKET = true;
    private static final boolean ISNOTFIRSTPACKET = false;
    private static final boolean LASTPACKETOFREQUEST = true;
    private static final boolean MOREPACKETSTOCOME = false;
    /**
     * Next free index, which is also the packet length written into the header before sending.
     */
    private int numBytesInPrimaryPacketBuffer;
    /**
     * Zero until setNSPTPacketType is called. It is written into header byte 4, and a value of 6
     * selects the 10-byte continuation header.
     */
    private int NSPacketType;
    private byte VariableLengthIntArrays[][];
}
