/*
 * Feeds in-memory byte streams that start with a byte order mark to DSEncodingDetector.getReader
 * and reads lines back. The mark must choose the decoder and never appear as a leading character
 * of the text.
 */
package com.cymelia.docushare.common;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * Reading a text file of unknown Unicode form: the byte order mark picks the decoder and is
 * not part of the text.
 */
public class DSEncodingDetectorTest {

	@Test
	public void readerDecodesUtf8WithMarkAndDropsTheMark() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// These three bytes are the UTF-8 byte order mark. If the reader passed them through, the
		// first line would start with U+FEFF and the first assertion would fail.
		bytes.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		bytes.write("Gr\u00fc\u00dfe\nzweite".getBytes("UTF-8"));

		InputStreamReader reader = DSEncodingDetector.getReader(new ByteArrayInputStream(bytes.toByteArray()));
		BufferedReader lines = new BufferedReader(reader);

		assertEquals("Gr\u00fc\u00dfe", lines.readLine());
		assertEquals("zweite", lines.readLine());
	}

	@Test
	public void utf16MarkIsNotReadAsText() throws Exception {
		// FF FE is the UTF-16 little-endian mark, and each ASCII letter is followed by a zero
		// byte. A single-byte decoder would return NUL characters between the letters instead of
		// "Job".
		byte[] utf16le = { (byte) 0xFF, (byte) 0xFE, 'J', 0, 'o', 0, 'b', 0 };

		BufferedReader lines = new BufferedReader(DSEncodingDetector.getReader(new ByteArrayInputStream(utf16le)));

		assertEquals("Job", lines.readLine());
	}
}
