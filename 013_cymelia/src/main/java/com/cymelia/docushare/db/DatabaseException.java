package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;

/**
 * DatabaseException is thrown by the database layer. Its error codes are
 * those of DSException (the database problems start at 1500).
 */
public class DatabaseException extends DSException
{
    public DatabaseException(String reason)
    {
        super(reason);
    }

    public DatabaseException(Throwable ex)
    {
        super(ex);
    }

    public DatabaseException(int errorCode, String reason)
    {
        super(errorCode, reason);
    }

    public DatabaseException(int errorCode, Throwable ex)
    {
        super(errorCode, ex);
    }

    /**
     * Keeps both a reason and the cause, so context can be added without losing the original
     * exception.
     */
    public DatabaseException(int errorCode, String reason, Throwable ex)
    {
        super(errorCode, reason, ex);
    }
}
