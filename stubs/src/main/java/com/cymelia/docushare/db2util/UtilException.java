/*
 * Stand-in for the exception of the bundled JDBC drivers' utility layer (db2util; the SQL Server and
 * Oracle drivers share it). The drivers' wire-protocol layer is not shipped; this class carries the
 * reason code of UtilLocalMessages and whether a socket raised it, as the drivers' callers read them.
 */
package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;

public class UtilException extends Exception {

    private final int reason;
    private final boolean socketGenerated;

    public UtilException(int reason) {
        this(reason, false, null);
    }

    public UtilException(int reason, boolean socketGenerated) {
        this(reason, socketGenerated, null);
    }

    public UtilException(int reason, String detail) {
        this(reason, false, detail == null ? null : new String[] { detail });
    }

    public UtilException(int reason, String[] details) {
        this(reason, false, details);
    }

    private UtilException(int reason, boolean socketGenerated, String[] details) {
        super(getLocalizedReason(reason, details));
        this.reason = reason;
        this.socketGenerated = socketGenerated;
    }

    /** The reason code, one of the UtilLocalMessages values (or a driver's own message number). */
    public int getReason() {
        return reason;
    }

    /** Whether the failure came from the socket (a lost link), which callers map to SQLState 08S01. */
    public boolean wasSocketGenerated() {
        return socketGenerated;
    }

    /** This failure as an IOException, for callers that implement stream methods. */
    public IOException createIOException() {
        IOException e = new IOException(getMessage());
        e.initCause(this);
        return e;
    }

    private static final String NOT_SHIPPED = "the database wire-protocol layer of the bundled JDBC drivers is not shipped";

    /** The refusal of a wire-protocol operation, as the drivers' utility layer reports it. */
    public static UtilException notShipped() {
        return new UtilException(UtilLocalMessages.UNIMPLEMENTED_METHOD, NOT_SHIPPED);
    }

    /** The refusal of a wire-protocol operation, for JDBC callers. */
    public static SQLException sqlNotShipped() {
        return new SQLException(getLocalizedReason(UtilLocalMessages.UNIMPLEMENTED_METHOD, NOT_SHIPPED), "HYC00");
    }

    /** The refusal of a wire-protocol operation, for callers that declare no checked exception. */
    public static UnsupportedOperationException runtimeNotShipped() {
        return new UnsupportedOperationException(getLocalizedReason(UtilLocalMessages.UNIMPLEMENTED_METHOD, NOT_SHIPPED));
    }

    public static UtilException createTransliterationFailedException(String detail) {
        return new UtilException(UtilLocalMessages.TRANSLITERATION_FAILED, detail);
    }

    public static String getLocalizedReason(int reason, String detail) {
        return getLocalizedReason(reason, detail == null ? null : new String[] { detail });
    }

    /** The reason's text, taken from the name of its UtilLocalMessages constant, then the details. */
    private static String getLocalizedReason(int reason, String[] details) {
        String text = null;
        for (Field f : UtilLocalMessages.class.getFields()) {
            try {
                if (f.getType() == int.class && Modifier.isStatic(f.getModifiers()) && f.getInt(null) == reason) {
                    text = f.getName().charAt(0) + f.getName().substring(1).toLowerCase().replace('_', ' ');
                    break;
                }
            } catch (IllegalAccessException e) {
                // not a public constant; keep looking
            }
        }
        StringBuilder b = new StringBuilder(text == null ? "Error " + reason : text);
        if (details != null) {
            String sep = ": ";
            for (String d : details) {
                if (d != null && d.length() > 0) {
                    b.append(sep).append(d);
                    sep = ", ";
                }
            }
        }
        return b.toString();
    }
}
