package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * One char per byte. Encoding keeps the low 8 bits of each char, and decoding maps each byte 0 to
 * 255 to the char with the same value.
 */
public class UtilTransliteratorForASCII extends UtilTransliterator {

    private static String footprint = "$Revision:   3.8.1.0  $";

    private int[] lengthOut;

    private InputStream _in;

    public UtilTransliteratorForASCII() {
        setDefaultCacheSize();
    }

    public boolean isFixedBytesPerChar() {
        return true;
    }

    public int getMaxBytesPerChar() {
        return 1;
    }

    public int getMaxCharsPerByte() {
        return 1;
    }

    public byte[] encode(String str) throws UtilException {
        if (lengthOut == null) {
            lengthOut = new int[1];
        }
        byte[] result = encode(str, lengthOut);
        // The shared cache may be longer than the text, so only str.length() bytes are copied out.
        return UtilByteArray.duplicate(result, str.length());
    }

    public int encode(String str, byte[] buffer, int bufferStart)
            throws UtilException {
        int strLen = str.length();
        setCharsCacheSize(strLen);
        str.getChars(0, strLen, charsCache, 0);
        for (int currChar = 0; currChar < strLen; ++currChar) {
            buffer[bufferStart + currChar] = (byte) charsCache[currChar];
        }
        return strLen;
    }

    /*
     * Encode the characters between "offset" and "offset + length" in the given
     * char array into a byte array containing the encoded characters. This
     * variant is more efficient if we know the sub-array to transliterate. This
     * assumes that all chars can be stored in 8bits.
     */
    public byte[] encode(char[] chars, int offset, int length)
            throws UtilException {
        // Both caches are sized for length, so the copy below stays in bounds.
        setCacheSize(length);
        for (int currChar = 0; currChar < length; ++currChar) {
            bytesCache[currChar] = (byte) chars[currChar + offset];
        }
        return UtilByteArray.duplicate(this.bytesCache, length);
    }

    /**
     * Encode a subset of the given char array into the given byte array. This
     * avoids a byte array allocation.
     */
    public int encode(char[] chars, int offset, int length, byte[] buffer,
            int bufferStart) throws UtilException {
        // Writes directly into the caller's buffer, with no cache involved.
        for (int currChar = 0; currChar < length; ++currChar) {
            buffer[bufferStart + currChar] = (byte) chars[currChar + offset];
        }
        return length;
    }

    /*
     * Encode the given String into a byte array. The length is returned in
     * lengthOut[0] and the array is returned. The returned array length might
     * differ from the length of the String.
     */
    public byte[] encode(String str, int[] lengthOut) throws UtilException {
        // The returned array is the shared bytesCache. It is only valid until the next call on
        // this instance, and only the first lengthOut[0] bytes are meaningful.
        int strLen = str.length();
        setCacheSize(strLen);
        str.getChars(0, strLen, charsCache, 0);
        for (int currChar = 0; currChar < strLen; ++currChar) {
            bytesCache[currChar] = (byte) charsCache[currChar];
        }
        lengthOut[0] = strLen;
        return bytesCache;
    }

    /**
     * numBytes is the exact count to copy. Reaching end of input first raises 1002.
     */
    public void encode(InputStream input, int numBytes, OutputStream output)
            throws UtilException {
        setCacheSize(streamChunkSize);
        int chunkLen;
        /* Cycle through reading and encoding chunkd */
        try {
            while (numBytes > 0) {
                int bytesToRead = Math.min(numBytes, streamChunkSize);
                chunkLen = input.read(bytesCache, 0, bytesToRead);
                if (chunkLen == -1) {
                    throw new UtilException(UtilLocalMessages.END_OF_STREAM);
                }

                output.write(bytesCache, 0, chunkLen);
                // A read that returns 0 leaves numBytes unchanged, and the loop tries again.
                numBytes -= chunkLen;
            }
        }
        catch (IOException e1) {
            throw UtilException.createTransliterationFailedException(e1.getMessage());
        }
    }

    /**
     * Counts chars read, each written as one byte. Reaching end of input early raises 1002.
     */
    public void encode(Reader input, int numBytes, OutputStream output)
            throws UtilException {
        setCacheSize(streamChunkSize);

        int chunkLen;
        /* Cycle through reading and encoding chunkd */
        try {
            while (numBytes > 0) {
                int bytesToRead = Math.min(numBytes, streamChunkSize);
                chunkLen = input.read(charsCache, 0, bytesToRead);
                if (chunkLen == -1) {
                    throw new UtilException(UtilLocalMessages.END_OF_STREAM);
                }
                for (int k = 0; k < chunkLen; ++k) {
                    bytesCache[k] = (byte) charsCache[k];
                }
                output.write(bytesCache, 0, chunkLen);
                numBytes -= chunkLen;
            }
        }
        catch (IOException e1) {
            throw UtilException.createTransliterationFailedException(e1.getMessage());
        }
    }

    private void _decode(byte[] bytes, int bytesOffset, char[] chars,
            int charsStart, int numBytes) {
        for (int currByte = 0; currByte < numBytes; ++currByte) {
            int byteVal = bytes[currByte + bytesOffset] & 0xFF;
            chars[currByte + charsStart] = (char) byteVal;
        }
    }

    public String decode(byte[] bytes, int offset, int numBytes)
            throws UtilException {
        // An empty request returns the shared empty string without touching the caches.
        if (numBytes == 0) {
            return EMPTY_STRING;
        }
        setCacheSize(numBytes);
        _decode(bytes, offset, charsCache, 0, numBytes);
        return new String(charsCache, 0, numBytes);
    }

    /**
     * Decode a subset of the given byte array into the given char array,
     * returning the number of chars decoded. The offset index specifies a
     * starting position within the byte array. The bufferStart index specifies a
     * starting position within the char array. The number of returned chars can
     * never exceed the number of input bytes.
     */
    public int decode(byte[] bytes, int offset, int numBytes, char[] buffer,
            int bufferStart) throws UtilException {
        if (numBytes == 0) {
            return 0;
        }
        // The clamp is against the whole array length and does not account for offset.
        if (numBytes > bytes.length) {
            numBytes = bytes.length;
        }
        _decode(bytes, offset, buffer, bufferStart, numBytes);
        return numBytes;
    }

    public String decode(byte[] bytes, int offset, int numBytes, int paddedLength)
            throws UtilException {
        // The text is padded with spaces up to paddedLength. For example, 3 bytes with
        // paddedLength 5 give "abc" plus two spaces. If paddedLength is less than numBytes, the
        // result is cut to paddedLength.
        int createLength = StrictMath.max(numBytes, paddedLength);
        setCacheSize(createLength);
        _decode(bytes, offset, charsCache, 0, numBytes);
        for (int padCounter = numBytes; padCounter < paddedLength; ++padCounter) {
            charsCache[padCounter] = (char) 0x20;
        }
        return new String(charsCache, 0, paddedLength);
    }

    /*
     * Since ASCII is 1-byte-per-char, we don't need to do any processing on the
     * input stream and can just return it.
     */
    public InputStream decodeAsAsciiStream(InputStream input)
            throws UtilException {
        // The same stream object is returned, so closing either one closes both.
        return input;
    }

    /**
     * Synchronized for the same reason as the base class: _in must be copied before another call
     * replaces it.
     */
    public synchronized Reader decodeAsReader(final InputStream input)
            throws UtilException {
        _in = input;
        return new Reader() {
            private InputStream in = UtilTransliteratorForASCII.this._in;

            private byte[] cache;

            private int length;

            public int read() throws IOException {
                int i = in.read();
                return (i == -1 ? -1 : (char) (i & 0xFF));
            }

            public int read(char[] c, int offset, int numBytes)
                    throws IOException {
                if (cache == null || cache.length < numBytes) {
                    cache = new byte[numBytes];
                }
                int len = in.read(cache, 0, numBytes);
                // A 0 or -1 from the byte stream is returned unchanged.
                if (len <= 0) {
                    return len;
                }
                _decode(cache, 0, c, offset, len);
                return len;
            }

            public void close() throws IOException {
                in.close();
            }
        };
    }

    /**
     * Each input byte becomes two output bytes, a zero high byte followed by the value.
     */
    public synchronized InputStream decodeAsUCS2ByteStream(InputStream input,
            int sizeInChars) throws UtilException {
        _in = input;
        return new InputStream() {
            private InputStream in = UtilTransliteratorForASCII.this._in;

            public int read() throws IOException {
                throw new IOException("Single byte reads are not supported by this InputStream derivative");
            }

            public int read(byte[] bytes, int offset, int numBytes)
                    throws IOException {
                // The request is rounded down to an even count. A request for 1 byte therefore
                // returns 0.
                numBytes &= (~1);
                if (numBytes == 0) {
                    return 0;
                }

                // Half the space is filled with raw bytes first, then expanded in place.
                int bytesToRead = numBytes / 2;
                int numRead = in.read(bytes, offset, bytesToRead);
                if (numRead == -1) {
                    return -1;
                }
                // expand in place from the end: low byte holds the value, high byte is zero
                int currByte = offset + numRead * 2 - 1;
                for (int k = numRead - 1; k >= 0; --k) {
                    byte byteVal = bytes[k + offset];
                    bytes[currByte--] = byteVal;
                    bytes[currByte--] = 0x00;
                }

                return numRead * 2;
            }

            public void close() throws IOException {
                in.close();
            }
        };
    }

}
