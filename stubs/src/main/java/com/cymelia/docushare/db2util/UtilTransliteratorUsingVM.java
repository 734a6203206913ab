/*
 * Stand-in for UtilTransliteratorUsingVM of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/** Converts between chars and an encoding with the Java VM's own charset of that name. */
public class UtilTransliteratorUsingVM extends UtilTransliterator {

    private final Charset charset;
    private final int maxBytesPerChar;
    private final boolean fixed;

    public UtilTransliteratorUsingVM(String encoding) throws UtilException {
        try {
            charset = Charset.forName(encoding);
        } catch (RuntimeException e) {
            throw new UtilException(UtilLocalMessages.UNSUPPORTED_VM_ENCODING, encoding);
        }
        CharsetEncoder enc = charset.newEncoder();
        maxBytesPerChar = (int) Math.ceil(enc.maxBytesPerChar());
        fixed = enc.maxBytesPerChar() == enc.averageBytesPerChar();
        setDefaultCacheSize();
    }

    public boolean isFixedBytesPerChar() {
        return fixed;
    }

    public int getMaxBytesPerChar() {
        return maxBytesPerChar;
    }

    public int getMaxCharsPerByte() {
        return 1;
    }

    public byte[] encode(String str) throws UtilException {
        return str.getBytes(charset);
    }

    public byte[] encode(char[] chars, int offset, int length) throws UtilException {
        return encode(new String(chars, offset, length));
    }

    public int encode(char[] chars, int offset, int length, byte[] buffer, int bufferStart) throws UtilException {
        return encode(new String(chars, offset, length), buffer, bufferStart);
    }

    public int encode(String str, byte[] buffer, int bufferStart) throws UtilException {
        byte[] b = encode(str);
        System.arraycopy(b, 0, buffer, bufferStart, b.length);
        return b.length;
    }

    /** The encoded bytes, their count in length[0]. */
    public byte[] encode(String str, int[] length) throws UtilException {
        byte[] b = encode(str);
        length[0] = b.length;
        return b;
    }

    /** Encodes numBytes bytes of single-byte (ASCII) text from input onto output. */
    public void encode(InputStream input, int numBytes, OutputStream output) throws UtilException {
        encode(new InputStreamReader(input, StandardCharsets.ISO_8859_1), numBytes, output);
    }

    /** Encodes numBytes chars from input onto output; end of input before that raises 1002. */
    public void encode(Reader input, int numBytes, OutputStream output) throws UtilException {
        char[] chunk = new char[streamChunkSize];
        try {
            while (numBytes > 0) {
                int n = input.read(chunk, 0, Math.min(numBytes, chunk.length));
                if (n == -1) {
                    throw new UtilException(UtilLocalMessages.END_OF_STREAM);
                }
                output.write(encode(chunk, 0, n));
                numBytes -= n;
            }
        } catch (IOException e) {
            throw UtilException.createTransliterationFailedException(e.getMessage());
        }
    }

    public String decode(byte[] bytes, int offset, int numBytes) throws UtilException {
        return numBytes == 0 ? EMPTY_STRING : new String(bytes, offset, numBytes, charset);
    }

    public int decode(byte[] bytes, int offset, int numBytes, char[] buffer, int bufferStart) throws UtilException {
        String s = decode(bytes, offset, numBytes);
        s.getChars(0, s.length(), buffer, bufferStart);
        return s.length();
    }

    /** The decoded text padded with spaces to paddedLength chars (or cut to it). */
    public String decode(byte[] bytes, int offset, int numBytes, int paddedLength) throws UtilException {
        StringBuilder b = new StringBuilder(decode(bytes, offset, numBytes));
        while (b.length() < paddedLength) {
            b.append(' ');
        }
        b.setLength(paddedLength);
        return b.toString();
    }

    public Reader decodeAsReader(InputStream input) throws UtilException {
        return new InputStreamReader(input, charset);
    }

    /** The decoded text of input as UCS-2 bytes, high byte first. */
    public InputStream decodeAsUCS2ByteStream(InputStream input, int sizeInChars) throws UtilException {
        return new UtilCharacterReaderToUCS2InputStream(decodeAsReader(input));
    }
}
