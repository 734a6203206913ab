package com.cymelia.docushare.db2util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedActionException;
import java.util.HashMap;

/**
 * Transliterator that maps Unicode characters to one- or two-byte codes
 * (and back) using a conversion table in ICU text format.
 * <p>
 * Each table line has the form <code>&lt;Uxxxx&gt; \xHH[\xHH] |n</code>;
 * lines with a fallback flag other than 0 are only used for the
 * Unicode-to-charset direction.
 * </p>
 * <p>
 * UtilTransliteratorUsingICUTable stores the loaded translation tables
 * in a static map, and reuses them when the same table is needed.
 * Since <code>unicodeToCharsetMapping</code>,
 * <code>primaryCharsetToUnicodeMapping</code>, and
 * <code>secondaryCharsetToUnicodeMapping</code> are only read after loading,
 * the same references are shared among several instances of
 * UtilTransliteratorUsingICUTable.
 * </p>
 */
public class UtilTransliteratorUsingICUTable extends UtilTransliterator {
    
    private static String footprint = "$Revision:   3.6.1.0  $";

    /**
     * Indexed by UTF-16 code unit (0..0xFFFF); a value above 0xFF is a two-byte code with the lead
     * byte in the high 8 bits, e.g. lead 0x81 and trail 0x40 give 0x8140.
     */
    private int[] unicodeToCharsetMapping;
    /**
     * Indexed by a single byte; -1 marks a byte that leads a two-byte code, and unmapped bytes
     * hold 0x3F.
     */
    private int[] primaryCharsetToUnicodeMapping;
    /**
     * Row per lead byte, null when that byte never leads a two-byte code; decoding treats a
     * non-null row as "consume one more byte".
     */
    private int[][] secondaryCharsetToUnicodeMapping;
    protected byte[] tempBytesCache;

    /**
     * Holds the length result of encode(String, int[]) so encode(String) does not allocate a
     * holder on every call.
     */
    private int[] outLength;

    // Default value for maximum number of chars operated on at once.
    private static final int CHUNK = 256;

    // table name hashmap
    private static HashMap CachedConversionTables;

    private String tableName;

    /**
     * Holds only references, so every instance built from one entry reads the same arrays.
     */
    private class ConversionTable
    {
        int[] unicodeToCharsetMapping;
        int[] primaryCharsetToUnicodeMapping;
        int[][] secondaryCharsetToUnicodeMapping;
    }

    /**
     * Create a UtilTransliteratorUsingICUTable for the table resource
     * <code>tableName</code>. The table is read on first use and
     * taken from the cache afterwards.
     */
    public UtilTransliteratorUsingICUTable(String tableName)
    throws UtilException
    {
        this.tableName = tableName;
        //try to find the existing instance for
        //the requested table
        if (CachedConversionTables == null)
        {
            CachedConversionTables = new HashMap();
        }

        // A cache hit skips reading the resource entirely, so a table changed on disk is not
        // reread while the class stays loaded.
        ConversionTable fetched = (ConversionTable)CachedConversionTables.get(tableName);
        if (fetched != null)
        {
            // reuse existing conversion tables
            loadCachedConversionTable(fetched);
        }
        else
        {
            // read actual table

            InputStream inputStream = null;
            UtilResource fileHandler = new UtilResource((new UtilResourceLocator()).getClass(), tableName);
            try {
            	inputStream = fileHandler.getAsStream();
            } catch (PrivilegedActionException ex) {
            	inputStream = null;
            }
            
            // Both a missing resource and a failed privileged read end up here as TRANSLITERATION_TABLE_NOT_FOUND.
            if (inputStream == null) {
            	throw new UtilException(UtilLocalMessages.TRANSLITERATION_TABLE_NOT_FOUND, tableName);
            }
            try
            {
                // Read as Cp1252 because the table text is ASCII; every JVM supports this charset,
                // so UNSUPPORTED_VM_ENCODING is not expected in practice.
                InputStreamReader inReader = new InputStreamReader (inputStream, "Cp1252");
                BufferedReader reader = new BufferedReader(inReader);
                constructConversionTables(reader);
            }catch (UnsupportedEncodingException e)
            {
                throw new UtilException(UtilLocalMessages.UNSUPPORTED_VM_ENCODING, "Cp1252");
            }

            // Caching happens only after a complete parse, so a malformed table throws before
            // anything is stored and the next attempt reads it again.
            cacheConversionTables(tableName);
            
        }

        // Presumably sizes the inherited chars/bytes caches to CHUNK, which the encode and decode
        // paths compare their lengths against.
        setCacheSize(CHUNK);

    } // end ctor


    /**
     * Returns a new instance for the requested table if that table
     * has already been loaded, otherwise null.
     */
    public static UtilTransliteratorUsingICUTable GetIfLoaded(String tableName)
    throws UtilException
    {
        if (CachedConversionTables == null)
        {
            return null;
        }

        Object obj = CachedConversionTables.get(tableName);
        if (obj  == null){
            return null;
        }else {
            // Builds a new instance, but its constructor takes the cached arrays, so nothing is
            // read again.
            return new UtilTransliteratorUsingICUTable(tableName);

        }
    }

    /*  Utility method to read the conversion table
     * and store it in memory.
     */
    private void constructConversionTables(BufferedReader reader)
    throws UtilException
    {
        try
        {
            // Every code unit starts mapped to 0x3F, so characters absent from the table encode as
            // that single byte.
            unicodeToCharsetMapping = new int[0x10000];
            for (int i = 0; i < 0x10000; i++)
            {
                unicodeToCharsetMapping[i] = 0x3F;
            }

            primaryCharsetToUnicodeMapping = new int[0x100];
            for (int i = 0; i < 0x100; i++)
            {
                primaryCharsetToUnicodeMapping[i] = 0x3F;
            }

            // Rows are allocated only for bytes that the table uses as a lead byte.
            secondaryCharsetToUnicodeMapping = new int[0x100][];

            int newLine = 0;
            String str = reader.readLine();
            while ((str != null) && (str.length() == 0))
            {
                str = reader.readLine();
            }

            int j;
            int k;
            int l;
            while (str != null)
            {
                // A line needs at least 7 characters, such as "<U0041>"; a shorter nonempty line
                // throws StringIndexOutOfBoundsException rather than UtilException.
                if ((str.charAt(0) != '<') ||
                        (str.charAt(1) != 'U') ||
                        (str.charAt(6) != '>'))
                {
                    throw new UtilException(UtilLocalMessages.ICU_TRANSLITERATION_TABLE_FORMAT_ERROR, tableName);
                }

                // Only four hex digits are read, so code points above U+FFFF cannot appear in the
                // table.
                int unicode = Integer.parseInt(str.substring(2, 6), 16);

                // Looks for the first backslash after the '>' that closes the Unicode field.
                newLine = str.indexOf('\\', 6);
                if ((newLine == -1) || (str.charAt(newLine + 1) != 'x'))
                {
                    throw new UtilException(UtilLocalMessages.ICU_TRANSLITERATION_TABLE_FORMAT_ERROR, tableName);
                }

                j = newLine + 2;
                k = newLine + 4;
                int charSet = Integer.parseInt(str.substring(j, k), 16);

                // k: position of an optional second byte
                j = k;
                // 92 is '\\'; a second backslash means a second byte follows.
                k = str.indexOf(92, j);

                // l: position of the '|' before the fallback flag
                l = k == -1 ? j : k + 4;
                // 124 is '|'. For a two-byte line the search starts past "\xHH" so hex digits are
                // never mistaken for the separator.
                l = str.indexOf(124, l);
                // Only the single digit after '|' is read; 0 marks a round-trip mapping, and any
                // other value is a one-way fallback used only for encoding.
                int type = Integer.parseInt(str.substring(l + 1, l + 2));
                if (k == -1)
                {
                    unicodeToCharsetMapping[unicode] = charSet;
                    if (type == 0)
                    {
                        primaryCharsetToUnicodeMapping[charSet] = unicode;
                    }
                }
                else
                {
                    if (str.charAt(k + 1) != 'x')
                    {
                        throw new UtilException(UtilLocalMessages.ICU_TRANSLITERATION_TABLE_FORMAT_ERROR, tableName);
                    }
                    k++;
                    int charSet2 = Integer.parseInt(str.substring(k + 1, k + 3), 16);
                    // Example: "\x81\x40" is stored as 0x8140.
                    unicodeToCharsetMapping[unicode] = charSet << 8 | charSet2;

                    // Set even for fallback lines, so any byte that appears as a lead marks its
                    // primary entry as -1.
                    primaryCharsetToUnicodeMapping[charSet] = -1;
                    if (type == 0)
                    {
                        // Each row is allocated when its first round-trip line arrives, with every
                        // trail byte defaulting to 0x3F.
                        if (secondaryCharsetToUnicodeMapping[charSet] == null)
                        {
                            secondaryCharsetToUnicodeMapping[charSet] = new int[0x100];
                            for (int i = 0; i < 0x100; i++)
                            {
                                secondaryCharsetToUnicodeMapping[charSet][i] = 0x3F;
                            }
                        }
                        secondaryCharsetToUnicodeMapping[charSet][charSet2] = unicode;
                    }
                }
                str = reader.readLine();
                while ((str != null) && (str.length() == 0))
                {
                    str = reader.readLine();
                }
            }
        }
        catch (IOException e)
        {
            //unable to read the conversion table file.
            throw new UtilException(UtilLocalMessages.TRANSLITERATION_TABLE_CORRUPT, tableName);
        }
    } // end constructConversionTables

    /*  Cache/Initialize class variables
     *  with read only tables created by this
     *  instance.
     */
    private void cacheConversionTables(Object key)
    {
        ConversionTable newTable = new ConversionTable();

        newTable.unicodeToCharsetMapping = unicodeToCharsetMapping;
        newTable.primaryCharsetToUnicodeMapping = primaryCharsetToUnicodeMapping;
        newTable.secondaryCharsetToUnicodeMapping  = secondaryCharsetToUnicodeMapping;

        CachedConversionTables.put(key,newTable);
    }

    /*  Reuse read only tables from previous
     * instances instead of creating new ones.
     */
    private void loadCachedConversionTable(ConversionTable cachedTable)
    {
        unicodeToCharsetMapping = cachedTable.unicodeToCharsetMapping;
        primaryCharsetToUnicodeMapping = cachedTable.primaryCharsetToUnicodeMapping;
        secondaryCharsetToUnicodeMapping  = cachedTable.secondaryCharsetToUnicodeMapping;
    }


    /**
     * Constant specifying whether the character encoding scheme associated
     * with this transliterator represents chars using a
     * fixed number of bytes per char.
     * @return false, codes are one or two bytes long
     */
    public boolean isFixedBytesPerChar()
    {
        return false;
    }    // isFixedBytesPerChar()


    /**
     * Maximum number of bytes for any character representable by the table
     * of this transliterator.
     */
    public int getMaxBytesPerChar()
    {
        return 2;
    }    // getMaxBytesPerChar()


    /**
     * Maximum number of chars that can comprise any valid byte with the encoding
     * of this transliterator.
     */
    public int getMaxCharsPerByte()
    {
        return 1;
    }    // getMaxCharsPerByte()

    
    /**
     * Maps len chars starting at offset through the table and writes the codes,
     * high byte first for two-byte codes, into ret at byteOffset.
     *
     * @return number of bytes written
     */
    private int _encode(char[] chars, int offset, int len, byte[] ret, int byteOffset)
    throws UtilException
    {
        int bytesIdx = 0; // Index into return array.
        for (int i = 0; i < len; i++)
        {
            char c = chars[i + offset];
            // Because a char is at most 0xFFFF the index is always in range, so unmapped
            // characters give 0x3F, never an exception.
            int code = unicodeToCharsetMapping[c];
            // Two-byte codes are written high byte first; ret must have room for up to 2*len bytes
            // after byteOffset.
            if (code > 0xFF)
            {
                ret[byteOffset + bytesIdx++] = (byte)((code >> 8) & 0xFF);
                ret[byteOffset + bytesIdx++] = (byte)(code & 0xFF);
            }
            else
            {
                ret[byteOffset + bytesIdx++] = (byte)code;
            }
        }
        return bytesIdx;
    }

    /**
     * Translate a unicode string into the table's sequence of bytes (encoding).
     *
     * @param unicodeString String to be encoded
     * @return  Byte array containing result of translation.
     * @exception UtilException if the translation fails
     */
    public byte[] encode(String unicodeString)
    throws UtilException
    {
        if (outLength == null)
        {
            outLength = new int[1];
        }

        // The returned array may be the shared bytesCache and longer than the result, so only the
        // first outLength[0] bytes are copied out.
        byte[] bytes = encode(unicodeString, outLength);
        int len = outLength[0];
        byte[] ret = new byte[len];
        System.arraycopy(bytes, 0, ret, 0, len);
        return ret;

    }    // end encode

    /**
     * Translate a unicode string into the table's native
     * encoding.
     *
     * @param unicodeString String to be translated
     * @param bytes Array receiving the encoded bytes
     * @param offset Position in bytes to start writing at
     * @return number of bytes written
     */
    public int encode(String unicodeString, byte[] bytes, int offset)
    throws UtilException
    {
	int ret;
        int len = unicodeString.length();
        // The chars go through charsCache, so this method is not safe for concurrent use on one
        // instance.
        setCharsCacheSize(len);
        unicodeString.getChars(0, len, charsCache, 0);

        ret = this._encode(charsCache, 0, len, bytes, offset);
	return ret;
    }
    
    public byte[] encode(char[] charArray, int offset, int len) throws UtilException
    {
        int rsltLength = len * getMaxBytesPerChar();
        // Worst case is two bytes per char, e.g. 10 chars need at most 20 bytes.
        byte[] byteArray = bytesCache.length >= rsltLength ? bytesCache : new byte[rsltLength];
        int newLength = this._encode(charArray, offset, len, byteArray, 0);
        byte[] ret = new byte[newLength];
        System.arraycopy(byteArray, 0, ret, 0, newLength);
        return ret;
    }

    public int encode(char[] charArray, int offset, int len, byte[] byteArray, int byteOffset) throws UtilException
    {   
            int newLength = this._encode(charArray, offset, len, byteArray, byteOffset);
            return newLength;
    }
    
    public byte[] encode(String unicodeString, int[] returnLen)
    throws UtilException
    {
        int len = unicodeString.length();
        int rsltLength = len * getMaxBytesPerChar();
        // avoid buffer creating if a bigger one was already created before
        byte[] byteArray = bytesCache.length >= rsltLength ? bytesCache : new byte[rsltLength];
        char[] charArray = charsCache.length >= len ? charsCache : new char[len];
        unicodeString.getChars(0, len, charArray, 0);

        returnLen[0] = this._encode(charArray, 0, len, byteArray, 0);
        return byteArray;

    }    // end encode

    /**
     * Reads length bytes from input in chunks of CHUNK bytes, maps each byte value
     * as a Unicode character through the table and writes the codes to output.
     * Throws a UtilException if the stream ends before length bytes were read.
     */
    public void encode(InputStream input, int length, OutputStream output)
    throws UtilException
    {
        if (bytesCache.length < CHUNK)
        {
            bytesCache = new byte[CHUNK];
        }

        // used to calculate mapping when reading encoded bytes
        if (tempBytesCache == null || tempBytesCache.length < CHUNK)
        {
            // CHUNK input bytes can produce up to 2*CHUNK output bytes. The array is reallocated
            // only when smaller than CHUNK, so a length of at least CHUNK is assumed to have been
            // allocated here.
            tempBytesCache = new byte[CHUNK * this.getMaxBytesPerChar()];
        }

        try
        {
            while (length > 0)
            {
                int tmp = Math.min(length, CHUNK);
                int numBytes = input.read(bytesCache, 0, tmp);
                if (numBytes == -1)
                {
                    throw new UtilException(UtilLocalMessages.END_OF_STREAM);
                }


                int k = 0;
                for (int i = 0; i < numBytes; i++)
                {
                    // Each input byte is treated as a code point 0..255, in effect Latin-1, before
                    // the table lookup.
                    int b = bytesCache[i] & 0xFF;
                    int code = unicodeToCharsetMapping[b];
                    if (code > 0xFF)
                    {
                        tempBytesCache[k++] = (byte)((code >> 8) & 0xFF);
                        tempBytesCache[k++] = (byte)(code & 0xFF);
                    }
                    else
                    {
                        tempBytesCache[k++] = (byte)code;
                    }
                }

                output.write(tempBytesCache, 0, k);
                // Counts the bytes actually read, because read may return fewer than requested;
                // looping continues until length reaches 0 or the stream ends.
                length -= numBytes;
            }
            // Only this stream variant flushes; the Reader variant below leaves flushing to the
            // caller.
            output.flush();

        }catch (IOException e)
        {
            throw UtilException.createTransliterationFailedException(e.getMessage());
        }
    } // end encode(InputStream...)


    /**
     * Reads charLength chars from availableReader in chunks of CHUNK chars, maps them
     * through the table and writes the codes to output.
     * Throws a UtilException if the reader ends before charLength chars were read.
     */
    public void encode(Reader availableReader, int charLength, OutputStream output)
    throws UtilException
    {
        if (bytesCache.length < CHUNK * this.getMaxBytesPerChar())
        {
            bytesCache = new byte[CHUNK * this.getMaxBytesPerChar()];
        }
        if (charsCache.length < CHUNK)
        {
            charsCache = new char[CHUNK];
        }

        try
        {
            while (charLength > 0)
            {
                int toRead = Math.min(charLength, CHUNK);
                int numRead = availableReader.read(charsCache, 0, toRead);
                if (numRead == -1)
                {
                    throw new UtilException(UtilLocalMessages.END_OF_STREAM);
                }
                int numBytes = _encode(charsCache, 0, numRead, bytesCache, 0);

                output.write(bytesCache, 0, numBytes);
                // A short read is fine; the loop continues until charLength chars have been
                // consumed.
                charLength -= numRead;
            }
        }catch (IOException e)
        {
            throw UtilException.createTransliterationFailedException(e.getMessage());
        }
    } // end encode(Reader...)

    /*
     * Translates length bytes of bytes, starting at start, into chars
     * written to ret at charOffset. Bytes that lead a two-byte code are
     * combined with the following byte.
     *
     * @return number of chars written
     */
    private int  _decode(byte[] bytes, int start, int length, char[] ret, int charOffset)
    throws UtilException
    {

        int charIdx = 0;
        int i = 0;

        while (i < length)
        {
            int b = bytes[i + start] & 255;
            i++;
            // The secondary row decides whether a byte is a lead byte. Its primary entry is -1, so
            // this check must come before the primary lookup.
            if (secondaryCharsetToUnicodeMapping[b] != null)
            {

                // A lead byte in the last position has no trail byte, so the data is rejected
                // instead of reading past length.
                if (i >= length)
                {
                    throw UtilException.createTransliterationFailedException("invalid encoded data"); //# localize
                }                

                int b2 = bytes[i + start] & 255;
                // Lead and trail pairs missing from the table decode to 0x3F through the row
                // defaults.
                ret[charOffset + charIdx++] = (char)secondaryCharsetToUnicodeMapping[b][b2];
                i++;
            }
            else
            {
                ret[charOffset + charIdx++] = (char)primaryCharsetToUnicodeMapping[b];
            }
        }
        return charIdx;
    }

    public String decode(byte[] byteArray, int start, int length)
    throws UtilException
    {
        // Each byte yields at most one char, so length chars are enough.
        int str_len = length * 1;
        char[] cArray = null;
        if (charsCache.length >= str_len)
        {
            cArray = charsCache;
        }
        else
        {
            cArray = new char[str_len];
        }

        int charIdx = _decode(byteArray, start, length, cArray, 0);
        return new String(cArray, 0, charIdx);

    }

    public int  decode(byte[] bytes, int start, int length, char[] ret, int charOffset) throws UtilException
    {
        return _decode(bytes, start, length, ret, charOffset);
    }

    /**
     * Translate a byte array into a java string padded with spaces to length2 chars.
     *
     * @param byteArray: Source array to be translated
     * @param start: Starting byte absolute start position
     * @param length: Length of data to be translated.
     * @param length2: Number of chars in the resulting String.
     */
    public String decode(byte[] byteArray, int start, int length, int length2)
    throws UtilException
    {

        char[] bigCharsCache;
        if (length > charsCache.length)
        {
            bigCharsCache = new char[length];
        } // end outer if
        else
        {
            bigCharsCache = charsCache;
        } // end outer else

        // idx may be less than length when two-byte codes occur; bytes beyond length2 chars are
        // truncated because only length2 chars are kept.
        int idx = _decode(byteArray, start, length, bigCharsCache, 0);

        // Check if the temp array is too small.  If it is, we create one and copy the
        // decoded chars over.
        if (bigCharsCache.length < length2)
        {
            char[] tmpArray = new char[length2];
            System.arraycopy(bigCharsCache, 0, tmpArray, 0, idx);
            bigCharsCache = tmpArray;
        } // end if
        // Then we want to pad the string out to length2.
        for (int i = idx; i < length2; i++)
        {
            bigCharsCache[i] = ' ';
        }

        return new String(bigCharsCache, 0, length2);
    }        // end decode()


    /**
     * Passes the stream into the anonymous classes; the methods are synchronized so two calls
     * cannot swap it mid-construction.
     */
    private InputStream _in = null;

    /**
     * Returns a Reader that decodes the bytes of inputStream through the table.
     * Closing the Reader closes inputStream.
     *
     * @param inputStream: Source of the encoded bytes
     * @return  the character Reader
     */
    public synchronized Reader decodeAsReader(InputStream inputStream)
    throws UtilException
    {
        _in = inputStream;
        Reader rdr = new Reader()
        {

            private InputStream in = _in;
            private int length;
            private byte [] cache;

            public int read()
            throws IOException
            {
                int k = in.read();
                if (k == -1)
                {
                    return -1;
                }
                else
                {
                    int b = k & 255;
                    if (secondaryCharsetToUnicodeMapping[b] != null)
                    {
                        // An end of stream after a lead byte gives -1 & 255 = 255 as the trail
                        // byte, not an error.
                        int j = in.read() & 255;
                        return secondaryCharsetToUnicodeMapping[b][j];
                    }
                    else
                    {
                        return primaryCharsetToUnicodeMapping[b];
                    }
                }
            }

            public int read(char[] buf, int off, int len) 
            throws IOException
            {
                byte[] bytes = null;
                if(cache == null || cache.length < len + 1) {
                    cache = new byte[len + 1];
                }
                bytes = cache;
                // A lead byte at the end of this block is completed with one more byte from the
                // stream; if the stream ends there, _decode fails and -1 is reported.
                int l = in.read(bytes, 0, len);                
                if ( l <= 0 ) {
                    return l;
                }
                int p = 0;
                while (p < l) {
                    p += secondaryCharsetToUnicodeMapping[bytes[p] & 255] != null ? 2 : 1;
                }
                if (p > l) {
                    int t = in.read();
                    if (t != -1) {
                        bytes[l++] = (byte)t;
                    }
                }
                int newLength = 0;
                try {
                    newLength = _decode(bytes, 0, l, buf, off);
                } catch (UtilException e) {
                    return -1;
                }                
                return newLength;
            }

            public void close()
            throws IOException
            {
                in.close();
            }
        };

        return rdr;
    }


    /**
     * Returns a stream that decodes the bytes of inputStream through the table
     * and delivers each char as two bytes, high byte first.
     * Only reads of an even number of bytes are supported.
     *
     * @param inputStream: Source of the encoded bytes
     * @param inLength: Length of data to be translated.
     */
    public synchronized InputStream decodeAsUCS2ByteStream(InputStream inputStream, int inLength)
    throws UtilException
    {
        _in = inputStream;

        InputStream tStream = new InputStream()
        {

            private InputStream in = _in;

            private int _decode(byte[] ret, int offset, int requested)
            throws IOException
            {
                // Each decoded char takes two bytes of ret, high byte first.
                int i = 0;

                while (i < requested)
                {
                    // Reads through this.in, the stream captured when this stream was created.
                    int b = in.read();
                    if (b == -1)
                    {
                        if (i == 0)
                        {
                            return -1;
                        }

                        // i counts output bytes and is always even, so callers receive whole
                        // chars.
                        return i;
                    }

                    int decoded;
                    if (secondaryCharsetToUnicodeMapping[b] != null)
                    {
                        int n = in.read();
                        if (n != -1)
                        {
                            decoded = secondaryCharsetToUnicodeMapping[b][n];
                        }
                        else
                        {
                            throw new IOException();
                        }
                    }
                    else
                    {
                        decoded = primaryCharsetToUnicodeMapping[b];
                    }
                    // One char is written as two bytes, e.g. U+3042 becomes 0x30 0x42.
                    i += 2;
                    ret[offset++] = (byte)(decoded >> 8);
                    ret[offset++] = (byte)decoded;
                }
                return i;
            }

            public int read()
            throws IOException
            {
                throw new IOException("Single byte reads are not supported by this InputStream derivative");
            }

            public int read(byte[] dest, int offset, int length)
            throws IOException
            {
                // Rounds down to an even count, so a request for 1 byte returns 0 instead of
                // splitting a char.
                length &= 0xFFFFFFFE;
                if (length == 0)
                {
                    return 0;
                }

                return _decode(dest, offset, length);
            }

            public void close()
            throws IOException
            {
                in.close();
            }
        };

        return tStream;
    }

}
