package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransactionRollbackException;

/**
 *
 * A JDBC 4.0 enabled subclass of BaseExceptions.
 *
**/

public final class BaseExceptions40 extends BaseExceptions
{

	private static final String footprint =
	"$Revision:   1.1.2.0  $";

    boolean includeVendorCode = false;

    /**
	 * Used to create a new instance of SQLException.  This is necessary
	 * to support JDBC 4.0.
	 *
	 * @param reasonKey The reason code from UtilException or BaseMesasge.
	 * @param errMsg The error message for the SQLException.
	 * @param sqlState The SQLState
	 * @return A SQLException
	 **/
	public SQLException createSQLException(int reasonKey, String errMsg, String sqlState)
	{
        // The flag is an instance field set on every call, so it holds the setting of the most
        // recent call; calls on one instance from several threads can race on it.
        includeVendorCode = false;
		return createAppropriateSQLExceptionInstance(reasonKey, errMsg, sqlState, 0);
	}
	
	/**
	 * Used to create a new instance of SQLException.  This is necessary
	 * to support JDBC 4.0.
	 *
	 * @param reasonKey The reason code from UtilException or BaseMesasge.
	 * @param errMsg The error message for the SQLException.
	 * @param sqlState The SQLState
	 * @param vendorCode The vendor specific error code.
	 *
	 * @return A SQLException
	 **/
	public SQLException createSQLException(int reasonKey, String errMsg, String sqlState, int vendorCode)
	{
        includeVendorCode = true;
		return createAppropriateSQLExceptionInstance(reasonKey, errMsg, sqlState, vendorCode);
	}

    /**
     * Reason keys 6003 and 6085 are checked before the SQLState class, so they decide the type
     * whatever the state. After them the first two characters of sqlState pick the JDBC 4.0
     * subclass, for example "08" gives a non-transient connection error and "42" a syntax error.
     * Any other state gives a plain SQLException, and sqlState must not be null.
     */
    private SQLException createAppropriateSQLExceptionInstance(
        int reasonKey, String errMsg, String sqlState, int vendorCode)
    {
			//For JDBC 4.0, there are special SQLExceptions created
			//as listed inside the following if statements.
			//For rest of the SQLException cases, create an instance
			//of generic SQLException. 
			if (reasonKey == 6003) {
              // When includeVendorCode is false the constructors without a vendor code are used,
              // so getErrorCode returns 0.
              if (includeVendorCode)
			    return new SQLFeatureNotSupportedException(errMsg, sqlState, vendorCode);
              else
			    return new SQLFeatureNotSupportedException(errMsg, sqlState);
            } else if (reasonKey == 6085) {
              if (includeVendorCode)
			    return new SQLTimeoutException(errMsg, sqlState, vendorCode);
              else
			    return new SQLTimeoutException(errMsg, sqlState);
            } else if (sqlState.startsWith("08")) {
              if (includeVendorCode)
			        return new SQLNonTransientConnectionException(errMsg, sqlState, vendorCode);
              else
			        return new SQLNonTransientConnectionException(errMsg, sqlState);
            } else if (sqlState.startsWith("22")) {
              if (includeVendorCode)
			        return new SQLDataException(errMsg, sqlState, vendorCode);
              else
			        return new SQLDataException(errMsg, sqlState);
            } else if (sqlState.startsWith("23")) {
              if (includeVendorCode)
			        return new SQLIntegrityConstraintViolationException(errMsg, sqlState, vendorCode);
              else
			        return new SQLIntegrityConstraintViolationException(errMsg, sqlState);
            } else if (sqlState.startsWith("28")) {
              if (includeVendorCode)
			        return new SQLInvalidAuthorizationSpecException(errMsg, sqlState, vendorCode);
              else
			        return new SQLInvalidAuthorizationSpecException(errMsg, sqlState);
            } else if (sqlState.startsWith("42")) {
              if (includeVendorCode)
			        return new SQLSyntaxErrorException(errMsg, sqlState, vendorCode);
              else
			        return new SQLSyntaxErrorException(errMsg, sqlState);
            } else if (sqlState.startsWith("40")) {
              if (includeVendorCode)
			        return new SQLTransactionRollbackException(errMsg, sqlState, vendorCode);
              else
			        return new SQLTransactionRollbackException(errMsg, sqlState);
            } else {
              if (includeVendorCode)
			        return new SQLException(errMsg, sqlState, vendorCode);
              else
			        return new SQLException(errMsg, sqlState);
            }
    }
}
