/*
 * An exception with a friendly message and an optional wrapped exception. The two-argument
 * constructor appends the wrapped exception's text to the message. When a wrapped exception
 * exists, the printing methods print that header followed by the wrapped exception's own stack
 * trace, not this one's.
 */
package com.cymelia.docushare.mailagent;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Mailagent exception carrying a friendly message and an optional wrapped exception.
 */
public class DSMailException extends Exception {

	private String friendlyMessage = null;
	private Exception wrappedException = null;

	public DSMailException(String friendlyMessage) {
		super(friendlyMessage);
		this.friendlyMessage = friendlyMessage;
	}

	public DSMailException(String friendlyMessage, Exception wrappedException) {
		// wrappedException must be non-null here, since its toString() is called.
		super(friendlyMessage + " with wrapped Exception: " + wrappedException.toString());
		this.friendlyMessage = friendlyMessage;
		this.wrappedException = wrappedException;
	}

	public void setFriendlyMessage(String friendlyMessage) {
		this.friendlyMessage = friendlyMessage;
	}

	public String getFriendlyMessage() {
		return this.friendlyMessage;
	}

	public Exception getWrappedException() {
		return this.wrappedException;
	}
	
	/**
	 * The no-argument and PrintStream forms both end in the PrintWriter form.
	 */
	public void printStackTrace() {
		printStackTrace(System.err);
	}
	
	public void printStackTrace(PrintStream ps) {
		printStackTrace(new PrintWriter(ps, true));
	}

	public void printStackTrace(PrintWriter pw) {
		if ( wrappedException == null ) {
			super.printStackTrace(pw);
		} else {
			// toString() gives the class name and message; cutting at the last " with wrapped
			// Exception:" drops the embedded text. The marker is then printed again, followed by
			// the wrapped exception's trace.
			String msg = toString();
			msg = msg.substring(0, msg.lastIndexOf(" with wrapped Exception:"));
			StringWriter sw = new StringWriter();
			PrintWriter spw = new PrintWriter(sw);
			spw.print(msg + " with wrapped Exception: ");
			wrappedException.printStackTrace(spw);
			try {
				sw.close();
			} catch ( IOException ex ) {}
			spw.close();
			pw.print(sw.toString());
			pw.flush();
		}
	}
	
}
