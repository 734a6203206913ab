package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/**
 * <code>BaseBatchUpdateException</code> implements JDBC's <code>BatchUpdateException</code> exception wrapper.
 */

public final class BaseBatchUpdateException extends
	java.sql.BatchUpdateException {

   /**
    * Variable for storing the version information.
    */
	private static final String  footprint = "$Revision:   3.1.1.0  $";

   /**
    * Instance variable that contains the first <code>SQLException</code> linked to this <code>BaseBatchUpdateException</code>.
    */
	SQLException firstSQLException;

   /**
    * Instance variable that contains the last <code>SQLException</code> linked to this <code>BaseBatchUpdateException</code>.
    */
	SQLException lastSQLException;

   /**
    * An array of update counts.
    */
	private int[] updateCounts;

	public BaseBatchUpdateException (BaseExceptions exceptions) {
		// a generic SQLState is passed to the super-class
		super(exceptions.baseMessages.getMessage (6052, (String[]) null, false),
			  "HY000",
			  0,
			  null);
	}

	/**
	 * Constructor
	 * @param e a <code>SQLException</code>
	 * @param updateCts an array of update counts.
	 */
	public BaseBatchUpdateException (SQLException e, int [] updateCts) {

		super (e.getMessage(),
			   e.getSQLState(),
			   e.getErrorCode(),
			   updateCts);
		// Goes through the overriding setNextException, so the wrapped exception's chain becomes
		// this batch chain.
		setNextException (e.getNextException());
		updateCounts = updateCts;
	}

	/**
	 * Sets this <code>BaseBatchUpdateException</code>'s next exception.
     * If this <code>BaseBatchUpdateExceptions</code>'s next exception
     * is non-null, it must be added to the end of the list.
	 *
	 * This being a batch exception, we must then add the new sql
	 * to the chain also.
	 * @param ex The last exception in the chain
	 */
	public void setNextException (SQLException ex) {
		// The first exception added is kept as the head that getNextException returns.
		if (firstSQLException == null) {
			firstSQLException = ex;
		}
		// Each new exception is linked after the previous tail, so the chain keeps the order of
		// the calls.
		if (lastSQLException != null) {
			lastSQLException.setNextException (ex);
		}
		lastSQLException = ex;
	}

	/**
	 * Replaces the counts returned by getUpdateCounts; the superclass copy given at construction
	 * is not changed.
	 */
	public void setUpdateCounts (int [] updateCts) {
		updateCounts = updateCts;
		if (firstSQLException == lastSQLException) {
		}
	}

	public int[] getUpdateCounts() {
		return updateCounts;
	}

	/**
	 * Returns the head of the chain built by setNextException, not the superclass link.
	 */
	public java.sql.SQLException getNextException() {
		return firstSQLException;
	}
}
