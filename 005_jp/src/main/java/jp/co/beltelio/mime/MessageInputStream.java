/*
 * Reads header fields one at a time, folds lines that begin with whitespace into the previous
 * field, and decodes the bytes with the given charset. nextChar holds the byte read to test for a
 * continuation, so the next addLine starts with it.
 */
package jp.co.beltelio.mime;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessageInputStream extends FilterInputStream {

	private String encoding;

	protected ByteArrayOutputStream out = new ByteArrayOutputStream();

	protected int nextChar = -1;

	public MessageInputStream(InputStream in, String encoding) {
		super(in);
		this.encoding = encoding;
	}

	public String readField() throws IOException {
		out.reset();
		addLine();
		// An empty first line, whether a blank line or the end of input, gives null.
		if (out.size() <= 0) {
			return null;
		}
		BasicGrammer grammer = BasicGrammer.INSTANCE;
		// lines starting with whitespace continue the current field
		while ((nextChar = read()) >= 0) {
			if (grammer.isLWSPChar((char) nextChar)) {
				addLine();
			} else {
				break;
			}
		}
		return out.toString(encoding);
	}

	private void addLine() throws IOException {
		int c;
		if (nextChar >= 0) {
			c = nextChar;
			nextChar = -1;
		} else {
			c = in.read();
		}
		boolean cr = false;
		// a CR directly before the LF is dropped
		while (c >= 0 && c != '\n') {
			if (cr) {
				out.write('\r');
			}
			if (c == '\r') {
				cr = true;
			} else {
				out.write(c);
				cr = false;
			}
			c = in.read();
		}
	}

}
