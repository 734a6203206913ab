package com.cymelia.docushare.jdbc.oraclebase;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * Batch failure holding update counts and a chain of the SQL errors raised while preparing or
 * running the batch.
 */
public final class BaseBatchUpdateException extends BatchUpdateException
{
    private static final String footprint = "$Revision:   3.1.1.0  $";

    // This class collects all the exceptions thrown when a batch is executed.
    // An exception can be thrown when either the statement is being prepared (syntax etc) or
    // when the individual statements are being executed.
    SQLException firstSQLException; // the first
    SQLException lastSQLException;  // the last

    private int[] updateCounts;

    public BaseBatchUpdateException(BaseExceptions exceptions)
    {
        super(exceptions.baseMessages.getMessage(6052, null, false), "HY000", 0, (int[]) null);
    }

    public BaseBatchUpdateException(SQLException e, int[] updates)
    {
        // The chain of the given exception is moved onto this object's own chain, not the
        // superclass chain.
        super(e.getMessage(), e.getSQLState(), e.getErrorCode(), updates);
        setNextException(e.getNextException());
        updateCounts = updates;
    }

    // appends another exception into the chain
    public void setNextException(SQLException nxt)
    {
        if (firstSQLException == null)
            firstSQLException = nxt;

        if (lastSQLException != null)
            lastSQLException.setNextException(nxt);

        lastSQLException = nxt;
    }

    public void setUpdateCounts(int[] updates)
    {
        updateCounts = updates;
        
        if (firstSQLException == lastSQLException)
            return;
    }

    public int[] getUpdateCounts()
    {
        return updateCounts;
    }

    /**
     * Returns the head of this class's own chain, not the superclass chain.
     */
    public SQLException getNextException()
    {
        return firstSQLException; // first
    }
}
