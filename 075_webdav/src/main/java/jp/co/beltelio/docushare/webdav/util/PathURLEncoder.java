package jp.co.beltelio.docushare.webdav.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;

public class PathURLEncoder {
	/**
	 * 
	 * This method performs "%" encoding on a per segment basis. That is, instead of encoding the entire string as if
	 * it would be used in a query string, it encodes each segment of the string (where the segment delimiter is "/") 
	 * individually. 
	 * The algorithm is simple. For each string in the sequence between "/" characters, do the following:
	 *     1. If the string does not contain any characters other than: alphanum, period, dash,. 
	 *        asterisk, and underscore, return.
	 *     2. Otherwise encode each byte other than the ones listed above (1.) into its hexadecimal digits
	 *        in the configured WebDAV encoding (UTF-8 by default) and prepend with "%"
	 * 
	 * @param uri the URI to encode
	 * @return the URI with the path portion encoded
	 * @throws IOException
	 * @throws UnsupportedEncodingException 
	 */
	static public String encode(String uri) throws IOException, UnsupportedEncodingException {
		
		// Uses the configured WebDAV encoding if it can be read; a config error or a null value
		// falls back to UTF-8.
		String encoding = null;
		try {
			encoding = DSWebdavConfig.getConfig().getEncodingWebdav();
		} catch (DSWebdavException ex) {
			// fall back to the default encoding below
		}
		if(encoding == null) {
			encoding = "UTF-8";
		}
		return encode(uri, encoding);
	}
	
	/**
	 * Splits on '/' and encodes each segment on its own, keeping the slashes as they are; "a b/c"
	 * becomes "a%20b/c". Leading, trailing or doubled slashes give empty segments and are kept.
	 */
	static public String encode(String uri, String enc) throws IOException, UnsupportedEncodingException{
		StringReader	reader = new StringReader(uri);
		StringWriter	writer = new StringWriter();
		StringWriter	buf = new StringWriter();
		
		int	 c = 0;
		while((c = reader.read()) != -1) {
			if(c == '/') {
				
				// The segment gathered so far is encoded before the slash itself is written, so
				// slashes are never escaped.
				writer.write(internalEncode(buf.toString(), enc));
				buf = new StringWriter();
				writer.write(c);
			} else {
				buf.write(c);
			}
		}
		//before we exit, encode the last buffer
		writer.write(internalEncode(buf.toString(), enc));
		return writer.toString();
	}
	
	/**
	 * Convert the Uncoded text to %hex hex encoding.
	 * @param uncoded the path segment to encode
	 * @param enc the character encoding used to get the bytes of the segment
	 * @return the encoded segment
	 * @throws IOException
	 */
	static private String internalEncode(String uncoded, String enc) throws IOException, UnsupportedEncodingException {
		
		String uri = uncoded;

		// Throws UnsupportedEncodingException if the charset name is not known.
		byte[] code = uri.getBytes(enc);
		
		StringWriter result = new StringWriter();
		for (int i=0; i<code.length; i++) {
			// Only ASCII letters, digits and . - * _ are passed through; every other byte,
			// including each byte of a multi-byte character, is escaped.
			if(			(code[i] >= 97 && code[i] <= 122) //a-z
					||	(code[i] >= 65 && code[i] <= 90 ) //A-Z
					||	(code[i] >= 48 && code[i] <= 57 ) //0-9
					||	(code[i] == '.' || code[i] == '-' || code[i] == '*' || code[i] == '_') )

			{
				result.write(code[i]);			
			} else {
				result.write('%');
				int temp = ((new Byte(code[i])).intValue());
				
				// Java bytes are signed, so 0xE3 arrives as -29; adding 256 gives back 227.
				if(temp < 0)
					temp = 256 + temp;
				
				// Pads to two hex digits: 10 gives "0a", while 227 gives "0e3", which is cut to
				// "e3".
				String hex = "0" + Integer.toHexString(temp);
				if(temp > 0xF) {
					hex = hex.substring(1);
				}
				// Upper case gives forms such as "%0A" and "%E3".
				result.write(hex.toUpperCase());
			}
		}
		return result.toString();
	}
}
