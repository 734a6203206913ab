package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.HashMap;

/**
 *This class provides a set of methods that can encode and decode strings into an
 *arbitrary encoding.  It is a general solution that supports a large and open-ended 
 *selection of characters sets.  It will use an arbitrary 256 character mapping in a to server 
 *table.  These mapping are loaded from a named resource or built from a supplied array. 
 */
public class UtilTransliteratorUsingTable extends UtilTransliterator {
	
	private static String footprint = "$Revision:   3.13.1.0  $";
	private byte[] toServerArray;
	private char[] toClientArray;
	private byte[] unicodeBytes;
	private char[] unicodeChars;
	private int unicodeCount;
	private byte encodedUndefinedCharacter;
	private int[] lengthOut;
	
	private static HashMap CachedConversionTables;
	
	private InputStream _in;
	
	/**
	 * Create an instance of UtilTransliterator using a table stored in a named resource
	 * @param debugString The name of the resource containing the transliteration table;
	 *                    also attached to any exception thrown if the table cannot be
	 *                    loaded or is invalid.
	 *
	 * @throws UtilException if the table cannot be loaded or is invalid
	 */
	public UtilTransliteratorUsingTable(String debugString) throws UtilException {
		// The cache is static and keyed by resource name, so every instance for the same name
		// shares the same arrays.
		if (CachedConversionTables == null) {
			CachedConversionTables = new HashMap();
		}
		// A cached table is reused as it is; the resource is read only on the first request for a
		// name.
		ConversionTable conversionTable = (ConversionTable) CachedConversionTables.get(debugString);
		if (conversionTable != null) {
			loadCachedConversionTable(conversionTable);
		}
		else {
			InputStream in = null;
		
			toClientArray = new char[256];
		
			UtilResourceLocator urLocator = new UtilResourceLocator();
			UtilResource resource = new UtilResource(urLocator.getClass(), debugString);
			try {
				in = resource.getAsStream();
			}
			catch (PrivilegedActionException pae) {
				throw new UtilException(UtilLocalMessages.TRANSLITERATION_TABLE_NOT_FOUND, debugString);
			}
	
			if (in == null) {
				throw new UtilException(UtilLocalMessages.TRANSLITERATION_TABLE_NOT_FOUND, debugString);
			}
		
			// Loading must come before building, and building before caching, since the cache
			// stores the arrays built here.
			loadTable(in, debugString);
			buildConversionTables();
			cacheConversionTables(debugString);
			try { in.close(); } catch (Exception e) {}
		}
		setDefaultCacheSize();
	}
	

	/**
	 * Create an instance of UtilTransliterator.  This is a low-level factory -- not
	 * recommended for general use.
	 *
	 * @param toClientArray is a 256-character array that maps each possible byte of the
	 * 		data to one of the 256 characters in the local Unicode subset in use.
	 * @param encodedUndefinedCharacter is a "default" byte used for characters that are 
	 *          not recognized.
	 * @param debugString is a string used as the cache key and for debugging
	 */
	public UtilTransliteratorUsingTable(String debugString, char[] toClientArray, byte encodedUndefinedCharacter) throws UtilException {
		if (CachedConversionTables == null) {
			CachedConversionTables = new HashMap();
		}
		// If the key is already cached, the supplied array and undefined byte are ignored and the
		// cached table is used.
		ConversionTable conversionTable = (ConversionTable) CachedConversionTables.get(debugString);
		if (conversionTable != null) {
			loadCachedConversionTable(conversionTable);
		}
		else {
			// Each of the 256 byte values needs one entry.
			if (toClientArray.length != 256) {
				throw new UtilException(UtilLocalMessages.TRANSLITERATION_TABLE_CORRUPT, "ctor 2");
			}
			// The caller's array is stored as is, not copied, and is also placed in the shared
			// cache.
			this.toClientArray = toClientArray;
		
			this.encodedUndefinedCharacter = encodedUndefinedCharacter;
		
			buildConversionTables();
			cacheConversionTables(debugString);
		}
		setDefaultCacheSize();
	}

	
	/**
	 * Returns a Transliterator for the key/name if its table is already cached.
	 *
	 * @param key The key associated with the cached table.
	 *
	 * @return a new Transliterator using the cached table, or null if none is cached
	 *
	 * @throws UtilException 
	 */
	public static UtilTransliteratorUsingTable GetIfLoaded(String key) throws UtilException {
		if (CachedConversionTables == null) {
			return null;
		}
		else if (CachedConversionTables.get(key) == null) {
			return null;
		}
		else {
			// The key is cached, so this constructor takes the cached branch and reads no
			// resource.
			return new UtilTransliteratorUsingTable(key);
		}
	}
	
	
	/*
	 * private method to load the table
	 */
	private void loadTable(InputStream in, String debugString) throws UtilException {
		// The table is exactly 513 bytes: 256 big-endian two-byte chars, one for each encoded byte
		// value 0 to 255, then one byte for the undefined character. A short read or any trailing
		// byte fails with 1008.
		try {
			int temp;
			
			// get to client table
			
			for (int i=0; i<256; i++) {
				// read 1st byte of each 2-byte char
				if ((temp = in.read()) == -1) {
					throw new IOException();
				}
				else {
					// The first byte is the high half, so bytes 0x01 0x41 give char 0x0141.
					toClientArray[i] = (char)(temp*256);
				}
		
				// read 2nd byte of each 2 byte char
				if ((temp = in.read()) == -1) {
					throw new IOException();
				}
				else {
					toClientArray[i] = (char)(toClientArray[i] + (char)temp);
				}
			}
			
			// get undefined character: a single byte
			if ((temp = in.read()) == -1) {
				throw new IOException();
			}
			else {
				encodedUndefinedCharacter = (byte)temp;
			}

			// Check that we're at the end of the stream.  Just a sanity check
			temp = in.read();
			if (temp != -1) {
				throw new IOException();
			}
		}
		catch (IOException e) {
			throw new UtilException(UtilLocalMessages.TRANSLITERATION_TABLE_CORRUPT, debugString);
		}
	}
	
	
	/*
	 * private method that builds Unicode and byte tables
	 */
	private void buildConversionTables() {
		// Splits the mapping in two. Chars below 0x100 are encoded by direct index into
		// toServerArray. All others go into unicodeChars and unicodeBytes, which mapUnicodeChar
		// binary-searches.
		char c;
		
		/* find count of unicode chars and assign Char array */
		unicodeCount = 0;
		toServerArray = new byte[256];
		for (int i=0; i<256; i++) {
			// Every Latin-1 char not named in the table encodes to the undefined byte.
			toServerArray[i] = encodedUndefinedCharacter;
			
			if ((toClientArray[i] &0xFF00) != 0) {
				unicodeCount++;
			}
		}
		unicodeBytes = new byte[unicodeCount];
		unicodeChars = new char[unicodeCount];
		
		unicodeCount = 0;
		for (int i=0; i<256; i++) {
			c = toClientArray[i];
			if ((c & 0xFF00) == 0) {
				// If two encoded bytes map to the same char below 0x100, the higher byte value
				// wins.
				toServerArray[c] = (byte)i;
			}
			else {
				unicodeChars[unicodeCount] = c;
				unicodeBytes[unicodeCount] = (byte)i;
				unicodeCount++;
			}
		}
		
		//sort
		char[] tempChars = new char[unicodeCount];
		for (int i=0; i<unicodeCount; i++) { tempChars[i] = unicodeChars[i]; }
		
		byte[] tempBytes = new byte[unicodeCount];
		for (int i=0; i<unicodeCount; i++) { tempBytes[i] = unicodeBytes[i]; }
		
		// mapUnicodeChar depends on this sort, because Arrays.binarySearch needs ascending order.
		Arrays.sort(unicodeChars);
		
		for (int i=0; i<unicodeCount; i++) {
			int binSearch = Arrays.binarySearch(unicodeChars, tempChars[i]);
			// Puts each byte at the sorted position of its char, so unicodeChars[k] and
			// unicodeBytes[k] stay a pair.
			unicodeBytes[binSearch] = tempBytes[i];
		}
	}
	
	/**
	 * The arrays are stored by reference, so instances loaded from the cache share them with this
	 * one.
	 */
	private void cacheConversionTables(Object key) {
		ConversionTable conversionTable = new ConversionTable();
		conversionTable.toServerArray = toServerArray;
		conversionTable.toClientArray = toClientArray;
		conversionTable.unicodeBytes = unicodeBytes;
		conversionTable.unicodeChars = unicodeChars;
		conversionTable.unicodeCount = unicodeCount;
		conversionTable.encodedUndefinedCharacter = encodedUndefinedCharacter;
		CachedConversionTables.put(key, conversionTable);
	}
	
	private void loadCachedConversionTable(ConversionTable cache) {
		this.toServerArray = cache.toServerArray;
		this.toClientArray = cache.toClientArray;
		this.unicodeBytes = cache.unicodeBytes;
		this.unicodeChars = cache.unicodeChars;
		this.unicodeCount = cache.unicodeCount;
		this.encodedUndefinedCharacter = cache.encodedUndefinedCharacter;
	}
	
	/*
	 * private method for mapping a Unicode character to an encoded byte and returns an "undefined"
	 * byte if such a byte does not exist
	 */
	private byte mapUnicodeChar(char c) {
	
		byte returnedByte;  //return value
		
		// A negative result means the char is not in the table.
		int binCharSearch = Arrays.binarySearch(unicodeChars, c);
		if (binCharSearch >= 0) {
			returnedByte = unicodeBytes[binCharSearch];
		}
		else {
			returnedByte = encodedUndefinedCharacter;
		}
		
		return(returnedByte);
	}
	
	
	/**
	 * Returns true, because encoding in this encoding always maps one character to one byte.
	 *
	 * @return true 
	 */
	public boolean isFixedBytesPerChar() { return true; }
		
	/**
	 * Returns 1.
	 *
	 * @return 1
	 */
	public int getMaxBytesPerChar() { return 1; }
	
	/**
	 * Returns 1.
	 *
	 * @return 1 
	 */
	public int getMaxCharsPerByte() { return 1; }
	
	/**
	 * Encode a Unicode String in the table's encoding and store it in a byte array.
	 *
	 * @param in String to encode.  This String object is unchanged by the operation.
	 * @param bufferToFill Contains the encoded String,  after the operation this buffer will contain the string.
	 * @param length Offset in the buffer where the encoded String starts
	 * 
	 * @return The number of bytes filled in the buffer
	 */
	public int encode(String in, byte[] bufferToFill, int length) throws UtilException {
		// The third parameter is the start offset in bufferToFill, not a length. The return value
		// equals the char count because each char becomes one byte.
		int len = in.length();
		setCharsCacheSize(len);
		in.getChars(0, len, charsCache, 0);
		for (int i=0; i<len; i++) {
			char c = charsCache[i];
			// A zero high byte means a direct lookup; any other char needs the sorted search.
			if ((c & 0xFF00) == 0) {
				bufferToFill[length+i] = toServerArray[c];
			}
			else {
				bufferToFill[length+i] = mapUnicodeChar(c);
			}
		}
		return len;
	}
	
	/**
	 * Encode a Unicode String in the table's encoding and store it in a byte array.
	 *
	 * @param origString the String to encode.  This String is unchanged by the operation.
	 * @return buffer containing the result 
	 */
	public byte[] encode(String origString) throws UtilException {
		if (lengthOut == null) {
			lengthOut = new int[1];
		}
		// bytesCache is reused by later calls, so only the first length bytes are copied out.
		return UtilByteArray.duplicate(encode(origString, lengthOut), origString.length());
	}
	
	/**
	 * Encode a character array to the table's encoding.
	 *
	 * @param in The char array to encode
	 * @param resetPosition Where to begin reading the char array
	 * @param length Number of chars to encode
	 * @param bufferToFill The buffer to store the result
	 * @param fillAt Where to begin the fill of the result
	 *
	 * @return Length in bytes of the result
	 */
	public int encode(char[] in, int resetPosition, int length, byte[] bufferToFill, int fillAt) throws UtilException {
		for (int i=0; i<length; i++) {
			char c = in[resetPosition++];
			if ((c & 0xFF00) == 0) {
				bufferToFill[fillAt+i] = toServerArray[c];
			}
			else {
				bufferToFill[fillAt+i] = mapUnicodeChar(c);
			}
		}
		return length;
	}
	
	/**
	 * Encode a character array and return as byte array.
	 *
	 * @param in character array to encode
	 * @param offset Where to begin the encoding
	 * @param length Number of chars to encode
	 *
	 * @return The encoded character array
	 */
	public byte[] encode(char[] in, int offset, int length) throws UtilException {
		setCacheSize(length);
		for (int i=0; i<length; i++) {
			char c = in[offset++];
			if ((c & 0xFF00) == 0) {
				bytesCache[i] = toServerArray[c];
			}
			else {
				bytesCache[i] = mapUnicodeChar(c);
			}
		}
		// Returns a copy, because bytesCache is overwritten by the next call.
		return UtilByteArray.duplicate(bytesCache, length);
	}
	
	private void _encode(char[] in, byte[] out, int length) {
		for (int i=0; i<length; i++) {
			char c = in[i];
			if ((c&0xFF00) == 0) {
				out[i] = toServerArray[c];
			}
			else {
				out[i] = mapUnicodeChar(c);
			}
		}
	}
	
	private void _encode(byte[] inOut, int len) {
		for (int i=0; i<len; i++) {
			byte b1 = inOut[i];
			// Each input byte is treated as the char 0 to 255 with the same value and encoded
			// through the direct table.
			inOut[i] = toServerArray[b1& 0xFF];
		}
	}
	/**
	 * Encode a Unicode String in the table's encoding and store it in a byte array.
	 * Method will convert to array as needed
	 *
	 * @param in The String to encode.  This string object is unchanged by the operation.
	 * @param returnLength Contains length of response after the operation
	 *
	 * @return The byte array containing the encoded String
	 */
	public byte[] encode(String in, int[] returnLength) throws UtilException {
		int len = in.length();
		setCacheSize(len);
		in.getChars(0, len, charsCache, 0);
		_encode(charsCache, bytesCache, len);
		returnLength[0] = len;
		// This returns the shared cache array itself, which can be longer than the result. Only
		// returnLength[0] bytes are valid, and only until the next call.
		return bytesCache;
	}
	
	/*
	 * This method reads in a buffer, converts, and writes it out.
	 */
	public void encode(InputStream in, int byteLength, OutputStream out) throws UtilException {
		// Works in chunks of at most streamChunkSize. Each chunk is encoded in place in bytesCache
		// before it is written.
		setCacheSize(streamChunkSize);
		while (byteLength > 0) {
			try {
				int thisTime = Math.min(byteLength, streamChunkSize);
				int actualRead = in.read(bytesCache,0, thisTime);
				// The stream ended before byteLength bytes were read.
				if (actualRead == -1) {
					throw new UtilException(UtilLocalMessages.END_OF_STREAM);
				}
				_encode(bytesCache, actualRead);
				out.write(bytesCache, 0, actualRead);
				byteLength = byteLength - actualRead;
			}
			catch (IOException e) {
				throw UtilException.createTransliterationFailedException(e.getMessage());
			}
		}
	}
	
	/*
	 * This method reads in a buffer, converts, and writes it out.
	 */
	public void encode(Reader in, int byteLength, OutputStream out) throws UtilException {
		setCacheSize(streamChunkSize);
		while (byteLength > 0) {
			try {
				int thisTime = Math.min(byteLength, streamChunkSize);
				// byteLength counts chars here; each char encodes to exactly one byte.
				int actualRead = in.read(charsCache, 0, thisTime);
				if (actualRead == -1) {
					throw new UtilException(UtilLocalMessages.END_OF_STREAM);
				}
				_encode(charsCache, bytesCache, actualRead);
				out.write(bytesCache, 0, actualRead);
				byteLength = byteLength - actualRead;
			}
			catch (IOException e) {
				throw UtilException.createTransliterationFailedException(e.getMessage());
			}
		}
	}
	
	
	/**
	 * Writes into out from offset on, but reads in from index 0. The unrolled loop handles blocks
	 * of ten, and the second loop handles the rest. For example, len 23 gives two blocks of ten,
	 * then three single steps.
	 */
	private void _decode(byte[] in, char[] out, int offset, int len) {
		//loop unrolled in blocks of ten
		int index = 0;
		int remaining = len;
		while (remaining >= 10) {
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			out[offset+index] = toClientArray[in[index]&0xFF]; index++;
			remaining -= 10;
		}
		while (index < len) {
			out[offset+index] = toClientArray[in[index]&0xFF];
			index++;
		}
	}
	
	/**
	 * Writes two bytes per input byte, high byte first, so len input bytes fill 2*len bytes from
	 * outOffset.
	 */
	private void _decode(byte[] in, byte[] out, int outOffset, int len) {
		char c = 0;
		for (int i=0; i<len; i++) {
			c = toClientArray[in[i]&0xFF];
			out[outOffset++] = (byte) (c >> 8);	  
			out[outOffset++] = (byte) c;	 
		}
	}
	
	/**
	 * Reads in from offset on, but writes out from index 0.
	 */
	private void _decode(byte[] in, int offset, char[] out, int len) {
		int index = 0;
		int remaining = len;
		while (remaining >= 10) {
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			out[index] = toClientArray[in[index+offset]&0xFF]; index++;
			remaining -= 10;
		}
		while (index < len) {
			out[index] = toClientArray[in[index + offset]&0xFF];
			index++;
		}
	}
	
	private void _decode(byte[] in, char[] out, int len) {
		//loop unrolled in blocks of ten
		int index = 0;
		int remaining = len;
		while (remaining >= 10) {
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			out[index] = toClientArray[in[index]&0xFF]; index++;
			remaining -= 10;
		}
		while (index < len) {
			out[index] = toClientArray[in[index]&0xFF];
			index++;
		}
	}
	/**
	 * Decode a byte array into a unicode String.
	 *
	 * @param in Byte array to decode.
	 * @param offset  Offset in array
	 * @param byteLength Number of bytes to convert
	 *
	 * @return The unicode String.
	 */
	public String decode(byte[] in, int offset, int byteLength) throws UtilException {
		if (byteLength == 0) {
			return EMPTY_STRING;
		}
		// Output is one char per byte, so byteLength chars of cache are enough.
		setCacheSize(byteLength);
		if (offset == 0) {
			_decode(in, charsCache, byteLength);
		}
		else {
			_decode(in, offset, charsCache, byteLength);
		}
		return new String(charsCache, 0, byteLength);
	}
	
	
	/**
	 * Decode a table-encoded byte array and store into an BMPUCS byte array.
	 *
	 * @param in Byte array to decode
	 * @param offset  Offset in array
	 * @param byteLength Number of bytes to convert
	 * @param bufferToFill The buffer to place the result in.
	 * @param fillAt Where the result is written in the buffer.
	 *
	 * @return Number of bytes placed in the buffer.
	 */
	public int decode(byte[] in, int offset, int byteLength, byte[] bufferToFill, int fillAt) throws UtilException {
		if (byteLength == 0) {
			return 0;
		}
	
		char c;
		// Two output bytes per input byte, so 5 input bytes give 10 bytes.
		int charLength = byteLength*2;
		int index = 32;
		while (byteLength > 0) {
			c = toClientArray[in[offset++]&0xFF];
			bufferToFill[fillAt++] = (byte)(c >> 8);	  // MSB 			 
			bufferToFill[fillAt++] = (byte)(c & 0xFF);    // LSB 
			byteLength--;
		}
	
		return(charLength);
	}
	
	/**
	 * Decode a table-encoded byte array into a char array.
	 *
	 * @param in Byte array to decode
	 * @param offset  Offset in array
	 * @param byteLength Number of bytes to convert
	 * @param bufferToFill The buffer to place the result in.
	 * @param returnOffset Where the result is written in the buffer.
	 *
	 * @return Number of chars placed in the buffer.
	 */
	public int decode(byte[] in, int offset, int byteLength, char[] bufferToFill, int returnOffset) throws UtilException {
		if (byteLength == 0) {
			return 0;
		}
		int charLength = byteLength;
		int index = 32;
		while (byteLength > 0) {
			bufferToFill[returnOffset++] = toClientArray[in[offset++]&0xFF];
			byteLength--;
		}
	
		return(charLength);
	}
	
	/**
	 * Decode a table-encoded byte array into a char array starting at its beginning.
	 *
	 * @param in The byte array to decode
	 * @param offset  Offset in array
	 * @param byteLength Number of bytes to convert
	 * @param bufferToFill The buffer to place the result in.
	 *
	 * @return Number of chars placed in the buffer.
	 */
	public int decode(byte[] in, int offset, int byteLength, char[] bufferToFill) throws UtilException {
		if (byteLength == 0) {
			return 0;
		}
		if (offset == 0) {
			_decode(in, bufferToFill, byteLength);
		}
		else {
			_decode(in, offset, bufferToFill, byteLength);
		}
		return byteLength;
	}
	
	
	/**
	 * Decode a table-encoded byte array into a unicode String.
	 *
	 * @param in The byte array to decode
	 * @param offset  Offset in array
	 * @param byteLength Number of bytes to convert
	 * @param returnLength Length of the returned String
	 *
	 * @return The return String (padded with spaces).
	 */
	public String decode(byte[] in, int offset, int byteLength, int returnLength) throws UtilException {
		// Sized for the larger of the two lengths, to hold the decoded chars plus padding.
		setCacheSize(Math.max(byteLength, returnLength));
		if (offset == 0) {
			_decode(in, charsCache, byteLength);
		}
		else {
			_decode(in, offset, charsCache, byteLength);
		}
	
		// additional characters
		for (int i=byteLength; i<returnLength; i++) {
			charsCache[i] = ' ';
		}
		return new String(charsCache, 0, returnLength);
	}
	
	/**
	 * _in is an instance field used only to hand the stream to the anonymous class. The method is
	 * synchronized so another call cannot replace it before it is copied.
	 */
	public synchronized Reader decodeAsReader(InputStream in) throws UtilException {
		_in = in; //So it can be handed to the anonymous class.
		return new Reader() {
			private InputStream in = _in;
			private int length;
			private byte[] cache;
			public int read() throws IOException {
				int nextChar = in.read();
				if (nextChar == -1) {
					return -1;
				}
				// The mask turns the value read into a table index from 0 to 255.
				return toClientArray[nextChar&0xFF];
			}
			
			public int read(char[] cbuf, int off, int length) throws IOException {
				// The scratch buffer grows to the largest request seen and is reused.
				if (cache == null || cache.length < length) {
					cache = new byte[length];
				}
				int lengthRead = in.read(cache, 0, length);
				// Passes -1 at end of stream, or 0, through unchanged.
				if (lengthRead <= 0) {
					return lengthRead;
				}
				_decode(cache, cbuf, off, lengthRead);
				return lengthRead;
			}
			
			public void close() throws IOException {
				in.close();
			}
		};
	}
	
	public synchronized InputStream decodeAsUCS2ByteStream(InputStream in, int byteLength) throws UtilException {
		_in = in;
		return new InputStream() {
			private InputStream in = _in;
			private byte[] cache;
			
		   /**
			* Single byte reads are rejected because each decoded char yields two bytes.
			*/
		   public int read() throws IOException {
			  throw new IOException("Single byte reads are not supported by this InputStream derivative");
		   }
		   
			public int read(byte[] b, int off, int length) throws IOException {
				// Clearing the low bit keeps the length even, since each decoded char yields two
				// bytes. For example, 7 becomes 6, which reads 3 source bytes and returns 6.
				length = (length&(~1)); //guarantees an even length
				// A request for only one byte cannot hold a whole char, so it returns 0.
				if (length == 0) {
					return 0;
				}
				if (cache == null || cache.length < (length/2)) {
					cache = new byte[length/2];
				}
				int lengthRead = in.read(cache, 0, length/2);
				if (lengthRead <= 0) {
					return lengthRead;
				}
				_decode(cache, b, off, lengthRead);
				return lengthRead*2;
			}
			
			public void close() throws IOException {
				in.close();
			}
		};
	}
	/**
	 * A snapshot of one built table, kept in the static cache and shared by the instances that
	 * load it.
	 */
	private class ConversionTable {
		byte[] toServerArray;
		char[] toClientArray;
		byte[] unicodeBytes;
		char[] unicodeChars;
		int unicodeCount;
		byte encodedUndefinedCharacter;
	}
}
