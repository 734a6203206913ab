package com.cymelia.docushare.emailservice;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Object stream for a file that is appended to by several streams in turn. No stream header is
 * written; each stream starts with a reset mark instead, so the objects of all the appends can be
 * read back one after the other by a single AppendableObjectInputStream.
 */
public class AppendableObjectOutputStream extends ObjectOutputStream {

	public AppendableObjectOutputStream(OutputStream out) throws IOException {
		super(out);
	}

	@Override
	protected void writeStreamHeader() throws IOException {
		// A reset mark in place of the header starts each append with an empty handle table, so no
		// append refers to objects of another.
		reset();
	}
}
