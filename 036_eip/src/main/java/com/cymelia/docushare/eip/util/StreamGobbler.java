package com.cymelia.docushare.eip.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Reads a stream of a child process (its output or its error stream) to the end, so the process
 * never blocks on a full pipe, and keeps the lines read in message.
 */
public class StreamGobbler extends Thread {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	private final InputStream is;
	private final String type;
	/** The lines read so far, each ended by a line break. */
	public volatile String message = "";

	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
		// Daemon, so a process stream left unread never keeps the JVM running.
		setDaemon(true);
	}

	public void run() {
		try {
			// Decoded with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				logger.debug(type + "> " + line);
				// The whole string is replaced on each line, so other threads see a complete
				// value. Read it after join to get all the output.
				message = message + line + "\n";
			}
		} catch (IOException e) {
			// A read error ends the thread but keeps the lines already read.
			logger.error(type + ": " + e.getMessage());
		}
	}
}
