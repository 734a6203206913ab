package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

/**
 * Base for byte/char converters. Subclasses share the grow-only bytesCache and charsCache, so one
 * instance should not be used by two threads at once.
 */
public abstract class UtilTransliterator {

    private static String footprint =
        "$Revision:   3.13.1.0  $";

    protected static String EMPTY_STRING = "";

    /**
     * Chunk size, in units, for the stream encode methods; the caches are sized from it before
     * each stream loop.
     */
    protected int streamChunkSize = 256;

    private static int DEFAULT_CACHE_SIZE = 256;

    protected byte[] bytesCache;

    protected char[] charsCache;

    private Reader _r;

    /**
     * Loaded on the first GetNewTransliterator call and then kept for the life of the class.
     */
    private static Properties CachedProperties;

    public abstract boolean isFixedBytesPerChar();

    public abstract int getMaxBytesPerChar();

    public abstract int getMaxCharsPerByte();

    public abstract byte[] encode(char[] chars, int charsOffset, int charsLength)
            throws UtilException;

    public abstract int encode(char[] chars, int charsOffset, int charsLength,
            byte[] buffer, int bufferStart) throws UtilException;

    public abstract byte[] encode(String str) throws UtilException;

    public abstract int encode(String str, byte[] buffer, int bufferStart)
            throws UtilException;

    public abstract byte[] encode(String str, int[] length)
            throws UtilException;

    public abstract void encode(InputStream input, int numBytes,
            OutputStream output) throws UtilException;

    public abstract void encode(Reader input, int numBytes,
            OutputStream output) throws UtilException;

    public abstract String decode(byte[] bytes, int offset, int numBytes)
            throws UtilException;

    public abstract int decode(byte[] bytes, int offset, int numBytes,
            char[] buffer, int bufferStart) throws UtilException;

    public abstract String decode(byte[] bytes, int offset, int numBytes,
            int paddedLength) throws UtilException;

    /**
     * The reader is handed to the inner class through the _r field. Keeping this synchronized
     * stops a second caller from replacing _r before the new stream has copied it.
     */
    public synchronized InputStream decodeAsAsciiStream(InputStream input)
            throws UtilException {
        _r = decodeAsReader(input);
        return new InputStream() {
            private Reader r = UtilTransliterator.this._r;

            private char[] chars;

            public int read() throws IOException {
                int c = r.read();
                // Only the low 8 bits of each char are kept, so a char above 0xFF comes out as a
                // different byte.
                return (c == -1 ? -1 : (c & 0xFF));
            }

            public int read(byte[] bytes, int offset, int length)
                    throws IOException {
                // The scratch array only grows, and is reused across reads.
                if (chars == null || chars.length < length) {
                    chars = new char[length];
                }
                int actualLength = r.read(chars, 0, length);
                // A 0 or -1 from the reader is passed straight back to the caller.
                if (actualLength == -1 || actualLength == 0) {
                    return actualLength;
                }
                for (int j = 0; j < actualLength; ++j) {
                    // Same truncation to the low byte as the single-char read.
                    bytes[j + offset] = (byte) chars[j];
                }
                return actualLength;
            }

            public void close() throws IOException {
                r.close();
            }
        };
    }

    public abstract Reader decodeAsReader(InputStream input)
            throws UtilException;

    /**
     * Decode the bytes in <TT>input</TT> by expanding each byte out to a
     * 2-byte (16-bit) word whose high order byte is alwasy zero. The bytes in
     * the stream returned are thus in BigEndian order.
     */
    public abstract InputStream decodeAsUCS2ByteStream(InputStream input,
            int sizeInChars) throws UtilException;

    public void setDefaultCacheSize() {
        setCacheSize(DEFAULT_CACHE_SIZE);
    }

    /**
     * The bytes cache only grows, to numChars times the widest char. For example, 3 bytes per char
     * and 256 chars give 768 bytes. A width of 0 is treated as 1.
     */
    public void setBytesCacheSize(int numChars) {
        int maxBytesPerChar = getMaxBytesPerChar();
        if (maxBytesPerChar == 0) {
            maxBytesPerChar = 1;
        }
        if (bytesCache == null || maxBytesPerChar * numChars > bytesCache.length) {
            bytesCache = new byte[maxBytesPerChar * numChars];
        }
    }

    /**
     * Grows only, to numBytes times the most chars one byte can produce. A value of 0 is treated
     * as 1.
     */
    public void setCharsCacheSize(int numBytes) {
        int maxCharsPerByte = getMaxCharsPerByte();
        if (maxCharsPerByte == 0) {
            maxCharsPerByte = 1;
        }
        if (charsCache == null || maxCharsPerByte * numBytes > charsCache.length) {
            charsCache = new char[maxCharsPerByte * numBytes];
        }
    }

    /**
     * One count sizes both caches, which is enough for the 1:1 case.
     */
    public void setCacheSize(int numChars) {
        setCharsCacheSize(numChars);
        setBytesCacheSize(numChars);
    }

    public byte[] getBytesCache() {
        return bytesCache;
    }

    public char[] getCharsCache() {
        return charsCache;
    }

    /**
     * Keeps the text before the first space, tab or '#'. For example, "Cp1257 # note" becomes
     * "Cp1257".
     */
    private static String DeComment(String aString) {
        int i;
        if ((i = aString.indexOf(' ')) != -1) {
            aString = aString.substring(0, i);
        }
        if ((i = aString.indexOf('\t')) != -1) {
            aString = aString.substring(0, i);
        }
        if ((i = aString.indexOf('#')) != -1) {
            aString = aString.substring(0, i);
        }
        return aString;
    }

    /**
     * An empty string counts as numeric, because the loop never runs.
     */
    private static boolean IsNumeric(String aString) {
        int len = aString.length();
        for (int i = 0; i < len; ++i) {
            char ch = aString.charAt(i);
            if (ch < '0')
                return false;
            if (ch > '9')
                return false;
        }
        return true;
    }

    /*
     * Accepted encoding name aliases for GetNewTransliterator. (ie:
     * "windows-1257" works as "CP1257" works as "1257" etc....) Names can be
     * mixed case, and can contain aliases. If you use an alias, it will be
     * resolved to its working name before lookup in the
     * transliteration.properties file.
     */
    public static UtilTransliterator GetNewTransliterator(String encoding)
            throws UtilException {
        // The properties are read once and reused. A later change to the file is not seen by this
        // class.
        if (CachedProperties == null) {
            /*
             * Get package file access: input stream is contained in the same
             * directory as where UtilResourceLocator is defined.
             */
            UtilResource translit_res = new UtilResource(
                    new UtilResourceLocator().getClass(),
                    "transliteration.properties");
            CachedProperties = translit_res.getAsProperties();
        }
        // MS932 is tried through the VM first. If that fails, the name continues as "932", which
        // resolves below to "Cp932".
        if (encoding.equalsIgnoreCase("VMMS932")) {
            try {
                return new UtilTransliteratorUsingVM("MS932");
            }
            catch (UtilException e) {
                // if we're lucky, cp932 is built into the JVM
            }
            encoding = "932";
        }
        String actualEncoding = null;

        /* First check to see if this is a real alias. */
        String alias = CachedProperties.getProperty("translit.alias."
                + encoding.toUpperCase());
        if (alias != null) {
            /*
             * Strip off comments and stuff, just in case. Note: the comment
             * removal logic is only done in this special case because all other
             * names are implied to be implementation objects, and thus have
             * stricter naming requirements.
             */
            actualEncoding = DeComment(alias);
        }
        else {
            /* Treat the name as an encoding name. */
            if (encoding.startsWith("CP")) {
                /* A real windows style name like "CP1257". */
                actualEncoding = "Cp" + encoding.substring(2);
            }
            else if (IsNumeric(encoding)) {
                /* Probably a "sun style" CP name, such as "1257". */
                actualEncoding = "Cp" + encoding;
            }
            else {
                /*
                 * Otherwise, is an odd Java name like "GB2312" or "EUC_JP", or
                 * a transliteration.properties file alias.
                 */
                actualEncoding = encoding;
            }
        }

        // These three names default to the built-in converters unless the properties give a type
        // for them. Every other name defaults to "VM".
        String defaultType = "VM";
        if (actualEncoding.equals("ASCII")) {
            defaultType = "ASCII";
        }
        if (actualEncoding.equals("UCS2")) {
            defaultType = "UCS2";
        }
        if (actualEncoding.equals("UTF8")) {
            defaultType = "UTF8";
        }

        // Name and type are looked up separately. A missing name falls back to the encoding
        // itself, and a missing type falls back to the default above.
        String resolvedName = CachedProperties.getProperty("translit.name."
                + actualEncoding);
        String translitType = CachedProperties.getProperty("translit.type."
                + actualEncoding);
        if (resolvedName == null) {
            resolvedName = actualEncoding;
        }
        if (translitType == null) {
            translitType = defaultType;
        }

        if ("TABLE".equalsIgnoreCase(translitType)) {
            /* Load the translation table from the jar and use it */
            String resourceName = resolvedName + ".t";
            return new UtilTransliteratorUsingTable(resourceName);
        }

        if ("ICU_TABLE".equalsIgnoreCase(translitType)) {
            /* Load the ICU translation table from the jar and use it */
            String resourceName = resolvedName + ".t";
            return new UtilTransliteratorUsingICUTable(resourceName);
        }

        if ("CLASS".equalsIgnoreCase(translitType)) {
            /* Instantiate a brand new class */
            try {
                // The class must extend UtilTransliterator and have a public no-argument
                // constructor. Any other failure here is reported as 1010.
                return (UtilTransliterator) Class.forName(resolvedName).newInstance();
            }
            catch (ClassNotFoundException e) {
                /* The class specified could not be found */
                throw new UtilException(UtilLocalMessages.TRANSLITERATION_CLASS_NOT_FOUND, resolvedName);
            }
            catch (Exception e) {
                throw new UtilException(UtilLocalMessages.INVALID_TRANSLITERATION_CLASS, resolvedName);
            }
        }

        if ("FORCEVM".equalsIgnoreCase(translitType)) {
            /* use the VM, and if it's not built in, throw UtilException */
            return new UtilTransliteratorUsingVM(resolvedName);
        }

        if ("VM".equalsIgnoreCase(translitType)) {
            // A missing flag means TRUE, so the optimized path is the default.
            String tmpString = CachedProperties.getProperty("AllowVMasSUNIO");
            if (tmpString == null || "TRUE".equalsIgnoreCase(tmpString)) {
                return OptimizeNewTransliteratorUsingVM(resolvedName,
                        CachedProperties);
            }
            return new UtilTransliteratorUsingVM(
                    resolvedName); // VM is default encoding type
        }

        if ("SUNIO".equalsIgnoreCase(translitType)) {
            String tmpString = CachedProperties.getProperty("AllowSUNIOasTABLE");
            if (tmpString == null || "TRUE".equalsIgnoreCase(tmpString)) {
                return OptimizeNewTransliteratorUsingSunIO(resolvedName,
                        CachedProperties);
            }
            return new UtilTransliteratorUsingSunIO(
                    resolvedName); // use sun I/O method
        }

        if ("ASCII".equalsIgnoreCase(translitType)) {
            /* use existing, precompiled, ASCII implementation */
            return new UtilTransliteratorForASCII();
        }

        if ("UCS2".equalsIgnoreCase(translitType)) {
            /* use existing, precompiled, UCS2/UNICODE implementation */
            return new UtilTransliteratorForUCS2();
        }

        if ("UTF8".equalsIgnoreCase(translitType)) {
            /* use existing, precompiled, UTF-8 implementation */
            return new UtilTransliteratorForUTF8();
        }

        // If we get here, we could not find a suitable implementation.
        throw new UtilException(UtilLocalMessages.TRANSLITERATION_PROPERTIES_CORRUPT);
    }

    /*
     * If we already have an optimized mapping, use it. Otherwise, fall back to
     * VM.
     */
    private static UtilTransliterator OptimizeNewTransliteratorUsingVM(
            String resolvedName, Properties cachedProperties)
            throws UtilException {
        // Any failure of the SunIO route, not just UtilException, falls back to the plain VM
        // converter.
        try {
            return OptimizeNewTransliteratorUsingSunIO(resolvedName,
                    cachedProperties);
        }
        catch (Exception e) {
            return new UtilTransliteratorUsingVM(resolvedName);
        }
    }

    /*
     * If we already have an optimized mapping, use it. Otherwise, make a
     * transparent-encoding-agnostic single byte table that we use for
     * replacement later. This optimization is only done for single byte
     * encodings.
     */
    private static UtilTransliterator OptimizeNewTransliteratorUsingSunIO(
            String resolvedName, Properties cachedProperties)
            throws UtilException {
        // see if we've got an equivalent already in the cache
        UtilTransliteratorUsingTable ans = UtilTransliteratorUsingTable.GetIfLoaded(resolvedName);
        // A table already loaded for this name is returned before any new converter is built.
        if (ans != null) {
            return ans;
        }

        // don't optimize SunIO if the caller asks not to
        UtilTransliterator sunio_ans = new UtilTransliteratorUsingSunIO(
                resolvedName);
        String tmpString = cachedProperties.getProperty("AllowSUNIOasTABLE");
        // Only an explicit value other than TRUE turns the table build off. A missing flag leaves
        // it on.
        if (tmpString != null && !"TRUE".equalsIgnoreCase(tmpString)) {
            return sunio_ans;
        }

        // only build a table if the encoding is single-byte
        if (sunio_ans.getMaxBytesPerChar() == 1) {
            // Decodes every byte value from 0 to 255 once, so the table maps each byte to its
            // char. This assumes decode returns exactly one char per byte.
            byte[] testDecode = new byte[256];
            for (int currSrcByte = 0; currSrcByte < 256; ++currSrcByte) {
                testDecode[currSrcByte] = (byte) currSrcByte;
            }
            String resultOfDecode = sunio_ans.decode(testDecode, 0,
                    testDecode.length);
            char[] resultOfDecodeAsCharArray = resultOfDecode.toCharArray();
            // The byte the converter produces for "?" is passed to the table as its replacement
            // byte.
            byte vmIdentifiedBurglerAlarm = sunio_ans.encode("?")[0];

            return new UtilTransliteratorUsingTable(resolvedName,
                    resultOfDecodeAsCharArray, vmIdentifiedBurglerAlarm);
        }
        return sunio_ans;

    }

}
