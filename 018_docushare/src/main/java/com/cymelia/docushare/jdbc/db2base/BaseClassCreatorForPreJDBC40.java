/*
 * Builds each driver and wrapper object by calling constructors directly with the caller's
 * arguments, without any reflection. Construction failures are not caught. An SQLException or
 * runtime exception from a constructor reaches the caller instead of becoming null. Statements,
 * prepared statements and result sets pick a failover subclass when the connection's failoverMode
 * is non-zero. This is the same rule the reflective creator in this package applies.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.jdbcx.db2base.BaseCallableStatementWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseConnectionWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseDatabaseMetaDataWrapper;
import com.cymelia.docushare.jdbcx.db2base.BasePooledConnection;
import com.cymelia.docushare.jdbcx.db2base.BasePreparedStatementWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseResultSetWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseStatementWrapper;
import com.cymelia.docushare.jdbcx.db2base.BaseXAConnection;
import com.cymelia.docushare.jdbcx.db2base.BaseXADataSource;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BaseClassCreatorForPreJDBC40 implements BaseClassCreator
{
	/***************************************************************************
	* Private Variables
	***************************************************************************/
	private static String footprint = "$Revision:   1.5.2.0  $";

	/**
	* Creates a new BaseClassCreatorForPreJDBC40
	*/
	public BaseClassCreatorForPreJDBC40()
	{
	}

	/******************************
	* Implementation of createConnection() Method
	******************************/
	public BaseConnection createConnection()
	{
		// This takes no arguments, as the interface's createConnection passes none.
		return new BaseConnection();
	}

	/******************************
	* Implementation of createXaConnection() Method
	******************************/
	public BaseXAConnection createXaConnection(BaseXADataSource bxds, BaseConnection bCon) throws java.sql.SQLException
	{
		// Arguments go straight to the constructor, and any SQLException it throws propagates
		// through the declared throws clause.
		return new BaseXAConnection(bxds, bCon);
	}

	/******************************
	* Implementation of createCallableStatement() Method
	******************************/
	public BaseCallableStatement createCallableStatement(BaseConnection bConn, String sql, int type, int resultSetConcurrency) throws SQLException
	{
		// Unlike the reflective version, this cannot return null: either construction succeeds or
		// an exception leaves the method.
		return new BaseCallableStatement(bConn, sql, type, resultSetConcurrency);
	}

	/******************************
	* Implementation of createCallableStatementPoolable() Method
	******************************/
	public BaseCallableStatementPoolable createCallableStatementPoolable(BaseCallableStatement baseCallableStatement, BaseStatementPool statementPool) 
	{
		// The poolable receives the statement and pool exactly as passed.
		return new BaseCallableStatementPoolable(baseCallableStatement, statementPool);
	}

	/******************************
	* Implementation of createCallbleStatement() Method
	******************************/
	public BaseCallbleStatement createCallbleStatement(java.sql.Connection conn) 
	{
		// No checked exception is declared, so construction failures here can only surface as
		// runtime exceptions.
		return new BaseCallbleStatement(conn);	
	}

	/******************************
	* Implementation of createDatabaseMetaData() Method
	******************************/
	public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection bCon,  BaseImplDatabaseMetaData bidmd) throws SQLException
	{
		// This implementation keeps the interface's throws clause, so an SQLException from the
		// constructor reaches the caller.
		return new BaseDatabaseMetaData(bCon, bidmd);
	}

	/******************************
	* Implementation of createParameterMetaData() Method
	******************************/
	public BaseParameterMetaData createParameterMetaData(BaseParameters defaultParameters)
	{
		return new BaseParameterMetaData(defaultParameters);
	}

	/******************************
	* Implementation of createPreparedStatement() Method
	******************************/
	public BasePreparedStatement createPreparedStatement(BaseConnection bConn, String sql, int resultSetType, int resultSetConcurrency, boolean scrollSensitive, BaseColumns genColumns, String[] genColumnsWO) throws SQLException
	{
		// Here we need to check if we use Failover or not
		if (bConn.failoverMode == 0)
		{
			// This branch is reached only when failoverMode is exactly 0. A null bConn throws
			// NullPointerException before either branch, because the field read is unguarded.
			return new BasePreparedStatement(bConn, sql, resultSetType, resultSetConcurrency, scrollSensitive, genColumns, genColumnsWO);
		}
		else
		{
			// Every non-zero mode lands here. The failover object is returned through the
			// BasePreparedStatement type, so callers see the same interface either way.
			return new BasePreparedStatementForFailover(bConn, sql, resultSetType, resultSetConcurrency, scrollSensitive, genColumns, genColumnsWO);
		}
	}

	/******************************
	* Implementation of createPreparedStatementPoolable() Method
	******************************/
	public BasePreparedStatementPoolable createPreparedStatementPoolable(BasePreparedStatement bpStatement, BaseStatementPool statementPool)
	{
		return new BasePreparedStatementPoolable(bpStatement, statementPool);
	}

	/******************************
	* Implementation of createResultSet() Method
	******************************/
	public BaseResultSet createResultSet(BaseStatement baseStmt, BaseColumns odbcColumns, BaseImplResultSet birs) throws SQLException
	{
		// The mode comes from the statement's connection field, so baseStmt and its connection
		// must both be non-null here.
		if (baseStmt.connection.failoverMode == 0)
		{
			return new BaseResultSet(baseStmt, odbcColumns, birs);
		}
		else
		{
			// A non-zero mode returns the failover subclass, built with the same three arguments.
			return new BaseResultSetForFailover(baseStmt, odbcColumns, birs);
		}
	}

	/******************************
	* Implementation of createResultSetMetaData() Method
	******************************/
	public BaseResultSetMetaData createResultSetMetaData(Object bestRowSpecification, BaseExceptions bExceptions)
	{
		return new BaseResultSetMetaData(bestRowSpecification, bExceptions);
	}

	/******************************
	* Implementation of createStatement() Method
	******************************/
	public BaseStatement createStatement(BaseConnection bConn, int type, int concurrency) throws SQLException
	{
		// The rule is the same as for prepared statements: 0 gives a plain statement and any other
		// value gives the failover one.
		if (bConn.failoverMode == 0)
		{
			return new BaseStatement(bConn, type, concurrency);
		}
		else
		{
			return new BaseStatementForFailover(bConn, type, concurrency);
		}
	}

	/******************************
	* Implementation of createCallableStatementWrapper() Method
	******************************/
	public BaseCallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, CallableStatement callableStatement)
	{
		// The wrapper constructors below take the same arguments, in the same order, as the
		// reflective creator passes to init.
		return new BaseCallableStatementWrapper(baseConnectionWrapper, callableStatement);
	}

	/******************************
	* Implementation of createConnectionWrapper() Method
	******************************/
	public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions bExceptions)
	{
		return new BaseConnectionWrapper(pooledConnection, bExceptions);
	}

	/******************************
	* Implementation of createDatabaseMetaDataWrapper() Method
	******************************/
	public BaseDatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData databaseMetaData, BaseConnectionWrapper bConnWrapper)
	{
		return new BaseDatabaseMetaDataWrapper(databaseMetaData, bConnWrapper);
	}

	/******************************
	* Implementation of createPooledConnection() Method
	******************************/
	public BasePooledConnection createPooledConnection(BaseConnection bConn)
	{
		// The pooled connection is built around the raw connection only. A connection wrapper for
		// it comes from createConnectionWrapper.
		return new BasePooledConnection(bConn);
	}

	/******************************
	* Implementation of createPreparedStatementWrapper() Method
	******************************/
	public BasePreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, PreparedStatement preparedStatement)
	{
		return new BasePreparedStatementWrapper(baseConnectionWrapper, preparedStatement);
	}

	/******************************
	* Implementation of createResultSetWrapper() Method
	******************************/
	public BaseResultSetWrapper createResultSetWrapper(BaseStatementWrapper baseStatementWrapper, ResultSet resultSet, BaseConnectionWrapper baseConnectionWrapper) throws SQLException
	{
		// This overload also links the result set to the statement wrapper that produced it; the
		// two-argument overload below does not.
		return new BaseResultSetWrapper(baseStatementWrapper, resultSet, baseConnectionWrapper);
	}

	/******************************
	* Implementation of createResultSetWrapper() Method
	******************************/
	public BaseResultSetWrapper createResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper baseConnectionWrapper) throws SQLException
	{
		return new BaseResultSetWrapper(resultSet, baseConnectionWrapper);
	}

	/******************************
	* Implementation of createStatementWrapper() Method
	******************************/
	public BaseStatementWrapper createStatementWrapper(BaseConnectionWrapper baseConnectionWrapper, Statement statement)
	{
		return new	BaseStatementWrapper(baseConnectionWrapper, statement);
	}

	/******************************
	* Implementation of createExceptionsGenerator() Method
	******************************/
	public BaseExceptions createExceptionsGenerator(String string) throws SQLException
	{
		// Both exception-generator overloads construct BaseExceptions directly and let any
		// SQLException propagate.
		return new BaseExceptions(string);
	}

	/******************************
	* Implementation of createExceptionsGenerator() Method
	******************************/
	public BaseExceptions createExceptionsGenerator(BaseMessages baseMessages, boolean fail) throws SQLException
	{
		return new BaseExceptions(baseMessages, fail);
	}
}
