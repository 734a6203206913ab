package com.cymelia.docushare.emailservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads the objects written by AppendableObjectOutputStream, which leaves out the stream header.
 */
public class AppendableObjectInputStream extends ObjectInputStream {

	public AppendableObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	/**
	 * The default would demand magic and version bytes and reject data that starts with a reset
	 * mark as corrupt.
	 */
	@Override
	protected void readStreamHeader() throws IOException {
		// no header: the data starts with the reset mark of the first append
	}
}
