/*
 * Computes MD5 digests of a file or an input stream, either as the raw 16 bytes or as a
 * 32-character lower-case hex string; the file variants open a stream and delegate to the stream
 * variants.
 */
package com.cymelia.docushare.cli.impl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * This utility class provides methods to calculate the MD5 checksum.
 */
public class MD5Checksum {

	public static byte[] createChecksum(String filename) throws Exception {
		InputStream fis = new FileInputStream(filename);
		return createChecksum(fis);
	}

	public static byte[] createChecksum(InputStream fis) throws Exception {
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;

		do {
			// read may return 0; the loop stops only on -1, so a zero-length read is skipped
			// without ending the digest.
			numRead = fis.read(buffer);
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}
		} while (numRead != -1);

		// The stream is closed here, even one passed in by the caller; it is not closed if read
		// throws.
		fis.close();
		return complete.digest();
	}

	// converts the digest to a lower-case hex string
	public static String getMD5Checksum(String filename) throws Exception {
		byte[] b = createChecksum(filename);
		String result = "";

		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each
			// byte gives exactly two digits, e.g. 0x0a gives 10a and then 0a.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static String getMD5Checksum(InputStream fis) throws Exception {
		byte[] b = createChecksum(fis);
		String result = "";

		for (int i = 0; i < b.length; i++) {
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static void main(String args[]) {
		try {
			System.out
					.println(MD5Checksum.getMD5Checksum("apache-tomcat-5.5.17.exe"));
		} // end try
		catch (Exception e) {
			e.printStackTrace();
		} // end catch
	}
}
