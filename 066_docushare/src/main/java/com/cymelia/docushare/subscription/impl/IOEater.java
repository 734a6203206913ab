package com.cymelia.docushare.subscription.impl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream of a script process to its end and throws the bytes away, so the script never
 * blocks on a full pipe.  The thread stays alive while the stream is open, so ScriptRunner can
 * watch it to learn whether the script is still running.
 */
class IOEater extends Thread {

	private final InputStream in;

	IOEater(InputStream in) {
		this.in = in;
		// As a daemon it never keeps the JVM alive, even when a script never closes its stream.
		setDaemon(true);
	}

	public void run() {
		byte[] buffer = new byte[4096];
		try {
			// An interrupt is seen only between reads; a read blocked on the pipe ends only when
			// the stream closes.
			while (!isInterrupted() && in.read(buffer) != -1) {
				// discard
			}
		} catch (IOException e) {
			// the stream was closed, for instance when the script was destroyed
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
