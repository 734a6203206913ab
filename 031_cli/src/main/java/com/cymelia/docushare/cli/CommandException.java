package com.cymelia.docushare.cli;

import com.cymelia.docushare.DSException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * CommandException is thrown whenever an error condition occurs inside the
 * command program. It holds an error code, a message string plus an optional
 * reference to a second chained exception thrown from a lower-level method.
 */
public class CommandException extends DSException {
    /**
     * Base name of the resource bundle. A missing bundle makes getBundle throw
     * MissingResourceException before the try block, so that case is not covered by the fallback.
     */
    static final String messageBase = "com.cymelia.docushare.cli.CLIMessages";

    // look up the message format for a key, falling back to the key itself
    protected static MessageFormat getMessageFormat(String name) {
        ResourceBundle res = ResourceBundle.getBundle(messageBase);
        try {
            // The resource text is parsed as a MessageFormat pattern. Quotes and braces in it
            // follow MessageFormat syntax.
            return new MessageFormat(res.getString(name));
        } catch (MissingResourceException e) {
            // With no resource entry, the key itself becomes the pattern. If the key has no
            // placeholder, the message argument is dropped.
            return new MessageFormat(name);
        }
    }

    protected static String getErrorMessage(String name) {
        ResourceBundle res = ResourceBundle.getBundle(messageBase);
        try {
            return res.getString(name);
        } catch (MissingResourceException e) {
            return name;
        }
    }

    // The template message format.
    static final MessageFormat errorFormat = getMessageFormat("err.format");

    // Public methods.

    /**
     * Public constructor
     *
     * @param errCode an error code indicating the nature of the exception
     * @param reason a brief message explaining the situation
     */
    public CommandException(int errCode, String reason) {
        super(errCode, reason);
    }

    /**
     * Public constructor
     *
     * @param errCode an error code indicating the nature of the exception
     * @param reason a brief message explaining the situation
     * @param ex a reference to a nested exception
     */
    public CommandException(int errCode, String reason, Throwable ex) {
        super(errCode, reason, ex);
    }

    /**
     * Public constructor. Requires an error code and a reference to an
     * exception.
     *
     * @param errCode an error code indicating the nature of the exception
     * @param ex a reference to a nested exception
     */
    public CommandException(int errCode, Throwable ex) {
        super(errCode, ex);
    }

    /**
     * Overrides getLocalizedMessage() to apply the error message template
     *
     * @return the formatted error message
     */
    @Override
    public String getLocalizedMessage() {
        // getMessage() is inserted as {0}. The localized text only differs from the raw text when
        // the pattern wraps it.
        return errorFormat.format(new Object[] { getMessage() });
    }

    /**
     * Renders an exception using println(). Used to get error tracing
     * information into PrintStreams.
     */
    @Override
    public void printStackTrace(PrintStream ps) {
        // With a chained cause, only this exception's line and the cause's trace are printed. The
        // trace of this exception's own frames is skipped.
        if (detail == null) {
            super.printStackTrace(ps);
        } else {
            // Locking the stream keeps the two parts together when other threads print to the same
            // stream.
            synchronized (ps) {
                ps.println(this);
                detail.printStackTrace(ps);
            }
        }
    }

    /**
     * Overrides Throwable.printStackTrace() method, prints stack trace
     * information to stderr.
     *
     * @see Throwable#printStackTrace
     */
    @Override
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    /**
     * Renders an exception using println(). Used to get error tracing
     * information into a PrintWriter.
     */
    @Override
    public void printStackTrace(PrintWriter pw) {
        if (detail == null) {
            super.printStackTrace(pw);
        } else {
            synchronized (pw) {
                pw.println(this);
                detail.printStackTrace(pw);
            }
        }
    }
}
