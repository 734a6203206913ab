package com.cymelia.docushare.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Detects the encoding of a file or stream from its byte order mark,
 * checks whether content is all ASCII, and gives readers in the detected encoding.
 */
public class DSEncodingDetector{
	
	/**
	 * Detects the encoding of the input stream.
	 * 
	 * Note invalid UTF-8 content is not handled.
	 * @param in InputStream obj.
	 * @return String obj.
	 * @throws IOException Exception obj.
	 */
	
	public static synchronized String detect(InputStream in) throws IOException {
		// Looks at most 4 bytes; 1000 is only the mark limit, enough for those bytes.
		return detect(in, 1000, null);
	}
	
	/**
	 * Detects the encoding of the input stream.
	 * 
	 * Note invalid UTF-8 content is not handled.
	 * @param in InputStream obj.
	 * @param limit int obj.
	 * @param defaultEncoding String obj.
	 * @return String obj.
	 * @throws IOException Exception obj.
	 */
	public static synchronized String detect(InputStream in, int limit, String defaultEncoding) throws IOException {
	    // The stream is rewound after reading, so mark support is required; callers wrap in
	    // BufferedInputStream.
	    if( ! in.markSupported()) throw
	            new IllegalArgumentException("Input stream doe not support mark");
	    if(defaultEncoding == null) defaultEncoding = "US-ASCII";
		in.mark(limit);
		// The reset right after mark makes later resets return to the current position.
		in.reset();
		int tag = 0;

		final int BOM_SIZE = 4;
		for(int i = 0; i < BOM_SIZE; i++){
			int b = in.read();
			// Fewer than 4 bytes gives the default encoding; short files with a 2- or 3-byte mark
			// are not recognised.
			if(b < 0){ 
				in.reset();
				return defaultEncoding;
			}
			
			// Packs the first 4 bytes big-endian into tag, e.g. EF BB BF 41 gives 0xEFBBBF41.
			tag <<= 8;
			tag |= b;
		}

		// The 4-byte UTF-32 checks must come first, since UTF-32LE also starts with the UTF-16LE
		// mark.
		if(tag == 0x0000FEFF) return "UTF-32BE";
		if(tag == 0xFFFE0000) return "UTF-32LE";
		// These two byte orders are not supported by the JDK, so the default is returned instead.
		if(tag == 0x0000FFFE) return defaultEncoding;//UTF-32-2143
		if(tag == 0xFEFF0000) return defaultEncoding;//UTF-32-3412
		// Masked tests ignore bytes past the mark; these returns leave the stream past the 4
		// bytes, so callers must reset.
		if((tag & 0xFEFF0000) == 0xFEFF0000) return "UTF-16BE";
		if((tag & 0xFFFE0000) == 0xFFFE0000) return "UTF-16LE";
		if((tag & 0xEFBBBF00) == 0xEFBBBF00) return "UTF-8";

		return defaultEncoding;
	}
	
	/**
	 * check the file contains low ASCII character or not
	 * @param f File obj.
	 * @return boolean obj. True for yes , false as soon as a non-ASCII char met
	 * @throws IOException Exception obj.
	 */
	public static synchronized boolean isAllASCII( File f ) throws IOException{
		// The FileInputStream is closed once the check is done.
		InputStream in = new FileInputStream(f);
		try{
			return isAllASCII( in );
		}finally{
			in.close();
		}
	}
	
	/**
	 * check weather input stream contains low ASCII char or not
	 * @param in InputStream obj.
	 * @return boolean obj. True for yes , false as soon as a non-ASCII char met
	 * @throws IOException Exception obj.
	 */
	public static synchronized boolean isAllASCII( InputStream in  ) throws IOException{
		boolean ret = true;
		int read = -1;
		
		do{
			read = in.read();
			// Any byte above 127 means not ASCII; the stream is read to the end otherwise and is
			// never closed here.
			if( read > 127 ){
				ret = false;
				break;
			}
		}while( read != -1 );
		
		return ret;
	}
	
	/**
	 * get the buffered reader for reader from a file which may be
	 * in any UTF-8/UTF-16/UTF-32 format
	 * @param f File obj. 
	 * @return BufferedReader obj.
	 * @throws IOException Exception obj.
	 */
	public static synchronized BufferedReader getReader(File f) throws IOException{
		InputStream in = new BufferedInputStream(new FileInputStream(f));
		
		String encoding = DSEncodingDetector.detect(in);
		// Returns to the start and skips the UTF-8 and UTF-16 marks, which their decoders would
		// read as a character; the UTF-32 decoders drop their own marks.
		in.reset();
		if( encoding.equals("UTF-8") )
			in.skip(3);
		else if( encoding.startsWith("UTF-16") )
			in.skip(2);
		
		return new BufferedReader( new java.io.InputStreamReader( in, encoding )); 
	}
	
	/**
	 * get the buffered reader for reader from a input stream which may be
	 * in any UTF-8/UTF-16/UTF-32 format
	 * @param is InputStream obj. 
	 * @return InputStreamReader obj.
	 * @throws IOException Exception obj.
	 */
	public static synchronized InputStreamReader getReader(InputStream is) throws IOException{
	    
		BufferedInputStream bis = new BufferedInputStream( is );
		// Wrapping guarantees mark support needed by detect.
		String encoding = DSEncodingDetector.detect(bis);
		bis.reset();
		if( encoding.equals("UTF-8") )
			bis.skip(3);
		else if( encoding.startsWith("UTF-16") )
			bis.skip(2);
		
		return new InputStreamReader( bis, encoding );
	}
	
	/**
	 * main method for testing 
	 * @param args String[] obj.
	 */
	public static void main(String[] args) {
		try{
			// Takes the file path as the first argument; the stream is left open.
			InputStream in = new FileInputStream(args[0]);
			InputStreamReader br = DSEncodingDetector.getReader( in );
			
			StringBuffer sb = new StringBuffer();
			char[] xstBuffer = new char[2000];
			int count;
			while( (count = br.read(xstBuffer))>0){
				sb.append(xstBuffer, 0, count);
			}
			System.out.println(sb.toString());
		}catch( Exception e ){
			e.printStackTrace();
		}
	}

}
